/*
 * Robolectric tests of the debt tab. Each test seeds a fresh database with two books through
 * MainTabs.settings, then opens ActivityMain on the debt tab and picks a debtor from the switch's
 * list dialog. It then drives the tab's add, edit, delete, clear and print controls. The shown
 * total and the rows that DBHandler returns are checked against each other. openBook must run
 * before rowNamed or any check on the tab, because it sets the main and utang fields those use.
 */
package com.zalsato.fragment;

import static com.zalsato.fragment.MainTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DataUtang;
import com.zalsato.preview.PreviewUtang;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Utang tab of ActivityMain: debts per debtor, their total, payments and the statement. */
@RunWith(RobolectricTestRunner.class)
public class FragmentUtangTest {
    /**
     * Database singleton built from the settings context; it seeds books and debts and reads back
     * what the tab stored.
     */
    private DBHandler db;
    private ActivityMain main;
    private View utang;

    @Before
    public void setUp() {
        // The tests rely on the book dialog listing these two books at positions 0 and 1 in
        // insertion order, which printsTheDebtorsStatement confirms by picking position 1.
        db = DBHandler.getInstance(settings());
        db.insertBuku("Budi", "Jl. Mawar");
        db.insertBuku("Sari", "Jl. Melati");
    }

    @After
    public void tearDown() {
        // Puts back the configuration-file system property that settings hid, so later tests in
        // the same JVM see the original value.
        restore();
    }

    /** Opens the tab and picks the debtor at this position of the book list. */
    private void openBook(int debtor) {
        main = open(UTANG);
        utang = tab(main, FragmentUtang.class);
        // Clicking the name switch opens a list of books. clickOnItem picks by position, and idle
        // lets the tab load that debtor's rows and total.
        click(utang.findViewById(R.id.utang_switch));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(debtor);
        idle();
    }

    private View rowNamed(String name) {
        // Loops over the adapter's item count, not the visible children, binding each row through
        // MainTabs.row. It fails the test if no row's name text matches exactly.
        for (int i = 0; i < count(utang, R.id.utang_rv); i++) {
            View row = row(utang, R.id.utang_rv, i);
            if (text(row, R.id.txtName).equals(name)) return row;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void addsDebtsToTheChosenDebtorAndTotalsThem() {
        openBook(0);
        assertEquals("Budi", text(utang, R.id.utang_switch));
        assertEquals("Rp. 0", text(utang, R.id.total_utang));

        // The first send has neither description nor price, so the price field shows "Text Empty"
        // and a toast asks for a creditor. Nothing is stored, as the later count of 2 confirms.
        click(utang.findViewById(R.id.add));
        Dialog add = dialog();
        click(add.findViewById(R.id.kirim));
        assertEquals("Text Empty", ((TextView) add.findViewById(R.id.harga_jual)).getError().toString());
        assertEquals("Pilih Nama Kreditur Dahulu", ShadowToast.getTextOfLatestToast());
        type(add, R.id.ket, "Beras");
        type(add, R.id.harga_jual, "20000");
        click(add.findViewById(R.id.kirim));
        // Debts are keyed by their time to the second, so waiting for the next second keeps the
        // second entry from colliding with the first.
        nextSecond();

        click(utang.findViewById(R.id.add));
        add = dialog();
        type(add, R.id.ket, "Gula");
        type(add, R.id.harga_jual, "5000");
        click(add.findViewById(R.id.kirim));

        // The newer entry comes first, shown as kind and description joined by a dot. The total is
        // 20,000 + 5,000 = 25,000, and the other debtor's book stays empty.
        assertEquals(2, count(utang, R.id.utang_rv));
        assertEquals("UTANG.Gula", text(row(utang, R.id.utang_rv, 0), R.id.txtName));
        assertEquals("Rp. 5,000", text(row(utang, R.id.utang_rv, 0), R.id.txtHarga));
        assertEquals("Rp. 25,000", text(utang, R.id.total_utang));
        assertTrue(db.getUtangByName("Sari").isEmpty());
    }

    @Test
    public void paymentsLowerAndClearTheTotal() {
        // Seeds two debts for the first debtor, 20,000 + 12,000 = 32,000, and one for the second
        // debtor that must survive every step. Amounts are stored with thousands separators.
        db.insertUtang("Budi", "01/12/26 09:00:00", "UTANG", "Beras", "20,000", "");
        db.insertUtang("Budi", "02/12/26 09:00:00", "S10", "0811", "12,000", "SN1");
        db.insertUtang("Sari", "03/12/26 09:00:00", "UTANG", "Gula", "7,000", "");
        openBook(0);
        assertEquals("Rp. 32,000", text(utang, R.id.total_utang));

        // The review dialog shows the stored amount without separators. Saving 15000 gives 15,000
        // + 12,000 = 27,000.
        click(rowNamed("UTANG.Beras").findViewById(R.id.utang_review));
        Dialog edit = dialog();
        assertEquals("20000", text(edit.findViewById(android.R.id.content), R.id.harga_jual));
        type(edit, R.id.harga_jual, "15000");
        click(edit.findViewById(R.id.kirim));
        assertEquals("Rp. 27,000", text(utang, R.id.total_utang));

        // Deleting the purchase row and confirming leaves 27,000 - 12,000 = 15,000. The single
        // remaining row carries the edited amount.
        click(rowNamed("S10.0811").findViewById(R.id.right_view));
        yes();
        assertEquals("Rp. 15,000", text(utang, R.id.total_utang));
        List<DataUtang> left = db.getUtangByName("Budi");
        assertEquals(1, left.size());
        assertEquals("15,000", left.get(0).getHarga());

        // Clear, once confirmed, removes only the chosen debtor's debts: the total drops to Rp. 0
        // while the other book keeps its one row.
        click(utang.findViewById(R.id.clear));
        yes();
        assertEquals("Rp. 0", text(utang, R.id.total_utang));
        assertTrue(db.getUtangByName("Budi").isEmpty());
        assertEquals(1, db.getUtangByName("Sari").size());
    }

    @Test
    public void printsTheDebtorsStatement() {
        db.insertUtang("Sari", "03/12/26 09:00:00", "UTANG", "Gula", "7,000", "");
        // Position 1 is the second book. Print must start PreviewUtang with that debtor's name in
        // the NAMA extra.
        openBook(1);
        click(utang.findViewById(R.id.print));
        Intent statement = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewUtang.class.getName(), statement.getComponent().getClassName());
        assertEquals("Sari", statement.getStringExtra("NAMA"));
    }
}
