/*
 * Drives ActivityMain's drawer along two paths. One logs a new reseller in through AppSession and
 * walks the password-change form through a wrong old password, a mismatched confirmation and a
 * valid change. It then proves the new password with a fresh login at the XMPP server. The other
 * opens Home without a login, writes history rows, and runs backup and restore through the
 * drawer's confirm dialogs, checking the toasts, the backup files and the row count. The database
 * helper singletons are cleared before and after each test, so each test works on its own
 * application's files.
 */
package com.zalsato;

import static com.zalsato.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DBKios;
import com.zalsato.database.DBProduk;
import com.zalsato.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The drawer's password change at the XMPP server, and its backup and restore of the databases. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static Menu drawer(ActivityMain home) {
        return ((NavigationView) home.findViewById(R.id.draw_view)).getMenu();
    }

    @Test
    public void passwordIsChangedAtTheServer() throws Exception {
        String user = AppSession.newReseller(1000);
        ActivityMain home = AppSession.login(user);
        // Offered only on "biss" domains; the local server's domain is "localhost".
        assertFalse(drawer(home).findItem(R.id.nav_change).isEnabled());
        // The item is disabled, yet the test calls the selection listener directly and relies on
        // the form opening anyway.
        home.onNavigationItemSelected(drawer(home).findItem(R.id.nav_change));
        Dialog form = dialog();
        type(form, R.id.oldpass, "salah123");
        type(form, R.id.newpass, "barubaru1");
        type(form, R.id.newpass2, "barubaru1");
        form.findViewById(R.id.simpan).performClick();
        // A wrong old password puts the error text on the old-password field.
        assertEquals("Password Salah", error(form, R.id.oldpass));
        type(form, R.id.oldpass, AppSession.PASSWORD);
        // With the old password now right, a confirmation that differs from the new password puts
        // the same error text on the confirmation field, and the form stays open.
        type(form, R.id.newpass2, "barubaru2");
        form.findViewById(R.id.simpan).performClick();
        assertEquals("Password Salah", error(form, R.id.newpass2));
        assertTrue(form.isShowing());

        type(form, R.id.newpass2, "barubaru1");
        form.findViewById(R.id.simpan).performClick();
        // The success toast comes only after the server has answered, so the test waits up to 10
        // seconds for it.
        assertTrue(AppSession.waitFor(() -> "Ganti Password Berhasil".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("barubaru1", Util.getLoginUser(home).getPassword());
        // The stored login follows the change, and this fresh connection throws if the server
        // refuses the new password.
        xmppLogin(user, "barubaru1");
    }

    private static int rows() {
        // Goes through the singleton, so it reads the current application's history table.
        return DBHandler.getInstance(RuntimeEnvironment.getApplication()).getAllHistory().size();
    }

    private static void choose(ActivityMain home, int item) {
        // Asserts that the drawer handled the item, then confirms the alert it showed with its
        // positive button.
        assertTrue(drawer(home).performIdentifierAction(item, 0));
        click(dialog(), Dialog.BUTTON_POSITIVE);
    }

    /** The database helpers' singletons follow each test's fresh application. */
    @Before
    @After
    public void freshDatabases() {
        for (Class<?> db : new Class<?>[]{DBHandler.class, DBKios.class, DBProduk.class}) {
            ReflectionHelpers.setStaticField(db, "mInstance", null);
        }
    }

    @Test
    public void backupThenRestoreTheDatabases() {
        // The backup writes under external storage, so the write permission is granted before Home
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityMain home = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Opening these databases for writing creates their files, so the backup has all three
        // databases to copy.
        DBKios.getInstance(home).getWritableDatabase();
        DBProduk.getInstance(home).getWritableDatabase();
        DBHandler.getInstance(home).insertHistory("01/02/24 10:00:00", "S10", "0812", "10650/500", "123", "SUKSES");

        // Nothing to restore yet: the data stays.
        choose(home, R.id.nav_restore);
        // A restore run before any backup must not report success, and the single history row
        // stays.
        assertFalse("Data SUKSES di Restore!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows());

        choose(home, R.id.nav_backup);
        assertEquals("Data SUKSES di Backup!!", ShadowToast.getTextOfLatestToast());
        // The backup folder must then hold db_table, db_kios and db_produk, each as a .db file.
        File folder = new File(Environment.getExternalStorageDirectory(), "BissBackup");
        for (String db : new String[]{"db_table", "db_kios", "db_produk"}) {
            assertTrue(db, new File(folder, db + ".db").isFile());
        }

        // This second row is written after the backup, so a restore must bring the count back to
        // one row whose number is "0812".
        DBHandler.getInstance(home).insertHistory("02/02/24 10:00:00", "S20", "0813", "20450/500", "456", "SUKSES");
        assertEquals(2, rows());
        choose(home, R.id.nav_restore);
        assertEquals("Data SUKSES di Restore!!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows());
        assertEquals("0812", DBHandler.getInstance(home).getAllHistory().get(0).getNomor());

        // A backup file gone: the restore says that it failed.
        assertTrue(new File(folder, "db_produk.db").delete());
        choose(home, R.id.nav_restore);
        // With db_produk.db deleted, the failure toast names that database.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Database db_produk Gagal untuk di Restore!!"));
    }
}
