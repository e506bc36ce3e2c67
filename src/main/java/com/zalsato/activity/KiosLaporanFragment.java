/*
 * Shows a kiosk sales report: for a chosen day, its month and its year, and for the day, month and
 * year before each, it sums cash in, cash out and profit from the stored history records into
 * eighteen text views. The chosen date is held as three strings (day, month name, year) that seed
 * three spinners. setSp and setSpHari rebuild the spinners from those strings, and every spinner
 * change or calendar pick ends in refreshReport. refreshReport runs a fixed chain: read the
 * spinner texts, let setDateData turn them into half-open time windows, let getData load every
 * record and file it into one list per window, then let setListData sum each list and call setData
 * to display the totals. setToday must fill the strings before the first setSp, and onViewCreated
 * runs it before onResume.
 */
package com.zalsato.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsato.R;
import com.zalsato.base.BaseFragment;
import com.zalsato.database.DBKios;
import com.zalsato.database.KiosRiwayat;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTime;

/**
 * Keeps all report state in fields shared by the methods below: the selection strings, the window
 * bounds, the filtered record lists and the int totals, each overwritten on every refresh.
 */
public class KiosLaporanFragment extends BaseFragment {

    /**
     * Set from getActivity in onViewCreated and used as the date dialog's context.
     */
    Context context;
    /**
     * Obtained from ActivityKiosMain's static getter; getData reads every history record through
     * it on each refresh.
     */
    DBKios dbKios;
    /**
     * Inflated root kept so initView can look up child views after onCreateView has returned.
     */
    View view;

    /**
     * Day, month and year pickers; refreshReport reads their selected indices, so setSp must fill
     * their items before it runs.
     */
    PowerSpinnerView hari, bulan, tahun;

    /**
     * Spinner items, with the plain texts of the same entries in the same order on the next line,
     * so indexOf on a text list yields the index to select in the matching spinner.
     */
    List<IconSpinnerItem> hariList = new ArrayList<>(), bulanList = new ArrayList<>(), tahunList = new ArrayList<>();
    List<String> tahunStringList = new ArrayList<>(), bulanStringList = new ArrayList<>(), hariStringList = new ArrayList<>();

    /**
     * month_date, year_date and day_date turn a Calendar into the three selection strings;
     * month_year and nowFormat parse those strings back, and nowFormat2 is the pattern
     * StringToDate uses for record timestamps. Locale.US keeps month names in English so spinner
     * texts and parsed names agree.
     */
    SimpleDateFormat
            month_year = new SimpleDateFormat("MMMM/yyyy", Locale.US),
            month_date = new SimpleDateFormat("MMMM", Locale.US),
            year_date = new SimpleDateFormat("yyyy", Locale.US),
            day_date = new SimpleDateFormat("dd", Locale.US),

