/*
 * Exercises the Data tab's product page. Categories and products are seeded into the database, and
 * the add dialog is filled with spinner choices and typed fields, with the code coming from the
 * scanner's result. The saved rows are read back from the database, and the list is checked
 * through search, category filter, edit and delete. The second test covers the toast shown when no
 * category exists, the dialog's required fields, and that stock cannot be set without a buy price.
 */
package com.zalsato.activity;

import static com.zalsato.activity.KiosScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.zalsato.R;
import com.zalsato.base.ScannerLite;
import com.zalsato.database.DBKios;
import com.zalsato.database.Kios;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Data tab, Produk page: the products, their codes typed or scanned. */
@RunWith(RobolectricTestRunner.class)
public class KiosPodukFragmentTest {

    /** Opens the add dialog with category index (newest first) and the first unit chosen. */
    private static Dialog addDialog(ActivityKiosMain main, int jenis) {
        // With MINUMAN inserted before MAKANAN, index 1 gives MINUMAN, as the saved Teh Botol
        // shows.
        click(main.findViewById(R.id.tambah_produk));
        Dialog d = dialog();
        ((PowerSpinnerView) d.findViewById(R.id.produkSp)).selectItemByIndex(jenis);
        ((PowerSpinnerView) d.findViewById(R.id.satuanSp)).selectItemByIndex(0);
        return d;
    }

    @Test
    public void productsAreAddedEditedSearchedAndDeleted() {
        DBKios db = db();
        db.insertProduk("MNM", "MINUMAN", "");
        db.insertProduk("MKN", "MAKANAN", "");
        // Gula sells at 12,000 but is bought at 13,000, the one product the tab badge counts.
        db.insertKios("G1", "Gula", "MAKANAN", "12000", "KG", "5", "13000");
        // Camera permission is granted up front so the scan button can start ScannerLite.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityKiosMain main = open(2).get();
        // One product is bought above its selling price: the Data tab warns with a badge.
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).getBadge().getNumber());

        Dialog d = addDialog(main, 1);
        click(d.findViewById(R.id.scan));
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScannerLite.class.getName(), scan.getComponent().getClassName());
        // The scanner's answer comes back as the SCAN_RESULT extra and fills the code field, which
        // is never typed for this product.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8991002"));
        idle();
        type(d, R.id.nama, "Teh Botol");
        type(d, R.id.harga, "5000");
        type(d, R.id.jumlah, "10");
        type(d, R.id.beli, "4000");
        click(d.findViewById(R.id.simpan));
        d = addDialog(main, 0);
        type(d, R.id.kode, "R1");
        type(d, R.id.nama, "Roti");
        type(d, R.id.harga, "8000");
        click(d.findViewById(R.id.simpan));

        Kios teh = db.getKiosbyKode("8991002");
        assertEquals("Teh Botol MINUMAN 5000 PCS 10 4000", teh.getNama() + " " + teh.getKodeProduk() + " "
                + teh.getHarga() + " " + teh.getSatuan() + " " + teh.getJumlah() + " " + teh.getBeli());
        // Roti was saved with no stock or buy price typed, and both are stored as 0.
        assertEquals("0 0", db.getKiosbyKode("R1").getJumlah() + " " + db.getKiosbyKode("R1").getBeli());
        assertEquals(3, count(root(main), R.id.kios_produk_rv));

        ((TextView) main.findViewById(R.id.search_produk_kios)).setText("te");
        idle();
        // Only Teh Botol matches "te", so the search ignores case.
        assertEquals(1, count(root(main), R.id.kios_produk_rv));
        click(main.findViewById(R.id.reset_produk));
        ((PowerSpinnerView) main.findViewById(R.id.kios_produk_sp)).selectItemByIndex(1);
        idle();
        // The category filter shows 2 of the 3 products, with Roti among them.
        assertEquals(2, count(root(main), R.id.kios_produk_rv));

        click(row(root(main), R.id.kios_produk_rv, R.id.produkNama, "ROTI").findViewById(R.id.produkNamaLay));
        d = dialog();
        type(d, R.id.harga, "8500");
        click(d.findViewById(R.id.simpan));
        // The edit dialog saves in place: the price changes under the same code.
        assertEquals("8500", db.getKiosbyKode("R1").getHarga());

        click(row(root(main), R.id.kios_produk_rv, R.id.produkNama, "ROTI").findViewById(R.id.produkHapus));
        yes(dialog());
        assertNull(db.getKiosbyKode("R1"));
        // One row is left once Roti goes.
        assertEquals(1, count(root(main), R.id.kios_produk_rv));
    }

    @Test
    public void productNeedsACategoryANameAndAPriceAndStockNeedsABuyPrice() {
        DBKios db = db();
        ActivityKiosMain main = open(2).get();
        click(main.findViewById(R.id.tambah_produk));
        // With no category yet, tapping add shows this toast.
        assertEquals("Buat Jenis Produk dahulu", ShadowToast.getTextOfLatestToast());

        // The category is inserted without reopening the screen, and the next tap on add opens the
        // dialog.
        db.insertProduk("MNM", "MINUMAN", "");
        Dialog d = addDialog(main, 0);
        type(d, R.id.harga, "5000");
        click(d.findViewById(R.id.simpan));
        assertEquals("Empty", error(d, R.id.nama));
        type(d, R.id.nama, "Teh");
        type(d, R.id.harga, "");
        click(d.findViewById(R.id.simpan));
        assertEquals("Empty", error(d, R.id.harga));
        // Neither failed save wrote a product.
        assertEquals(0, db.getAllKios().size());

        type(d, R.id.harga, "5000");
        click(d.findViewById(R.id.simpan));
        click(row(root(main), R.id.kios_produk_rv, R.id.produkNama, "TEH").findViewById(R.id.produkNamaLay));
        d = dialog();
        type(d, R.id.jumlah, "5");
        click(d.findViewById(R.id.simpan));
        // Stock 5 without a buy price is refused on the beli field, and the stored stock stays 0.
        assertEquals("Atur harga beli", error(d, R.id.beli));
        assertEquals("0", db.getKiosbyNama("Teh").getJumlah());
    }
}
