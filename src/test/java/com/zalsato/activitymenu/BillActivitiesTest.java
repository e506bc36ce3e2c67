package com.zalsato.activitymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.activity.KirimActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

import center.Center;

/**
 * The bill screens that check by customer id and pay through KirimActivity, each reached from
 * Home's grid against the center: an emptied id, an unknown id, a wrong PIN, then the bill's
 * fields and its payment.
 */
@RunWith(RobolectricTestRunner.class)
public class BillActivitiesTest {
    /** Details every biller's reply carries after the common fields; each screen shows its own. */
    private static final String EXTRA = "TARIF:R1/SM:120-135/PST:3/CAB:JAKARTA PUSAT/VOL:25 M3/JT:20-05-2024/TENOR:3 dari 12";

    @Test
    public void eachBillScreenChecksShowsAndPaysABill() throws Exception {
        String user = AppSession.newReseller(5000000);
        ActivityMain home = AppSession.login(user);
        Consumer<Activity> pdam = s -> {
            BillScreens.tap(s.findViewById(R.id.spn_pdam));
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        };
        job(home, user, "Telkom", TelkomActivity.class, R.id.sp_telkom, null, "TELKOM", 2500, 5000);
        job(home, user, "PGN", PgnActivity.class, R.id.sp_pgn, null, "PGN", 2500, 5000);
        job(home, user, "Tv Kabel", TvActivity.class, R.id.sp_tv, null, "TV", 2500, 5000);
        job(home, user, "PascaBayar", HpActivity.class, R.id.sp_hp, null, "HP", 2500, 5000);
        job(home, user, "Kredit", KreditActivity.class, R.id.sp_kredit, null, "KREDIT", 5000, 5000);
        // E-Commerce bills have no fine: the screen neither reads nor adds one.
        job(home, user, "E-Commerce", EcomActivity.class, R.id.sp_ecom, null, "ECOM", 1500, 0);
        job(home, user, "PPOB", PpobActivity.class, R.id.sp_ppob, null, "PPOB", 2500, 5000);
        job(home, user, "Bpjs", BpjsActivity.class, R.id.sp_bpjs, null, "BPJS", 2500, 5000);
        job(home, user, "Pdam", PdamActivity.class, R.id.spn_pdam, pdam, "PDAM", 2500, 5000);

        // A fine written without digits ("DENDA:-", the last one in the reply) counts as none.
        String id = BillScreens.newId(10);
        AppSession.center().addBill("TV", id, "PELANGGAN TV", "MEI 2024", 120000).extra = "DENDA:-";
        ActivityController<TvActivity> tv = BillScreens.fromHome(home, "Tv Kabel", TvActivity.class);
        BillScreens.type(tv.get(), id);
        BillScreens.tap(tv.get().findViewById(R.id.sp_tv));
        BillScreens.pin(AppSession.PIN);
        BillScreens.awaitBill(tv.get());
        assertEquals("0", BillScreens.digits(tv.get(), R.id.denda));
        assertEquals("122500", BillScreens.digits(tv.get(), R.id.ttag));
        BillScreens.close(tv);
    }

    /**
     * One screen: check is the tap on the bill type (the spinner itself when null) that sends the
     * check and asks for the PIN.
     */
    private static void job(ActivityMain home, String user, String label, Class<? extends Activity> type, int checkId,
                            Consumer<Activity> check, String biller, long admin, long fine) throws Exception {
        String id = BillScreens.newId(10);
        Center.Bill bill = AppSession.center().addBill(biller, id, "PELANGGAN " + biller, "MEI 2024", 120000);
        bill.fine = fine;
        bill.months = 2;
        bill.extra = EXTRA;
        Consumer<Activity> tapCheck = check != null ? check : a -> BillScreens.tap(a.findViewById(checkId));
        ActivityController<? extends Activity> screen = BillScreens.fromHome(home, label, type);
        Activity s = screen.get();

        BillScreens.type(s, id);
        BillScreens.type(s, "");
        assertFalse(label + ": check open without an id", s.findViewById(checkId).isEnabled());

        BillScreens.type(s, id + "9");
        tapCheck.accept(s);
        BillScreens.pin(AppSession.PIN);
        BillScreens.awaitSneaker(s, "ID pelanggan tujuan salah");

        BillScreens.type(s, id);
        tapCheck.accept(s);
        BillScreens.pin("9999");
        BillScreens.awaitSneaker(s, id + " PIN salah");

        tapCheck.accept(s);
        BillScreens.pin(AppSession.PIN);
        BillScreens.awaitBill(s);
        assertEquals(id, BillScreens.text(s, R.id.idpel));
        assertEquals("PELANGGAN " + biller, BillScreens.text(s, R.id.nama));
        if (type != EcomActivity.class) assertEquals("MEI 2024", BillScreens.text(s, R.id.periode));
        assertEquals("120000", BillScreens.digits(s, R.id.tag));
        assertEquals("" + admin, BillScreens.digits(s, R.id.adm));
        long total = 120000 + admin + fine;
        assertEquals("" + total, BillScreens.digits(s, R.id.ttag));
        assertEquals("" + total, BillScreens.digits(s, R.id.harga));
        shows(s, R.id.bulan, "2");
        shows(s, R.id.denda, "" + fine);
        shows(s, R.id.stand_meter, "120-135");
        shows(s, R.id.pst, "3");
        shows(s, R.id.cab, "JAKARTA PUSAT");
        shows(s, R.id.volume, "25 M3");
        shows(s, R.id.jth_tempo, "20-05-2024");
        shows(s, R.id.tenor, "3 dari 12");

        // The bill checked is the one paid, even when the id is edited afterwards (PGN instead
        // waits for a new check).
        if (type != PgnActivity.class) BillScreens.type(s, id + "1");
        long before = AppSession.center().getBalance(user);
        ActivityController<KirimActivity> kirim = BillScreens.pay(s, AppSession.PIN);
        assertEquals(label, "Transaksi Berhasil", BillScreens.text(kirim.get(), R.id.tv_ket));
        assertTrue(label + ": bill not settled", bill.paid);
        assertEquals(label, before - total, AppSession.center().getBalance(user));
        assertTrue(label + ": not in the history", BillScreens.recorded(s, id));
        BillScreens.close(kirim);
        BillScreens.close(screen);
    }

    /** A detail field the screen has: the value from the reply (denda only as digits). */
    private static void shows(Activity s, int id, String value) {
        if (s.findViewById(id) == null) return;
        assertEquals(s.getResources().getResourceEntryName(id), value,
                id == R.id.denda ? BillScreens.digits(s, id) : BillScreens.text(s, id));
    }
}
