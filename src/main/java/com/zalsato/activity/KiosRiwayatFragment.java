/*
 * Lists kiosk history rows from DBKios in a RecyclerView and narrows them by type, by a preset
 * period or by a custom date range. setAdapter loads every row into kiosRiwayatAll. The type
 * filters copy the matching rows into filterTampil and hand that list to the adapter. The date
 * bound lives in the shared fields tglAwal, dateAwal and dateAkhir1, which the period methods or
 * the calendar dialog must set before filterMode runs. Hiding kios_riwayat_sp2 marks a custom
 * range as active. Tapping a row opens its cart, and its delete control removes the row together
 * with its cart items.
 */
package com.zalsato.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.archit.calendardaterangepicker.customviews.CalendarListener;
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.zalsato.R;
import com.zalsato.base.BaseFragment;
import com.zalsato.database.DBKios;
import com.zalsato.database.KiosKeranjang;
import com.zalsato.database.KiosRiwayat;
import com.google.android.material.button.MaterialButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lib.kingja.switchbutton.SwitchMultiButton;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class KiosRiwayatFragment extends BaseFragment {

    ImageView calender, reset_filter;
    ConstraintLayout filterCl;

    Context context;
    View view;
    DBKios dbKios;

    KiosRiwayatAdapter adapter;
    RecyclerView kios_riwayat_rv;

    SwitchMultiButton kios_riwayat_sp, kios_riwayat_sp2;
    TextView filter_history;

    /**
     * Rows the first adapter of each reload wraps; setAdapterFilter later refills it with the
     * latest filtered rows.
     */
    List<KiosRiwayat> kiosRiwayatList = new ArrayList<>();
    /**
     * Every history row from the last reload; the filters only read it, and setAdapter replaces
     * it.
     */
    List<KiosRiwayat> kiosRiwayatAll = new ArrayList<>();
    /**
     * Output of the latest filter; after setFilter the adapter holds this same list, so clearing
     * it also empties the adapter's data until setFilter redraws.
     */
    List<KiosRiwayat> filterTampil = new ArrayList<>();
    /**
     * Cart rows fetched by tanggal for opening or deleting; reassigned on each fetch.
     */
    ArrayList<KiosKeranjang> kiosKeranjangs = new ArrayList<>();

    /**
     * Format of the stored tanggal strings and of the range strings; SimpleDateFormat resolves the
     * two-digit year to a century relative to the current time.
     */
    SimpleDateFormat nowFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US);
    /**
     * Day-only format used for the range label.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);

    /**
     * Range as nowFormat strings; an empty tglAwal means no date bound, and the filters then keep
     * rows of the chosen type whatever their date.
     */
    String tglAwal = "", tglAkhir = "", tglAkhir1 = "";

    /**
     * dateAwal is the inclusive start and dateAkhir1 the exclusive end used by the filters;
     * dateAkhir is only read for the label.
     */
    Date dateAwal, dateAkhir, dateAkhir1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_kios_riwayat, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        dbKios = ActivityKiosMain.getDBKios();

        // initView must run before clickListener and the RecyclerView setup, since both use the
        // views it looks up.
        initView();
        clickListener();

        kios_riwayat_rv.setHasFixedSize(true);
        kios_riwayat_rv.setLayoutManager(new LinearLayoutManager(context));
        kios_riwayat_rv.setItemAnimator(new DefaultItemAnimator());

        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading builds a new, unfiltered adapter, so the active filter is reapplied right
        // after; otherwise a resumed screen would list every row while the switches still show a
        // filter.
        setAdapter();
        applyActiveFilter();
    }

    private void initView() {
        kios_riwayat_rv = view.findViewById(R.id.kios_riwayat_rv);
        kios_riwayat_sp = view.findViewById(R.id.kios_riwayat_sp);
        kios_riwayat_sp2 = view.findViewById(R.id.kios_riwayat_sp2);
        filter_history = view.findViewById(R.id.filter_history);
        filterCl = view.findViewById(R.id.filterCl);
        reset_filter = view.findViewById(R.id.reset_filter);
        calender = view.findViewById(R.id.calender);
    }

    /**
     * Calendar callbacks only store the strings; nothing is filtered until Kirim parses them into
     * the shared dates.
     */
    private void openCalender() {
        AlertDialog ap = new AlertDialog.Builder(context).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_calender, null);
        DateRangeCalendarView calendar = dialogView.findViewById(R.id.cdrvCalendar);
        AppCompatButton btnReset = dialogView.findViewById(R.id.btnReset);
        MaterialButton btnKirim = dialogView.findViewById(R.id.kirim);
        MaterialButton btnBatal = dialogView.findViewById(R.id.batal);

        calendar.setCalendarListener(new CalendarListener() {
            @Override
            public void onFirstDateSelected(Calendar calendar) {
                // One picked day sets the exclusive end to the next day, so the picked day itself
                // falls inside the range.
                tglAwal = nowFormat.format(calendar.getTime());
                tglAkhir = nowFormat.format(calendar.getTime());
                Calendar calenderEndDate = (Calendar) calendar.clone();
                calenderEndDate.add(Calendar.DATE, 1);
                tglAkhir1 = nowFormat.format(calenderEndDate.getTime());
            }

            @Override
            public void onDateRangeSelected(Calendar startDate, Calendar endDate) {
                // tglAkhir keeps endDate for the label, while tglAkhir1 is one day later so the
                // last chosen day is included.
                tglAwal = nowFormat.format(startDate.getTime());
                tglAkhir = nowFormat.format(endDate.getTime());
                Calendar calenderEndDate = (Calendar) endDate.clone();
                calenderEndDate.add(Calendar.DATE, 1);
                tglAkhir1 = nowFormat.format(calenderEndDate.getTime());
            }
        });

        btnKirim.setOnClickListener(v -> {
            // With no day picked the strings are empty, and StringToDate falls back to the current
            // time. Because tglAwal is empty, the filters then ignore the dates and list all rows
            // of the chosen type.
            dateAwal = StringToDate(tglAwal);
            dateAkhir = StringToDate(tglAkhir);
            dateAkhir1 = StringToDate(tglAkhir1);

            filter_history.setText(dateFormat.format(dateAwal));
            filter_history.append(" - " + dateFormat.format(dateAkhir));
            filterCl.setVisibility(View.VISIBLE);
            // Hiding kios_riwayat_sp2 is what applyActiveFilter reads as a custom range being
            // active.
            kios_riwayat_sp2.setVisibility(View.GONE);

            // filterMode is called rather than filterDate, so the preset period does not overwrite
            // the chosen range.
            filterMode();

            ap.dismiss();
        });

        // Clears the selection but keeps the dialog open; the list stays as it is until another
        // button or switch refilters.
        btnReset.setOnClickListener(v -> {
            tglAwal = "";
            tglAkhir = "";
            tglAkhir1 = "";
            calendar.resetAllSelectedViews();
            filterCl.setVisibility(View.GONE);
            kios_riwayat_sp2.setVisibility(View.VISIBLE);
        });

        // The range strings and the visibility are reset, and the preset period from
        // kios_riwayat_sp2 is reapplied to the list.
        btnBatal.setOnClickListener(v -> {
            tglAwal = "";
            tglAkhir = "";
            tglAkhir1 = "";
            filterCl.setVisibility(View.GONE);
            kios_riwayat_sp2.setVisibility(View.VISIBLE);
            filterDate();
            ap.dismiss();
        });

        ap.setView(dialogView);
        ap.show();
    }

    private void clickListener() {
        // Drops the custom range by showing kios_riwayat_sp2 again and recomputing its preset
        // period, which overwrites tglAwal and the dates.
        reset_filter.setOnClickListener(v -> {
            filterCl.setVisibility(View.GONE);
            kios_riwayat_sp2.setVisibility(View.VISIBLE);
            filterDate();
        });

        calender.setOnClickListener(v -> openCalender());

        // The type switch keeps the current date bound, while the period switch recomputes the
        // bound and then refilters by type.
        kios_riwayat_sp.setOnSwitchListener((position, tabText) -> filterMode());

        kios_riwayat_sp2.setOnSwitchListener((position, tabText) -> filterDate());
    }

    /**
     * Reapplies the active custom range, or else the preset period from kios_riwayat_sp2.
     */
    private void applyActiveFilter() {
        if (kios_riwayat_sp2.getVisibility() == View.GONE) {
            filterMode();
        } else {
            filterDate();
        }
    }

    private void filterDate() {
        // Tabs 0, 1 and 2 map to today, yesterday and this month; any other tab leaves the bound
        // and the list unchanged.
        switch (kios_riwayat_sp2.getSelectedTab()) {
            case 0:
                filterHari();
                break;

            case 1:
                filterKemarin();
                break;

            case 2:
                filterBulan();
                break;
        }
        Log.d("filterDate ", (dateAwal + "/" + dateAkhir1));
    }

    /**
     * Range runs from today 00:00:00 to the current second. For example, at 14:30 only rows
     * stamped from 00:00:00 up to before 14:30 are kept.
     */
    private void filterHari() {
        //DATE AWAL
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 0); // AKAN DITAMBAH DENGAN JUMLAH KALI 1 HARI
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        tglAwal = nowFormat.format(cal.getTime());

        //DATE AKHIR
        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.DATE, 0); // AKAN DITAMBAH DENGAN JUMLAH KALI 1 HARI
        tglAkhir = nowFormat.format(cal1.getTime());

        // Parsing the formatted string yields midnight exactly. The filters include the start, so
        // a row stamped exactly 00:00:00 is kept.
        dateAwal = StringToDate(tglAwal);
        dateAkhir1 = StringToDate(tglAkhir);

        filterMode();
    }

    /**
     * Range is yesterday 00:00:00 (inclusive) up to today 00:00:00 (exclusive).
     */
    private void filterKemarin() {
        //DATE AWAL
        Calendar cal = Calendar.getInstance();
        // Stepping back one day before zeroing the time makes yesterday's midnight the start.
        cal.add(Calendar.DATE, -1); // AKAN DITAMBAH DENGAN JUMLAH KALI 1 HARI
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        tglAwal = nowFormat.format(cal.getTime());

        //DATE AKHIR
        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.DATE, 0); // AKAN DITAMBAH DENGAN JUMLAH KALI 1 HARI
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        tglAkhir = nowFormat.format(cal1.getTime());

        dateAwal = StringToDate(tglAwal);
        dateAkhir1 = StringToDate(tglAkhir);

        filterMode();
    }

    /**
     * Range runs from 00:00 on the first of the current month up to 00:00 tomorrow, exclusive, so
     * all of today counts; on day 15 it covers days 1 through 15.
     */
    private void filterBulan() {
        //DATE AWAL
        LocalDate nowStartMonth = new LocalDate().withDayOfMonth(1);
        // LocalDate.toDate gives midnight of that day in the default time zone.
        tglAwal = nowFormat.format(nowStartMonth.toDate());

        DateTime now1 = new DateTime().withTimeAtStartOfDay().plusDays(1);
        tglAkhir = nowFormat.format(now1.toDate());

        dateAwal = StringToDate(tglAwal);
        dateAkhir1 = StringToDate(tglAkhir);

        filterMode();
    }

    private void filterMode() {
        // Tabs 0, 1 and 2 are all rows, rows with kode "RIWAYAT JUAL" only, and rows with kode
        // "RIWAYAT BELI" only.
        switch (kios_riwayat_sp.getSelectedTab()) {
            case 0:
                filterSemua();
                break;

            case 1:
                filterJual();
                break;

            case 2:
                filterBeli();
                break;
        }
        Log.d("filterMode ", (dateAwal + "/" + dateAkhir1));
    }

    /**
     * Applies only the date bound; with tglAwal empty, every loaded row is listed.
     */
    private void filterSemua() {
        filterTampil.clear();
        for (KiosRiwayat riwayat : kiosRiwayatAll) {
            // A tanggal that fails to parse becomes the current time, so such a row passes only if
            // now lies inside the range.
            Date filterDate = StringToDate(riwayat.getTanggal());
            if (tglAwal.isEmpty()) {
                filterTampil.add(riwayat);
            } else {
                // The start is inclusive and the end exclusive.
                if (!filterDate.before(dateAwal) && filterDate.before(dateAkhir1)) {
                    filterTampil.add(riwayat);
                }
            }
        }
        setAdapterFilter();
    }

    private void filterJual() {
        filterTampil.clear();
        for (KiosRiwayat riwayat : kiosRiwayatAll) {
            String kode = riwayat.getKode();
            Date filterDate = StringToDate(riwayat.getTanggal());
            // Exact, case-sensitive match on the kode string.
            if (kode.equals("RIWAYAT JUAL")) {
                if (tglAwal.isEmpty()) {
                    filterTampil.add(riwayat);
                } else {
                    if (!filterDate.before(dateAwal) && filterDate.before(dateAkhir1)) {
                        filterTampil.add(riwayat);
                    }
                }
            }
        }
        setAdapterFilter();
    }

    private void filterBeli() {
        filterTampil.clear();
        for (KiosRiwayat riwayat : kiosRiwayatAll) {
            String kode = riwayat.getKode();
            Date filterDate = StringToDate(riwayat.getTanggal());
            if (kode.equals("RIWAYAT BELI")) {
                if (tglAwal.isEmpty()) {
                    filterTampil.add(riwayat);
                } else {
                    if (!filterDate.before(dateAwal) && filterDate.before(dateAkhir1)) {
                        filterTampil.add(riwayat);
                    }
                }
            }
        }
        setAdapterFilter();
    }

    private void setAdapterFilter() {
        // setFilter points the adapter at filterTampil and redraws; kiosRiwayatList is then kept
        // as a copy of the same rows.
        adapter.setFilter(filterTampil);
        kiosRiwayatList.clear();
        kiosRiwayatList.addAll(filterTampil);
    }

    private void setAdapter() {
        try {
            // The old lists are cleared, kiosRiwayatAll is replaced by the database result, and
            // its rows are copied into kiosRiwayatList, which a fresh adapter wraps.
            kiosRiwayatList.clear();
            kiosRiwayatAll.clear();

            kiosRiwayatAll = dbKios.getAllRiwayat();
            kiosRiwayatList.addAll(kiosRiwayatAll);
            adapter = new KiosRiwayatAdapter(kiosRiwayatList);
            kios_riwayat_rv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // A failure while loading is shown as a short toast with the exception text instead of
            // propagating.
            Toast.makeText(context, "Error " + e, Toast.LENGTH_SHORT).show();
        }
    }

    private void openKeranjang(String kode, String tanggal) {
        kiosKeranjangs.clear();
        // Cart rows are looked up by the history row's tanggal string, which is what links a
        // history entry to its items.
        kiosKeranjangs = dbKios.getChartbyTanggal(tanggal);
        Intent i = new Intent(context, ActivityKiosKeranjang.class);
        // The cart list goes out as the Parcelable extra "KIOS" and the kode as "MODE", so the
        // next screen can tell a sale from a purchase.
        i.putParcelableArrayListExtra("KIOS", kiosKeranjangs);
        i.putExtra("MODE", kode);
        startActivity(i);
    }

    /**
     * Parses a nowFormat string. On a ParseException it prints the trace and returns the current
     * time instead, so a bad stamp is never rejected.
     */
    public Date StringToDate(String tanggal) {
        Date parsed = new java.util.Date();
        try {
            parsed = nowFormat.parse(tanggal);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * Deletes the history row and every cart row with the same tanggal, then reloads and reapplies
     * the active custom range, or else the preset period from kios_riwayat_sp2.
     */
    private void deleteData(int id, String tanggal) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage("Yakin Menghapus Data?");

        // Deletes the history row first, then the carts found by tanggal, then reloads; reloading
        // creates a new adapter, so applyActiveFilter must follow.
        alert.setPositiveButton("Ya", (dialog, which) -> {
            dbKios.deleteRiwayat(id);
            kiosKeranjangs.clear();
            kiosKeranjangs = dbKios.getChartbyTanggal(tanggal);
            for (KiosKeranjang keranjang : kiosKeranjangs) {
                dbKios.deleteCart(keranjang.getId());
            }
            setAdapter();
            applyActiveFilter();
            dialog.dismiss();
        });

        alert.setNegativeButton("Tidak", (dialog, which) -> dialog.dismiss());
        alert.show();
    }

    /**
     * Shows whatever list it is given without copying it; setFilter swaps that list and redraws
     * every row.
     */
    public class KiosRiwayatAdapter extends RecyclerView.Adapter<KiosRiwayatAdapter.KiosRiwayatHolder> {

        List<KiosRiwayat> list;

        KiosRiwayatAdapter(List<KiosRiwayat> list) {
            this.list = list;
        }

        public void setFilter(List<KiosRiwayat> newlist) {
            list = newlist;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public KiosRiwayatAdapter.KiosRiwayatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_kios_riwayat, parent, false);
            return new KiosRiwayatAdapter.KiosRiwayatHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull KiosRiwayatAdapter.KiosRiwayatHolder holder, int position) {
            final KiosRiwayat riwayat = list.get(position);

            holder.riwayatTgl.setText(riwayat.getTanggal());
            holder.riwayatNama.setText(riwayat.getNama());
            holder.riwayatJumlah.setText(riwayat.getJumlah());
            holder.riwayatTotal.setText(riwayat.getTotal());

            // Listeners are rebound on each bind, so a recycled holder acts on the row it now
            // shows.
            holder.riwayatLay.setOnClickListener(v -> openKeranjang(riwayat.getKode(), riwayat.getTanggal()));

            // Deleting asks for confirmation before anything is removed.
            holder.riwayathapus.setOnClickListener(v -> deleteData(riwayat.getId(), riwayat.getTanggal()));

            // Purple marks sale rows and yellow marks purchase rows.
            if (riwayat.getKode().equals("RIWAYAT JUAL")) {
                holder.icon.setBackgroundColor(Color.parseColor("#6A32A5"));
            }

            if (riwayat.getKode().equals("RIWAYAT BELI")) {
                holder.icon.setBackgroundColor(Color.parseColor("#FFD827"));
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class KiosRiwayatHolder extends RecyclerView.ViewHolder {
            private TextView riwayatTgl, riwayatNama, riwayatJumlah, riwayatTotal, riwayathapus;
            RelativeLayout riwayatLay;
            ImageView icon;

            KiosRiwayatHolder(@NonNull View itemView) {
                super(itemView);
                riwayatTgl = itemView.findViewById(R.id.riwayatTgl);
                riwayatNama = itemView.findViewById(R.id.riwayatNama);
                riwayatJumlah = itemView.findViewById(R.id.riwayatJumlah);
                riwayatTotal = itemView.findViewById(R.id.riwayatTotal);
                riwayatLay = itemView.findViewById(R.id.riwayatLay);
                riwayathapus = itemView.findViewById(R.id.riwayathapus);
                icon = itemView.findViewById(R.id.icon);
            }
        }
    }
}
