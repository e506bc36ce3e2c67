/*
 * Covers both PLN tabs opened from Home's grid. Tagihan checks a postpaid bill with the PIN and
 * reads the bill's fields from the center's reply. It then pays through a confirmation dialog,
 * first with a wrong PIN and then with the right one. Token checks a meter without a PIN, lists
 * four token products, and buys the first one. The confirm helper is shared by both tests; it
 * asserts that the dialog's product, price and counter visibility match the tab in use.
 */
package com.zalsato.activitymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.activity.KirimActivity;
import com.zalsato.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import center.Center;

/** PLN from Home's grid: the postpaid bill (tab Tagihan) and the prepaid token (tab Token). */
@RunWith(RobolectricTestRunner.class)
public class PlnActivityTest {

    @Test
    public void postpaidBillIsCheckedAndPaid() throws Exception {
        String user = AppSession.newReseller(1000000);
        // Postpaid ids here have twelve digits.
        String id = BillScreens.newId(12);
        Center.Bill bill = AppSession.center().addBill("PLN", id, "BUDI SANTOSO", "MEI 2024", 150000);
        bill.fine = 3000;
        // The screen splits these details into their own fields; R1 and the meter readings appear
        // as tarif and stand meter.
        bill.extra = "TARIF:R1/DAYA:900VA/SM:00012300-00012450";
        ActivityMain home = AppSession.login(user);
        PlnActivity s = BillScreens.fromHome(home, "Pln", PlnActivity.class).get();

        // A number typed and wiped again: the check refuses the empty field.
        BillScreens.type(s, id);
        BillScreens.type(s, "");
        BillScreens.tap(s.findViewById(R.id.sp_cek));
        // Here the error sits on the tujuan field itself, and its minimum is six characters.
        assertEquals("Nomor terlalu pendek, minimal 6 karakter", String.valueOf(((TextView) s.findViewById(R.id.tujuan)).getError()));

        // The extra digit makes an id the center does not know. The PIN is still asked for, and
        // the refusal appears in the message strip.
        BillScreens.type(s, id + "9");
        BillScreens.tap(s.findViewById(R.id.sp_cek));
        BillScreens.pin(AppSession.PIN);
        BillScreens.awaitSneaker(s, "ID pelanggan tujuan salah");

        BillScreens.type(s, id);
        BillScreens.tap(s.findViewById(R.id.sp_cek));
        BillScreens.pin(AppSession.PIN);
        BillScreens.awaitBill(s);
        assertEquals("BUDI SANTOSO", BillScreens.text(s, R.id.nama));
        assertEquals("MEI 2024", BillScreens.text(s, R.id.periode));
        assertEquals("R1", BillScreens.text(s, R.id.tarif));
        assertEquals("00012300-00012450", BillScreens.text(s, R.id.stand_meter));
        assertEquals("150000", BillScreens.digits(s, R.id.tag));
        assertEquals("2500", BillScreens.digits(s, R.id.adm));
        assertEquals("3000", BillScreens.digits(s, R.id.denda));
        // 150000 bill + 2500 admin + 3000 fine = 155500.
        assertEquals("155500", BillScreens.digits(s, R.id.ttag));

        // The confirmation, then a wrong PIN: KirimActivity shows the center's refusal.
        confirm(s, "BPLN", "155500", false);
        BillScreens.pin("9999");
        // A wrong PIN still opens KirimActivity, which shows the center's refusal rather than a
        // message strip.
        ActivityController<KirimActivity> refused = BillScreens.kirim(s);
        assertEquals("PIN salah", BillScreens.text(refused.get(), R.id.tv_ket));
        BillScreens.close(refused);
        // The refused payment left the bill open.
        assertTrue(!bill.paid);

        BuyRig.secondApart(); // the refusal and the payment are history rows of different seconds
        // The balance is read only after the refusal, so the debit measured below is the payment's
        // alone.
        long before = AppSession.center().getBalance(user);
        // The same screen is confirmed again without a new check; the bill read earlier is the one
        // paid.
        confirm(s, "BPLN", "155500", false);
        BillScreens.pin(AppSession.PIN);
        ActivityController<KirimActivity> kirim = BillScreens.kirim(s);
        assertEquals("Transaksi Berhasil", BillScreens.text(kirim.get(), R.id.tv_ket));
        // The receipt's detail line carries the customer's name as NAMA:.
        assertTrue(BillScreens.text(kirim.get(), R.id.sn).contains("NAMA:BUDI SANTOSO"));
        assertTrue(bill.paid);
        assertEquals(before - 155500, AppSession.center().getBalance(user));
        assertTrue(BillScreens.recorded(s, id));
    }

