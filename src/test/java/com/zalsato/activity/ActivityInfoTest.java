/*
 * Checks the path of a success reply from the center to the info inbox, using the static helpers
 * imported from MainTabs. The reply helper hands a reply to ActivityMain's chat listener. The test
 * then checks the history row stored in the database and shown on the history tab. Finally it
 * follows the home tab's notification button into ActivityInfo, where the reply's Info part is
 * expected first, followed by each semicolon-separated piece of the saved iklan6 text.
 */
package com.zalsato.activity;

import static com.zalsato.fragment.MainTabs.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talvorio.xmppsdk.chatclient.ChatClient;
import com.talvorio.xmppsdk.datasource.ChatDataSource;
import com.talvorio.xmppsdk.models.MessageEntry;
import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DataHistory;
import com.zalsato.fragment.FragmentHistory;
import com.zalsato.fragment.FragmentHome;
import com.zalsato.model.IklanImage;
import com.zalsato.utils.Setup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The info inbox: the info part of success replies, then the configured info text. */
@RunWith(RobolectricTestRunner.class)
public class ActivityInfoTest {

    @After
    public void tearDown() {
        restore();
        // mChat is a static field, so it is reset here; otherwise this test's client would stay
        // set for later tests in the same JVM.
        ActivityMain.mChat = null;
    }

    /** Hands a reply from the center to ActivityMain's chat listener, as the chat connection does. */
    private static void reply(ActivityMain main, String body) {
        Context c = main.getApplicationContext();
        ActivityMain.mChat = new ChatClient(new ChatDataSource(c), "center@localhost");
        // setup is private, so it is called by reflection, and only after mChat has been assigned
        // the new client.
        ReflectionHelpers.callInstanceMethod(main, "setup");
        MessageEntry entry = new MessageEntry();
        entry.setId("r1");
        entry.setFromId("center@localhost");
        entry.setBody(body);
        entry.setTimeReceived(System.currentTimeMillis());
        entry.setFriendMessage(true);
        ActivityMain.mChat.dispatch(entry);
        // Runs the main-looper work that the dispatch posted, so callers can assert on the stored
        // row and views straight away.
        idle();
    }

    @Test
    public void listsTheInfoOfASuccessReplyAndTheConfiguredText() {
        Context c = settings();
        IklanImage iklan = new IklanImage();
        // The two parts split on ';' are expected as info rows 1 and 2, after the row from the
        // reply.
        iklan.setIklan6("Libur 25/12;Promo akhir tahun");
        Setup.saveIklan(c, iklan);
        ActivityMain main = open(3);
        // Worked example: the leading "17/12/26 10:00:00" is expected as the stored date,
        // Hrg:10500 and Saldo:250000 as the price "10500/250000", and the text after "Info:" up to
        // '#' as the info row.
        reply(main, "17/12/26 10:00:00 SUKSES S10.0811 SN:AB12 Hrg:10500 Saldo:250000 Info:Transaksi ke-3 hari ini#");

        List<DataHistory> rows = DBHandler.getInstance(c).getAllHistory();
        assertEquals(1, rows.size());
        assertEquals("17/12/26 10:00:00", rows.get(0).getTgl());
        assertEquals("10500/250000", rows.get(0).getHarga());
        // Cycles the activity so the history tab shows the new row before it is read.
        controller.pause().resume();
        View riwayat = tab(main, FragmentHistory.class);
        // Only the product code before the dot of "S10.0811" is expected as the name.
        assertEquals("S10", text(row(riwayat, R.id.history_rv, 0), R.id.txtName));
        assertEquals("Rp. 250000", text(row(riwayat, R.id.history_rv, 0), R.id.txtSaldo));

        click(tab(main, FragmentHome.class).findViewById(R.id.notif));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityInfo.class.getName(), intent.getComponent().getClassName());
        View info = Robolectric.buildActivity(ActivityInfo.class, intent).setup().get().getWindow().getDecorView();
        // Three rows: one from the reply's Info part plus the two iklan6 pieces.
        assertEquals(3, count(info, R.id.info_rv));
        View first = row(info, R.id.info_rv, 0);
        assertEquals("INFO TRANSAKSI", text(first, R.id.info_tag));
        assertEquals("Transaksi ke-3 hari ini", text(first, R.id.info_tv));
        assertEquals("17/12/26 10:00:00", text(first, R.id.info_tgl));
        assertEquals("Libur 25/12", text(row(info, R.id.info_rv, 1), R.id.info_tv));
        assertEquals("Promo akhir tahun", text(row(info, R.id.info_rv, 2), R.id.info_tv));
    }
}
