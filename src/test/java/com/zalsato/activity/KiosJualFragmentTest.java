/*
 * Drives the shop's Jual tab through Robolectric with the shared KiosScreens steps: a product row
 * is tapped, a quantity is typed into the dialog and the line lands in the cart. The cart screen
 * is started from the intent the main screen fires, and the receipt from the intent the cart
 * fires. Their results are handed back by hand in reverse order so the main screen reloads with an
 * empty cart. The second test checks that a quantity above stock is refused both when adding and
 * when editing in the cart.
 */
package com.zalsato.activity;

import static com.zalsato.activity.KiosScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.zalsato.R;
import com.zalsato.database.DBKios;
import com.zalsato.database.KiosRiwayat;
import com.zalsato.preview.PreviewKios;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jual tab: products into the cart, the cart screen, checkout and the receipt. */
@RunWith(RobolectricTestRunner.class)
public class KiosJualFragmentTest {

    /**
     * Rows are matched on the exact text shown, so callers pass names as the list displays them,
     * in capitals. The dialog is returned so that a refused quantity's error can be read.
     */
    private static Dialog sell(ActivityKiosMain main, String nama, String jumlah) {
        click(row(root(main), R.id.kios_jual_rv, R.id.produkNama, nama));
        Dialog d = dialog();
        type(d, R.id.jumlah, jumlah);
        click(d.findViewById(R.id.jual));
        return d;
    }

    /** The shop, with milk out of stock. */
    private static DBKios shopWithSusu() {
        DBKios db = shop();
        // Columns follow code, name, category, price, unit, stock and buy price, so Susu has a
        // stock of 0.
        db.insertKios("S1", "Susu", "MINUMAN", "7000", "PCS", "0", "6000");
        return db;
    }

    @Test
    public void saleGoesFromTheCartToStockHistoryAndReceipt() {
        DBKios db = shopWithSusu();
        ActivityController<ActivityKiosMain> controller = open(0);
        ActivityKiosMain main = controller.get();
        sell(main, "TEH", "2");
        sell(main, "TEH", "1");
        sell(main, "KOPI", "3");
        // The second Teh joins the first row.
        assertEquals(2, badge(main.findViewById(R.id.keranjang)));
        // Six items over two rows: 2 + 1 Teh and 3 Kopi. The total is 3 x 5000 + 3 x 3000 =
        // 24,000.
        assertEquals("6", text(root(main), R.id.qtyJual));
        assertEquals("Rp. 24,000", text(root(main), R.id.totalJual));

        click(main.findViewById(R.id.keranjang));
        Intent cartIntent = shadowOf(main).getNextStartedActivity();
        // The main screen is paused and stopped as the cart covers it, so that restart().resume()
        // later replays its return.
        controller.pause().stop();
        ActivityKiosKeranjang cart = start(ActivityKiosKeranjang.class, cartIntent);
        click(row(root(cart), R.id.keranjang_rv, R.id.cartNama, "Kopi").findViewById(R.id.cartLay));
        Dialog d = dialog();
        type(d, R.id.jumlah, "4");
        click(d.findViewById(R.id.jual));
        // Kopi is raised from 3 to 4: 15,000 + 4 x 3000 = 27,000.
        assertEquals("Rp. 27,000", text(root(cart), R.id.totalJual));

        click(cart.findViewById(R.id.cetakJual));
        click(dialog().findViewById(R.id.lanjut));
        // Stock after checkout: Teh 10 - 3 = 7 and Kopi 6 - 4 = 2.
        assertEquals("7 2", db.getKiosbyNama("Teh").getJumlah() + " " + db.getKiosbyNama("Kopi").getJumlah());
        KiosRiwayat sale = db.getAllRiwayat().get(0);
        // Profit is (sell - buy) x quantity over both lines: 3 x 1000 + 4 x 1000.
        assertEquals("RIWAYAT JUAL UMUM 7 27,000 7,000", sale.getKode() + " " + sale.getNama() + " "
                + sale.getJumlah() + " " + sale.getTotal() + " " + sale.getLaba());
        // Both cart lines carry the sale's timestamp.
        assertEquals(2, db.getChartbyTanggal(sale.getTanggal()).size());

        Intent previewIntent = shadowOf(cart).getNextStartedActivity();
        PreviewKios preview = start(PreviewKios.class, previewIntent);
        assertEquals("Rp. 27,000", text(root(preview), R.id.total_kios));
        click(preview.findViewById(R.id.fab_bayar));
        d = dialog();
        type(d, R.id.bayar, "30000");
        // The change is 30,000 - 27,000, shown before the payment is confirmed.
        assertEquals("3,000", text(root(d), R.id.kembali));
        yes(d);
        assertEquals("Rp. 30,000", text(root(preview), R.id.bayar_kios));
        assertEquals("Rp. 3,000", text(root(preview), R.id.kembali_kios));

        // Back from the receipt closes the cart, and the shop comes back with an empty cart.
        preview.onBackPressed();
        // The screens are built apart, so each result is delivered by hand: the receipt's to the
        // cart, then the cart's to the shop.
        shadowOf(cart).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        shadowOf(main).receiveResult(cartIntent, Activity.RESULT_OK, shadowOf(cart).getResultIntent());
        controller.restart().resume();
        idle();
        assertEquals(0, badge(main.findViewById(R.id.keranjang)));
        assertEquals(0, db.getChartbyKode("JUAL").size());
    }

    @Test
    public void sellingMoreThanTheStockIsRefused() {
        DBKios db = shopWithSusu();
        ActivityKiosMain main = open(0).get();
        click(row(root(main), R.id.kios_jual_rv, R.id.produkNama, "SUSU"));
        // Susu has stock 0, so tapping it shows this toast.
        assertEquals("Stok Produk KOSONG", ShadowToast.getTextOfLatestToast());
        // Kopi has 6 in stock, so asking for 7 leaves the cart empty and adds no JUAL line.
        Dialog d = sell(main, "KOPI", "7");
        assertEquals("Stock Kurang dari jumlah Jual", error(d, R.id.jumlah));
        assertEquals(0, badge(main.findViewById(R.id.keranjang)));
        assertEquals(0, db.getChartbyKode("JUAL").size());

        sell(main, "KOPI", "6");
        click(main.findViewById(R.id.keranjang));
        ActivityKiosKeranjang cart = start(ActivityKiosKeranjang.class, shadowOf(main).getNextStartedActivity());
        click(row(root(cart), R.id.keranjang_rv, R.id.cartNama, "Kopi").findViewById(R.id.cartLay));
        d = dialog();
        type(d, R.id.jumlah, "7");
        click(d.findViewById(R.id.jual));
        assertEquals("Stock Kurang dari jumlah Jual", error(d, R.id.jumlah));
        // The refused edit keeps the 6 Kopi: 6 x 3000 = 18,000.
        assertEquals("Rp. 18,000", text(root(cart), R.id.totalJual));
    }
}
