package com.zalsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.irozon.sneaker.Sneaker;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Steps of the downline, transfer, points, top-up, QR, sign-up and drawer tests. */
public final class Steps {
    private Steps() {
    }

    /** Taps a button and opens the screen of this class it started, with the intent it was given. */
    public static <T extends Activity> T open(Activity from, View button, Class<T> cls) {
        button.performClick();
        return opened(from, cls);
    }

    /** The screen of this class that the activity started last, created with that intent. */
    public static <T extends Activity> T opened(Activity from, Class<T> cls) {
        AppSession.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 3000);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The dialog shown last. */
    public static Dialog dialog() {
        AppSession.waitFor(() -> true, 300);
        return ShadowDialog.getLatestDialog();
    }

    /** The last dialog shown over this activity that is still showing, or null. */
    public static Dialog dialogOn(Activity activity) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (c == activity && d.isShowing()) found = d;
        }
        return found;
    }

    /** Waits until an alert with this title shows over the activity, and returns it. */
    public static Dialog dialogOn(Activity activity, String title, long millis) {
        AppSession.waitFor(() -> title.equals(title(dialogOn(activity))), millis);
        Dialog d = dialogOn(activity);
        assertEquals(title, title(d));
        return d;
    }

    public static String title(Dialog d) {
        return d == null ? "" : text(d, androidx.appcompat.R.id.alertTitle);
    }

    public static String message(Dialog d) {
        return text(d, android.R.id.message);
    }

    public static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Dialog d, int id) {
        TextView v = d.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    public static String error(Dialog d, int id) {
        CharSequence e = ((TextView) d.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    public static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of an alert dialog of either kind. */
    public static void click(Dialog d, int button) {
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(button)).performClick();
        AppSession.waitFor(() -> true, 300);
    }

    /** Taps the entry at position in the list of an alert dialog of either kind. */
    public static void choose(Dialog d, int position) {
        ListView list = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((androidx.appcompat.app.AlertDialog) d).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The button with this label anywhere in the dialog (dialogs built from plain views). */
    public static View button(Dialog d, String label) {
        View found = find(d.getWindow().getDecorView(), label);
        assertNotNull(label, found);
        return found;
    }

    private static View find(View v, String label) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row at position in a list, laid out. */
    public static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the sneaker (in-app notice) over the activity to show text containing part. */
    public static String sneaker(Activity a, String part) {
        String[] text = {""};
        AppSession.waitFor(() -> {
            View strip = a.getWindow().getDecorView().findViewWithTag(Sneaker.class);
            text[0] = strip == null ? "" : ((TextView) strip.findViewById(R.id.message)).getText().toString();
            return text[0].contains(part);
        }, 10000);
        assertTrue(text[0], text[0].contains(part));
        return text[0];
    }

    /** Logs in to the XMPP server with these credentials (throws when refused) and out again. */
    public static void xmppLogin(String user, String password) throws Exception {
        XMPPTCPConnection c = AppSession.connection();
        try {
            c.connect().login(user, password);
        } finally {
            c.disconnect();
        }
    }

    /** Installs an app that handles this action, optionally for one data scheme, as a phone has. */
    public static void handler(String pkg, String action, String scheme) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        else try { filter.addDataType("text/plain"); } catch (IntentFilter.MalformedMimeTypeException e) { throw new AssertionError(e); }
        pm.addIntentFilterForActivity(app, filter);
    }
}
