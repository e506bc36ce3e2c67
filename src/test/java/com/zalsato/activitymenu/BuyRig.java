package com.zalsato.activitymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.powerspinner.PowerSpinnerView;
import com.zalsato.ActivityMain;
import com.zalsato.AppSession;
import com.zalsato.R;
import com.zalsato.activity.KirimActivity;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DataHistory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared steps of the buying tests: Home's grid, a product screen's destination, price check and
 * list, the purchase dialog, and KirimActivity showing the center's answer.
 */
public final class BuyRig {

    private BuyRig() {
    }

    public static void idle() {
        AppSession.waitFor(() -> false, 200);
    }

    /** Taps the Home grid entry with this label and opens the screen it starts. */
    public static <T extends Activity> T open(ActivityMain home, String label, Class<T> type) {
        RecyclerView grid = home.findViewById(R.id.hexa_rcv2);
        tap(cell(grid, R.id.tv_1, label).findViewById(R.id.iv_1));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /** Clicks the view as a finger does: only when it is shown and enabled. */
    public static void tap(View v) {
        assertTrue(v + " shown and enabled", v.isShown() && v.isEnabled());
        v.performClick();
        idle();
    }

    public static void type(Activity screen, String destination) {
        ((TextView) screen.findViewById(R.id.tujuan)).setText(destination);
        idle();
    }

    /** Picks spinner entry index: the screen asks the center; returns code -> shown price. */
    public static Map<String, String> checkPrice(Activity screen, int spinner, int index) {
        PowerSpinnerView sp = screen.findViewById(spinner);
        assertTrue("spinner enabled", sp.isEnabled());
        sp.selectItemByIndex(index);
        RecyclerView list = screen.findViewById(R.id.produk_rv);
        assertTrue("prices came", AppSession.waitFor(() -> list.getAdapter().getItemCount() > 0, 10000));
        Map<String, String> shown = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            shown.put(text(row, R.id.txtKode), text(row, R.id.txtHarga));
        }
        return shown;
    }

    /** Taps the product row with this code. */
    public static void pick(Activity screen, String kode) {
        tap(cell(screen.findViewById(R.id.produk_rv), R.id.txtKode, kode).findViewById(R.id.list));
    }

    /** Taps Beli, then Kirim in the purchase dialog. */
    public static void buy(Activity screen) {
        tap(screen.findViewById(R.id.beli));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.kirim));
    }

    /** The PIN dialog: types the PIN and taps Kirim. */
    public static void pin(String pin) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.pin)).setText(pin);
        tap(d.findViewById(R.id.kirim));
    }

    /** KirimActivity as the screen started it, once it shows the center's answer. */
    public static KirimActivity send(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("KirimActivity started", intent);
        assertEquals(KirimActivity.class.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    /** Starts KirimActivity with this intent; returns it once it shows the center's answer. */
    public static KirimActivity start(Intent intent) {
        secondApart();
        KirimActivity kirim = Robolectric.buildActivity(KirimActivity.class, intent).setup().get();
        answer(kirim, status(kirim));
        return kirim;
    }

    /**
     * Lets a second pass: history rows are unique by their time, to the second (so a reply replayed
     * after a reconnect is not stored twice); two answers within one second keep only the first.
     */
    public static void secondApart() {
        AppSession.waitFor(() -> false, 1000);
    }

    /** Waits until KirimActivity's status differs from before; returns it. */
    public static String answer(KirimActivity kirim, String before) {
        AppSession.waitFor(() -> !status(kirim).equals(before), 10000);
        return status(kirim);
    }

    public static String status(KirimActivity kirim) {
        return text(kirim.getWindow().getDecorView(), R.id.tv_ket);
    }

    /** The listed codes, in the list's order. */
    public static String codes(Map<String, String> prices) {
        return new ArrayList<>(prices.keySet()).toString();
    }

    /**
     * Picks the product, buys it with the saved PIN, and checks KirimActivity's success, the
     * history row and the receipt Struk opens; returns Struk's intent.
     */
    public static Intent bought(Activity screen, String kode, String number, Class<?> receipt) {
        pick(screen, kode);
        buy(screen);
        KirimActivity kirim = send(screen);
        assertEquals("Transaksi Berhasil", status(kirim));
        DataHistory row = lastHistory();
        assertEquals("SUKSES " + kode + " " + number, row.getStatus() + " " + row.getKode() + " " + row.getNomor());
        tap(kirim.findViewById(R.id.struk));
        Intent struk = shadowOf(kirim).getNextStartedActivity();
        assertEquals(receipt.getName(), struk.getComponent().getClassName());
        assertNull(shadowOf(kirim).getNextStartedActivity());
        return struk;
    }

    /** The newest history row. */
    public static DataHistory lastHistory() {
        List<DataHistory> rows = DBHandler.getInstance(RuntimeEnvironment.getApplication()).getAllHistory();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        int width = list.getWidth() > 0 ? list.getWidth() : 1080;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The laid-out item of a list whose text view textId shows text. */
    private static View cell(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (text(row, textId).equals(text)) return row;
        }
        throw new AssertionError("no item " + text);
    }
}
