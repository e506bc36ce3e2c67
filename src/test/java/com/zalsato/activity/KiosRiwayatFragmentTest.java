/*
 * Seeds history rows for today, last month and two months back, then opens the Laporan tab's
 * Riwayat list and checks that only today's row shows at first. A range in last month is then
 * picked in the date-range dialog by tapping calendar cells. The list is narrowed with the type
 * switch, and a sale row is opened to read the lines the next screen is given.
 */
package com.zalsato.activity;

import static com.zalsato.activity.KiosScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.zalsato.R;
import com.zalsato.database.DBKios;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import lib.kingja.switchbutton.SwitchMultiButton;

/** Laporan tab, Riwayat page: the history of a chosen period. */
@RunWith(RobolectricTestRunner.class)
public class KiosRiwayatFragmentTest {

    /** Taps the day cell with this number in the calendar's shown month. */
    private static void tapDay(DateRangeCalendarView calendar, String day) {
        // Week rows are searched from child 2 on, past the header child 0 that holds the month
        // navigation. The first cell whose text equals the day is tapped, and a missing day fails
        // the test.
        for (int r = 2; r < calendar.getChildCount(); r++) {
            ViewGroup week = (ViewGroup) calendar.getChildAt(r);
            for (int c = 0; c < week.getChildCount(); c++) {
                TextView cell = (TextView) week.getChildAt(c);
                if (cell.getText().toString().equals(day)) {
                    cell.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    @Test
    public void historyOfAChosenPeriodOpensItsLines() {
        DBKios db = db();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US);
        Calendar day = Calendar.getInstance();
        // "Hari Ini" ends at the second the page loads, so today's sale is stamped early in the day.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 1);
        db.insertRiwayat("RIWAYAT JUAL", "HARI INI", "1", "5,000", format.format(day.getTime()), "1,000");
        // Day 10 of last month is shared by the sale, its one cart line and a purchase.
        day.add(Calendar.MONTH, -1);
        day.set(Calendar.DAY_OF_MONTH, 10);
        String lastMonth = format.format(day.getTime());
        db.insertRiwayat("RIWAYAT JUAL", "BULAN LALU", "2", "10,000", lastMonth, "2,000");
        db.insertCart("JUAL", "Teh", "5,000", "2", "10,000", "PCS", lastMonth, "2,000");
        db.insertRiwayat("RIWAYAT BELI", "", "5", "20,000", lastMonth, "0");
        day.add(Calendar.MONTH, -1);
        db.insertRiwayat("RIWAYAT JUAL", "DUA BULAN LALU", "1", "5,000", format.format(day.getTime()), "1,000");

        ActivityKiosMain main = open(3).get();
        // row() throws when no row shows this name, so this checks that today's sale is listed.
        row(root(main), R.id.kios_riwayat_rv, R.id.riwayatNama, "HARI INI");
        assertEquals(1, count(root(main), R.id.kios_riwayat_rv));

        // Last month, from its 1st to its 28th.
        click(main.findViewById(R.id.calender));
        Dialog d = dialog();
        DateRangeCalendarView calendar = d.findViewById(R.id.cdrvCalendar);
        ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
        tapDay(calendar, "1");
        // Day 28 exists in every month, and the range 1 to 28 holds day 10.
        tapDay(calendar, "28");
        click(d.findViewById(R.id.kirim));
        // The range holds last month's sale and purchase, while the row from two months back stays
        // out.
        assertEquals(2, count(root(main), R.id.kios_riwayat_rv));
        ((SwitchMultiButton) main.findViewById(R.id.kios_riwayat_sp)).setSelectedTab(1);
        idle();
        // Tab 1 of the switch leaves one row, the sale opened below.
        assertEquals(1, count(root(main), R.id.kios_riwayat_rv));

        click(row(root(main), R.id.kios_riwayat_rv, R.id.riwayatNama, "BULAN LALU").findViewById(R.id.riwayatLay));
        Intent lines = shadowOf(main).getNextStartedActivity();
        assertEquals("RIWAYAT JUAL", lines.getStringExtra("MODE"));
        // The one line is the JUAL cart line stamped with the sale's time.
        assertEquals(1, lines.getParcelableArrayListExtra("KIOS").size());
    }
}
