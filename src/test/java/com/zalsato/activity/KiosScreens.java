package com.zalsato.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.database.DBKios;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Shared steps for the shop tests: the shop opened as Home opens it, its tabs, dialogs and lists. */
final class KiosScreens {

    private KiosScreens() {
    }

    /** A fresh shop database: each test has its own files, but the singleton would keep the last one. */
    static DBKios db() {
        AppSession.resetDatabases();
        return DBKios.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A shop with one category and two products in stock, tea and coffee. */
    static DBKios shop() {
        DBKios db = db();
        db.insertProduk("MNM", "MINUMAN", "");
        db.insertKios("T1", "Teh", "MINUMAN", "5000", "PCS", "10", "4000");
        db.insertKios("K1", "Kopi", "MINUMAN", "3000", "PCS", "6", "2000");
        return db;
    }

    /** ActivityKiosMain started as FragmentHome.openKios starts it, showing the given tab. */
    static ActivityController<ActivityKiosMain> open(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityKiosMain.class)
                .putExtra("REMARK", "KIOS");
        ActivityController<ActivityKiosMain> main = Robolectric.buildActivity(ActivityKiosMain.class, intent).setup();
        ((ViewPager) main.get().findViewById(R.id.view_pager)).setCurrentItem(tab);
        idle();
        return main;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static void yes(Dialog d) {
        click(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static CharSequence error(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getError();
    }

    /** The laid-out row of a list whose text view textId shows text. */
    static View row(View root, int listId, int textId, String text) {
        RecyclerView rv = root.findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            if (text(row, textId).equals(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    static int count(View root, int listId) {
        return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount();
    }

    /** The number the cart button shows. */
    static int badge(View fab) {
        return ReflectionHelpers.getField(fab, "count");
    }
}
