/*
 * Checks the history tab's duplicate rule for pasted replies. A test-local success pattern is
 * saved through Setup, and a matching history row is inserted for a randomized number at a time
 * early today. ActivityMain is then built and its FragmentHistory is found among the pager's
 * fragments. paste drives that fragment's add dialog. The configuration-file property is hidden
 * before the test and put back afterwards.
 */
package com.zalsato.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DataHistory;
import com.zalsato.model.RegexInput;
import com.zalsato.utils.Setup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The Riwayat tab's pasted replies: one already recorded today (same number, product and SN) is
 * not added again. The recorded row has another time than the paste, so the table's unique time
 * cannot stand in for the rule.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryPasteRuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DBHandler db = DBHandler.getInstance(app);
    /**
     * The nanoTime suffix has up to eight digits. It keeps this number's rows apart from other
     * tests' rows in the shared database singleton.
     */
    private final String nmr = "0812" + System.nanoTime() % 100000000L;
    private final String config = System.getProperty("firestore.json");

    /** Hides the operator configuration, whose listeners would overwrite the pattern set below. */
    @Before
    public void hideConfiguration() {
        System.setProperty("firestore.json", "/nonexistent/firestore.json");
    }

    @After
    public void restoreConfiguration() {
        if (config == null) System.clearProperty("firestore.json");
        else System.setProperty("firestore.json", config);
    }

    private void paste(FragmentHistory f, String text) {
        // Uses the fragment's view field to open the add dialog. The latest shown dialog is taken
        // to be that dialog, and its text is set and saved.
        f.view.findViewById(R.id.add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.add_sukses)).setText(text);
        dialog.findViewById(R.id.save).performClick();
    }

    @Test
    public void replyAlreadyRecordedTodayIsNotAddedAgain() {
        // Named groups nominal, tujuan, sn and harga are read from the reply. The physical and
        // double patterns are saved empty.
        RegexInput rx = new RegexInput();
        rx.setRegexSukses("SUKSES (?<nominal>\\w+)\\.(?<tujuan>\\d+) SN:(?<sn>\\w+)/Harga:(?<harga>\\d+)");
        rx.setRegexFisik("");
        rx.setRegexDobel("");
        Setup.saveSukses(app, rx);
        // The hour is set to 0 but the minute stays current, and the second is set to 1..3500,
        // which the lenient Calendar carries into minutes. For example, minute 30 with 125 seconds
        // gives 00:32:05. The result never passes 01:58:19, so the row stays within today.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.SECOND, 1 + (int) (System.nanoTime() % 3500));
        db.insertHistory(new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(today.getTime()), "S10", nmr, "10500", "CD34", "SUKSES");
        // setup runs the activity through create, start and resume. Idling the main looper lets
        // the pager attach its fragments before the search.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentHistory f = null;
        for (Fragment x : main.getSupportFragmentManager().getFragments()) {
            if (x instanceof FragmentHistory) f = (FragmentHistory) x;
        }

        // Same code, number, SN and price as the seeded row, but at another time. The paste is
        // refused with the toast, and the count stays 1.
        paste(f, "Trx SUKSES S10." + nmr + " SN:CD34/Harga:10500");
        assertEquals("Data sudah ada dilist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getHistoryByNmr(nmr).size());

        // A different SN, with a line break after its slash and balance text at the end, must
        // still be stored. getHistoryByNmr's order isn't assumed, so the new row is picked by its
        // SN.
        paste(f, "Trx SUKSES S10." + nmr + " SN:AB12/\nHarga:10500 Saldo 90000");
        List<DataHistory> rows = db.getHistoryByNmr(nmr);
        assertEquals(2, rows.size());
        DataHistory row = rows.get(rows.get(0).getSn().equals("AB12") ? 0 : 1);
        assertEquals("S10 10500 AB12 SUKSES", row.getKode() + " " + row.getHarga() + " " + row.getSn() + " " + row.getStatus());
    }
}
