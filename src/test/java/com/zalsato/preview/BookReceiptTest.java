/*
 * Renders three receipt screens from intents built by hand, the way their callers send them.
 * ReceiptRig.config and ReceiptRig.shop prepare the stored state before each test. open starts the
 * screen, print is given the result of connect, and its output is read as text. share ends each
 * test. Each test checks the on-screen fields first, then checks that each expected line appears
 * in the printed text followed by a newline. The padded expectations come from String.format
 * widths, so they follow the receipt's column layout.
 */
package com.zalsato.preview;

import static com.zalsato.preview.ReceiptRig.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.database.DBHandler;
import com.zalsato.database.KiosKeranjang;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
import com.zalsato.utils.Setup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The receipts that do not come from a purchase reply: a balance transfer (ActivityMain's
 * transfer dialog "Cetak"), a Kios sale (ActivityKiosKeranjang's checkout) and a debt book
 * (FragmentUtang's "print").
 */
@RunWith(RobolectricTestRunner.class)
public class BookReceiptTest {

    @Before
    public void setUp() throws Exception {
        ReceiptRig.config();
        ReceiptRig.shop();
    }

    @Test
    public void transferFromTheTransferReply() throws Exception {
        // ActivityMain matches downline/trf.kunci_trf and opens the receipt with kode, nama, jumlah.
        String reply = "TRANSFER SUKSES 05/03/24 14:20:00 ke D0012 Budi Cell Rp 100.000. Saldo Rp 400.000";
        // The stored transfer pattern must match the sample reply. Its groups tanggal,
        // kodereseller, namareseller and jumlah become the extras.
        MatcherMakbul m = PatternMakbul.compile(Setup.getDownTrf(RuntimeEnvironment.getApplication()).getKunci_trf()).matcher(reply);
        assertTrue(m.find());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewTransfer.class);
        intent.putExtra("TANGGAL", m.group("tanggal"));
        intent.putExtra("KODEPRODUK", m.group("kodereseller"));
        intent.putExtra("NOMORTUJUAN", m.group("namareseller"));
        intent.putExtra("HARGA", m.group("jumlah"));
        PreviewTransfer a = ReceiptRig.open(PreviewTransfer.class, intent);
        // The reply's "100.000" shows as "100,000", and the recipient reads "-" until data is
        // entered.
        assertEquals("D0012", ReceiptRig.text(a, R.id.idpel));
        assertEquals("Budi Cell", ReceiptRig.text(a, R.id.nama));
        assertEquals("100,000", ReceiptRig.text(a, R.id.jumlah));
        assertEquals("-", ReceiptRig.text(a, R.id.penerima));

        // The data dialog sets the address and recipient. idle(0) lets the screen show them before
        // the checks.
        ReceiptRig.click(a, R.id.data_trf);
        Dialog d = ReceiptRig.dialog();
        ((EditText) d.findViewById(R.id.alamat_et)).setText("Jl. Mawar 2");
        ((EditText) d.findViewById(R.id.penerima_et)).setText("Sari");
        d.findViewById(R.id.kirim).performClick();
        ReceiptRig.idle(0);
        assertEquals("Jl. Mawar 2", ReceiptRig.text(a, R.id.alamat));
        assertEquals("Sari", ReceiptRig.text(a, R.id.penerima));

        // The name, address and recipient print upper-cased, and the amount gets "Rp. ". row
        // builds a label-and-value line as ReceiptRig lays it out.
        String text = ReceiptRig.print(a, ReceiptRig.connect(a)).toString();
        for (String line : new String[]{row("ID Agen", "D0012"), row("Nama", "BUDI CELL"), row("ALAMAT", "JL. MAWAR 2"),
                row("PENERIMA", "SARI"), row("Jumlah", "Rp. 100,000"), "BUKTI TRANSFER SALDO", "KONTER MAJU"}) {
            assertTrue("printed " + line + " in\n" + text, text.contains(line + "\n"));
        }
        ReceiptRig.share(a, "struk");
    }

    @Test
    public void kiosSaleWithPayment() throws Exception {
        // Cart lines as KiosJualFragment adds them: unit price in digits, total as shown.
        ArrayList<KiosKeranjang> cart = new ArrayList<>();
        // 2 × 3500 = 7,000 and 1 × 6500 = 6,500, so the quantity is 3 and the total is 13,500.
        // Change reads Rp. 0 before payment.
        cart.add(new KiosKeranjang("JUAL", "Indomie Goreng", "3500", "2", "7,000", "pcs", "05/03/24 14:20:00", "1,000"));
        cart.add(new KiosKeranjang("JUAL", "Teh Botol", "6500", "1", "6,500", "btl", "05/03/24 14:20:00", "1,500"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewKios.class);
        intent.putParcelableArrayListExtra("KIOS", cart);
        PreviewKios a = ReceiptRig.open(PreviewKios.class, intent);
        RecyclerView rows = a.findViewById(R.id.kios_rv);
        // Both rows are laid out. The second shows the item with "- " and then quantity, unit and
        // unit price.
        assertEquals(2, rows.getChildCount());
        assertEquals("- Teh Botol", ((TextView) rows.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
        assertEquals("1 btl x 6500", ((TextView) rows.getChildAt(1).findViewById(R.id.txtJumlah)).getText().toString());
        assertEquals("3", ReceiptRig.text(a, R.id.total_qty));
        assertEquals("Rp. 13,500", ReceiptRig.text(a, R.id.total_kios));
        assertEquals("Rp. 0", ReceiptRig.text(a, R.id.kembali_kios));

        ReceiptRig.click(a, R.id.fab_bayar);
        Dialog d = ReceiptRig.dialog();
        ((EditText) d.findViewById(R.id.bayar)).setText("20000");
        // Paying 20000 shows 20,000 - 13,500 = 6,500 in the dialog. Confirming carries the payment
        // and change onto the screen.
        assertEquals("6,500", ((TextView) d.findViewById(R.id.kembali)).getText().toString());
        ReceiptRig.press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Rp. 20,000", ReceiptRig.text(a, R.id.bayar_kios));
        assertEquals("Rp. 6,500", ReceiptRig.text(a, R.id.kembali_kios));

        String text = ReceiptRig.print(a, ReceiptRig.connect(a)).toString();
        // Amounts are right-aligned by padding, so "2 pcs x 3500" (12 characters) plus "Rp. 7,000"
        // padded to 20 gives a 32-character line.
        for (String line : new String[]{"- Indomie Goreng", "2 pcs x 3500" + String.format("%20s", "Rp. 7,000"),
                "Total Qty" + String.format("%23s", "3"), "Bayar" + String.format("%22s", "Rp. 20,000"),
                "Kembali" + String.format("%23s", "Rp. 6,500"), "KONTER MAJU", "Terima kasih atas kunjungan Anda"}) {
            assertTrue("printed " + line + " in\n" + text, text.contains(line + "\n"));
        }
        ReceiptRig.share(a, "kios");
    }

    @Test
    public void debtBookOfOneCustomer() throws Exception {
        // The book AkunKreditActivity creates, a debt FragmentUtang adds and a purchase
        // FragmentHistory moves to the book.
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        // One book with two debts, 25,000 + 12,000 = 37,000, inserted through a separate DBHandler
        // instance.
        db.insertBuku("Bu Rina", "Jl. Kenanga 3");
        db.insertUtang("Bu Rina", "04/03/24 09:00:00", "UTANG", "kasbon", "25,000", "");
        db.insertUtang("Bu Rina", "05/03/24 14:20:00", "S10", "081234567890", "12,000", "0412345678901234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewUtang.class);
        intent.putExtra("NAMA", "Bu Rina");
        PreviewUtang a = ReceiptRig.open(PreviewUtang.class, intent);
        assertEquals("Bu Rina", ReceiptRig.text(a, R.id.awal1));
        assertEquals("Jl. Kenanga 3", ReceiptRig.text(a, R.id.awal2));
        // Both debts are laid out as rows, and the header shows the book's name and address.
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.utang_rv)).getChildCount());
        assertEquals("Rp. 37,000", ReceiptRig.text(a, R.id.total_utang));

        String text = ReceiptRig.print(a, ReceiptRig.connect(a)).toString();
        // Each debt prints as kind.description with its amount padded to 32 characters in all: 16
        // + 16 for the purchase, 12 + 20 for the cash debt, and 11 + 21 for the total.
        for (String line : new String[]{"Bu Rina", "Jl. Kenanga 3", "05/03/24 14:20:00",
                "S10.081234567890" + String.format("%16s", "Rp. 12,000"), "UTANG.kasbon" + String.format("%20s", "Rp. 25,000"),
                "Total Utang" + String.format("%21s", "Rp. 37,000")}) {
            assertTrue("printed " + line + " in\n" + text, text.contains(line + "\n"));
        }
        ReceiptRig.share(a, "utang");
    }
}
