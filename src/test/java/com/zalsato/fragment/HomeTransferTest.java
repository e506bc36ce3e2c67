/*
 * Drives a balance transfer from the home screen against the in-process center from AppSession.
 * scan opens the QR dialog, chooses scanning and checks that ScannerLite was started. It then
 * feeds back SCAN_RESULT and returns the transfer form that follows. A wrong PIN is sent first and
 * must leave the balances unchanged. The session PIN is sent next, and the test checks both
 * balances, the home balance text and the receipt intent.
 */
package com.zalsato.fragment;

import static com.zalsato.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.base.ScannerLite;
import com.zalsato.preview.PreviewTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import center.Center;

/** Home's transfer: the agent code scanned from a QR, the amount and PIN, the center's answer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTransferTest {

    /** QR, Scan QR, and the scanner's answer: the transfer form for the scanned code. */
    private static Dialog scan(ActivityMain home, String code) {
        home.findViewById(R.id.qr).performClick();
        button(dialog(), "Scan QR").performClick();
        Intent scanner = shadowOf(home).getNextStartedActivity();
        assertEquals(ScannerLite.class.getName(), scanner.getComponent().getClassName());
        // Delivers the code as if ScannerLite had finished with RESULT_OK; the next dialog is the
        // form built from it.
        shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        return dialog();
    }

    @Test
    public void scannedCodeGetsTheTransferAndTheAnswerPrints() throws Exception {
        // The sender starts at 500,000 and the recipient at 1,000.
        String user = AppSession.newReseller(500000);
        Center.Reseller me = AppSession.center().getReseller(user);
        Center.Reseller to = AppSession.center().getReseller(AppSession.newReseller(1000));
        ActivityMain home = AppSession.login(user);
        // Granted before the first scan, which starts the camera-based scanner activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Dialog form = scan(home, to.code);
        // The scanned code fills the agent field and locks it, and the PIN field is shown.
        assertEquals(to.code, text(form, R.id.agen));
        assertFalse(form.findViewById(R.id.agen).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.til_pin).getVisibility());
        type(form, R.id.jumlah, "15000");
        type(form, R.id.pin, "9999");
        click(form, Dialog.BUTTON_POSITIVE);
        // The wrong PIN is reported, and the sender still has 500,000.
        sneaker(home, "PIN salah");
        assertEquals(500000, me.balance);

        form = scan(home, to.code);
        type(form, R.id.jumlah, "15000");
        type(form, R.id.pin, AppSession.PIN);
        click(form, Dialog.BUTTON_POSITIVE);
        // Waits up to 10 seconds for the answer. Then 500,000 - 15,000 = 485,000 for the sender
        // and 1,000 + 15,000 = 16,000 for the recipient. The home text, with dot separators, must
        // catch up within 3 seconds.
        Dialog answer = dialogOn(home, "Transfer Saldo", 10000);
        assertTrue(message(answer), message(answer).startsWith("TRANSFER SUKSES"));
        assertEquals(485000, me.balance);
        assertEquals(16000, to.balance);
        assertTrue(AppSession.waitFor(() -> AppSession.text(home, R.id.saldo_tv).contains("485.000"), 3000));

        // The answer's positive button opens PreviewTransfer. It carries the agent code, the
        // recipient's name as NOMORTUJUAN and the amount as "15.000".
        click(answer, Dialog.BUTTON_POSITIVE);
        Intent print = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewTransfer.class.getName(), print.getComponent().getClassName());
        assertEquals(to.code, print.getStringExtra("KODEPRODUK"));
        assertEquals(to.name, print.getStringExtra("NOMORTUJUAN"));
        assertEquals("15.000", print.getStringExtra("HARGA"));
    }
}
