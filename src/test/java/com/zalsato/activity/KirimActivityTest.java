package com.zalsato.activity;

import static com.zalsato.activitymenu.BuyRig.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvorio.xmppsdk.models.MessageEntry;
import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.database.DataHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * KirimActivity started as a product screen starts it (no PIN saved): the center's answers it tells
 * apart, the resend ("Ulang") with another counter and PIN, and the GAGAL rows ActivityMain records.
 */
@RunWith(RobolectricTestRunner.class)
public class KirimActivityTest {
    private static final String NUMBER = "081234567890";

    @Test
    public void answersOfTheCenterAndResend() throws Exception {
        String user = AppSession.newReseller(30000);
        AppSession.login(user);
        KirimActivity kirim = kirim("S10", "1." + NUMBER, AppSession.PIN);
        assertEquals("Transaksi Berhasil", status(kirim));
        assertEquals(View.VISIBLE, kirim.findViewById(R.id.ulang).getVisibility());

        // Ulang with the same counter: the center refuses the double; the PIN is asked for.
        tap(kirim.findViewById(R.id.ulang));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.kirim));
        pin("");
        assertEquals("Empty", String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pin)).getError()));
        pin(AppSession.PIN);
        assertEquals("Transaksi DOBEL", answer(kirim, "Transaksi Berhasil"));
        // Ulang with counter 2, first with a wrong PIN.
        resend(kirim, "9999");
        assertEquals("PIN salah", answer(kirim, "Transaksi DOBEL"));
        assertGagal("S10", "PIN salah");
        resend(kirim, AppSession.PIN);
        assertEquals("Transaksi Berhasil", answer(kirim, "PIN salah"));
        assertEquals(30000 - 2 * 10650, AppSession.center().getBalance(user));

        assertEquals("Saldo tidak cukup", status(kirim("S25", "1." + NUMBER, AppSession.PIN)));
        assertGagal("S25", "Saldo tidak cukup untuk harga Rp 25.400");
        assertEquals(30000 - 2 * 10650, AppSession.center().getBalance(user));
        assertEquals("Tujuan salah", status(kirim("S5", "1.081", AppSession.PIN)));
        assertEquals("Produk Gangguan", status(kirim("S1", "1." + NUMBER, AppSession.PIN)));
        KirimActivity kosong = kirim("S150", "1." + NUMBER, AppSession.PIN);
        assertEquals("Transaksi Gagal", status(kosong));
        assertEquals("Produk S150 kosong", text(kosong.getWindow().getDecorView(), R.id.sn));
        assertEquals(View.GONE, kosong.findViewById(R.id.ulang).getVisibility());

        // A note that the transaction is still being processed, through the app's reply path.
        MessageEntry note = new MessageEntry();
        note.setBody("Transaksi S150." + NUMBER + " sedang diproses, mohon tunggu");
        note.setTimeReceived(System.currentTimeMillis());
        note.setFriendMessage(true);
        ActivityMain.mChat.dispatch(note);
        assertEquals("Transaksi Diproses", answer(kosong, "Transaksi Gagal"));
    }

    /** KirimActivity as BaseActivity.openTrxKirim starts it, once it shows the answer. */
    private static KirimActivity kirim(String kode, String tujuan, String pin) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KirimActivity.class).putExtra("KODEPRODUK", kode)
                .putExtra("NOMORTUJUAN", tujuan).putExtra("PIN", pin).putExtra("HARGA", "Rp 1")
                .putExtra("NAMAPRODUK", kode);
        return start(i);
    }

    /** Ulang with the counter raised to 2, and this PIN. */
    private static void resend(KirimActivity kirim, String pin) {
        secondApart();
        tap(kirim.findViewById(R.id.ulang));
        Dialog d = ShadowDialog.getLatestDialog();
        tap(((ViewGroup) d.findViewById(R.id.counter)).getChildAt(2)); // "+"
        tap(d.findViewById(R.id.kirim));
        pin(pin);
    }

    /** The newest history row is a GAGAL row of this product, with the reason in its SN column. */
    private static void assertGagal(String kode, String reason) {
        DataHistory row = lastHistory();
        assertEquals("GAGAL " + kode + " " + NUMBER + " " + reason,
                row.getStatus() + " " + row.getKode() + " " + row.getNomor() + " " + row.getSn());
    }
}
