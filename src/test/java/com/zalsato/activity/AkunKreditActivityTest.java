/*
 * Tests AkunKreditActivity, the debtor list that the Utang tab's buat_utang button opens. The
 * setup opens ActivityMain on the Utang tab, follows that button's intent and builds the debtor
 * activity from it. Debtors are added through its dialog. The list is read from the window's decor
 * view, the same list the Utang tab's book picker later shows. A debtor is deleted only after each
 * of their utang records is gone.
 */
package com.zalsato.activity;

import static com.zalsato.fragment.MainTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.zalsato.fragment.FragmentUtang;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The debtor list, opened from the Utang tab of ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class AkunKreditActivityTest {
    private DBHandler db;
    private ActivityMain main;
    private AkunKreditActivity akun;
    private View list;

    @Before
    public void setUp() {
        // The same DBHandler instance is used to check rows and to add or delete utang records
        // directly.
        db = DBHandler.getInstance(settings());
        main = open(UTANG);
        click(tab(main, FragmentUtang.class).findViewById(R.id.buat_utang));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AkunKreditActivity.class.getName(), intent.getComponent().getClassName());
        akun = Robolectric.buildActivity(AkunKreditActivity.class, intent).setup().get();
        // The decor view is searched by the count and row helpers for list_kreditur.
        list = akun.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        restore();
    }

    private void addDebtor(String nama, String alamat) {
        click(akun.findViewById(R.id.add));
        Dialog add = dialog();
        type(add, R.id.toko_et, nama);
        type(add, R.id.alamat_et, alamat);
        click(add.findViewById(R.id.simpan));
    }

    @Test
    public void addsDebtorsThatTheUtangTabOffers() {
        click(akun.findViewById(R.id.add));
        Dialog add = dialog();
        type(add, R.id.alamat_et, "Jl. Mawar");
        click(add.findViewById(R.id.simpan));
        // Saving with an empty name sets the empty-string error on the name field only, and no row
        // is stored.
        assertEquals(akun.getString(R.string.empty), ((TextView) add.findViewById(R.id.toko_et)).getError().toString());
        assertNull(((TextView) add.findViewById(R.id.alamat_et)).getError());
        assertTrue(db.getAllBuku().isEmpty());

        addDebtor("Budi", "Jl. Mawar");
        addDebtor("Sari", "Jl. Melati");
        assertEquals(2, count(list, R.id.list_kreditur));
        // The debtor added last is shown first: Sari at row 0, Budi at row 1.
        assertEquals("Sari", text(row(list, R.id.list_kreditur, 0), R.id.txtName));
        assertEquals("Jl. Mawar", text(row(list, R.id.list_kreditur, 1), R.id.txtAlamat));

        ((TextView) akun.findViewById(R.id.search_utang)).setText("bu");
        idle();
        assertEquals(1, count(list, R.id.list_kreditur));
        assertEquals("Budi", text(row(list, R.id.list_kreditur, 0), R.id.txtName));

        click(akun.findViewById(R.id.back));
        assertTrue(akun.isFinishing());
        // Cycles ActivityMain so the Utang tab sees the new debtors.
        controller.pause().resume();
        idle();
        click(tab(main, FragmentUtang.class).findViewById(R.id.utang_switch));
        AlertDialog books = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, books.getListView().getAdapter().getCount());
        // The book picker lists Budi first, the reverse of the activity's order.
        assertEquals("Budi", books.getListView().getAdapter().getItem(0).toString());
    }

    @Test
    public void keepsADebtorWhoStillOwes() {
        addDebtor("Budi", "Jl. Mawar");
        // A stored utang row for Budi makes the delete below refuse.
        db.insertUtang("Budi", "01/12/26 09:00:00", "UTANG", "Beras", "20,000", "");
        click(row(list, R.id.list_kreditur, 0).findViewById(R.id.btnRemove));
        yes();
        assertEquals("Hapus GAGAL\nPelanggan masih ada utang", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAllBuku().size());

        // Removing Budi's only utang row lets the same delete go through.
        db.deleteUtang(db.getUtangByName("Budi").get(0).getId());
        click(row(list, R.id.list_kreditur, 0).findViewById(R.id.btnRemove));
        yes();
        assertTrue(db.getAllBuku().isEmpty());
        assertEquals(0, count(list, R.id.list_kreditur));
    }
}
