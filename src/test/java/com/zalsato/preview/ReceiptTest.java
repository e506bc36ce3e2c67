/*
 * Runs the same three tests once for each receipt screen listed in kinds(). Each row pairs a
 * screen with a success reply, the id=text fields it must show, the lines it must print, and a
 * Change that edits the price or admin fee. Before each test, setUp stores the configuration and
 * the shop. The main test opens the screen from the reply, checks the fields, applies the change,
 * connects to the shadow printer, and decodes the printed ESC/POS bytes. It then shares a PNG. The
 * other two tests print with the logo removed, and open the screen with the product code listed
 * under a name containing digits.
 */
package com.zalsato.preview;

import static com.zalsato.preview.ReceiptRig.row;
import static com.zalsato.preview.ReceiptRig.rp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.skydoves.powerspinner.PowerSpinnerView;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBProduk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;

/**
 * Every receipt KirimActivity's "Struk" (and FragmentHistory's print) opens, one run per kind:
 * built from a success reply in the center's format, it must show the parsed fields, let the
 * selling price or admin fee be changed, print all of it with the 384-dot logo on a paired
 * Bluetooth printer, and share as a PNG.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ReceiptTest {
    /**
     * fromReply parses the timestamp with dd/MM/yy HH:mm:ss and formats it back the same way, so
     * "05/03/24 14:20:00" reaches the screen unchanged.
     */
    private static final String AT = "SUKSES 05/03/24 14:20:00 ";
    /**
     * Starts the SN of the bill replies, so the reference is 512345678901 and the customer name
     * follows NAMA:.
     */
    private static final String BILL = " SN:REF:512345678901/NAMA:";
    private static final String TAIL = " Saldo Rp 347.500 Info: Poin anda 3";

    /**
     * Each run is named by its first parameter, the screen class.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> kinds() {
        // Each admin change expects TAG plus the picked fee plus DENDA. For example, PDAM gives
        // 87,500 + 1,000 + 5,000 = 93,500, and the token fee of 1,500 gives 20,000 + 1,500 =
        // 21,500.
        return Arrays.asList(
                kind(PreviewPulsa.class, AT + "S10.081234567890 Pulsa Telkomsel 10.000 SN:0412345678901234 Harga Rp 10.150" + TAIL,
                        shows("nama=TELKOMSEL", "ref=0412345678901234", "tag=10,000", "ttag=12,000"),
                        prints(row("Operator", "TELKOMSEL"), row("Ref", "0412345678901234"), rp("Nilai Pulsa", "10,000")),
                        price("15000", "15,000")),
                kind(PreviewKuota.class, AT + "TD2.081234567890 Data Telkomsel 2 GB SN:0412345678905555 Harga Rp 25.000" + TAIL,
                        shows("paket=TD2-Data Telkomsel", "nama=TELKOMSEL", "ttag=27,000"),
                        prints(row("Nomor HP", "081234567890"), " TD2-Data Telkomsel", "0412345678905555"),
                        price("30000", "30,000")),
                kind(PreviewVoucher.class, "SUKSES VOUCHER 05/03/24 14:20:00 VS2.081234567890 Voucher Telkomsel 2 GB "
                                + "KODE:1234-5678-9012-3456 Harga Rp 17.000 Saldo Rp 483.000",
                        shows("paket=VS2-Voucher Telkomsel", "ref=1234-5678-9012-3456", "ttag=19,000"),
                        prints(row("Operator", "TELKOMSEL"), "VOUCHER", "1234-5678-9012-3456"),
                        price("20000", "20,000")),
                kind(PreviewWallet.class, AT + "DANA50.081234567890 Saldo DANA 50.000 SN:0412345678907777 Harga Rp 51.000" + TAIL,
                        shows("paket=DANA", "tag=50,000", "ttag=53,000"),
                        prints("DANA", row("Tujuan", "081234567890"), rp("Rp Topup", "50,000")),
                        price("52000", "52,000")),
                kind(PreviewGames.class, AT + "FF70.123456789 Free Fire 70 Diamond SN:NICK-ANDI99 Harga Rp 10.000" + TAIL,
                        shows("paket=Free Fire", "ref=NICK-ANDI99", "ttag=10.000"),
                        prints("Free Fire", row("Player ID", "123456789"), row("Username", "NICK-ANDI99")),
                        price("12000", "12,000")),
                kind(PreviewVtk.class, AT + "VTK5.081234567890 Tembak Telkomsel 5 GB SN:0412345678909999 Harga Rp 32.000" + TAIL,
                        shows("paket=VTK5-Tembak Telkomsel", "tag=5,000", "ttag=8,000"),
                        prints("VTK5-Tembak Telkomsel", row("Tujuan", "081234567890"), rp("Rp Voucher", "5,000")),
                        price("35000", "35,000")),
                kind(PreviewVtv.class, AT + "KV1.1234567890 K-Vision 1 Bulan SN:0412345678901111 Harga Rp 55.000" + TAIL,
                        shows("paket=K-Vision", "ttag=57,000"),
                        prints(row("ID Pel", "1234567890"), row("Nama Produk", "K-Vision"), "0412345678901111"),
                        price("60000", "60,000")),
                kind(PreviewBulk.class, AT + "DG5.081234567890 Digipos 5.000 SN:0412345678902222 Harga Rp 5.200" + TAIL,
                        shows("paket=Digipos 5.000", "ref=0412345678902222", "ttag=8,000"),
                        prints("Digipos 5.000", row("Nomor HP", "081234567890"), "0412345678902222"),
                        price("7000", "7,000")),
                kind(PreviewPrabayar.class, AT + "PLN20.530000000001 Token PLN 20.000 SN:TOKEN:1234-5678-9012-3456-7890/NAMA:BUDI SANTOSO"
                                + "/TARIF:R1/DAYA:900VA/KWH:13,8 Harga Rp 20.500" + TAIL,
                        shows("nama=BUDI SANTOSO", "tarifDaya=R1/900VA", "kwh=13,8", "tokenvalue=1234-5678-9012-3456-7890",
                                "tag=20,000", "adm=3,000", "ttag=23,000"),
                        prints(row("No Meter", "530000000001"), row("Tarif/Daya", "R1/900VA"), "1234-5678-9012", "3456-7890"),
                        adminFee("1500", "adm=1,500", "ttag=21,500", rp("Total Harga", "21,500"))),
                kind(PreviewPasca.class, AT + "BPLN.530000000001 PLN Pascabayar" + BILL + "BUDI SANTOSO/PERIODE:MEI 2024/BLN:1"
                                + "/TAG:150.000/ADM:2.500/DENDA:0/TARIF:R1/DAYA:900VA/SM:00012300-00012450 Harga Rp 152.500" + TAIL,
                        shows("nama=BUDI SANTOSO", "tarif=R1", "periode=MEI 2024", "bulan=1", "stand_meter=00012300-00012450",
                                "ref=512345678901", "tag=150,000", "adm=2,500", "ttag=152,500"),
                        prints(row("Stand Meter", "00012300-00012450"), rp("Tagihan", "150,000"), rp("Denda", "0")),
                        admin(0, "1,000", "151,000")),
                kind(PreviewBpjs.class, AT + "BBPJS.8888800000000001 BPJS Kesehatan" + BILL + "SITI AMINAH/PERIODE:MEI 2024/BLN:3"
                                + "/TAG:102.000/ADM:2.500/DENDA:0/PST:3/CAB:JAKARTA PUSAT Harga Rp 104.500" + TAIL,
                        shows("nama=SITI AMINAH", "pst=3", "cab=JAKARTA PUSAT", "bulan=3", "ttag=104,500"),
                        prints(row("Peserta", "3"), row("Cabang", "JAKARTA PUSAT"), row("Jml Bulan", "3"), "www.bpjs-kesehatan.go.id"),
                        admin(1, "1,500", "103,500")),
                kind(PreviewTelkom.class, AT + "BTELKOM.0218880001 Telkom Indihome" + BILL + "PT MAJU JAYA/PERIODE:MEI 2024/BLN:1"
                                + "/TAG:345.000/ADM:2.500/DENDA:0 Harga Rp 347.500" + TAIL,
                        shows("nama=PT MAJU JAYA", "periode=MEI 2024", "tag=345,000", "ttag=347,500"),
                        prints(row("No Jastel", "0218880001"), row("Nama", "PT MAJU JAYA"), "Informasi lengkap hubungi Telkom"),
                        admin(2, "2,000", "347,000")),
                kind(PreviewPdam.class, AT + "BPDAM.1200001 PDAM Kota" + BILL + "AHMAD/PERIODE:MEI 2024/BLN:1/TAG:87.500/ADM:2.500"
                                + "/DENDA:5.000/SM:120-135 Harga Rp 95.000" + TAIL,
                        shows("paket=PDAM Kota", "nama=AHMAD", "stand_meter=120-135", "denda=5,000", "ttag=95,000"),
                        prints("PDAM Kota", row("Stand Meter", "120-135"), rp("Denda", "5,000")),
                        admin(0, "1,000", "93,500")),
                kind(PreviewPgn.class, AT + "BPGN.3400001 PGN Gas" + BILL + "RINA/PERIODE:MEI 2024/BLN:1/TAG:210.000/ADM:2.500"
                                + "/DENDA:0/VOL:25 M3 Harga Rp 212.500" + TAIL,
                        shows("pst=PGN Gas", "nama=RINA", "volume=25 M3", "denda=0", "ttag=212,500"),
                        prints(row("Volume", "25 M3"), rp("Denda", "0"), rp("Tagihan", "210,000")),
                        admin(0, "1,000", "211,000")),
                kind(PreviewTv.class, AT + "BTV.7700001 TV Kabel" + BILL + "DEDI/PERIODE:MEI 2024/BLN:1/TAG:289.000/ADM:2.500"
                                + "/DENDA:0 Harga Rp 291.500" + TAIL,
                        shows("paket=TV Kabel", "nama=DEDI", "tag=289,000", "ttag=291,500"),
                        prints("TV Kabel", row("ID Pel", "7700001"), rp("Tagihan", "289,000")),
                        admin(8, "5,000", "294,000")),
                kind(PreviewHp.class, AT + "BHP.0811000001 Pascabayar HP" + BILL + "ANTO/PERIODE:MEI 2024/BLN:1/TAG:150.000/ADM:2.500"
                                + "/DENDA:0 Harga Rp 152.500" + TAIL,
                        shows("pst=Pascabayar HP", "nama=ANTO", "ttag=152,500"),
                        prints("Pascabayar HP", row("ID Pel", "0811000001"), row("Bln/Thn", "MEI 2024")),
                        admin(0, "1,000", "151,000")),
                kind(PreviewKredit.class, AT + "BKREDIT.9100001 Kredit Multifinance" + BILL + "LINA/PERIODE:MEI 2024/BLN:1"
                                + "/TAG:750.000/ADM:5.000/DENDA:0/JT:20-05-2024/TENOR:3 dari 12 Harga Rp 755.000" + TAIL,
                        shows("paket=Kredit Multifinance", "jth_tempo=20-05-2024", "tenor=3 dari 12", "adm=5,000", "ttag=755,000"),
                        prints(row("No Kontrak", "9100001"), row("Jatuh Tempo", "20-05-2024"), row("Tenor", "3 dari 12")),
                        admin(4, "3,000", "753,000")),
                kind(PreviewEcom.class, AT + "BECOM.8800001 E-Commerce" + BILL + "TOKO ONLINE/PERIODE:MEI 2024/BLN:1/TAG:125.000"
                                + "/ADM:1.500/DENDA:0 Harga Rp 126.500" + TAIL,
                        shows("paket=E-Commerce", "nama=TOKO ONLINE", "adm=1,500", "ttag=126,500"),
                        prints("E-Commerce", row("No VA", "8800001"), rp("Tagihan", "125,000")),
                        admin(2, "2,000", "127,000")),
                kind(PreviewPpob.class, AT + "BPPOB.6600001 PPOB Multi" + BILL + "JOKO/PERIODE:MEI 2024/BLN:1/TAG:500.000/ADM:2.500"
                                + "/DENDA:0 Harga Rp 502.500" + TAIL,
                        shows("pst=PPOB Multi", "nama=JOKO", "ttag=502,500"),
                        prints("PPOB Multi", row("Nama", "JOKO"), rp("Tagihan", "500,000")),
                        admin(0, "1,000", "501,000")));
    }

    /**
     * One row of kinds(), handed in through the constructor in the order kind() builds it.
     */
    private final Class<? extends BaseActivity> screen;
    private final String reply;
    private final String[] shown, printed;
    private final Change change;

    public ReceiptTest(Class<? extends BaseActivity> screen, String reply, String[] shown, String[] printed, Change change) {
        this.screen = screen;
        this.reply = reply;
        this.shown = shown;
        this.printed = printed;
        this.change = change;
    }

    /** The operator configuration and the shop, as every receipt here is opened with them. */
    @Before
    public void setUp() throws Exception {
        // config runs first so fromReply finds the patterns, and shop runs before open so the
        // header, footer and logo are saved.
        ReceiptRig.config();
        ReceiptRig.shop();
    }

    @Test
    public void showsChangesPrintsAndShares() throws Exception {
        // The NOMORTUJUAN extra is also the expected idpel value below.
        Intent intent = ReceiptRig.fromReply(screen, reply);
        BaseActivity a = ReceiptRig.open(screen, intent);

        // These shop and date fields are the same for every kind.
        assertShows(a, "awal1=KONTER MAJU", "awal2=Jl. Melati 5 Bandung", "tanggal=05/03/24 14:20:00",
                "idpel=" + intent.getStringExtra("NOMORTUJUAN"), "akhir1=Terima kasih atas kunjungan Anda");
        assertShows(a, shown);

        // fab_set opens the price or admin dialog that change.apply fills in.
        ReceiptRig.click(a, R.id.fab_set);
        change.apply(a);
        // Only the fields the change affects are rechecked; the other expected values stay as
        // asserted above.
        assertShows(a, change.shown);

        // The sink starts reading the socket before the device is picked, so no output is missed.
        ReceiptRig.Sink sink = ReceiptRig.connect(a);
        ReceiptRig.Printout out = ReceiptRig.print(a, sink);
        // 48 bytes a row is 384 dots at 8 dots a byte. imageWidthBytes keeps the width of the last
        // raster block read.
        assertEquals("one logo raster, GS v 0 with 48 bytes (384 dots) a row", 48, out.imageWidthBytes);
        assertTrue(out.imageRows > 0);
        String text = out.toString();
        // The row's lines, the change's lines and the shop lines must each end a printed line.
        // Printout drops carriage returns, so matching on "\n" alone works.
        for (String line : ReceiptRig.concat(printed, change.printed,
                "KONTER MAJU", "Jl. Melati 5 Bandung", row("Tanggal", "05/03/24 14:20:00"),
                "Terima kasih atas kunjungan Anda", "Terima kasih atas kepercayaan anda")) {
            assertTrue("printed \"" + line + "\" in\n" + text, text.contains(line + "\n"));
        }
        // A field that was never filled would show up as the literal text "null".
        assertFalse("no field printed as null in\n" + text, text.contains("null"));

        // Checks that the share intent carries struk.png through the FileProvider.
        ReceiptRig.share(a, "struk");
    }

    /** A logo that has not loaded is left off the printout, and the rest still prints. */
    @Test
    public void printsWithoutALogoThatHasNotLoaded() throws Exception {
        // open has already waited for the logo, so clearing it here leaves no drawable to
        // rasterize.
        BaseActivity a = ReceiptRig.open(screen, ReceiptRig.fromReply(screen, reply));
        ((ImageView) a.findViewById(R.id.logo_input)).setImageDrawable(null);
        ReceiptRig.Printout out = ReceiptRig.print(a, ReceiptRig.connect(a));
        // Zero rows means no GS v 0 block was sent at all.
        assertEquals(0, out.imageRows);
        assertTrue(out.toString(), out.toString().contains("KONTER MAJU\n"));
    }

    /** A product that the price list names, often with digits in the name, changes no amount. */
    @Test
    public void aProductNameWithDigitsChangesNoAmount() throws Exception {
        // The intent is built first, because its KODEPRODUK extra is the key under which the
        // product row is inserted.
        Intent intent = ReceiptRig.fromReply(screen, reply);
        AppSession.resetDatabases();
        // "Paket 30 Hari" holds digits that must not be read as an amount.
        DBProduk.getInstance(RuntimeEnvironment.getApplication()).insertProduk(intent.getStringExtra("KODEPRODUK"), "Paket 30 Hari");
        BaseActivity a = ReceiptRig.open(screen, intent);
        // Only the tag and ttag entries of the row are rechecked, so kinds without them check
        // nothing here.
        for (String s : shown) {
            if (s.startsWith("tag=") || s.startsWith("ttag=")) {
                assertShows(a, s);
            }
        }
    }

    /**
     * Each entry is split at its first '=', and the id part is looked up by resource name. The
     * text must match exactly and the view must be visible.
     */
    private static void assertShows(BaseActivity a, String... idAndText) {
        for (String s : idAndText) {
            String id = s.substring(0, s.indexOf('='));
            TextView v = a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
            assertEquals(id, s.substring(s.indexOf('=') + 1), v.getText().toString());
            assertTrue(id + " shown", v.isShown());
        }
    }

    /**
     * The array order must match the constructor's parameter order.
     */
    private static Object[] kind(Class<?> screen, String reply, String[] shown, String[] printed, Change change) {
        return new Object[]{screen, reply, shown, printed, change};
    }

    private static String[] shows(String... idAndText) {
        return idAndText;
    }

    private static String[] prints(String... lines) {
        return lines;
    }

    /** dialog_preview_harga: the selling price typed in replaces the total. */
    private static Change price(String typed, String total) {
        // Typing "15000" must read back as "15,000" in the field, and that grouped value becomes
        // both the shown and the printed total.
        return new Change(new String[]{"ttag=" + total}, new String[]{rp("Total Harga", total)}) {
            @Override
            void apply(BaseActivity a) {
                Dialog d = ReceiptRig.dialog();
                ((EditText) d.findViewById(R.id.jual)).setText(typed);
                // The assert checks the field's own formatting of the typed digits before OK is
                // pressed.
                assertEquals(total, ((EditText) d.findViewById(R.id.jual)).getText().toString());
                ReceiptRig.press(d, DialogInterface.BUTTON_POSITIVE);
            }
        };
    }

    /** dialog_preview_admin: the fee picked from ADMIN_BANK replaces the one in the SN. */
    private static Change admin(int index, String fee, String total) {
        // index selects the spinner entry whose fee is expected, such as 0 giving 1,000 for PLN.
        // The total is recomputed with that fee.
        return new Change(new String[]{"adm=" + fee, "ttag=" + total},
                new String[]{rp("Admin Bank", fee), rp("Total Tagihan", total)}) {
            @Override
            void apply(BaseActivity a) {
                Dialog d = ReceiptRig.dialog();
                ((PowerSpinnerView) d.findViewById(R.id.spin_adm)).selectItemByIndex(index);
                ReceiptRig.press(d, DialogInterface.BUTTON_POSITIVE);
            }
        };
    }

    /** The token receipt's dialog_preview_harga asks for the admin fee as typed text. */
    private static Change adminFee(String typed, String shownFee, String shownTotal, String printedTotal) {
        // The jual field is reused for the fee. Its read-back is not asserted; only the resulting
        // fee and totals are checked.
        return new Change(new String[]{shownFee, shownTotal}, new String[]{printedTotal}) {
            @Override
            void apply(BaseActivity a) {
                Dialog d = ReceiptRig.dialog();
                ((EditText) d.findViewById(R.id.jual)).setText(typed);
                ReceiptRig.press(d, DialogInterface.BUTTON_POSITIVE);
            }
        };
    }

    /**
     * Bundles a dialog action with the fields it should change on screen and the lines it adds to
     * the printout.
     */
    abstract static class Change {
        final String[] shown, printed;

        Change(String[] shown, String[] printed) {
            this.shown = shown;
            this.printed = printed;
        }

        abstract void apply(BaseActivity a);
    }
}
