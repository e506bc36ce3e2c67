/*
 * Tests the Riwayat tab over history rows written straight into DBHandler before the tab opens.
 * daysAgo builds dates in the same dd/MM/yy HH:mm:ss text the rows store, so filter labels,
 * receipts and debts can be compared exactly. history() opens the tab and keeps the ActivityMain,
 * so started activities can be read from it. detail() reaches a row's action dialog. The tests
 * cover listing order, status and date filters, deleting selected rows, resending through Kirim
 * with a stored or typed PIN, printing receipts, moving a row into the debt book, and adding rows
 * from pasted reply text with duplicates refused.
 */
package com.zalsato.fragment;

import static com.zalsato.fragment.MainTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.activity.KirimActivity;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DataHistory;
import com.zalsato.database.DataUtang;
import com.zalsato.preview.PreviewPulsa;
import com.zalsato.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The Riwayat tab of ActivityMain: the recorded transactions and what can be done with them. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHistoryTest {
    /**
     * This is the stored row date format. Its first 8 characters, dd/MM/yy, form the date filter
     * label.
     */
    private final SimpleDateFormat stamp = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
    private Context context;
    private DBHandler db;

    @Before
    public void setUp() {
        context = settings();
        db = DBHandler.getInstance(context);
    }

    @After
    public void tearDown() {
        restore();
    }

    private String daysAgo(int days) {
        return daysAgo(days, 9);
    }

    /**
     * Local time, days back from today at hour:00:00. For example, daysAgo(0, 10) is today at
     * 10:00:00, one hour after daysAgo(0), so that row lists as newest.
     */
    private String daysAgo(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return stamp.format(c.getTime());
    }

    /**
     * Set by history() and read by the tests to see the activities the tab starts.
     */
    private ActivityMain main;

    private View history() {
        main = open(RIWAYAT);
        return tab(main, FragmentHistory.class);
    }

    /** Taps a row while nothing is selected: the detail dialog. */
    private Dialog detail(View history, int position) {
        click(row(history, R.id.history_rv, position).findViewById(R.id.history_review));
        return dialog();
    }

    @Test
    public void listsRowsAndFiltersByStatusAndDateRange() {
        db.insertHistory(daysAgo(40), "S10", "0811", "10500/250000", "SN1", "SUKSES");
        db.insertHistory(daysAgo(0), "AG01", "Budi", "50000", "", "TRANSFER");
        db.insertHistory(daysAgo(0, 10), "S5", "0812", "5500/239500", "SN2", "SUKSES");
        View history = history();
        assertEquals(3, count(history, R.id.history_rv));
        // Rows list newest first: S5 at today 10:00 comes before AG01 at 09:00 and S10 from 40
        // days back.
        View newest = row(history, R.id.history_rv, 0);
        assertEquals("S5", text(newest, R.id.txtName));
        // The stored "5500/239500" is split: the part before the slash is the price, the part
        // after it is the balance.
        assertEquals("Rp. 5500", text(newest, R.id.txtHarga));
        assertEquals("Rp. 239500", text(newest, R.id.txtSaldo));

        ((PowerSpinnerView) history.findViewById(R.id.history_sp)).selectItemByIndex(1);
        idle();
        // Spinner entry 1 leaves only the TRANSFER row.
        assertEquals(1, count(history, R.id.history_rv));
        assertEquals("TRANSFER", text(row(history, R.id.history_rv, 0), R.id.txtStatus));

        ((PowerSpinnerView) history.findViewById(R.id.history_sp)).selectItemByIndex(0);
        click(history.findViewById(R.id.filter));
        Dialog calendar = dialog();
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        click(cell(calendar.findViewById(R.id.cdrvCalendar), today));
        click(calendar.findViewById(R.id.kirim));
        String day = daysAgo(0).substring(0, 8);
        // Picking today's day number and confirming gives a one-day range, shown as the same date
        // twice.
        assertEquals(day + " - " + day, text(history, R.id.filter_history));
        // The status spinner was set back to entry 0, so both of today's rows are shown and only
        // the 40-day-old row is filtered out.
        assertEquals(2, count(history, R.id.history_rv));
        assertEquals(View.VISIBLE, history.findViewById(R.id.filterCl).getVisibility());

        click(history.findViewById(R.id.reset_filter));
        assertEquals(3, count(history, R.id.history_rv));
    }

    private static View cell(View v, String text) {
        // Depth-first search returning the first TextView whose text equals the given text
        // exactly, or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = cell(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void deletesTheSelectedRows() {
        db.insertHistory(daysAgo(1), "S10", "0811", "10500", "SN1", "SUKSES");
        db.insertHistory(daysAgo(0), "S5", "0812", "5500", "SN2", "GAGAL");
        View history = history();
        // A long press selects the newest row, S5, and the counter reads " 1" with its leading
        // space.
        row(history, R.id.history_rv, 0).findViewById(R.id.history_review).performLongClick();
        idle();
        assertEquals(" 1", text(history, R.id.select_tv));
        click(history.findViewById(R.id.delete));
        yes();
        List<DataHistory> left = db.getAllHistory();
        assertEquals(1, left.size());
        // S10 is the row left, so the long-pressed S5 was the one deleted.
        assertEquals("S10", left.get(0).getKode());
        assertEquals(1, count(history, R.id.history_rv));
    }

    @Test
    public void resendsThroughKirimWithTheStoredPin() {
        Util.savePin(context, "1234");
        db.insertHistory(daysAgo(0), "S10", "0811", "10500/250000", "SN1", "GAGAL");
        View history = history();
        click(detail(history, 0).findViewById(R.id.ulang));
        Dialog confirm = dialog();
        assertEquals("10500", text(confirm.findViewById(android.R.id.content), R.id.harga));
        click(confirm.findViewById(R.id.kirim));
        Intent kirim = shadowOf(main).getNextStartedActivity();
        assertEquals(KirimActivity.class.getName(), kirim.getComponent().getClassName());
        assertEquals("S10", kirim.getStringExtra("KODEPRODUK"));
        // The number is sent as "1.0811", the stored number prefixed with "1.". The PIN comes from
        // the saved settings and HARGA from the part before the slash.
        assertEquals("1.0811", kirim.getStringExtra("NOMORTUJUAN"));
        assertEquals("1234", kirim.getStringExtra("PIN"));
        assertEquals("10500", kirim.getStringExtra("HARGA"));
    }

    @Test
    public void asksForThePinWhenNoneIsStored() {
        db.insertHistory(daysAgo(0), "S10", "0811", "10500", "SN1", "SUKSES");
        View history = history();
        click(detail(history, 0).findViewById(R.id.ulang));
        click(dialog().findViewById(R.id.kirim));
        Dialog pin = dialog();
        click(pin.findViewById(R.id.kirim));
        assertEquals("Empty", ((TextView) pin.findViewById(R.id.pin)).getError().toString());
        // An empty PIN starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        type(pin, R.id.pin, "9999");
        click(pin.findViewById(R.id.kirim));
        assertEquals("9999", shadowOf(main).getNextStartedActivity().getStringExtra("PIN"));
    }

    @Test
    public void printsTheReceiptOfItsProduct() {
        db.insertHistory(daysAgo(1), "S10", "0811", "10500/250000", "SN1", "SUKSES");
        db.insertHistory(daysAgo(0), "S5", "0812", "5500", "", "GAGAL");
        View history = history();
        click(detail(history, 0).findViewById(R.id.print));
        // Row 0 is the newest, S5, with an empty SN and GAGAL status, and it is refused for
        // printing.
        assertEquals("Transaksi ini tidak bisa dicetak", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        click(detail(history, 1).findViewById(R.id.print));
        Intent receipt = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewPulsa.class.getName(), receipt.getComponent().getClassName());
        // Row 1 (S10) opens a PreviewPulsa receipt with its stored date, code, number, price
        // before the slash, and SN.
        assertEquals(daysAgo(1), receipt.getStringExtra("TANGGAL"));
        assertEquals("S10", receipt.getStringExtra("KODEPRODUK"));
        assertEquals("0811", receipt.getStringExtra("NOMORTUJUAN"));
        assertEquals("10500", receipt.getStringExtra("HARGA"));
        assertEquals("SN1", receipt.getStringExtra("SN"));
    }

    @Test
    public void movesARowIntoTheDebtBook() {
        db.insertHistory(daysAgo(0), "S10", "0811", "10500/250000", "SN1", "SUKSES");
        View history = history();
        click(detail(history, 0).findViewById(R.id.utang));
        // With no customer in the debt book, the move is refused with this toast.
        assertEquals("Buat daftar pelanggan dahulu\ndi menu UTANG", ShadowToast.getTextOfLatestToast());

        db.insertBuku("Budi", "Jl. Mawar");
        controller.pause().resume();
        Dialog move = detail(history, 0);
        click(move.findViewById(R.id.utang));
        Dialog utang = dialog();
        assertEquals("10500", text(utang.findViewById(android.R.id.content), R.id.harga_beli));
        ((PowerSpinnerView) utang.findViewById(R.id.utang_switch)).selectItemByIndex(0);
        click(utang.findViewById(R.id.kirim));
        // An empty sell price is refused and no debt is written.
        assertEquals("Text Empty", ((TextView) utang.findViewById(R.id.harga_jual)).getError().toString());
        assertTrue(db.getUtangByName("Budi").isEmpty());
        type(utang, R.id.harga_jual, "12000");
        click(utang.findViewById(R.id.kirim));
        List<DataUtang> debts = db.getUtangByName("Budi");
        assertEquals(1, debts.size());
        assertEquals("S10", debts.get(0).getKode());
        assertEquals("0811", debts.get(0).getNomor());
        // A sell price typed as 12000 is stored with comma grouping, "12,000", along with the
        // row's code, number and date.
        assertEquals("12,000", debts.get(0).getHarga());
        assertEquals(daysAgo(0), debts.get(0).getTgl());

        ((MeowBottomNavigation) main.findViewById(R.id.meow)).show(UTANG, false);
        View book = tab(main, FragmentUtang.class);
        click(book.findViewById(R.id.utang_switch));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        // The debt book row joins code and number with a dot, and the total is the single 12,000
        // debt.
        assertEquals("S10.0811", text(row(book, R.id.utang_rv, 0), R.id.txtName));
        assertEquals("Rp. 12,000", text(book, R.id.total_utang));
    }

    @Test
    public void addsRowsFromPastedReplyText() {
        View history = history();
        click(history.findViewById(R.id.add));
        Dialog add = dialog();
        click(add.findViewById(R.id.save));
        // Saving with nothing pasted is refused on the text field itself.
        assertEquals("Salin text dahulu", ((TextView) add.findViewById(R.id.add_sukses)).getError().toString());

        // The row's code S10, number 0811, SN AB12, price 10500 and status SUKSES are all taken
        // from this one line.
        String reply = "17/12/25 10:00:00 SUKSES S10.0811 SN:AB12 Hrg:10500 Saldo:250000 Info:Promo#";
        type(add, R.id.add_sukses, reply);
        click(add.findViewById(R.id.save));
        List<DataHistory> rows = db.getAllHistory();
        assertEquals(1, rows.size());
        assertEquals("S10", rows.get(0).getKode());
        assertEquals("0811", rows.get(0).getNomor());
        assertEquals("AB12", rows.get(0).getSn());
        assertEquals("10500", rows.get(0).getHarga());
        assertEquals("SUKSES", rows.get(0).getStatus());
        assertEquals(1, count(history, R.id.history_rv));

        nextSecond();
        click(history.findViewById(R.id.add));
        add = dialog();
        type(add, R.id.add_sukses, reply);
        click(add.findViewById(R.id.save));
        // Pasting the same reply again, a second later, is refused as already listed, and the row
        // count stays at 1.
        assertEquals("Data sudah ada dilist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAllHistory().size());
    }
}
