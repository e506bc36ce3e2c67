/*
 * Tests Home's Downline screen against the center from AppSession.center(), whose Center.Reseller
 * objects the test reads and changes directly. open creates a reseller holding 1,000,000, keeps it
 * in me, logs in and opens the screen; downline must run after open, as it builds codes from me
 * and sets upline to me.code. list taps the list button and waits for the expected row count,
 * transfer fills and sends the transfer form, and markup walks the choice dialog to the markup
 * form. Each test checks both what the screen shows and the balances or markups held by the
 * center.
 */
package com.zalsato.activity;

import static com.zalsato.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.Steps;
import com.zalsato.preview.PreviewTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import center.Center;

/** Home's Downline screen against the center: list, transfer, registration and markup. */
@RunWith(RobolectricTestRunner.class)
public class DownlineActivityTest {
    /**
     * Set by open; downline reads it, so it is null until open runs.
     */
    private Center.Reseller me;

    /** A reseller logged in, with Home's Downline screen opened. */
    private DownlineActivity open() throws Exception {
        String user = AppSession.newReseller(1000000);
        me = AppSession.center().getReseller(user);
        ActivityMain home = AppSession.login(user);
        return Steps.open(home, home.findViewById(R.id.downline), DownlineActivity.class);
    }

    /** A downline of the logged-in reseller in the center, with a markup of 25. */
    private Center.Reseller downline(String suffix, String name, long balance) throws Exception {
        // The suffix goes on both user and code, so "A" and "B" make two distinct downlines of
        // this reseller.
        Center.Reseller d = AppSession.center().addReseller(me.user + suffix, me.code + suffix, name, "1111", balance);
        d.upline = me.code;
        d.markup = 25;
        return d;
    }

    private RecyclerView list(DownlineActivity down, int rows) {
        down.findViewById(R.id.list_downline).performClick();
        RecyclerView rv = down.findViewById(R.id.down_rv);
        // The rows come from the center asynchronously, hence the wait of up to 10 s for the exact
        // count.
        assertTrue(AppSession.waitFor(() -> rv.getAdapter().getItemCount() == rows, 10000));
        return rv;
    }

    private Dialog transfer(DownlineActivity down, String code, String amount, String pin) {
        down.findViewById(R.id.transfer_saldo).performClick();
        Dialog d = dialog();
        // A null code leaves the agen field as an earlier row tap filled it.
        if (code != null) type(d, R.id.agen, code);
        type(d, R.id.jumlah, amount);
        type(d, R.id.pin, pin);
        click(d, Dialog.BUTTON_POSITIVE);
        return d;
    }

    @Test
    public void listThenTransferToTheChosenDownlineAndPrint() throws Exception {
        DownlineActivity down = open();
        Center.Reseller satu = downline("A", "Toko Satu", 5000);
        downline("B", "Toko Dua", 7500);

        RecyclerView rv = list(down, 2);
        View first = row(rv, 0);
        assertEquals(satu.code, text(first, R.id.txtKode));
        assertEquals("TOKO SATU", text(first, R.id.txtNama));
        // The name shows upper-cased and the saldo with dot thousands: 5000 becomes "Rp 5.000".
        assertEquals("Saldo = Rp 5.000", text(first, R.id.txtSaldo));

        // The center refuses a wrong PIN and an empty amount; the screen shows its answer.
        transfer(down, satu.code, "20000", "9999");
        // 9999 differs from AppSession.PIN, so the center refuses with "Pin Salah".
        Dialog refused = dialogOn(down, "Pin Salah", 10000);
        assertTrue(message(refused), message(refused).contains("PIN salah"));
        click(refused, Dialog.BUTTON_POSITIVE);
        transfer(down, satu.code, "", AppSession.PIN);
        Dialog failed = dialogOn(down, "Transfer Gagal", 10000);
        assertTrue(message(failed), message(failed).contains("jumlah salah"));
        click(failed, Dialog.BUTTON_POSITIVE);
        // Neither refused transfer moved money: the balance is still the 1,000,000 from open.
        assertEquals(1000000, me.balance);

        // Tapping the first row chooses satu, which is why the form below gets no code yet shows
        // satu's code.
        row(rv, 0).findViewById(R.id.rl_produk).performClick();
        Dialog form = transfer(down, null, "20000", AppSession.PIN);
        assertEquals(satu.code, text(form, R.id.agen));
        Dialog done = dialogOn(down, "Transfer Saldo", 10000);
        assertTrue(message(done), message(done).startsWith("TRANSFER SUKSES"));
        // 1,000,000 - 20,000 = 980,000 for the sender and 5,000 + 20,000 = 25,000 for satu.
        assertEquals(980000, me.balance);
        assertEquals(25000, satu.balance);

        click(done, Dialog.BUTTON_POSITIVE);
        // Confirming the success dialog starts the print preview.
        Intent print = shadowOf(down).getNextStartedActivity();
        assertEquals(PreviewTransfer.class.getName(), print.getComponent().getClassName());
        assertEquals(satu.code, print.getStringExtra("KODEPRODUK"));
        // NOMORTUJUAN carries the name as stored, not the upper-cased form the list shows.
        assertEquals("Toko Satu", print.getStringExtra("NOMORTUJUAN"));
        assertEquals("20.000", print.getStringExtra("HARGA"));
    }

