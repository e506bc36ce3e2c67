/*
 * Tests Pulsa bought from Home and everything it records, then a replay of recent center replies
 * after a restart. In the first test the contacts picker fills the destination, and the price list
 * shows either a price or a status word per product. A product in trouble disables Beli. After S10
 * is bought, the test checks the balance, the history row, the receipt extras, the info list, one
 * notification and a badge broadcast. The second test adds "(?s)" to the success pattern, records
 * a chat purchase, and deletes its row. It then restarts Home and expects the same SN to be
 * recorded again. The system property it may affect is restored in finally.
 */
package com.zalsato.activitymenu;

import static com.zalsato.activitymenu.BuyRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.Steps;
import com.zalsato.activity.ChatRig;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DBInfo;
import com.zalsato.database.DataHistory;
import com.zalsato.preview.PreviewPulsa;
import com.zalsato.utils.Info;
import com.zalsato.utils.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Pulsa from Home: number from the contacts, operator by prefix, price list, purchase, records. */
@RunWith(RobolectricTestRunner.class)
public class PulsaActivityTest {
    /**
     * ShortcutBadger's default badge action. A fake launcher receiver is registered for it below,
     * and the broadcast is later found by this action.
     */
    private static final String BADGE = "me.leolin.shortcutbadger.BADGE_COUNT_UPDATE";

    @Test
    public void pulsaIsBoughtFromHomeAndRecorded() throws Exception {
        String user = AppSession.newReseller(100000);
        ActivityMain home = AppSession.login(user);
        Util.savePin(home, AppSession.PIN); // the transaction PIN as Akun saves it
        PulsaActivity pulsa = open(home, "Pulsa", PulsaActivity.class);

        // The number comes from the contacts picker and its prefix picks Telkomsel.
        Uri contact = ChatRig.contact();
        tap(pulsa.findViewById(R.id.contact));
        ChatRig.pickContact(pulsa, contact);
        // Clears the queued picker request so that later checks of started activities do not meet
        // it first.
        shadowOf(pulsa).clearNextStartedActivities(); // the picker, answered above
        assertEquals(ChatRig.CONTACT_DIGITS, text(pulsa.getWindow().getDecorView(), R.id.tujuan));
        Map<String, String> prices = checkPrice(pulsa, R.id.sp_cek, 0);
        assertEquals("[S1, S5, S10, S20, S25, S50, S100, S150]", codes(prices));
        // Each product maps either to a formatted price or to a status word. S1 shows "Gangguan",
        // S150 shows "Kosong", and S10 shows its price, "Rp 10.650".
        assertEquals("Gangguan", prices.get("S1"));
        assertEquals("Rp 10.650", prices.get("S10"));
        assertEquals("Kosong", prices.get("S150"));

        // A product in trouble cannot be bought; a second tap clears the choice.
        View beli = pulsa.findViewById(R.id.beli);
        pick(pulsa, "S1");
        // Picking S1, whose entry reads "Gangguan", leaves Beli disabled.
        assertFalse(beli.isEnabled());
        pick(pulsa, "S1");
        // A launcher that takes ShortcutBadger's default badge broadcast.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        // The package manager now reports a receiver for BADGE, and the badge broadcast checked at
        // the end relies on this.
        shadowOf(home.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(home.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BADGE));
        Intent struk = bought(pulsa, "S10", "081234567890", PreviewPulsa.class);

        assertEquals(100000 - 10650, AppSession.center().getBalance(user));
        DataHistory row = lastHistory();
        // Harga is stored as price/balance after the purchase: 10650 and 100000 − 10650 = 89350,
        // each written with a dot thousands separator.
        assertEquals("10.650/89.350", row.getHarga());
        assertEquals("S10 081234567890 " + row.getSn(), struk.getStringExtra("KODEPRODUK") + " "
                + struk.getStringExtra("NOMORTUJUAN") + " " + struk.getStringExtra("SN"));
        List<Info> info = DBInfo.getInstance(home).getAllInfo();
        assertEquals("Poin anda 1", info.get(0).getInfo_tv());
        List<Notification> shown = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        // The notification text joins code and number with a dot, as in S10.081234567890.
        assertTrue(shadowOf(shown.get(0)).getContentText().toString().contains("S10.081234567890"));
        Intent badge = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (BADGE.equals(i.getAction())) badge = i;
        // The loop keeps the last broadcast carrying the badge action. Its badge_count of 1
        // matches the single notification shown.
        assertEquals(1, badge.getIntExtra("badge_count", 0));
    }

    /**
     * A restarted Home replays the center's replies of the last five minutes; a "(?s)" success
     * pattern reads each reply's own body, not the newest live message.
     */
    @Test
    public void aRestartRecordsARecentReplyAgainWithADotallPattern() throws Exception {
        // The current property value is kept so that finally can put it back however the
        // assertions end.
        String config = System.getProperty("firestore.json");
        JSONObject json = AppSession.config();
        JSONObject sukses = json.getJSONObject("regex").getJSONObject("sukses");
        // "(?s)" turns on DOTALL, so "." in the success pattern also matches line breaks inside a
        // multi-line reply body.
        sukses.put("sukses", "(?s)" + sukses.getString("sukses"));
        AppSession.useConfig(json);
        try {
            ActivityMain home = AppSession.login(AppSession.newReseller(100000));
            // The chat message is code.number.PIN, here S10 to 081234567890 with the session PIN.
            ActivityMain.sendChat(home, "S10.081234567890." + AppSession.PIN);
            AppSession.waitFor(() -> lastHistory() != null, 10000);
            DataHistory row = lastHistory();
            assertEquals("SUKSES S10 081234567890", row.getStatus() + " " + row.getKode() + " " + row.getNomor());
            // The balance reply comes after it, then the row is gone and Home starts again.
            home.getSaldo();
            // Waiting for the balance reply (100000 − 10650 = "Rp 89.350") makes it the newest
            // live message before the row is deleted.
            Steps.sneaker(home, "Rp 89.350");
            DBHandler.getInstance(home).deleteHistory(row.getId());
            // A fresh ActivityMain replays the recent replies. The row coming back with the same
            // SN shows the success reply was matched on its own body.
            Robolectric.buildActivity(ActivityMain.class).setup();
            AppSession.waitFor(() -> lastHistory() != null, 10000);
            assertEquals(row.getSn(), lastHistory().getSn());
        } finally {
            System.setProperty("firestore.json", config);
        }
    }
}
