package com.zalsato.activitymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.irozon.sneaker.Sneaker;
import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.activity.KirimActivity;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DataHistory;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps for the bill screens: a screen opened from Home's grid, the customer id typed, the
 * check sent with the PIN, the bill read back, and the payment followed into KirimActivity.
 */
final class BillScreens {
    private static int count;

    private BillScreens() {
    }

    /** A customer id no other test uses: digits, of the given length. */
    static String newId(int length) {
        String n = "" + System.nanoTime() + (++count);
        return n.substring(n.length() - length);
    }

    /** Taps the grid item with this label on Home and opens the screen with the intent it started. */
    static <T extends Activity> ActivityController<T> fromHome(ActivityMain home, String label, Class<T> type) {
        RecyclerView grid = home.findViewById(R.id.hexa_rcv2);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View item = row(grid, i);
            if (label.equals(((TextView) item.findViewById(R.id.tv_1)).getText().toString())) {
                tap(item.findViewById(R.id.iv_1));
                Intent intent = shadowOf(home).getNextStartedActivity();
                assertEquals(type.getName(), intent.getComponent().getClassName());
                ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
                idle();
                assertEquals(label, text(screen.get(), R.id.remark));
                return screen;
            }
        }
        throw new AssertionError(label + " not on Home's grid");
    }

    /** The row at position in a list, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void type(Activity a, String id) {
        ((TextView) a.findViewById(R.id.tujuan)).setText(id);
    }

    /** A tap as a user makes it: only on a view that is shown and enabled. */
    static void tap(View v) {
        assertTrue("not shown: " + v, v.isShown());
        assertTrue("disabled: " + v, v.isEnabled());
        v.performClick();
        idle();
    }

    /** Types the PIN into the PIN dialog that is showing and sends it. */
    static void pin(String pin) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no PIN dialog", d != null && d.isShowing());
        ((TextView) d.findViewById(R.id.pin)).setText(pin);
        tap(d.findViewById(R.id.kirim));
    }

    /** Waits for the bill: the pay button turns on once the center's reply was read. */
    static void awaitBill(Activity a) {
        assertTrue("no bill shown", AppSession.waitFor(() -> a.findViewById(R.id.beli).isEnabled(), 10000));
    }

    /** Waits for the message strip the screen shows for a failure, until it holds part. */
    static String awaitSneaker(Activity a, String part) {
        String[] text = {""};
        AppSession.waitFor(() -> (text[0] = sneaker(a)).contains(part), 10000);
        assertTrue(text[0], text[0].contains(part));
        return text[0];
    }

    private static String sneaker(Activity a) {
        View strip = a.getWindow().getDecorView().findViewWithTag(Sneaker.class);
        return strip == null ? "" : ((TextView) strip.findViewById(R.id.message)).getText().toString();
    }

    /** The digits of a shown amount, whatever the grouping separator. */
    static String digits(Activity a, int id) {
        return text(a, id).replaceAll("\\D", "");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the pay button and types the PIN; returns KirimActivity once it shows the center's answer. */
    static ActivityController<KirimActivity> pay(Activity a, String pin) {
        tap(a.findViewById(R.id.beli));
        pin(pin);
        return kirim(a);
    }

    /** KirimActivity opened with the intent the screen started, once it shows the center's answer. */
    static ActivityController<KirimActivity> kirim(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(KirimActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<KirimActivity> kirim = Robolectric.buildActivity(KirimActivity.class, intent).setup();
        AppSession.waitFor(() -> !text(kirim.get(), R.id.tv_ket).isEmpty(), 10000);
        return kirim;
    }

    /** Whether ActivityMain's reply handling stored a successful row for this destination. */
    static boolean recorded(Activity a, String id) {
        for (DataHistory h : DBHandler.getInstance(a).getHistoryByNmr(id)) {
            if ("SUKSES".equals(h.getStatus())) return true;
        }
        return false;
    }

    static void close(ActivityController<?> c) {
        c.pause().stop().destroy();
    }

    static void idle() {
        AppSession.waitFor(() -> false, 200);
    }
}