    nowFormat = new SimpleDateFormat("dd/MMMM/yyyy", Locale.US),
            nowFormat2 = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US);

    /**
     * Current selection as text; these outlive spinner rebuilds, so setSp and setSpHari use them
     * to reselect the same entries.
     */
    String tahunNow, bulanNow, hariNow;

    ImageView kalender;
    /**
     * Recreated at the current time on each calendar open, so the dialog starts on today rather
     * than on the current selection.
     */
    Calendar myCalendar;

    /**
     * Every record from the database, refilled by getData; the six lists below are subsets of it,
     * one per time window, each cleared before refilling.
     */
    List<KiosRiwayat> kiosRiwayatAll = new ArrayList<>();
    List<KiosRiwayat> kiosRiwayatToday = new ArrayList<>();
    List<KiosRiwayat> kiosRiwayatMonth = new ArrayList<>();
    List<KiosRiwayat> kiosRiwayatYear = new ArrayList<>();
    List<KiosRiwayat> kiosRiwayatToday2 = new ArrayList<>();
    List<KiosRiwayat> kiosRiwayatMonth2 = new ArrayList<>();
    List<KiosRiwayat> kiosRiwayatYear2 = new ArrayList<>();

    TextView
    cash_in_today, cash_in_month, cash_in_year, cash_out_today,  cash_out_month,  cash_out_year,
    laba_today, laba_month, laba_year,
    cash_in_today2, cash_in_month2, cash_in_year2, cash_out_today2,  cash_out_month2,  cash_out_year2,
    laba_today2, laba_month2, laba_year2;

    /**
     * Sums reset to zero at the start of setListData; the fields ending in I2 hold the
     * previous-period totals.
     */
    int cash_in_todayI, cash_in_monthI, cash_in_yearI, cash_out_todayI,  cash_out_monthI,  cash_out_yearI,
            laba_todayI, laba_monthI, laba_yearI,
            cash_in_todayI2, cash_in_monthI2, cash_in_yearI2, cash_out_todayI2,  cash_out_monthI2,  cash_out_yearI2,
            laba_todayI2, laba_monthI2, laba_yearI2;

    /**
     * The group separator comes from the default locale, so 1250000 shows as 1,250,000 where that
     * separator is a comma; a negative profit keeps its minus sign.
     */
    DecimalFormat formatDecimal = new DecimalFormat("#,###,###,###");

    /**
     * Each pair is a window that includes start and excludes end. The fields ending in 2 belong to the period before
     * the selected one.
     */
    Date
            today1, today2, month1, month2, year1, year2,
            today12, today22, month12, month22, year12, year22;

    /**
     * Spinner texts captured by refreshReport for setDateData: a two-digit day, an English month
     * name and a four-digit year.
     */
    String hariSet, bulanSet, tahunSet;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        view = inflater.inflate(R.layout.fragment_kios_laporan, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // setToday must run here, before onResume calls setSp, because setSp parses tahunNow as an
        // int and Integer.parseInt throws NumberFormatException on null.
        context = getActivity();
        dbKios = ActivityKiosMain.getDBKios();
        initView();
        setToday();
    }

    /**
     * Splits each of the six window lists by kode and accumulates its totals, then hands them to
     * setData. The resets at the top must run first, or sums from the previous refresh would carry
     * over.
     */
    private void setListData() {
        //per 1 hari ini
        cash_out_todayI = 0;
        cash_out_todayI2 = 0;

        cash_in_todayI = 0;
        cash_in_todayI2 = 0;

        laba_todayI = 0;
        laba_todayI2 = 0;

        //per 1 bulan ini
        cash_out_monthI = 0;
        cash_out_monthI2 = 0;

        cash_in_monthI = 0;
        cash_in_monthI2 = 0;

        laba_monthI = 0;
        laba_monthI2 = 0;

        //per 1 tahun ini
        cash_out_yearI = 0;
        cash_out_yearI2 = 0;

        cash_in_yearI = 0;
        cash_in_yearI2 = 0;

        laba_yearI = 0;
        laba_yearI2 = 0;

        //per 1 hari ini
        List<KiosRiwayat> riwayatToday = new ArrayList<>(), otherToday = new ArrayList<>();
        riwayatToday.clear();
        otherToday.clear();
        for(KiosRiwayat kiosRiwayat : kiosRiwayatToday) {
            // Exact, case-sensitive match; any other kode, including a differently cased one,
            // counts toward cash in and profit.
            if (kiosRiwayat.getKode().equals("RIWAYAT BELI")) {
                riwayatToday.add(kiosRiwayat);
            } else {
                otherToday.add(kiosRiwayat);
            }
        }

        for(int i = 0 ; i < riwayatToday.size() ; i++) {
            // Every non-digit is stripped, so "Rp. 12.500" becomes "12500" and a minus sign is
            // dropped; a total with no digits leaves an empty string, which Integer.parseInt
            // rejects with NumberFormatException.
            String total = riwayatToday.get(i).getTotal().replaceAll("\\D+","");
            cash_out_todayI += Integer.parseInt(total);
        }

        for(int i = 0 ; i < otherToday.size() ; i++) {
            String total = otherToday.get(i).getTotal().replaceAll("\\D+","");
            // Profit keeps hyphens as well as digits, so "-Rp 1.500" becomes "-1500" and a loss
            // lowers the sum.
            String laba = otherToday.get(i).getLaba().replaceAll("[^\\d-]+","");
            cash_in_todayI += Integer.parseInt(total);
            laba_todayI += Integer.parseInt(laba);
        }

        //per 1 bulan ini
        List<KiosRiwayat> riwayatMonth = new ArrayList<>(), otherMonth = new ArrayList<>();
        riwayatMonth.clear();
        otherMonth.clear();
        // Same split and sums as the day block, over the month window.
        for(KiosRiwayat kiosRiwayat : kiosRiwayatMonth) {
            if (kiosRiwayat.getKode().equals("RIWAYAT BELI")) {
                riwayatMonth.add(kiosRiwayat);
            } else {
                otherMonth.add(kiosRiwayat);
            }
        }

        for(int i = 0 ; i < riwayatMonth.size() ; i++) {
            String total = riwayatMonth.get(i).getTotal().replaceAll("\\D+","");
            cash_out_monthI += Integer.parseInt(total);
        }

        for(int i = 0 ; i < otherMonth.size() ; i++) {
            String total = otherMonth.get(i).getTotal().replaceAll("\\D+","");
            String laba = otherMonth.get(i).getLaba().replaceAll("[^\\d-]+","");
            cash_in_monthI += Integer.parseInt(total);
            laba_monthI += Integer.parseInt(laba);
        }


        //per 1 tahun ini
        List<KiosRiwayat> riwayatYear = new ArrayList<>(), otherYear = new ArrayList<>();
        riwayatYear.clear();
        otherYear.clear();
        for(KiosRiwayat kiosRiwayat : kiosRiwayatYear) {
            if (kiosRiwayat.getKode().equals("RIWAYAT BELI")) {
                riwayatYear.add(kiosRiwayat);
            } else {
                otherYear.add(kiosRiwayat);
            }
        }

        for(int i = 0 ; i < riwayatYear.size() ; i++) {
            String total = riwayatYear.get(i).getTotal().replaceAll("\\D+","");
            cash_out_yearI += Integer.parseInt(total);
        }

        for(int i = 0 ; i < otherYear.size() ; i++) {
            String total = otherYear.get(i).getTotal().replaceAll("\\D+","");
            String laba = otherYear.get(i).getLaba().replaceAll("[^\\d-]+","");
            cash_in_yearI += Integer.parseInt(total);
            laba_yearI += Integer.parseInt(laba);
        }

        //hari sebelumnya
        List<KiosRiwayat> riwayatToday2 = new ArrayList<>(), otherToday2 = new ArrayList<>();
        riwayatToday2.clear();
        otherToday2.clear();
        // Previous-period blocks feed the fields ending in I2, using the windows that end where
        // the selected ones begin.
        for(KiosRiwayat kiosRiwayat : kiosRiwayatToday2) {
            if (kiosRiwayat.getKode().equals("RIWAYAT BELI")) {
                riwayatToday2.add(kiosRiwayat);
            } else {
                otherToday2.add(kiosRiwayat);
            }
        }

        for(int i = 0 ; i < riwayatToday2.size() ; i++) {
            String total = riwayatToday2.get(i).getTotal().replaceAll("\\D+","");
            cash_out_todayI2 += Integer.parseInt(total);
        }

        for(int i = 0 ; i < otherToday2.size() ; i++) {
            String total = otherToday2.get(i).getTotal().replaceAll("\\D+","");
            String laba = otherToday2.get(i).getLaba().replaceAll("[^\\d-]+","");
            cash_in_todayI2 += Integer.parseInt(total);
            laba_todayI2 += Integer.parseInt(laba);
        }

        //bulan sebelumnya
        List<KiosRiwayat> riwayatMonth2 = new ArrayList<>(), otherMonth2 = new ArrayList<>();
        riwayatMonth2.clear();
        otherMonth2.clear();
        for(KiosRiwayat kiosRiwayat : kiosRiwayatMonth2) {
            if (kiosRiwayat.getKode().equals("RIWAYAT BELI")) {
                riwayatMonth2.add(kiosRiwayat);
            } else {
                otherMonth2.add(kiosRiwayat);
            }
        }

        for(int i = 0 ; i < riwayatMonth2.size() ; i++) {
            String total = riwayatMonth2.get(i).getTotal().replaceAll("\\D+","");
            cash_out_monthI2 += Integer.parseInt(total);
        }

        for(int i = 0 ; i < otherMonth2.size() ; i++) {
            String total = otherMonth2.get(i).getTotal().replaceAll("\\D+","");
            String laba = otherMonth2.get(i).getLaba().replaceAll("[^\\d-]+","");
            cash_in_monthI2 += Integer.parseInt(total);
            laba_monthI2 += Integer.parseInt(laba);
        }


        //tahun sebelumnya
        List<KiosRiwayat> riwayatYear2 = new ArrayList<>(), otherYear2 = new ArrayList<>();
        riwayatYear2.clear();
        otherYear2.clear();
        for(KiosRiwayat kiosRiwayat : kiosRiwayatYear2) {
            if (kiosRiwayat.getKode().equals("RIWAYAT BELI")) {
                riwayatYear2.add(kiosRiwayat);
            } else {
                otherYear2.add(kiosRiwayat);
            }
        }

        for(int i = 0 ; i < riwayatYear2.size() ; i++) {
            String total = riwayatYear2.get(i).getTotal().replaceAll("\\D+","");
            cash_out_yearI2 += Integer.parseInt(total);
        }

        for(int i = 0 ; i < otherYear2.size() ; i++) {
            String total = otherYear2.get(i).getTotal().replaceAll("\\D+","");
            String laba = otherYear2.get(i).getLaba().replaceAll("[^\\d-]+","");
            cash_in_yearI2 += Integer.parseInt(total);
            laba_yearI2 += Integer.parseInt(laba);
        }

        // Display follows only after all eighteen sums are complete.
        setData();
    }

    /**
     * Reloads every record on each refresh so changes made elsewhere appear; the filters depend on
     * the bounds that refreshReport has setDateData compute first.
     */
    private void getData() {
        kiosRiwayatAll.clear();
        // The field is replaced by the list the database returns, so the clear above only empties
        // the previous list object.
        kiosRiwayatAll = dbKios.getAllRiwayat();

        filterToday();
        filterMonth();
        filterYear();
        filterToday2();
        filterMonth2();
        filterYear2();
    }


    /**
     * StringToDate returns the current time for an unparseable timestamp, so such a record lands
     * in whichever windows contain the moment of the refresh.
     */
    private void filterToday() {
        kiosRiwayatToday.clear();
        for(KiosRiwayat kiosRiwayat : kiosRiwayatAll) {
            Date dateRiwayat = StringToDate(kiosRiwayat.getTanggal());
            // The start is inclusive and the end exclusive, so a timestamp equal to today1 falls in
            // this window and not in the previous-day window, whose end is that same instant.
            if(!dateRiwayat.before(today1) && dateRiwayat.before(today2))
                kiosRiwayatToday.add(kiosRiwayat);
        }
    }

    /**
     * Keeps records from midnight on day 01 of the selected month up to, but not including,
     * midnight on day 01 of the next month.
     */
    private void filterMonth() {
        kiosRiwayatMonth.clear();
        for(KiosRiwayat kiosRiwayat : kiosRiwayatAll) {
            Date dateRiwayat = StringToDate(kiosRiwayat.getTanggal());
            if(!dateRiwayat.before(month1) && dateRiwayat.before(month2))
                kiosRiwayatMonth.add(kiosRiwayat);
        }
    }

    /**
     * Keeps records from midnight on January 01 of the selected year up to midnight on January 01
     * of the following year.
     */
    private void filterYear() {
        kiosRiwayatYear.clear();
        for(KiosRiwayat kiosRiwayat : kiosRiwayatAll) {
            Date dateRiwayat = StringToDate(kiosRiwayat.getTanggal());
            if(!dateRiwayat.before(year1) && dateRiwayat.before(year2))
                kiosRiwayatYear.add(kiosRiwayat);
        }
    }

    /**
     * Previous day: from midnight one day before the selected day up to the selected day's
     * midnight, where filterToday begins, so no record falls in both.
     */
    private void filterToday2() {
        kiosRiwayatToday2.clear();
        for(KiosRiwayat kiosRiwayat : kiosRiwayatAll) {
            Date dateRiwayat = StringToDate(kiosRiwayat.getTanggal());
            if(!dateRiwayat.before(today12) && dateRiwayat.before(today22))
                kiosRiwayatToday2.add(kiosRiwayat);
        }
    }

    /**
     * The whole month before the selected one, ending where filterMonth's window starts.
     */
    private void filterMonth2() {
        kiosRiwayatMonth2.clear();
        for(KiosRiwayat kiosRiwayat : kiosRiwayatAll) {
            Date dateRiwayat = StringToDate(kiosRiwayat.getTanggal());
            if(!dateRiwayat.before(month12) && dateRiwayat.before(month22))
                kiosRiwayatMonth2.add(kiosRiwayat);
        }
    }

    /**
     * The whole year before the selected one, ending where filterYear's window starts.
     */
    private void filterYear2() {
        kiosRiwayatYear2.clear();
        for(KiosRiwayat kiosRiwayat : kiosRiwayatAll) {
            Date dateRiwayat = StringToDate(kiosRiwayat.getTanggal());
            if(!dateRiwayat.before(year12) && dateRiwayat.before(year22))
                kiosRiwayatYear2.add(kiosRiwayat);
        }
    }

    /**
     * Rebuilds the spinners from the stored strings and recomputes the report on every resume, so
     * the figures include records added while the fragment was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        setSp();
        refreshReport();
    }

    private void initView() {
        hari = view.findViewById(R.id.hari);
        bulan = view.findViewById(R.id.bulan);
        tahun = view.findViewById(R.id.tahun);

        cash_in_today = view.findViewById(R.id.cash_in_today);
        cash_in_month = view.findViewById(R.id.cash_in_month);
        cash_in_year = view.findViewById(R.id.cash_in_year);

        cash_in_today2 = view.findViewById(R.id.cash_in_today2);
        cash_in_month2 = view.findViewById(R.id.cash_in_month2);
        cash_in_year2 = view.findViewById(R.id.cash_in_year2);

        cash_out_today = view.findViewById(R.id.cash_out_today);
        cash_out_month = view.findViewById(R.id.cash_out_month);
        cash_out_year = view.findViewById(R.id.cash_out_year);

        cash_out_today2 = view.findViewById(R.id.cash_out_today2);
        cash_out_month2 = view.findViewById(R.id.cash_out_month2);
        cash_out_year2 = view.findViewById(R.id.cash_out_year2);

        laba_today = view.findViewById(R.id.laba_today);
        laba_month = view.findViewById(R.id.laba_month);
        laba_year = view.findViewById(R.id.laba_year);

        laba_today2 = view.findViewById(R.id.laba_today2);
        laba_month2 = view.findViewById(R.id.laba_month2);
        laba_year2 = view.findViewById(R.id.laba_year2);

        kalender = view.findViewById(R.id.kalender);

        // The calendar icon is the only way, apart from the spinners, to change the selection.
        kalender.setOnClickListener(view -> openCalender());

    }

    /**
     * Shows a date dialog; a picked date overwrites all three selection strings at once, so day,
     * month and year change together.
     */
    private void openCalender() {
        myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {

            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            bulanNow = month_date.format(myCalendar.getTime());
            tahunNow = year_date.format(myCalendar.getTime());
            hariNow = day_date.format(myCalendar.getTime());
            // setSp rebuilds every spinner so their selected indices match the picked date before
            // refreshReport reads them.
            setSp();
            refreshReport();
        };

        new DatePickerDialog(context, dateSetListener, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Each view is set to the prefix and the formatted sum is then appended, so a profit of -1500
     * reads "Rp. -1,500" where the separator is a comma.
     */
    private void setData() {
        cash_in_today.setText("Rp. ");
        cash_in_month.setText("Rp. ");
        cash_in_year.setText("Rp. ");

        cash_in_today2.setText("Rp. ");
        cash_in_month2.setText("Rp. ");
        cash_in_year2.setText("Rp. ");

        cash_out_today.setText("Rp. ");
        cash_out_month.setText("Rp. ");
        cash_out_year.setText("Rp. ");

        cash_out_today2.setText("Rp. ");
        cash_out_month2.setText("Rp. ");
        cash_out_year2.setText("Rp. ");

        laba_today.setText("Rp. ");
        laba_month.setText("Rp. ");
        laba_year.setText("Rp. ");

        laba_today2.setText("Rp. ");
        laba_month2.setText("Rp. ");
        laba_year2.setText("Rp. ");

        cash_in_today.append(formatDecimal.format(cash_in_todayI));
        cash_in_month.append(formatDecimal.format(cash_in_monthI));
        cash_in_year.append(formatDecimal.format(cash_in_yearI));

        cash_in_today2.append(formatDecimal.format(cash_in_todayI2));
        cash_in_month2.append(formatDecimal.format(cash_in_monthI2));
        cash_in_year2.append(formatDecimal.format(cash_in_yearI2));

        cash_out_today.append(formatDecimal.format(cash_out_todayI));
        cash_out_month.append(formatDecimal.format(cash_out_monthI));
        cash_out_year.append(formatDecimal.format(cash_out_yearI));

        cash_out_today2.append(formatDecimal.format(cash_out_todayI2));
        cash_out_month2.append(formatDecimal.format(cash_out_monthI2));
        cash_out_year2.append(formatDecimal.format(cash_out_yearI2));

        laba_today.append(formatDecimal.format(laba_todayI));
        laba_month.append(formatDecimal.format(laba_monthI));
        laba_year.append(formatDecimal.format(laba_yearI));

        laba_today2.append(formatDecimal.format(laba_todayI2));
        laba_month2.append(formatDecimal.format(laba_monthI2));
        laba_year2.append(formatDecimal.format(laba_yearI2));
    }

    /**
     * Seeds the selection strings from the device clock; the day is two digits, so the fifth of a
     * month gives "05", matching the day spinner texts.
     */
    private void setToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 0);
        bulanNow = month_date.format(calendar.getTime());
        tahunNow = year_date.format(calendar.getTime());
        hariNow = day_date.format(calendar.getTime());
    }

    private void setSp() {
        bulanList.clear(); tahunList.clear();
        bulanStringList.clear(); tahunStringList.clear();

        //set bulan
        for(int i = 0 ; i < 12 ; i++) {
            Calendar calendar = Calendar.getInstance();
            // Day 1 is set before the month so that a current date such as the 31st cannot roll a
            // short month over into the next, which would repeat one name and skip another.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, i);
            String bulan_list = month_date.format(calendar.getTime());
            bulanList.add(new IconSpinnerItem(bulan_list, null));
            bulanStringList.add(bulan_list);
        }

        //set tahun
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // tahunNow always comes from the yyyy formatter, so it parses to an int here.
        int selectedYear = Integer.parseInt(tahunNow);
        // Sixteen years, from five before the current year to ten after it, widened to reach a
        // stored year outside that range.
        for(int i = Math.min(currentYear-5, selectedYear) ; i <= Math.max(currentYear+10, selectedYear) ; i++) {
            tahunList.add(new IconSpinnerItem(Integer.toString(i), null));
            tahunStringList.add(Integer.toString(i));
        }

        IconSpinnerAdapter bulanAdapter = new IconSpinnerAdapter(bulan);
        bulan.setSpinnerAdapter(bulanAdapter);
        bulan.setItems(bulanList);
        // bulanNow was produced by the same month_date formatter, so indexOf finds it among these
        // twelve names.
        bulan.selectItemByIndex(bulanStringList.indexOf(bulanNow));

        IconSpinnerAdapter tahunAdapter = new IconSpinnerAdapter(tahun);
        tahun.setSpinnerAdapter(tahunAdapter);
        tahun.setItems(tahunList);
        tahun.selectItemByIndex(tahunStringList.indexOf(tahunNow));

        //set tgl bulan ini
        bulan.setOnSpinnerItemSelectedListener((int oldIndex, IconSpinnerItem oldItem, int index, IconSpinnerItem item) -> {
            bulanNow = item.getText().toString();
            setSpHari();
            refreshReport();
        });
        tahun.setOnSpinnerItemSelectedListener((int oldIndex, IconSpinnerItem oldItem, int index, IconSpinnerItem item) -> {
            tahunNow = item.getText().toString();
            setSpHari();
            refreshReport();
        });

        // The day spinner comes last because its length depends on the month and year just
        // selected.
        setSpHari();
    }

    /**
     * Builds day texts from 01 up to the last day of the month named by bulanNow and tahunNow,
     * then reselects hariNow.
     */
    private void setSpHari() {
        hariStringList.clear();
        hariList.clear();
        hariList.add(new IconSpinnerItem("01", null));
        hariStringList.add("01");
        try {
            // Parsing MMMM/yyyy yields day 1 of that month, so the loop only adds the later days;
            // a 30-day month gives lastDay 30 and 29 entries, 02 to 30, after 01. If parsing
            // fails, the list holds only 01.
            Date date = month_year.parse(bulanNow+"/"+tahunNow);
            Calendar cal = Calendar.getInstance();
            cal.setTime(Objects.requireNonNull(date));
            int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            for(int i = 0 ; i < lastDay-1 ; i++) {
                cal.add(Calendar.DATE, 1);
                String hari_list = day_date.format(cal.getTime());
                hariList.add(new IconSpinnerItem(hari_list, null));
                hariStringList.add(hari_list);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        IconSpinnerAdapter hariAdapter = new IconSpinnerAdapter(hari);
        hari.setSpinnerAdapter(hariAdapter);
        hari.setItems(hariList);
        try {
            // When hariNow is absent, for example 31 after switching to a 30-day month, indexOf
            // returns -1; if the spinner throws on that index, the last day is selected instead
            // while hariNow keeps its old text.
            hari.selectItemByIndex(hariStringList.indexOf(hariNow));
        } catch (Exception e) {
            hari.selectItemByIndex(hariList.size()-1);
        }

        // A day change leaves the month and year lists valid, so only the report is refreshed.
        hari.setOnSpinnerItemSelectedListener((int oldIndex, IconSpinnerItem oldItem, int index, IconSpinnerItem item) -> {
            hariNow = item.getText().toString();
            refreshReport();
        });
    }

    /**
     * Reads the texts at the spinners' selected indices rather than the stored strings, then runs
     * bounds, filtering and summing in that order, since each step uses the previous one's fields.
     */
    private void refreshReport() {
        hariSet = hariList.get(hari.getSelectedIndex()).getText().toString();
        bulanSet = bulanList.get(bulan.getSelectedIndex()).getText().toString();
        tahunSet = tahunList.get(tahun.getSelectedIndex()).getText().toString();

        setDateData();
        getData();
        setListData();
    }

    /**
     * Turns the selected texts into the six window pairs using Joda-Time arithmetic, which
     * accounts for month lengths and leap years when stepping by a day, a month or a year.
     */
    private void setDateData() {
        Date date, datebulan, dateTahun;

        try {
            date = nowFormat.parse(hariSet + "/" + bulanSet + "/" + tahunSet);
            // hariStringList always starts with 01 and bulanStringList with January (Calendar
            // month 0), so these parse to the first day of the selected month and of the selected
            // year.
            datebulan = nowFormat.parse(hariStringList.get(0) + "/" + bulanSet + "/" + tahunSet);
            dateTahun = nowFormat.parse(hariStringList.get(0) + "/" + bulanStringList.get(0) + "/" + tahunSet);
            DateTime dateTime = new DateTime(date);
            DateTime datebulanTime = new DateTime(datebulan);
            DateTime dateTahunTime = new DateTime(dateTahun);

            //hari ini
            today1 = StringToDate(nowFormat2.format(dateTime.toDate()));
            today2 = StringToDate(nowFormat2.format(dateTime.plusDays(1).toDate()));

            //per bulan ini
            month1 = StringToDate(nowFormat2.format(datebulanTime.toDate()));
            month2 = StringToDate(nowFormat2.format(datebulanTime.plusMonths(1).toDate()));

            //per tahun ini
            year1 = StringToDate(nowFormat2.format(dateTahunTime.toDate()));
            year2 = StringToDate(nowFormat2.format(dateTahunTime.plusYears(1).toDate()));

            //hari sebelumnya
            today12 = StringToDate(nowFormat2.format(dateTime.minusDays(1).toDate()));
            today22 = StringToDate(nowFormat2.format(dateTime.toDate()));

            //bulan sebelumnya
            month12 = StringToDate(nowFormat2.format(datebulanTime.minusMonths(1).toDate()));
            month22 = StringToDate(nowFormat2.format(datebulanTime.toDate()));

            //tahun sebelumnya
            year12 = StringToDate(nowFormat2.format(dateTahunTime.minusYears(1).toDate()));
            year22 = StringToDate(nowFormat2.format(dateTahunTime.toDate()));

            Log.d("setDateData", today12 + "/" + today22);
            Log.d("setDateData", month12 + "/" + month22);
            Log.d("setDateData", year12 + "/" + year22);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a dd/MM/yy HH:mm:ss timestamp; on failure it prints the trace and returns the Date
     * created on entry, which is the current time.
     */
    public Date StringToDate(String dateSt) {
        Date date = new Date();
        try {
            date = nowFormat2.parse(dateSt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


}
