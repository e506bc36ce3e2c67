/*
 * Seeds sale and purchase history straight into the database, then opens the Laporan tab. It picks
 * a date in the year before the current one and reads the report's money in, money out and profit
 * for that day, its month and its year. It also reads the same three figures for the day, month
 * and year before.
 */
package com.zalsato.activity;

import static com.zalsato.activity.KiosScreens.*;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zalsato.R;
import com.zalsato.database.DBKios;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Laporan tab, Keuangan page: money in, out and profit of a day, its month and its year. */
@RunWith(RobolectricTestRunner.class)
public class KiosLaporanFragmentTest {

    @Test
    public void reportSumsTheChosenDayMonthAndYear() {
        DBKios db = db();
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // Stamps use a two-digit year, so %02d keeps the leading zero for a year ending 00 to 09.
        String yy = String.format("%02d", year % 100), before = String.format("%02d", (year - 1) % 100);
        db.insertRiwayat("RIWAYAT JUAL", "UMUM", "2", "10,000", "15/03/" + yy + " 10:00:00", "2,000");
        db.insertRiwayat("RIWAYAT BELI", "", "5", "20,000", "15/03/" + yy + " 11:00:00", "0");
        db.insertRiwayat("RIWAYAT JUAL", "UMUM", "1", "3,000", "14/03/" + yy + " 09:00:00", "500");
        db.insertRiwayat("RIWAYAT JUAL", "UMUM", "1", "7,000", "02/03/" + yy + " 09:00:00", "1,000");
        db.insertRiwayat("RIWAYAT BELI", "", "1", "6,000", "20/01/" + yy + " 09:00:00", "0");
        db.insertRiwayat("RIWAYAT JUAL", "UMUM", "1", "9,000", "20/06/" + before + " 09:00:00", "900");

        ActivityKiosMain main = open(3).get();
        click(main.findViewById(R.id.kalender));
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // The date is set on the picker directly, then confirmed with the positive button.
        picker.updateDate(year, Calendar.MARCH, 15);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));

        View v = root(main);
        // Money in counts only RIWAYAT JUAL rows: 10,000 on the 15th, with 3,000 and 7,000 added
        // for March. January holds only a purchase.
        assertEquals("Rp. 10,000 Rp. 20,000 Rp. 20,000", text(v, R.id.cash_in_today) + " "
                + text(v, R.id.cash_in_month) + " " + text(v, R.id.cash_in_year));
        // Money out counts RIWAYAT BELI rows: 20,000 on the 15th, plus January's 6,000 for the
        // year.
        assertEquals("Rp. 20,000 Rp. 20,000 Rp. 26,000", text(v, R.id.cash_out_today) + " "
                + text(v, R.id.cash_out_month) + " " + text(v, R.id.cash_out_year));
        // Profit is summed from the stored profit column: 2,000 for the day, and 2,000 + 500 +
        // 1,000 for March and the year.
        assertEquals("Rp. 2,000 Rp. 3,500 Rp. 3,500", text(v, R.id.laba_today) + " "
                + text(v, R.id.laba_month) + " " + text(v, R.id.laba_year));
        // The period before: 14 March, February, the year before.
        assertEquals("Rp. 3,000 Rp. 0 Rp. 9,000", text(v, R.id.cash_in_today2) + " "
                + text(v, R.id.cash_in_month2) + " " + text(v, R.id.cash_in_year2));
        // February holds no rows, so both its sums are 0. The earlier year has only the June sale
        // with its 900 profit.
        assertEquals("Rp. 500 Rp. 0 Rp. 900", text(v, R.id.laba_today2) + " "
                + text(v, R.id.laba_month2) + " " + text(v, R.id.laba_year2));
    }
}
