/*
 * Tests the Jenis page of the shop's Data tab, where product categories are added, edited and
 * deleted. db() gives the database and open(2) shows the page; add fills and saves the add form.
 * The first test picks an icon through the chooser, whose result comes back as a file URI and is
 * stored as that file's path. It then renames a category, which moves the products using it, and
 * checks that a used category cannot be deleted while an unused one goes once confirmed. The
 * second test checks the form's refusals.
 */
package com.zalsato.activity;

import static com.zalsato.activity.KiosScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.zalsato.R;
import com.zalsato.database.DBKios;
import com.zalsato.database.KiosJenis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Data tab, Jenis page: the product categories. */
@RunWith(RobolectricTestRunner.class)
public class KiosJenisFragmentTest {

    private static void add(ActivityKiosMain main, String kode, String nama) {
        click(main.findViewById(R.id.tambah_jenis));
        Dialog d = dialog();
        type(d, R.id.kode, kode);
        type(d, R.id.nama, nama);
        click(d.findViewById(R.id.simpan));
    }

    @Test
    public void categoriesAreAddedWithAPickedIconEditedAndDeleted() throws IOException {
        DBKios db = db();
        ActivityKiosMain main = open(2).get();
        click(main.findViewById(R.id.tambah_jenis));
        Dialog d = dialog();
        click(d.findViewById(R.id.jenisIconPick));
        AlertDialog chooser = (AlertDialog) dialog();
        // The first chooser entry starts an ACTION_CHOOSER intent, answered below with the file.
        chooser.getListView().performItemClick(null, 0, 0);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        File icon = new File(RuntimeEnvironment.getApplication().getCacheDir(), "teh.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            // Only the file's path is stored as the icon, so a few bytes are enough to create it.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(icon)));
        idle();
        type(d, R.id.kode, "mnm");
        type(d, R.id.nama, "minuman");
        click(d.findViewById(R.id.simpan));
        add(main, "mkn", "makanan");

        List<KiosJenis> all = db.getAllProduk();
        // Code and name are saved upper-cased: "mkn" and "makanan" become MKN and MAKANAN. MKN is
        // listed first, although it was added second.
        assertEquals("MKN MAKANAN ", all.get(0).getKode() + " " + all.get(0).getNama() + " " + all.get(0).getIcon());
        assertEquals("MNM MINUMAN " + icon.getPath(), all.get(1).getKode() + " " + all.get(1).getNama() + " " + all.get(1).getIcon());
        assertEquals(2, count(root(main), R.id.kios_jenis_rv));

        // Renaming a category moves its products along; the icon stays.
        db.insertKios("T1", "Teh", "MINUMAN", "5000", "PCS", "10", "4000");
        click(row(root(main), R.id.kios_jenis_rv, R.id.jenisKode, "MNM").findViewById(R.id.jenisLay));
        d = dialog();
        type(d, R.id.nama, "MINUMAN DINGIN");
        click(d.findViewById(R.id.simpan));
        // The product's category follows the rename to MINUMAN DINGIN.
        assertEquals("MINUMAN DINGIN", db.getKiosbyKode("T1").getKodeProduk());
        assertEquals(icon.getPath(), db.getIconJenis("MINUMAN DINGIN"));

        // A category still used by a product stays; an unused one goes after the confirmation.
        click(row(root(main), R.id.kios_jenis_rv, R.id.jenisKode, "MNM").findViewById(R.id.jenishapus));
        // MNM is still used by T1, so a toast refuses the delete and no dialog opens.
        assertEquals("HAPUS GAGAL\nDATA MASIH DIPAKAI DI PRODUK", ShadowToast.getTextOfLatestToast());
        click(row(root(main), R.id.kios_jenis_rv, R.id.jenisKode, "MKN").findViewById(R.id.jenishapus));
        yes(dialog());
        // MKN is gone after the confirmation; only MNM remains in the table and the list.
        assertEquals(1, db.getAllProduk().size());
        assertEquals(1, count(root(main), R.id.kios_jenis_rv));
    }

    @Test
    public void emptyOrDuplicateCodeAndEmptyNameAreRefused() {
        DBKios db = db();
        // An existing MNM, so the typed "mnm" clashes with it once upper-cased.
        db.insertProduk("MNM", "MINUMAN", "");
        ActivityKiosMain main = open(2).get();
        click(main.findViewById(R.id.tambah_jenis));
        Dialog d = dialog();
        type(d, R.id.nama, "makanan");
        click(d.findViewById(R.id.simpan));
        // A missing code sets "empty" on the code field, and the form stays open for the next try.
        assertEquals("empty", error(d, R.id.kode));
        type(d, R.id.kode, "mkn");
        type(d, R.id.nama, "");
        click(d.findViewById(R.id.simpan));
        assertEquals("empty", error(d, R.id.nama));
        type(d, R.id.kode, "mnm");
        type(d, R.id.nama, "makanan");
        click(d.findViewById(R.id.simpan));
        assertEquals("SIMPAN GAGAL\nKode ada yang sama", ShadowToast.getTextOfLatestToast());
        // No refused try was saved: only the MNM inserted up front remains.
        assertEquals(1, db.getAllProduk().size());
    }
}