    @Test
    public void tokenMeterIsCheckedThenTokenBought() throws Exception {
        String user = AppSession.newReseller(1000000);
        String meter = BillScreens.newId(11);
        // The meter is stored as a PLN record with no amount, marked paid; the token check reads
        // only its name and tariff.
        Center.Bill m = AppSession.center().addBill("PLN", meter, "RINI ASTUTI", "-", 0);
        m.paid = true;
        m.extra = "TARIF:R1/DAYA:1300VA";
        ActivityMain home = AppSession.login(user);
        // The price list is asked with the PIN saved in Akun.
        Util.savePin(home, AppSession.PIN);
        PlnActivity s = BillScreens.fromHome(home, "Pln", PlnActivity.class).get();
        // The second child of the switch is the Token tab.
        BillScreens.tap(((ViewGroup) s.findViewById(R.id.pln_switch)).getChildAt(1));

        BillScreens.type(s, meter + "9");
        BillScreens.tap(s.findViewById(R.id.cek_token));
        // The token check asks no PIN; the unknown meter is reported in the strip with its own
        // wording.
        BillScreens.awaitSneaker(s, "nomor meter tujuan salah");

        BillScreens.type(s, meter);
        BillScreens.tap(s.findViewById(R.id.cek_token));
        // The name field stays empty until the center's reply is read, so it serves as the signal
        // to wait on.
        assertTrue(AppSession.waitFor(() -> !BillScreens.text(s, R.id.nama_token).isEmpty(), 10000));
        assertEquals("RINI ASTUTI", BillScreens.text(s, R.id.nama_token));
        assertEquals("R1", BillScreens.text(s, R.id.tarif_token));
        assertEquals(meter, BillScreens.text(s, R.id.idpel_token));

        BillScreens.tap(s.findViewById(R.id.sp_cek));
        RecyclerView list = s.findViewById(R.id.produk_rv);
        // Exactly four token products must be listed.
        assertTrue(AppSession.waitFor(() -> list.getAdapter().getItemCount() == 4, 10000));
        BillScreens.tap(BillScreens.row(list, 0).findViewById(R.id.list));
        // Picking row 0 shows its price with a dot as the grouping separator.
        assertEquals("Rp 20.500", BillScreens.text(s, R.id.harga));

        long before = AppSession.center().getBalance(user);
        // For a token, no PIN is typed after the confirmation, and the counter is shown. The
        // product reads code, then "-", then name.
        confirm(s, "PLN20-Token PLN 20.000", "20500", true);
        ActivityController<KirimActivity> kirim = BillScreens.kirim(s);
        assertEquals("Transaksi Berhasil", BillScreens.text(kirim.get(), R.id.tv_ket));
        // A token sale's detail line begins with the token itself.
        assertTrue(BillScreens.text(kirim.get(), R.id.sn).startsWith("TOKEN:"));
        assertEquals(before - 20500, AppSession.center().getBalance(user));
        assertTrue(BillScreens.recorded(s, meter));
    }

    /** Taps pay: the confirmation shows the product, the price and (for tokens only) the counter; sends it. */
    private static void confirm(PlnActivity s, String product, String price, boolean counter) {
        BillScreens.tap(s.findViewById(R.id.beli));
        Dialog d = ShadowDialog.getLatestDialog();
        // The counter must be visible for tokens and hidden for the postpaid bill, as the flag
        // says.
        assertEquals(counter, d.findViewById(R.id.counter).isShown());
        assertEquals(product, ((TextView) d.findViewById(R.id.nama_produk)).getText().toString());
        // All non-digits are stripped, so "Rp 155.500" compares as 155500.
        assertEquals(price, ((TextView) d.findViewById(R.id.harga)).getText().toString().replaceAll("\\D", ""));
        BillScreens.tap(d.findViewById(R.id.kirim));
    }
}
