package com.zalsato.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.zalsato.AppSession;
import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.model.HargaPulsa;
import com.zalsato.model.RegexInput;
import com.zalsato.utils.Setup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Shared steps for the history, debt book and info tests: the operator settings a previous session
 * stored, ActivityMain opened as the splash opens it, its tabs, dialogs and lists.
 */
public final class MainTabs {
    /** Success reply pattern of these tests (regex/sukses.sukses), with the groups the app reads. */
    public static final String SUKSES = "(?<tanggal>\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d) SUKSES "
            + "(?<nominal>\\w+)\\.(?<tujuan>\\d+) SN:(?<sn>\\w+) Hrg:(?<harga>\\d+) Saldo:(?<saldo>\\d+) Info:(?<info>[^#]+)#";
    public static final int UTANG = 1, RIWAYAT = 2;
    /** The ActivityMain last opened, to pause and resume it around the screens it starts. */
    public static ActivityController<ActivityMain> controller;

    private MainTabs() {
    }

    /**
     * Fresh databases, and the settings as stored by an earlier session: the success pattern and a
     * pulsa price list whose entries carry the code S. The operator configuration file is hidden so
     * its listeners do not overwrite them; call {@link #restore} after the test.
     */
    public static Context settings() {
        AppSession.resetDatabases();
        System.setProperty("firestore.json", "/nonexistent/firestore.json");
        Context c = RuntimeEnvironment.getApplication();
        RegexInput sukses = new RegexInput();
        sukses.setRegexSukses(SUKSES);
        sukses.setRegexFisik("");
        sukses.setRegexDobel("");
        Setup.saveSukses(c, sukses);
        HargaPulsa pulsa = new HargaPulsa();
        pulsa.setAxisPulsa("");
        pulsa.setIndosatPulsa("");
        pulsa.setTelkomselPulsa("CEK.S.[pin]");
        pulsa.setThreePulsa("");
        pulsa.setXlPulsa("");
        pulsa.setSmartPulsa("");
        Setup.saveHargaPulsa(c, pulsa);
        return c;
    }

    private static final String FIRESTORE = System.getProperty("firestore.json");

    public static void restore() {
        if (FIRESTORE == null) System.clearProperty("firestore.json");
        else System.setProperty("firestore.json", FIRESTORE);
    }

    /** ActivityMain as the splash starts it, on the tab with this bottom-bar id. */
    public static ActivityMain open(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra("FROM", true);
        controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        ActivityMain main = controller.get();
        idle();
        ((MeowBottomNavigation) main.findViewById(R.id.meow)).show(tab, false);
        idle();
        return main;
    }

    /** The view of the pager's fragment of this class. */
    public static View tab(ActivityMain main, Class<? extends Fragment> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.requireView();
        }
        throw new AssertionError(cls + " not in the pager");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Waits for the next wall-clock second: debts and history rows are keyed by their time to the second. */
    public static void nextSecond() {
        try {
            Thread.sleep(1000 - System.currentTimeMillis() % 1000 + 50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    public static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    public static void click(View v) {
        v.performClick();
        idle();
    }

    /** The positive button of the latest confirmation dialog. */
    public static void yes() {
        click(((androidx.appcompat.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE));
    }

    /** The row at position in a list, laid out. */
    public static View row(View root, int listId, int position) {
        RecyclerView rv = root.findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int count(View root, int listId) {
        return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
