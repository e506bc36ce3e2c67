/*
 * Exercises the Akun tab of ActivityMain in two setups. Opened as the splash opens it, without
 * login, the tab handles what is kept locally: transaction PIN, shop data, ad format, receipt logo
 * and referral QR. After login it handles the actions answered by the center: PIN change and
 * commission exchange. Local tests check both the views and the stored values read back through
 * Util or PreferencesSettings. Center tests check the reseller record held by the center and the
 * Sneaker message Home shows for its reply. Small helpers read view text and field errors, find a
 * dialog button by its label, and poll for that message.
 */
package com.zalsato.fragment;

import static com.zalsato.activity.ChatRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.irozon.sneaker.Sneaker;
import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.activity.QrActivity;
import com.zalsato.utils.DataToko;
import com.zalsato.utils.PreferencesSettings;
import com.zalsato.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import lib.kingja.switchbutton.SwitchMultiButton;

/** The Akun tab: local PIN, shop data, receipt logo, ad format, referral QR; PIN change and commission at the center. */
@RunWith(RobolectricTestRunner.class)
public class FragmentAkunTest {

    /** ActivityMain as the splash opens it, on the Akun tab (no login needed for what is kept locally). */
    private static View akun() {
        // The FROM extra set to true starts ActivityMain the way the splash starts it, without a
        // login.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra("FROM", true)).setup().get();
        idle();
        return tab(main, AKUN, FragmentAkun.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String error(Dialog d, int id) {
        CharSequence e = ((TextView) d.findViewById(id)).getError();
        // Returns null when the field has no error, so a missing error is told apart from an empty
        // message.
        return e == null ? null : e.toString();
    }

    /** A button of the latest FancyGifDialog by its text. */
    private static void fancy(String label) {
        // Clicks the first Button in the latest dialog whose text equals label exactly.
        click(find(dialog().getWindow().getDecorView(), label));
    }

    private static View find(View v, String label) {
        // Depth-first search: a view is checked before its children, and children are visited in
        // index order. Returns the first Button with exactly this text, or null when none matches.
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        return null;
    }

    /** Waits for the sneaker ActivityMain shows for a reply; its message, or null. */
    private static String sneaker(ActivityMain home, String start) {
        // A one-element array lets the lambda, which may capture only effectively final locals,
        // keep the message it saw.
        String[] seen = {null};
        AppSession.waitFor(() -> {
            View s = home.getWindow().getDecorView().findViewWithTag(Sneaker.class);
            // While no Sneaker is shown the empty string is tested, and it never starts with a
            // non-empty prefix.
            String m = s == null ? "" : text(s, R.id.message);
            if (m.startsWith(start)) seen[0] = m;
            return seen[0] != null;
        }, 8000);
        // Stays null unless a message starting with start was seen within the 8000 ms wait.
        return seen[0];
    }

    @Test
    public void savesTheTransactionPinLocally() {
        View akun = akun();
        // Before any PIN is saved, the tab shows the belum_diisi string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.belum_diisi), text(akun, R.id.pin_tv));
        click(akun.findViewById(R.id.pin_trx));
        Dialog d = dialog();
        type(d, R.id.pin, "1234");
        click(d.findViewById(R.id.kirim));
        // The tab masks the PIN, four digits as four asterisks, while Util keeps the digits
        // themselves.
        assertEquals("****", text(akun, R.id.pin_tv));
        assertEquals("1234", Util.getPin(akun.getContext()).getPin_trx());
    }

    @Test
    public void savesTheShopNameAddressAndFooter() {
        View akun = akun();
        // The ad format button stays hidden until a footer text is saved.
        assertEquals(View.GONE, akun.findViewById(R.id.format_iklan).getVisibility());
        click(akun.findViewById(R.id.ubah_toko));
        Dialog d = dialog();
        type(d, R.id.toko_et, "Toko Maju");
        type(d, R.id.alm_toko, "Jl. Mawar 1\nBandung");
        type(d, R.id.iklan_toko, "Terima kasih");
        click(d.findViewById(R.id.kirim));
        assertEquals("Toko Maju", text(akun, R.id.nama_toko));
        assertEquals("Jl. Mawar 1\nBandung", text(akun, R.id.alamat));
        assertEquals("Terima kasih", text(akun, R.id.iklan));
        assertEquals(View.VISIBLE, akun.findViewById(R.id.format_iklan).getVisibility());
        DataToko saved = Util.getDataToko(akun.getContext());
        assertEquals("Jl. Mawar 1\nBandung", saved.getAlamat());
        // Opened again, the dialog shows what is stored.
        click(akun.findViewById(R.id.ubah_toko));
        // Reopening the dialog shows the stored shop name in its field.
        assertEquals("Toko Maju", text(dialog().getWindow().getDecorView(), R.id.toko_et));
    }

    @Test
    public void adFormatSetsTheFootersSizeAndPosition() {
        DataToko toko = new DataToko();
        toko.setNama_toko("Toko Maju");
        toko.setAlamat("Bandung");
        toko.setIklan_toko("Terima kasih");
        Util.saveDataToko(RuntimeEnvironment.getApplication(), toko);
        View akun = akun();
        TextView iklan = akun.findViewById(R.id.iklan);
        float sp = iklan.getResources().getDisplayMetrics().scaledDensity;
        // The default footer is 14sp. getTextSize is in pixels, so the expected value is 14 ×
        // scaledDensity, with 0.01 tolerance for float rounding.
        assertEquals(14 * sp, iklan.getTextSize(), 0.01);

        click(akun.findViewById(R.id.format_iklan));
        Dialog d = dialog();
        SwitchMultiButton size = d.findViewById(R.id.iklan_size), pos = d.findViewById(R.id.iklan_pos);
        // The default size tab 1 matches the 14sp shown above, and the default position tab is 0.
        assertEquals(1, size.getSelectedTab());
        assertEquals(0, pos.getSelectedTab());
        click(size.getChildAt(0));
        click(pos.getChildAt(2));
        button(d, Dialog.BUTTON_POSITIVE);
        assertEquals(0, Util.getIklanSize(akun.getContext()));
        assertEquals(2, Util.getIklanPos(akun.getContext()));
        // Size tab 0 stores 0 and gives 11sp. Position tab 2 stores 2 and aligns the footer to
        // END. The mask keeps only the horizontal gravity bits.
        assertEquals(11 * sp, iklan.getTextSize(), 0.01);
        assertEquals(Gravity.END, iklan.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void receiptLogoComesFromThePhotoPicker() throws Exception {
        View akun = akun();
        ActivityMain main = (ActivityMain) akun.getContext();
        File photo = new File(main.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 16×16 PNG is written so that the picked file can be decoded into the logo
            // view.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(akun.findViewById(R.id.ubah_logo));
        ListView choices = ((androidx.appcompat.app.AlertDialog) dialog()).getListView();
        choices.performItemClick(null, 0, 0);
        idle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // The result carries a file Uri, and the stored logo path must equal that file's path.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        assertEquals(photo.getPath(), PreferencesSettings.getLogoStruk(main));
        // The logo drawable is set some time after the result, so it is polled for up to 3000 ms.
        assertTrue(AppSession.waitFor(() -> ((ImageView) akun.findViewById(R.id.struk_logo)).getDrawable() != null, 3000));
    }

    @Test
    public void referralQrOpensTheQrOrBarcodeOfTheCode() {
        // A referral saved before the tab opens makes the referral card visible.
        Util.saveReferral(RuntimeEnvironment.getApplication(), "R0001");
        View akun = akun();
        ActivityMain main = (ActivityMain) akun.getContext();
        assertEquals(View.VISIBLE, akun.findViewById(R.id.cv_referral).getVisibility());
        assertEquals("KODE/ID REFERRAL ANDA : R0001", text(akun, R.id.fc_referral));
        click(akun.findViewById(R.id.qr_referral));
        fancy("QR Code");
        Intent qr = started(main);
        assertEquals(QrActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("R0001", qr.getStringExtra("QR"));
        assertTrue(qr.getBooleanExtra("KEY_IS_QR_CODE", false));
        click(akun.findViewById(R.id.qr_referral));
        fancy("Barcode");
        // Barcode is read with a default of true, so only an explicit false extra passes.
        assertFalse(started(main).getBooleanExtra("KEY_IS_QR_CODE", true));
    }

    @Test
    public void changesThePinAtTheCenter() throws Exception {
        String user = AppSession.newReseller(100000);
        ActivityMain home = AppSession.login(user);
        View akun = tab(home, AKUN, FragmentAkun.class);
        assertEquals(View.VISIBLE, akun.findViewById(R.id.ganti_pin).getVisibility());
        click(akun.findViewById(R.id.ganti_pin));
        Dialog d = dialog();
        click(d.findViewById(R.id.simpan));
        // The checks run in order: old PIN empty, new PIN empty, repeated PIN empty, new equal to
        // old, then a repeat mismatch. The dialog stays open through each refusal.
        assertEquals("Empty", error(d, R.id.pin_lama));
        type(d, R.id.pin_lama, "1234");
        click(d.findViewById(R.id.simpan));
        assertEquals("Empty", error(d, R.id.pin_baru));
        type(d, R.id.pin_baru, "1234");
        click(d.findViewById(R.id.simpan));
        assertEquals("Empty", error(d, R.id.pin_baru2));
        type(d, R.id.pin_baru2, "1234");
        click(d.findViewById(R.id.simpan));
        assertEquals("PIN Sama dgn yg Lama", error(d, R.id.pin_baru));
        type(d, R.id.pin_baru, "5678");
        click(d.findViewById(R.id.simpan));
        assertEquals("PIN Tidak sama", error(d, R.id.pin_baru2));
        assertTrue(d.isShowing());

        // A wrong old PIN: the center refuses and its answer is shown.
        type(d, R.id.pin_lama, "9999");
        type(d, R.id.pin_baru2, "5678");
        click(d.findViewById(R.id.simpan));
        assertFalse(d.isShowing());
        assertNotNull(sneaker(home, "PIN GAGAL"));
        // After the refusal, the center still holds the original PIN.
        assertEquals(AppSession.PIN, AppSession.center().getReseller(user).pin);

        click(akun.findViewById(R.id.ganti_pin));
        Dialog again = dialog();
        type(again, R.id.pin_lama, "1234");
        type(again, R.id.pin_baru, "5678");
        type(again, R.id.pin_baru2, "5678");
        click(again.findViewById(R.id.simpan));
        assertNotNull(sneaker(home, "PIN BERHASIL"));
        assertEquals("5678", AppSession.center().getReseller(user).pin);
    }

    @Test
    public void exchangesTheCommissionForBalance() throws Exception {
        String user = AppSession.newReseller(100000);
        // The commission is set on the center's reseller record before login, and the tab then
        // shows it as "Rp. 5.000".
        AppSession.center().getReseller(user).commission = 5000;
        ActivityMain home = AppSession.login(user);
        View akun = tab(home, AKUN, FragmentAkun.class);
        assertEquals("KOMISI/BONUS ANDA : Rp. 5.000", text(akun, R.id.fc_komisi));

        click(akun.findViewById(R.id.tukar_komisi));
        fancy("Tukar Sebagian");
        Dialog part = dialog();
        // Tukar Sebagian shows the amount field, while Tukar Seluruh below hides it.
        assertEquals(View.VISIBLE, part.findViewById(R.id.til_jumlah).getVisibility());
        type(part, R.id.jumlah, "2000");
        click(part.findViewById(R.id.kirim));
        // The amount alone is not enough; an empty PIN is refused first.
        assertEquals("Empty", error(part, R.id.pin));
        type(part, R.id.pin, AppSession.PIN);
        click(part.findViewById(R.id.kirim));
        assertTrue(AppSession.waitFor(() -> text(akun, R.id.fc_komisi).endsWith("Rp. 3.000"), 8000));
        // Exchanging 2000 of 5000 leaves 3000 commission, and the balance becomes 100000 + 2000 =
        // 102000.
        assertEquals(102000, AppSession.center().getBalance(user));

        click(akun.findViewById(R.id.tukar_komisi));
        fancy("Tukar Seluruh");
        Dialog all = dialog();
        assertEquals(View.GONE, all.findViewById(R.id.til_jumlah).getVisibility());
        type(all, R.id.pin, AppSession.PIN);
        click(all.findViewById(R.id.kirim));
        assertTrue(AppSession.waitFor(() -> text(akun, R.id.fc_komisi).endsWith("Rp. 0"), 8000));
        // The remaining 3000 moves over: 102000 + 3000 = 105000, with the commission now 0.
        assertEquals(105000, AppSession.center().getBalance(user));

        // Nothing left: the center's refusal is shown while the Akun tab is open.
        click(akun.findViewById(R.id.tukar_komisi));
        fancy("Tukar Seluruh");
        Dialog none = dialog();
        type(none, R.id.pin, AppSession.PIN);
        click(none.findViewById(R.id.kirim));
        // With nothing left, the center refuses and Home shows a sneaker starting "TUKAR KOMISI
        // GAGAL".
        assertNotNull(sneaker(home, "TUKAR KOMISI GAGAL"));
    }
}
