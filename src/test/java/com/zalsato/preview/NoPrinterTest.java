/*
 * Drives the pulsa receipt screen through two failed printer connections and checks that printing
 * stays unavailable after each. In the first, Bluetooth is off and the system request to enable it
 * is cancelled. In the second, the paired printer is picked but its socket fails to connect. After
 * each failure the screen must stay in the not-connected state.
 */
package com.zalsato.preview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zalsato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.UUID;

/** "Printer" with Bluetooth off, and with a paired printer that does not answer: no print. */
@RunWith(RobolectricTestRunner.class)
public class NoPrinterTest {

    @Test
    public void printerNotConnected() throws Exception {
        // config must run before fromReply, which reads the sukses pattern that config stores
        // through Setup.
        ReceiptRig.config();
        ReceiptRig.shop();
        PreviewPulsa a = ReceiptRig.open(PreviewPulsa.class, ReceiptRig.fromReply(PreviewPulsa.class,
                "SUKSES 05/03/24 14:20:00 S10.081234567890 Pulsa Telkomsel 10.000 SN:0412345678901234 Harga Rp 10.150 "
                        + "Saldo Rp 489.850 Info: Poin anda 3"));
        // Before any connection attempt, the status reads not connected and Print is hidden.
        assertEquals("Printer tidak terhubung", ReceiptRig.text(a, R.id.txtPrinterStatus));
        assertEquals(View.GONE, a.findViewById(R.id.button_print).getVisibility());

        // Bluetooth off: the system is asked to turn it on; the user declines.
        BluetoothDevice printer = ReceiptRig.pairedPrinter();
        BluetoothAdapter adapter = a.getSystemService(BluetoothManager.class).getAdapter();
        // pairedPrinter has just switched the adapter on, so it is switched off here, after that
        // call.
        shadowOf(adapter).setEnabled(false);
        ReceiptRig.click(a, R.id.button_connect);
        // With the adapter off, Connect starts the system enable request instead of the device
        // list.
        Intent enable = shadowOf(a).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // The cancelled result is fed back to the screen, and idling lets its handler post the
        // toast.
        shadowOf(a).receiveResult(enable, Activity.RESULT_CANCELED, null);
        ReceiptRig.idle(0);
        assertEquals("Connect Bluetooth canceled", ShadowToast.getTextOfLatestToast());

        // Bluetooth on, the paired printer is picked but its socket does not connect.
        shadowOf(adapter).setEnabled(true);
        // The connect failure is set on a socket of the paired device before Connect is tapped, so
        // it is in place when the app connects.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        shadowOf(socket).setConnectException(new IOException("timeout"));
        socket.close(); // the shadow throws the connect exception from a closed socket
        ReceiptRig.click(a, R.id.button_connect);
        AlertDialog list = ReceiptRig.deviceDialog(a);
        // Row 0 is the only bonded device.
        list.getListView().performItemClick(null, 0, 0);
        // The connection attempt runs off the main thread, so this polls about 100 times at 20 ms
        // a pause until the failure toast appears. The assert below catches a timeout.
        for (int i = 0; i < 100 && !"Connection failed.".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ReceiptRig.idle(20);
        }
        assertEquals("Connection failed.", ShadowToast.getTextOfLatestToast());
        // After the failure, Connect is offered again, Print stays hidden and the status is
        // unchanged.
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_connect).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.button_print).getVisibility());
        assertEquals("Printer tidak terhubung", ReceiptRig.text(a, R.id.txtPrinterStatus));
    }
}
