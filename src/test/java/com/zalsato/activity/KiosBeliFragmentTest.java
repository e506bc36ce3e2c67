/*
 * Tests the shop's Beli tab, where stock is bought in through the cart screen. shop() prepares the
 * products the test expects, 10 TEH bought at 4000 and sold at 5000, 6 KOPI bought at 2000 and
 * sold at 3000, and open(1) shows the Beli page. buy taps a product row by name, enters quantity
 * and price, and returns the dialog so a refusal's field error can be read. Nothing reaches the
 * database until the cart screen's cetakJual is tapped, which writes the averaged buy prices, one
 * history entry and the chart rows.
 */
package com.zalsato.activity;

import static com.zalsato.activity.KiosScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.zalsato.R;
import com.zalsato.database.DBKios;
import com.zalsato.database.Kios;
import com.zalsato.database.KiosRiwayat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Beli tab: stock bought in through the cart screen. */
@RunWith(RobolectricTestRunner.class)
public class KiosBeliFragmentTest {

    private static Dialog buy(ActivityKiosMain main, String nama, String jumlah, String harga) {
        click(row(root(main), R.id.kios_beli_rv, R.id.beliNama, nama));
        Dialog d = dialog();
        type(d, R.id.jumlah, jumlah);
        type(d, R.id.harga, harga);
        // Returning the dialog even on refusal lets a test read the field error.
        click(d.findViewById(R.id.beli));
        return d;
    }

    @Test
    public void stockInAveragesTheBuyPriceByQuantity() {
        DBKios db = shop();
        ActivityKiosMain main = open(1).get();
        buy(main, "TEH", "5", "4600");
        buy(main, "KOPI", "3", "2100");
        assertEquals(2, badge(main.findViewById(R.id.keranjang_beli)));
        // 5 x 4600 + 3 x 2100 = 23,000 + 6,300 = 29,300, shown with a comma separator.
        assertEquals("Rp. 29,300", text(root(main), R.id.totalBeli));

        click(main.findViewById(R.id.keranjang_beli));
        // The cart opens from the intent the main screen started.
        ActivityKiosKeranjang cart = start(ActivityKiosKeranjang.class, shadowOf(main).getNextStartedActivity());
        click(cart.findViewById(R.id.cetakJual));
        // (10 x 4000 + 5 x 4600) / 15 and (6 x 2000 + 3 x 2100) / 9 = 2033.3, rounded.
        Kios teh = db.getKiosbyNama("Teh"), kopi = db.getKiosbyNama("Kopi");
        assertEquals("15 4200 5000", teh.getJumlah() + " " + teh.getBeli() + " " + teh.getHarga());
        assertEquals("9 2033 3000", kopi.getJumlah() + " " + kopi.getBeli() + " " + kopi.getHarga());
        KiosRiwayat buy = db.getAllRiwayat().get(0);
        // The history entry adds up the quantities, 5 + 3 = 8, and keeps the total of 29,300.
        assertEquals("RIWAYAT BELI 8 29,300", buy.getKode() + " " + buy.getJumlah() + " " + buy.getTotal());
        // The entry's date finds both bought lines in the chart.
        assertEquals(2, db.getChartbyTanggal(buy.getTanggal()).size());
        assertTrue(cart.isFinishing());
    }

    @Test
    public void emptyQuantityOrPriceIsRefused() {
        DBKios db = shop();
        ActivityKiosMain main = open(1).get();
        Dialog d = buy(main, "TEH", "", "4600");
        assertEquals("Empty", error(d, R.id.jumlah));
        d = buy(main, "TEH", "5", "");
        assertEquals("Empty", error(d, R.id.harga));
        // Neither refused entry reached the cart: the badge is 0 and no BELI chart row exists.
        assertEquals(0, badge(main.findViewById(R.id.keranjang_beli)));
        assertEquals(0, db.getChartbyKode("BELI").size());
    }
}
