/*
 * Drives Home's top-up through the transfer choice into TiketActivity, then tries amounts that
 * fail at different points: the send button stays off, the screen's own minimum, the center's
 * minimum, an empty PIN and a wrong PIN. The send helper is the shared path for each order: it
 * fills the PIN dialog, opens KirimTiket from the intent TiketActivity started, and waits for the
 * answer. The center's reseller record is read directly, so its ticket amount can be checked as
 * zero after the refusals and near the preset after the sale.
 */
package com.zalsato.activity;

import static com.zalsato.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.login.KirimTiket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import center.Center;

/** Home's top-up by bank transfer: a deposit ticket ordered from the center. */
@RunWith(RobolectricTestRunner.class)
public class TiketActivityTest {

    /** Types the PIN into the PIN dialog and sends: the order screen and the center's answer. */
    private static KirimTiket send(TiketActivity tiket, String pin) {
        Dialog ask = dialog();
        type(ask, R.id.pin, pin);
        ask.findViewById(R.id.kirim).performClick();
        KirimTiket order = opened(tiket, KirimTiket.class);
        // Both answers from the center begin with "PESAN" (SUKSES or GAGAL), and a refused PIN
        // shows "PIN salah". The wait gives up after 10 seconds without failing, so the caller's
        // assertions report a missing answer.
        AppSession.waitFor(() -> AppSession.text(order, R.id.tv_ket).startsWith("PESAN")
                || AppSession.text(order, R.id.tv_ket).equals("PIN salah"), 10000);
        return order;
    }

    @Test
    public void ticketForATypedOrPresetAmount() throws Exception {
        String user = AppSession.newReseller(100000);
        Center.Reseller me = AppSession.center().getReseller(user);
        ActivityMain home = AppSession.login(user);
        home.findViewById(R.id.topup).performClick();
        button(dialog(), "TRANSFER").performClick();
        TiketActivity tiket = opened(home, TiketActivity.class);

        View kirim = tiket.findViewById(R.id.kirim);
        // Too short to send; below the stated 1000; too small for the center; then a wrong PIN.
        type(tiket, R.id.insertdep, "50");
        assertFalse(kirim.isEnabled());
        // The latest dialog is saved before the 500 send, so the assertSame below proves the
        // amount error opened no PIN dialog.
        Dialog pick = dialog();
        type(tiket, R.id.insertdep, "500");
        kirim.performClick();
        assertEquals("Jumlah Minimal 1000", error(tiket, R.id.insertdep));
        assertSame(pick, dialog());
        type(tiket, R.id.insertdep, "5000");
        assertTrue(kirim.isEnabled());
        kirim.performClick();
        Dialog ask = dialog();
        // Kirim with an empty PIN field only marks the field "Empty"; no order screen opens.
        ask.findViewById(R.id.kirim).performClick();
        assertEquals("Empty", error(ask, R.id.pin));
        // 5000 passes the screen's 1000 rule but is refused by the center; its detail line names
        // the minimum.
        KirimTiket order = send(tiket, AppSession.PIN);
        assertEquals("PESAN TIKET GAGAL", AppSession.text(order, R.id.tv_ket));
        assertTrue(AppSession.text(order, R.id.sn).contains("minimal"));

        type(tiket, R.id.insertdep, "50000");
        kirim.performClick();
        assertEquals("PIN salah", AppSession.text(send(tiket, "9999"), R.id.tv_ket));
        // The wrong PIN left no ticket on the center.
        assertEquals(0, me.ticket);

        RecyclerView presets = tiket.findViewById(R.id.nominal_rv);
        // Row 1 of the preset list is the 100.000 nominal, shown with a dot as the grouping
        // separator.
        View preset = row(presets, 1);
        assertEquals("100.000", text(preset, R.id.txtNom));
        preset.findViewById(R.id.rl_nom).performClick();
        order = send(tiket, AppSession.PIN);
        assertEquals("PESAN TIKET SUKSES", AppSession.text(order, R.id.tv_ket));
        // The ticket is set above the chosen nominal, but by less than 1000.
        assertTrue(me.ticket > 100000 && me.ticket < 101000);
        // The amount is grouped with US commas, which are then swapped for dots; for example,
        // 100123 becomes "100,123" and then "100.123", as the receipt shows it.
        assertTrue(AppSession.text(order, R.id.sn).startsWith("TIKET DEPOSIT Rp " + String.format(Locale.US, "%,d", me.ticket).replace(',', '.')));
    }
}