    @Test
    public void registerADownlineThenCheckAndChangeAMarkup() throws Exception {
        DownlineActivity down = open();
        Center.Reseller satu = downline("A", "Toko Satu", 5000);
        // A phone taken from nanoTime mod 100,000,000 gives each run a new number to register.
        String phone = "0899" + System.nanoTime() % 100000000L;

        down.findViewById(R.id.daftarkan).performClick();
        Dialog form = dialog();
        // The registration form shows the markup field; the check form further down hides it.
        assertEquals(View.VISIBLE, form.findViewById(R.id.til_markup).getVisibility());
        type(form, R.id.nama, "Toko Baru");
        type(form, R.id.hp, phone);
        type(form, R.id.alamat, "Jl. Mawar 2");
        type(form, R.id.markup, "50");
        type(form, R.id.pin, AppSession.PIN);
        click(form, Dialog.BUTTON_POSITIVE);
        click(dialogOn(down, "Daftarkan Downline", 10000), Dialog.BUTTON_POSITIVE);
        // The center files the new reseller under the phone number typed in the form.
        Center.Reseller baru = AppSession.center().getReseller(phone);
        assertEquals("TOKO BARU", baru.name);
        assertEquals(me.code, baru.upline);
        assertEquals(50, baru.markup);

        RecyclerView rv = list(down, 2);
        // The order of the two rows is not fixed, so satu's row is found by its code.
        int at = text(row(rv, 0), R.id.txtKode).equals(satu.code) ? 0 : 1;
        row(rv, at).findViewById(R.id.rl_produk).performClick();

        Dialog mark = markup(down, 0);
        assertEquals(View.GONE, mark.findViewById(R.id.til_markup).getVisibility());
        assertEquals(satu.code, text(mark, R.id.agen));
        mark.findViewById(R.id.kirim).performClick();
        // Sending without a PIN sets the error "empty" on the field and keeps the form open.
        assertEquals("empty", error(mark, R.id.pin));
        assertTrue(mark.isShowing());
        type(mark, R.id.pin, AppSession.PIN);
        mark.findViewById(R.id.kirim).performClick();
        Dialog cek = dialogOn(down, "Cek Markup", 10000);
        // The check answer ends with satu's markup of 25 set by downline.
        assertTrue(message(cek), message(cek).endsWith("Rp 25"));
        click(cek, Dialog.BUTTON_POSITIVE);

        mark = markup(down, 1);
        type(mark, R.id.markup, "75");
        type(mark, R.id.pin, AppSession.PIN);
        mark.findViewById(R.id.kirim).performClick();
        dialogOn(down, "Ubah Markup", 10000);
        // The change is written into satu's record in the center: 25 becomes 75.
        assertEquals(75, satu.markup);
    }

    /** Markup, then the choice at position (0 check, 1 change): the markup form. */
    private Dialog markup(DownlineActivity down, int choice) {
        down.findViewById(R.id.markup).performClick();
        Dialog pick = dialog();
        choose(pick, choice);
        click(pick, Dialog.BUTTON_POSITIVE);
        Dialog form = dialog();
        // dialog() returns the latest dialog, so this proves the form replaced the choice dialog.
        assertFalse(form == pick);
        return form;
    }
}
