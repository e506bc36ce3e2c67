/*
 * Shows the stored transaction history in a list and lets the user narrow it, act on it and add to
 * it. onCreateView reads the menu flags first, because they decide both which categories the
 * spinner offers and which price settings getKey turns into padded product-code prefixes. A
 * category is chosen by matching each row's code prefix against those lists. Three lists hold the
 * same row objects: listAll as read from the database, listTemp as the result of the current
 * category and date filter, and list as the search box narrows it further. Tapping a row opens a
 * dialog to reprint, repeat or record as debt, long-pressing starts a selection for deletion, and
 * pasted reply text is parsed with the configured patterns into new rows.
 */
package com.zalsato.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.archit.calendardaterangepicker.customviews.CalendarListener;
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.activity.KirimActivity;
import com.zalsato.base.BaseFragment;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DataHistory;
import com.zalsato.model.HargaData;
import com.zalsato.model.HargaPaket;
import com.zalsato.model.HargaPulsa;
import com.zalsato.model.HargaTransfer;
import com.zalsato.model.MenuMenu;
import com.zalsato.model.RegexInput;
import com.zalsato.model.TagihBulk;
import com.zalsato.preview.PreviewBpjs;
import com.zalsato.preview.PreviewBulk;
import com.zalsato.preview.PreviewEcom;
import com.zalsato.preview.PreviewGames;
import com.zalsato.preview.PreviewHp;
import com.zalsato.preview.PreviewKredit;
import com.zalsato.preview.PreviewKuota;
import com.zalsato.preview.PreviewPasca;
import com.zalsato.preview.PreviewPdam;
import com.zalsato.preview.PreviewPgn;
import com.zalsato.preview.PreviewPpob;
import com.zalsato.preview.PreviewPrabayar;
import com.zalsato.preview.PreviewPulsa;
import com.zalsato.preview.PreviewTelkom;
import com.zalsato.preview.PreviewTransfer;
import com.zalsato.preview.PreviewTv;
import com.zalsato.preview.PreviewVoucher;
import com.zalsato.preview.PreviewVtk;
import com.zalsato.preview.PreviewVtv;
import com.zalsato.preview.PreviewWallet;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
import com.zalsato.utils.Pin;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FragmentHistory extends BaseFragment implements View.OnClickListener, TextWatcher {
    /**
     * Log tag; only onResume writes with it.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Rows currently on screen; the search box narrows this list in place, and the adapter always
     * shows the same row objects as this list.
     */
    private List<DataHistory> list = new ArrayList<>();
    /**
     * Rows as last read from the handler; showData hands this exact list to a new adapter, and
     * resetFull replaces it with a fresh read.
     */
    private List<DataHistory> listAll = new ArrayList<>();
    /**
     * Snapshot of the category and date filter result, kept so that clearing the search or the
     * selection can restore the category view without another database read.
     */
    private List<DataHistory> listTemp = new ArrayList<>();
    /**
     * Rebuilt by every showData call, so references to an older adapter stop being shown after a
     * reload.
     */
    HistoryAdapter adapter;
    /**
     * Each keyword list holds code prefixes padded with one space on each side, so containsKeyword
     * matches a whole prefix such as " AX " rather than any substring of a longer one.
     */
    ArrayList<String> kodePulsa = new ArrayList<>();
    ArrayList<String> kodeData = new ArrayList<>();
    ArrayList<String> kodeVoucher = new ArrayList<>();
    ArrayList<String> tokenKode = new ArrayList<>();
    ArrayList<String> kodeBpjs = new ArrayList<>();
    ArrayList<String> kodeIKredit = new ArrayList<>();
    ArrayList<String> kodePasca = new ArrayList<>();
    ArrayList<String> kodePdam = new ArrayList<>();
    ArrayList<String> kodeTelkom = new ArrayList<>();
    ArrayList<String> kodeTv = new ArrayList<>();
    ArrayList<String> kodeHp = new ArrayList<>();
    ArrayList<String> kodeWallet = new ArrayList<>();
    ArrayList<String> kodeGames = new ArrayList<>();
    ArrayList<String> kodeBulk = new ArrayList<>();
    ArrayList<String> kodeEcom = new ArrayList<>();
    ArrayList<String> kodeVtv = new ArrayList<>();
    ArrayList<String> kodeVtk = new ArrayList<>();
    ArrayList<String> kodePgn = new ArrayList<>();
    ArrayList<String> kodePpob = new ArrayList<>();
    /**
     * Spinner entries built by getMenu; the first two are fixed and the rest depend on the menu
     * flags, so positions differ between setups and every lookup goes by label text.
     */
    List<IconSpinnerItem> historyList = new ArrayList<>();
    /**
     * Static, so every instance of this fragment shares the handler set in onCreateView.
     */
    private static DBHandler dbHandler;
    private RecyclerView history_rv;
    /**
     * The four patterns come from Setup in onCreateView; historyItem is the current spinner label
     * that history_sp_listener switches on; containsKey is scratch state for sentToCetak.
     */
    String regexDobel, regexSukses, regexFisik, regextrf, historyItem, namaBuku, containsKey;
    /**
     * select_lay replaces title_lay while at least one row is selected; every path that clears the
     * selection swaps them back.
     */
    RelativeLayout select_lay, title_lay;
    ImageView add, delete, reset, reset_filter, reset_select;
    PowerSpinnerView history_sp;
    View view;
    TextInputEditText search_history;
    /**
     * Number of rows marked SELECTED in memory; zero means normal tap behaviour, any positive
     * value means taps toggle selection.
     */
    int selectedCount = 0;
    /**
     * Formatted range bounds from the calendar dialog; tglAwal being empty is the single test the
     * filters use for "no date range", even when dateAwal still holds an old value.
     */
    String tglAwal = "", tglAkhir = "", tglAkhir1 = "";
    TextView select_tv, filter, filter_history, remark;
    ConstraintLayout searchCl, filterCl;
    /**
     * Scratch list reassigned from getHistoryByNmr during each duplicate check in addRialog.
     */
    List<DataHistory> dataHistory = new ArrayList<>();
    /**
     * Parsed from the tgl strings when the range is confirmed; dateAkhir1 is the exclusive upper
     * bound the filters compare against.
     */
    Date dateAwal, dateAkhir, dateAkhir1;
    /**
     * Format of every stored tgl value; StringToDate and the calendar strings both depend on it,
     * so changing it would leave existing rows unparseable. With the two-digit yy, parsing places
     * the year within the window SimpleDateFormat derives from the current time.
     */
    SimpleDateFormat nowFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
    /**
     * Date-only format for the range label shown in filter_history.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
    Context context;
    /**
     * Flags kept as fields because getKey reads them after getMenu returns; the other menu flags
     * are only used inside getMenu.
     */
    private boolean switcher_dataGet, switcher_pulsagGet, switcher_paketGet, switcher_vdataGet, switcher_walletGet, switcher_gamesGet,
            switcher_vtkGet, switcher_vtvGet;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in the view field because initView and several listeners look
        // up children through it later.
        view = inflater.inflate(R.layout.fragment_history, container, false);
        context = getActivity();

        // The success, double and physical patterns are read once per view creation; addRialog
        // uses these cached values.
        RegexInput regexSupport = Setup.getSukses(requireContext());
        regexSukses = regexSupport.getRegexSukses();
        regexDobel = regexSupport.getRegexDobel();
        regexFisik = regexSupport.getRegexFisik();
        // Pattern for transfer replies, used by the third pass in addRialog.
        regextrf = Setup.getDownTrf(requireContext()).getKunci_trf();

        // Must run before getKey, which reads the switcher fields it sets, and before initView,
        // which hands historyList to the spinner.
        getMenu();

        // A malformed price entry makes getKey throw; the toast reports it and the fragment still
        // builds, with only the keyword lists filled before the failure.
        try {
            getKey();
        } catch (Exception e) {
            showToasty(context, String.valueOf(e), 1);
            e.getStackTrace();
        }

        // Binds views and the spinner; history_sp must exist before the selected index is read a
        // few lines below.
        initView();
        // The handler is assigned only after initView, so showData below is the first code that
        // uses it here.
        dbHandler = DBHandler.getInstance(context);

        history_rv.setHasFixedSize(true);
        history_rv.setLayoutManager(new LinearLayoutManager(context));
        history_rv.setItemAnimator(new DefaultItemAnimator());
        // Loads every row and creates the adapter; the filter methods call adapter.setFilter, so
        // this must run before history_sp_listener.
        showData();

        // initView selected index 0, so on first display this is the "Tampilkan Semua" entry and
        // the listener shows every row.
        historyItem = historyList.get(history_sp.getSelectedIndex()).getText().toString();
        history_sp_listener();

        // The menu icon delegates to ActivityMain's static togelDrawer.
        view.findViewById(R.id.menu).setOnClickListener(v -> ActivityMain.togelDrawer());

        return view;
    }

    private void getMenu() {
        // Each flag decides whether a category entry appears in the spinner; several of them also
        // gate keyword collection in getKey.
        MenuMenu menu = Setup.getMenu(context);
        switcher_pulsagGet = menu.isSwitcher_pulsagGet();
        switcher_dataGet = menu.isSwitcher_dataGet();
        switcher_paketGet = menu.isSwitcher_paketGet();
        switcher_vdataGet = menu.isSwitcher_vdataGet();

        boolean switcher_plnGet = menu.isSwitcher_plnGet();
        boolean switcher_bpjsGet = menu.isSwitcher_bpjsGet();
        boolean switcher_telkomGet = menu.isSwitcher_telkomGet();
        boolean switcher_pdamGet = menu.isSwitcher_pdamGet();
        switcher_walletGet = menu.isSwitcher_walletGet();
        switcher_gamesGet = menu.isSwitcher_gamesGet();
        boolean switcher_kreditGet = menu.isSwitcher_kreditGet();
        boolean switcher_tvGet = menu.isSwitcher_tvGet();
        boolean switcher_bulkGet = menu.isSwitcher_bulkGet();
        boolean switcher_hpGet = menu.isSwitcher_hpGet();

        boolean switcher_ecomGet = menu.isSwitcher_ecomGet();
        switcher_vtvGet = menu.isSwitcher_vtvGet();
        switcher_vtkGet = menu.isSwitcher_vtkGet();
        boolean switcher_pgnGet = menu.isSwitcher_pgnGet();
        boolean switcher_ppobGet = menu.isSwitcher_ppobGet();

        // Cleared first so a repeated call rebuilds the entries instead of appending a second set.
        historyList.clear();
        // These two entries are added regardless of the flags, so index 0 is always "Tampilkan
        // Semua" and the spinner is never empty.
        historyList.add(new IconSpinnerItem("Tampilkan Semua", null));
        historyList.add(new IconSpinnerItem("Transfer", null));

        if (switcher_pulsagGet) historyList.add(new IconSpinnerItem("Pulsa", null));
        if (switcher_dataGet) historyList.add(new IconSpinnerItem("Paket & Data", null));
        if (switcher_vdataGet) historyList.add(new IconSpinnerItem("V-Data", null));

        // One flag yields two entries, so the PLN setting adds both the token and the postpaid
        // category.
        if (switcher_plnGet) historyList.add(new IconSpinnerItem("Pln Token", null));
        if (switcher_plnGet) historyList.add(new IconSpinnerItem("Pln Pasca", null));
        if (switcher_bpjsGet) historyList.add(new IconSpinnerItem("Bpjs", null));
        if (switcher_telkomGet) historyList.add(new IconSpinnerItem("Telkom", null));
        if (switcher_pdamGet) historyList.add(new IconSpinnerItem("Pdam", null));
        if (switcher_walletGet) historyList.add(new IconSpinnerItem("E-Wallet", null));
        if (switcher_gamesGet) historyList.add(new IconSpinnerItem("V-Games", null));
        if (switcher_kreditGet) historyList.add(new IconSpinnerItem("Kredit", null));
        if (switcher_tvGet) historyList.add(new IconSpinnerItem("Tv Kabel", null));
        if (switcher_bulkGet) historyList.add(new IconSpinnerItem("Digipos", null));
        if (switcher_hpGet) historyList.add(new IconSpinnerItem("Hp Pasca", null));
        if (switcher_ecomGet) historyList.add(new IconSpinnerItem("E-Commerce", null));
        if (switcher_vtvGet) historyList.add(new IconSpinnerItem("Voucher TV", null));
        if (switcher_vtkGet) historyList.add(new IconSpinnerItem("Voucher TEMBAK", null));
        if (switcher_pgnGet) historyList.add(new IconSpinnerItem("PGN", null));
        if (switcher_ppobGet) historyList.add(new IconSpinnerItem("PPOB", null));
    }

    // Collects the product code prefixes (text after the first '.', digits stripped) for each category
    private void getKey() {
        // Six operator price strings share one layout: ',' separates groups, ';' separates items,
        // and the second '.'-separated field of each item carries the product code.
        HargaPulsa hargaPulsa = Setup.getHargaPulsa(context);

        String pulsaAxis = hargaPulsa.getAxisPulsa();
        String pulsaIs = hargaPulsa.getIndosatPulsa();
        String pulsaTk = hargaPulsa.getTelkomselPulsa();
        String pulsaT = hargaPulsa.getThreePulsa();
        String pulsaXl = hargaPulsa.getXlPulsa();
        String pulsaSm = hargaPulsa.getSmartPulsa();

        // Pulsa prefixes are collected only when the menu shows the Pulsa category; otherwise
        // kodePulsa stays empty and sentToCetak cannot pick a pulsa receipt.
        if (switcher_pulsagGet) {
            if (!pulsaAxis.isEmpty()) {
                // An empty operator string is skipped by the check above; a non-empty one is split
                // on ',' and then ';' in the next lines.
                String[] pulsaAx = pulsaAxis.split(",");
                for (String s : pulsaAx) {
                    String[] pulsaA = s.split(";");
                    for (String value : pulsaA) {
                        // The '.' is escaped because split takes a regex; an item with no '.'
                        // leaves a one-element array and the next line throws, which onCreateView
                        // reports.
                        String[] pulsaArray = value.split("\\.");
                        String hasil = pulsaArray[1];
                        // The first pattern removes from the first digit run onward when at least
                        // one character follows it, and the second removes any digits left. "AX10"
                        // loses "10" and becomes "AX"; "AXD10K" becomes "AXD"; "AX5" keeps its
                        // letters through the first pattern and the second removes the trailing 5.
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        // Padded with spaces to match the form filterList and sentToCetak build
                        // from a row's code.
                        kodePulsa.add(" " + hasil + " ");
                    }
                }
            }

            if (!pulsaIs.isEmpty()) {
                String[] pulsaIx = pulsaIs.split(",");
                for (String s : pulsaIx) {
                    String[] pulsaI = s.split(";");
                    for (String s1 : pulsaI) {
                        String[] pulsaArray = s1.split("\\.");
                        String hasil = pulsaArray[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodePulsa.add(" " + hasil + " ");
                    }
                }
            }

            if (!pulsaTk.isEmpty()) {
                String[] pulsaTx = pulsaTk.split(",");
                for (String s : pulsaTx) {
                    String[] pulsaT1 = s.split(";");
                    for (String s1 : pulsaT1) {
                        String[] pulsaArray = s1.split("\\.");
                        String hasil = pulsaArray[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodePulsa.add(" " + hasil + " ");
                    }
                }
            }

            if (!pulsaT.isEmpty()) {
                String[] pulsaTx = pulsaT.split(",");
                for (String s : pulsaTx) {
                    String[] pulsaT1 = s.split(";");
                    for (String s1 : pulsaT1) {
                        String[] pulsaArray = s1.split("\\.");
                        String hasil = pulsaArray[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodePulsa.add(" " + hasil + " ");
                    }
                }
            }

            if (!pulsaXl.isEmpty()) {
                String[] pulsaXlx = pulsaXl.split(",");
                for (String s : pulsaXlx) {
                    String[] pulsaXl1 = s.split(";");
                    for (String s1 : pulsaXl1) {
                        String[] pulsaArray = s1.split("\\.");
                        String hasil = pulsaArray[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodePulsa.add(" " + hasil + " ");
                    }
                }
            }

            if (!pulsaSm.isEmpty()) {
                String[] pulsaSmx = pulsaSm.split(",");
                for (String s : pulsaSmx) {
                    String[] pulsaSm1 = s.split(";");
                    for (String s1 : pulsaSm1) {
                        String[] pulsaArray = s1.split("\\.");
                        String hasil = pulsaArray[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodePulsa.add(" " + hasil + " ");
                    }
                }
            }
        }

        // Token prefixes are upper-cased here, but containsKeyword upper-cases both sides anyway,
        // so case never decides a match. This block is not gated by any menu flag.
        String token = Setup.getHargaToken(context).getToken().toUpperCase();
        if (!token.isEmpty()) {
            String[] tokenx = token.split(",");
            for (String s : tokenx) {
                String[] tokens = s.split(";");
                for (String value : tokens) {
                    String[] tokenArray = value.split("\\.");
                    String hasil = tokenArray[1];
                    hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                    tokenKode.add(" " + hasil + " ");
                }
            }
        }

        // Data and paket strings are read unconditionally; only their parsing below depends on the
        // flags.
        HargaData hargaData = Setup.getHargaData(context);

        String dataAxis = hargaData.getAxisData();
        String dataIs = hargaData.getIndosatData();
        String dataTk = hargaData.getTelkomselData();
        String dataT = hargaData.getThreeData();
        String dataXl = hargaData.getXlData();
        String dataSm = hargaData.getSmartData();

        HargaPaket hargaPaket = Setup.getHargaPaket(context);

        String paketAxis = hargaPaket.getAxisPaket();
        String paketIs = hargaPaket.getIndosatPaket();
        String paketTk = hargaPaket.getTelkomselPaket();
        String paketT = hargaPaket.getThreePaket();
        String paketXl = hargaPaket.getXlPaket();
        String paketSm = hargaPaket.getSmartPaket();

        // Paket codes feed kodeData, the same list as the data codes below, so the "Paket & Data"
        // category and the PreviewKuota receipt cover both kinds.
        if (switcher_paketGet) {
            if (!paketAxis.isEmpty()) {
                String[] dataAx = paketAxis.split(",");
                for (String s : dataAx) {
                    String[] dataA = s.split(";");
                    for (String s1 : dataA) {
                        String[] dataArray = s1.split("\\.");
                        String hasil = dataArray[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + hasil + " ");
                    }
                }
            }

            if (!paketIs.isEmpty()) {
                String[] dataIx = paketIs.split(",");
                for (String s : dataIx) {
                    String[] dataI = s.split(";");
                    for (String s1 : dataI) {
                        String[] dataArray = s1.split("\\.");
                        String hasil = dataArray[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + hasil + " ");
                    }
                }
            }

            if (!paketTk.isEmpty()) {
                String[] dataTx = paketTk.split(",");
                for (String s : dataTx) {
                    String[] dataT1 = s.split(";");
                    for (String s1 : dataT1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + hasil + " ");
                    }
                }
            }

            if (!paketT.isEmpty()) {
                String[] dataTx = paketT.split(",");
                for (String s : dataTx) {
                    String[] dataT1 = s.split(";");
                    for (String s1 : dataT1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + hasil + " ");
                    }
                }
            }

            if (!paketXl.isEmpty()) {
                String[] dataXlx = paketXl.split(",");
                for (String s : dataXlx) {
                    String[] dataXl1 = s.split(";");
                    for (String s1 : dataXl1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + hasil + " ");
                    }
                }
            }

            if (!paketSm.isEmpty()) {
                String[] dataSmx = paketSm.split(",");
                for (String s : dataSmx) {
                    String[] dataSm1 = s.split(";");
                    for (String s1 : dataSm1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + hasil + " ");
                    }
                }
            }
        }

        // Same parsing as the paket block, controlled by the separate data flag; a code present in
        // both price sets is added twice, which containsKeyword tolerates.
        if (switcher_dataGet) {
            if (!dataAxis.isEmpty()) {
                String[] dataAx = dataAxis.split(",");
                for (String s : dataAx) {
                    String[] dataA = s.split(";");
                    for (String s1 : dataA) {
                        String[] dataArray = s1.split("\\.");
                        String hasil = dataArray[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + hasil + " ");
                    }
                }
            }

            if (!dataIs.isEmpty()) {
                String[] dataIx = dataIs.split(",");
                for (String s : dataIx) {
                    String[] dataI = s.split(";");
                    for (String s1 : dataI) {
                        String[] dataArray = s1.split("\\.");
                        String hasil = dataArray[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + hasil + " ");
                    }
                }
            }

            if (!dataTk.isEmpty()) {
                String[] dataTx = dataTk.split(",");
                for (String s : dataTx) {
                    String[] dataT1 = s.split(";");
                    for (String s1 : dataT1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + hasil + " ");
                    }
                }
            }

            if (!dataT.isEmpty()) {
                String[] dataTx = dataT.split(",");
                for (String s : dataTx) {
                    String[] dataT1 = s.split(";");
                    for (String s1 : dataT1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + hasil + " ");
                    }
                }
            }

            if (!dataXl.isEmpty()) {
                String[] dataXlx = dataXl.split(",");
                for (String s : dataXlx) {
                    String[] dataXl1 = s.split(";");
                    for (String s1 : dataXl1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + hasil + " ");
                    }
                }
            }

            if (!dataSm.isEmpty()) {
                String[] dataSmx = dataSm.split(",");
                for (String s : dataSmx) {
                    String[] dataSm1 = s.split(";");
                    for (String s1 : dataSm1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeData.add(" " + hasil + " ");
                    }
                }
            }
        }

        // The V-Data prefixes come from the transfer price object and fill kodeVoucher, used by
        // the "V-Data" category and PreviewVoucher.
        HargaTransfer hargaTransfer = Setup.getHargaTransfer(context);

        String vdataAxis = hargaTransfer.getAxisTransfer();
        String vdataIs = hargaTransfer.getIndosatTransfer();
        String vdataTk = hargaTransfer.getTelkomselTransfer();
        String vdataT = hargaTransfer.getThreeTransfer();
        String vdataXl = hargaTransfer.getXlTransfer();
        String vdataSm = hargaTransfer.getSmartTransfer();

        // Same '.'-field parsing as the pulsa block, gated by the V-Data flag.
        if (switcher_vdataGet) {
            if (!vdataAxis.isEmpty()) {
                String[] vdataAx = vdataAxis.split(",");
                for (String s : vdataAx) {
                    String[] vdataA = s.split(";");
                    for (String s1 : vdataA) {
                        String[] dataArray = s1.split("\\.");
                        String hasil = dataArray[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVoucher.add(" " + hasil + " ");
                    }
                }
            }

            if (!vdataIs.isEmpty()) {
                String[] vdataIx = vdataIs.split(",");
                for (String s : vdataIx) {
                    String[] vdataI = s.split(";");
                    for (String s1 : vdataI) {
                        String[] dataArray = s1.split("\\.");
                        String hasil = dataArray[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVoucher.add(" " + hasil + " ");
                    }
                }
            }

            if (!vdataTk.isEmpty()) {
                String[] vdataTx = vdataTk.split(",");
                for (String s : vdataTx) {
                    String[] vdataT1 = s.split(";");
                    for (String s1 : vdataT1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVoucher.add(" " + hasil + " ");
                    }
                }
            }

            if (!vdataT.isEmpty()) {
                String[] vdataTx = vdataT.split(",");
                for (String s : vdataTx) {
                    String[] vdataT1 = s.split(";");
                    for (String s1 : vdataT1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVoucher.add(" " + hasil + " ");
                    }
                }
            }

            if (!vdataXl.isEmpty()) {
                String[] vdataXlx = vdataXl.split(",");
                for (String s : vdataXlx) {
                    String[] vdataXl1 = s.split(";");
                    for (String s1 : vdataXl1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVoucher.add(" " + hasil + " ");
                    }
                }
            }

            if (!vdataSm.isEmpty()) {
                String[] vdataSmx = vdataSm.split(",");
                for (String s : vdataSmx) {
                    String[] vdataSm1 = s.split(";");
                    for (String s1 : vdataSm1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1];
                        hasil = hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVoucher.add(" " + hasil + " ");
                    }
                }
            }
        }

        // Payment code lists have no '.' field: each comma item is itself the code, and only its
        // digits are removed, so "ABC12" becomes " ABC ".
        String bayarPasca = Setup.getPasca(context).getKodeBayarPasca();
        if (!bayarPasca.isEmpty()) {
            String[] bayarPascax = bayarPasca.split(",");
            for (String s : bayarPascax) {
                // Unlike the price strings, the digit-run-plus-tail pattern is not applied here,
                // so letters after digits are kept, for example "AB1C" becomes "ABC".
                String hasil = s.replaceAll("\\d+", "");
                kodePasca.add(" " + hasil + " ");
            }
        }

        String bayarBpjs = Setup.getBpjs(context).getKodeBayarBpjs();
        if (!bayarBpjs.isEmpty()) {
            String[] bayarBpjsx = bayarBpjs.split(",");
            for (String s : bayarBpjsx) {
                String hasil = s.replaceAll("\\d+", "");
                kodeBpjs.add(" " + hasil + " ");
            }
        }

        String bayarPdam = Setup.getPdam(context).getKodeBayarPdam();
        if (!bayarPdam.isEmpty()) {
            String[] bayarPdamx = bayarPdam.split(",");
            for (String s : bayarPdamx) {
                String hasil = s.replaceAll("\\d+", "");
                kodePdam.add(" " + hasil + " ");
            }
        }

        String bayarTelkom = Setup.getTelkom(context).getKodeBayarTelkom();
        if (!bayarTelkom.isEmpty()) {
            String[] bayarTelkomx = bayarTelkom.split(",");
            for (String s : bayarTelkomx) {
                String hasil = s.replaceAll("\\d+", "");
                kodeTelkom.add(" " + hasil + " ");
            }
        }

        // Kredit, TV and HP payment codes allow ';'-separated items inside each comma group; each
        // item is handled like the single codes above.
        String bayarIKredit = Setup.getKredit(context).getBayar_kredit();
        if (!bayarIKredit.isEmpty()) {
            String[] bayarIKreditx = bayarIKredit.split(",");
            for (String s : bayarIKreditx) {
                // Inner ';' split; a group without ';' yields one item, the whole group.
                String[] bayarKrd = s.split(";");
                for (String s1 : bayarKrd) {
                    String hasil = s1.replaceAll("\\d+", "");
                    kodeIKredit.add(" " + hasil + " ");
                }
            }
        }

        String bayarTv = Setup.getTv(context).getBayar_tv();
        if (!bayarTv.isEmpty()) {
            String[] bayarTvx = bayarTv.split(",");
            for (String s : bayarTvx) {
                String[] bayarTv1 = s.split(";");
                for (String s1 : bayarTv1) {
                    String hasil = s1.replaceAll("\\d+", "");
                    kodeTv.add(" " + hasil + " ");
                }

            }
        }

        String bayarHp = Setup.getHp(context).getBayar_hp();
        if (!bayarHp.isEmpty()) {
            String[] bayarHpx = bayarHp.split(",");
            for (String s : bayarHpx) {
                String[] bayarHp1 = s.split(";");
                for (String s1 : bayarHp1) {
                    String hasil = s1.replaceAll("\\d+", "");
                    kodeHp.add(" " + hasil + " ");
                }
            }
        }

        // Digipos keywords combine the payment prefix with each product code, so a payment prefix
        // "P" and code "X1" give " PX ".
        TagihBulk bulk = Setup.getBulk(context);
        String kodeBayarBulk = bulk.getBayar_bulk();
        String kodeBulkh = bulk.getKode_bulk();
        if (!kodeBulkh.isEmpty()) {
            // Separators are reversed here compared with the other lists: ';' splits first, then
            // ','.
            String[] bayarBulkx = kodeBulkh.split(";");
            for (String s : bayarBulkx) {
                String[] bayarBulk1 = s.split(",");
                for (String s1 : bayarBulk1) {
                    String hasil = s1.replaceAll("\\d+", "");
                    // The payment prefix is inserted as stored, without digit removal, while the
                    // product part has its digits stripped.
                    kodeBulk.add(" " + kodeBayarBulk + hasil + " ");
                }
            }
        }

        // Wallet, games, V-TV and V-TEMBAK use the '.'-field layout and are gated by their own
        // menu flags, so a hidden category gets no keywords.
        String hargaWallet = Setup.getHargaWallet(context).getHarga_wallet();
        if (switcher_walletGet) {
            if (!hargaWallet.isEmpty()) {
                String[] wallet = hargaWallet.split(",");
                for (String s : wallet) {
                    String[] wallet1 = s.split(";");
                    for (String s1 : wallet1) {
                        String[] datas = s1.split("\\.");
                        // The two replacements are chained inline here; the result matches the
                        // operator blocks, for example "DANA20" becomes "DANA".
                        String hasil = datas[1].replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeWallet.add(" " + hasil + " ");
                    }
                }
            }
        }

        String hargaGame = Setup.getHargaGame(context).getHarga_game();
        if (switcher_gamesGet) {
            if (!hargaGame.isEmpty()) {
                String[] games = hargaGame.split(",");
                for (String s : games) {
                    String[] games1 = s.split(";");
                    for (String s1 : games1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1].replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeGames.add(" " + hasil + " ");
                    }
                }
            }
        }

        // E-commerce, PGN and PPOB codes are comma lists stripped of digits, with no menu flag
        // check.
        String bayarEcom = Setup.getEcom(context).getBayar_ecom();
        if (!bayarEcom.isEmpty()) {
            String[] ecom = bayarEcom.split(",");
            for (String s : ecom) {
                String hasil = s.replaceAll("\\d+", "");
                kodeEcom.add(" " + hasil + " ");
            }
        }

        // V-TV entries follow the wallet layout; a missing '.' field throws as in the pulsa block.
        String hargaVtv = Setup.getHargaVtv(context).getHarga_vtv();
        if (switcher_vtvGet) {
            if (!hargaVtv.isEmpty()) {
                String[] vtv = hargaVtv.split(",");
                for (String s : vtv) {
                    String[] vtv1 = s.split(";");
                    for (String s1 : vtv1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1].replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVtv.add(" " + hasil + " ");
                    }
                }
            }
        }

        String hargaVtk = Setup.getHargaVtk(context).getHarga_vtk();
        if (switcher_vtkGet) {
            if (!hargaVtk.isEmpty()) {
                String[] vtk = hargaVtk.split(",");
                for (String s : vtk) {
                    String[] vtk1 = s.split(";");
                    for (String s1 : vtk1) {
                        String[] datas = s1.split("\\.");
                        String hasil = datas[1].replaceAll("\\d+.+", "").replaceAll("\\d+", "");
                        kodeVtk.add(" " + hasil + " ");
                    }
                }
            }
        }

        // PGN codes are collected even when the PGN menu entry is hidden, so PreviewPgn can still
        // be picked by sentToCetak.
        String bayarPgn = Setup.getPgn(context).getBayar_pgn();
        if (!bayarPgn.isEmpty()) {
            String[] pgn = bayarPgn.split(",");
            for (String s : pgn) {
                String hasil = s.replaceAll("\\d+", "");
                kodePgn.add(" " + hasil + " ");
            }
        }

        // The last list collected; an exception in any earlier block leaves this one empty.
        String bayarPpob = Setup.getPpob(context).getBayar_ppob();
        if (!bayarPpob.isEmpty()) {
            String[] ppob = bayarPpob.split(",");
            for (String s : ppob) {
                String hasil = s.replaceAll("\\d+", "");
                kodePpob.add(" " + hasil + " ");
            }
        }

    }

    private void initView() {
        // Every lookup goes through the inflated view, so this must run after inflation in
        // onCreateView.
        remark = view.findViewById(R.id.remark);
        add = view.findViewById(R.id.add);
        add.setOnClickListener(this);
        history_rv = view.findViewById(R.id.history_rv);
        select_lay = view.findViewById(R.id.select_lay);
        title_lay = view.findViewById(R.id.title_lay);
        select_tv = view.findViewById(R.id.select_tv);
        delete = view.findViewById(R.id.delete);
        delete.setOnClickListener(this);
        reset_select = view.findViewById(R.id.reset_select);
        reset_select.setOnClickListener(this);
        search_history = view.findViewById(R.id.search_history);
        reset = view.findViewById(R.id.reset);
        reset.setOnClickListener(this);
        // The fragment itself is the TextWatcher, so typing drives onTextChanged and
        // afterTextChanged below.
        search_history.addTextChangedListener(this);

        history_sp = view.findViewById(R.id.history_sp);
        // The adapter is bound before setItems so the spinner can render historyList as soon as it
        // is set.
        IconSpinnerAdapter historySpAdapter = new IconSpinnerAdapter(history_sp);
        history_sp.setSpinnerAdapter(historySpAdapter);
        history_sp.setItems(historyList);
        // Selecting index 0 makes "Tampilkan Semua" the starting category; onCreateView reads this
        // index right after initView returns.
        history_sp.selectItemByIndex(0);
        // Each later pick stores the label and reruns the whole filter chain from a fresh database
        // read.
        history_sp.setOnSpinnerItemSelectedListener((int oldIndex, IconSpinnerItem oldItem, int index, IconSpinnerItem item) -> {
            historyItem = item.getText().toString();
            history_sp_listener();
        });

        filter = view.findViewById(R.id.filter);
        filter.setOnClickListener(this);
        searchCl = view.findViewById(R.id.searchCl);
        filterCl = view.findViewById(R.id.filterCl);
        filter_history = view.findViewById(R.id.filter_history);
        // Search and the date-range label share one spot: the search bar is shown until a range is
        // confirmed.
        filterCl.setVisibility(View.GONE);
        searchCl.setVisibility(View.VISIBLE);
        reset_filter = view.findViewById(R.id.reset_filter);
        // The clear-range icon is handled in onClick, which empties the date strings and reapplies
        // the category.
        reset_filter.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // showData builds a new adapter over the full list, so the category filter has to be
        // applied again afterwards; on first display this repeats the load onCreateView already
        // did.
        showData();
        // A range picked in the open calendar dialog has no dates until it is confirmed.
        if (tglAwal.isEmpty() || dateAwal != null) {
            // The spinner label is reread here because history_sp_listener switches on
            // historyItem, which only the spinner callback otherwise updates.
            historyItem = historyList.get(history_sp.getSelectedIndex()).getText().toString();
            history_sp_listener();
        }
        Log.d(TAG, "---ONRESUME--");
    }

    private void history_sp_listener() {
        // Starting from a fresh database read means each category filter sees every row, not the
        // result of the previous category.
        resetFull();
        // Clearing the search fires afterTextChanged, which calls reset() with the full list
        // resetFull just stored in listTemp, before the category filter runs.
        search_history.setText("");
        // Matched by label text because spinner positions vary with the menu flags; a label with
        // no case leaves the full list shown.
        switch (historyItem) {
            case "Tampilkan Semua":
                filterAll();
                break;

            case "Transfer":
                // Transfer rows are chosen by status, not by code prefix; the label itself is the
                // text compared.
                filterTrf(historyItem);
                break;

            case "Pulsa":
                // Every other category passes its keyword list from getKey, so an empty list
                // filters out every row.
                filterList(kodePulsa);
                break;

            case "Paket & Data":
                filterList(kodeData);
                break;

            case "V-Data":
                filterList(kodeVoucher);
                break;

            case "Pln Token":
                filterList(tokenKode);
                break;

            case "Hp Pasca":
                filterList(kodeHp);
                break;

            case "Pln Pasca":
                filterList(kodePasca);
                break;

            case "Bpjs":
                filterList(kodeBpjs);
                break;

            case "Telkom":
                filterList(kodeTelkom);
                break;

            case "Pdam":
                filterList(kodePdam);
                break;

            case "E-Wallet":
                filterList(kodeWallet);
                break;

            case "V-Games":
                filterList(kodeGames);
                break;

            case "Kredit":
                filterList(kodeIKredit);
                break;

            case "Tv Kabel":
                filterList(kodeTv);
                break;

            case "Digipos":
                filterList(kodeBulk);
                break;

            case "E-Commerce":
                filterList(kodeEcom);
                break;

            case "Voucher TV":
                filterList(kodeVtv);
                break;

            case "Voucher TEMBAK":
                filterList(kodeVtk);
                break;

            case "PGN":
                filterList(kodePgn);
                break;

            case "PPOB":
                filterList(kodePpob);
                break;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showData() {
        // Any failure while reloading, including from the handler, only produces a toast and
        // leaves the previous list on screen.
        try {
            list.clear();
            listTemp.clear();
            // A reload drops every in-memory SELECTED mark, so the count restarts at zero along
            // with the hidden selection bar below.
            selectedCount = 0;
            // The handler's deleteDuplicatesHistory runs before every read, so the list is loaded
            // right after it.
            dbHandler.deleteDuplicatesHistory();
            // Replaces listAll with the handler's result; list and listTemp then take the same row
            // objects.
            listAll = dbHandler.getAllHistory();
            list.addAll(listAll);
            listTemp.addAll(listAll);
            // The adapter gets listAll itself, so until the next setFilter it shows exactly the
            // rows just read.
            adapter = new HistoryAdapter(listAll);
            history_rv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Leaves selection mode on screen to match the zero count set above.
            select_lay.setVisibility(View.GONE);
            title_lay.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Shows the exception text in a short toast.
            Toast.makeText(context, "Error " + e, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Each clickable view registered in initView lands here, keyed by its id.
        switch (v.getId()) {
            case R.id.add:
                addRialog();
                break;
            case R.id.filter:
                openCalender();
                break;
            case R.id.reset_filter:
                // Emptying tglAwal is what turns the date test off in every filter; the parsed
                // Date fields keep their old values but are not consulted.
                tglAwal = "";
                tglAkhir = "";
                tglAkhir1 = "";
                filterCl.setVisibility(View.GONE);
                searchCl.setVisibility(View.VISIBLE);
                // Reapplying the current category rebuilds the list without the range.
                historyItem = historyList.get(history_sp.getSelectedIndex()).getText().toString();
                history_sp_listener();
                break;
            case R.id.reset:
                // Clearing the text already triggers afterTextChanged, which calls reset(); the
                // explicit call that follows restores listTemp again.
                search_history.setText("");
                reset();
                break;
            case R.id.reset_select:
                // Reloads from the database, which also drops every SELECTED mark, then reapplies
                // the category and date filter.
                resetFull();
                historyItem = historyList.get(history_sp.getSelectedIndex()).getText().toString();
                history_sp_listener();
                break;
            case R.id.delete:
                // Opens the confirmation dialog; nothing is deleted until the user confirms.
                deleteData();
                break;
        }
    }

    private void openCalender() {
        // The range is written into the fields as the user taps dates, so it is live even before
        // the dialog closes; onResume uses this to skip refiltering while a range is half chosen.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        View mViewDialog = getLayoutInflater().inflate(R.layout.dialog_calender, null);

        DateRangeCalendarView calendarView = mViewDialog.findViewById(R.id.cdrvCalendar);
        AppCompatButton btnReset = mViewDialog.findViewById(R.id.btnReset);
        MaterialButton btn_kirim = mViewDialog.findViewById(R.id.kirim);
        MaterialButton btn_cancel = mViewDialog.findViewById(R.id.batal);

        // Both callbacks set all three strings, so even a single tapped day forms a one-day range.
        calendarView.setCalendarListener(new CalendarListener() {
            @SuppressLint({"SimpleDateFormat", "SetTextI18n", "DefaultLocale"})
            @Override
            public void onFirstDateSelected(Calendar startDate) {
                // Start and end are the same day until a second date is picked.
                tglAwal = nowFormat.format(startDate.getTime());
                tglAkhir = nowFormat.format(startDate.getTime());
                // Exclusive upper bound: the day after the selected end date
                Calendar dayAfter = (Calendar) startDate.clone();
                // With the picker's day at 00:00:00 this bound is 00:00:00 of the next day, and
                // the filters' before() test admits every row of the end day.
                dayAfter.add(Calendar.DATE, 1);
                tglAkhir1 = nowFormat.format(dayAfter.getTime());
            }

            @SuppressLint({"SimpleDateFormat", "SetTextI18n", "DefaultLocale"})
            @Override
            public void onDateRangeSelected(Calendar startDate, Calendar endDate) {
                // A full range overwrites the single-day values set by onFirstDateSelected.
                tglAwal = nowFormat.format(startDate.getTime());
                tglAkhir = nowFormat.format(endDate.getTime());
                // Cloned so adding a day does not move the endDate that formatted tglAkhir just
                // above.
                Calendar dayAfterEnd = (Calendar) endDate.clone();
                dayAfterEnd.add(Calendar.DATE, 1);
                tglAkhir1 = nowFormat.format(dayAfterEnd.getTime());
            }
        });

        // Confirming parses the three strings into Date fields; the filters need those because
        // they compare Date values, not strings.
        btn_kirim.setOnClickListener(view -> {
            // With no date tapped the strings are empty, parsing fails and StringToDate returns
            // the current time, but tglAwal stays empty so the filters ignore the range.
            dateAwal = StringToDate(tglAwal);
            dateAkhir = StringToDate(tglAkhir);
            dateAkhir1 = StringToDate(tglAkhir1);
            // The label shows start and end day, not the exclusive next-day bound.
            filter_history.setText(dateFormat.format(dateAwal));
            filter_history.append(" - " + dateFormat.format(dateAkhir));
            filterCl.setVisibility(View.VISIBLE);
            searchCl.setVisibility(View.GONE);
            // Reapplies the current category with the new range active.
            historyItem = historyList.get(history_sp.getSelectedIndex()).getText().toString();
            history_sp_listener();
            // dismiss does not fire the cancel listener below, so the confirmed range is kept.
            dialog.dismiss();
        });
        // Clears the strings and the picker but keeps the dialog open for a new pick.
        btnReset.setOnClickListener(view -> {
            tglAwal = "";
            tglAkhir = "";
            tglAkhir1 = "";
            // Clears the highlighted days in the picker to match the emptied strings.
            calendarView.resetAllSelectedViews();
            filterCl.setVisibility(View.GONE);
            searchCl.setVisibility(View.VISIBLE);
        });
        // cancel, unlike dismiss, runs the cancel listener, so Batal also clears the range.
        btn_cancel.setOnClickListener(view -> dialog.cancel());

        // Batal, back and a tap outside all clear the range.
        dialog.setOnCancelListener(d -> {
            tglAwal = "";
            tglAkhir = "";
            tglAkhir1 = "";
            filterCl.setVisibility(View.GONE);
            searchCl.setVisibility(View.VISIBLE);
        });

        // The dialog shows this layout instead of a built-in message body.
        dialog.setView(mViewDialog);
        dialog.show();
    }

    private void addRialog() {
        // Pasted reply text is tried against up to four patterns in turn, success, double,
        // transfer and physical, and each match becomes one stored row.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        View mViewDialog = getLayoutInflater().inflate(R.layout.dialog_add, null);

        TextInputEditText add_sukses = mViewDialog.findViewById(R.id.add_sukses);
        MaterialButton btn_save = mViewDialog.findViewById(R.id.save);
        MaterialButton btn_cancel = mViewDialog.findViewById(R.id.batal);

        btn_save.setOnClickListener(view -> {
            // The field text must be non-null; line breaks, carriage returns and tabs are then
            // removed so a pattern can match text copied across several lines.
            String ext = Objects.requireNonNull(add_sukses.getText()).toString();
            ext = ext.replaceAll("\\n", "").replaceAll("\\r", "").replaceAll("\\t", "");

            // An empty paste only marks the field and keeps the dialog open.
            if (TextUtils.isEmpty(ext)) {
                add_sukses.setError("Salin text dahulu");
            } else {


                try {
                    // The pattern must define the groups nominal, tujuan, sn and harga; a missing
                    // group or a bad pattern throws and is reported as "Text tidak sesuai".
                    PatternMakbul p = PatternMakbul.compile(regexSukses);

                    MatcherMakbul m = p.matcher(ext);

                    // Every match is inserted, so a paste holding several replies adds several
                    // rows; no match inserts nothing and raises nothing.
                    while (m.find()) {
                        // nominal is stored as the row's code, tujuan as its number and sn as its
                        // serial; later filters read the code prefix from this value.
                        String nominal = m.group("nominal");
                        String tujuan = m.group("tujuan");
                        String sn = m.group("sn");
                        String hrga = m.group("harga");
                        long tsLong = System.currentTimeMillis();
                        Date d = new Date(tsLong);
                        // The insert time uses nowFormat, matching what StringToDate parses back.
                        String dat = nowFormat.format(d);

                        // Skip entries already recorded today for the same number, product and SN
                        dataHistory.clear();
                        // Only rows for the same destination number are compared.
                        dataHistory = dbHandler.getHistoryByNmr(tujuan);
                        for (DataHistory data : dataHistory) {
                            String tgl = data.getTgl();
                            String kode = data.getKode();
                            String sn2 = data.getSn();
                            // A stored time that cannot be parsed comes back as the current time
                            // and therefore counts as today.
                            Date date = StringToDate(tgl);
                            // Midnight today in the default time zone; a row stamped later than
                            // that counts as today's.
                            Calendar todayStart = toCalendar(new Date(System.currentTimeMillis()));
                            todayStart.set(Calendar.HOUR_OF_DAY, 0);
                            todayStart.set(Calendar.MINUTE, 0);
                            todayStart.set(Calendar.SECOND, 0);
                            todayStart.set(Calendar.MILLISECOND, 0);

                            // A duplicate needs all three: stamped today, same code and same
                            // serial.
                            if (date.after(todayStart.getTime())) {
                                if (nominal.equals(kode)) {
                                    if (sn.equals(sn2)) {
                                        dialog.dismiss();
                                        showToasty(context, "Data sudah ada dilist", 1);
                                        // return leaves the whole click handler, so the remaining
                                        // patterns are not tried and this paste adds nothing
                                        // further.
                                        return;
                                    }
                                }
                            }
                        }

                        // Success matches are stored with status SUKSES; the status decides the
                        // colour in the list and the labels in the detail dialog.
                        dbHandler.insertHistory(dat, nominal, tujuan, hrga, sn, "SUKSES");
                        // Reloads after each insert so the next match's duplicate check and the
                        // screen both see the new row; this also shows every row regardless of the
                        // chosen category.
                        showData();
                    }

                } catch (SQLiteConstraintException e) {
                    // A constraint failure during insert is shown as "already in the list" both as
                    // a toast and on the field.
                    showToasty(context, "Data sudah ada dilist", 1);
                    add_sukses.setError("Data sudah ada dilist");
                } catch (Exception e) {
                    // Any other failure, such as a missing named group, marks the text as unusable
                    // but the later passes still run.
                    showToasty(context, "Text tidak sesuai", 1);
                    add_sukses.setError("Text tidak sesuai");
                }

                // Defaults to "0" when the double pattern yields no harga.
                String harga = "0";
                // The double pattern is optional; an empty setting skips both passes below.
                if (!TextUtils.isEmpty(regexDobel)) {
                    try {
                        // First pass only reads harga; with several matches the value from the
                        // last one wins and is used for every double row inserted next.
                        PatternMakbul p = PatternMakbul.compile(regexDobel);
                        MatcherMakbul m = p.matcher(ext);
                        while (m.find()) {
                            // A failure in this pass is only logged, and harga keeps its last
                            // value.
                            harga = m.group("harga");
                        }
                    } catch (Exception e) {
                        Log.d("getMessage", e.toString());
                    }

                    // Second pass over the same text inserts the rows.
                    try {
                        PatternMakbul p = PatternMakbul.compile(regexDobel);
                        MatcherMakbul m = p.matcher(ext);
                        while (m.find()) {
                            String nominal = m.group("nominal");
                            String tujuan = m.group("tujuan");
                            String sn = m.group("sn");
                            long tsLong = System.currentTimeMillis();
                            Date d = new Date(tsLong);
                            String dat = nowFormat.format(d);

                            dataHistory.clear();
                            // Same-number rows are reloaded for each match, so rows inserted by
                            // the earlier passes count as duplicates here.
                            dataHistory = dbHandler.getHistoryByNmr(tujuan);
                            for (DataHistory data : dataHistory) {
                                String tgl = data.getTgl();
                                String kode = data.getKode();
                                Date date = StringToDate(tgl);
                                Calendar todayStart = toCalendar(new Date(System.currentTimeMillis()));
                                todayStart.set(Calendar.HOUR_OF_DAY, 0);
                                todayStart.set(Calendar.MINUTE, 0);
                                todayStart.set(Calendar.SECOND, 0);
                                todayStart.set(Calendar.MILLISECOND, 0);

                                if (date.after(todayStart.getTime())) {
                                    // Unlike the success check, the serial is not compared, so any
                                    // same-day row with this code and number stops the paste.
                                    if (nominal.equals(kode)) {
                                        dialog.dismiss();
                                        showToasty(context, "Data sudah ada dilist", 1);
                                        return;
                                    }
                                }
                            }

                            // Stored with status DOBEL and the harga from the first pass.
                            dbHandler.insertHistory(dat, nominal, tujuan, harga, sn, "DOBEL");
                            showData();
                        }
                    } catch (SQLiteConstraintException e) {
                        showToasty(context, "Data sudah ada dilist", 1);
                        add_sukses.setError("Data sudah ada dilist");
                    } catch (Exception e) {
                        showToasty(context, "Text tidak sesuai", 1);
                        add_sukses.setError("Text tidak sesuai");
                    }
                }
                // The transfer pattern uses its own group names: kodereseller becomes the code,
                // namareseller the number and jumlah the price.
                if (!regextrf.isEmpty()) {
                    try {
                        PatternMakbul p = PatternMakbul.compile(regextrf);

                        MatcherMakbul m = p.matcher(ext);

                        while (m.find()) {
                            // The destination compared in the duplicate check below is
                            // namareseller, the value stored as the number.
                            String nominal = m.group("kodereseller");
                            String tujuan = m.group("namareseller");
                            String hrga = m.group("jumlah");
                            long tsLong = System.currentTimeMillis();
                            Date d = new Date(tsLong);
                            String dat = nowFormat.format(d);
                            dataHistory.clear();
                            dataHistory = dbHandler.getHistoryByNmr(tujuan);
                            for (DataHistory data : dataHistory) {
                                String tgl = data.getTgl();
                                String kode = data.getKode();
                                Date date = StringToDate(tgl);
                                Calendar todayStart = toCalendar(new Date(System.currentTimeMillis()));
                                todayStart.set(Calendar.HOUR_OF_DAY, 0);
                                todayStart.set(Calendar.MINUTE, 0);
                                todayStart.set(Calendar.SECOND, 0);
                                todayStart.set(Calendar.MILLISECOND, 0);

                                if (date.after(todayStart.getTime())) {
                                    if (nominal.equals(kode)) {
                                        dialog.dismiss();
                                        showToasty(context, "Data sudah ada dilist", 1);
                                        return;
                                    }
                                }
                            }
                            // Transfer rows get an empty serial and status TRANSFER, which
                            // filterTrf and sentToCetak look for.
                            dbHandler.insertHistory(dat, nominal, tujuan, hrga, "", "TRANSFER");
                        }
                    } catch (Exception e) {
                        Log.d("getMessage", e.toString());
                    }
                }
                // The physical pattern uses the success group names and stores SUKSES rows,
                // without any duplicate check.
                if (!TextUtils.isEmpty(regexFisik)) {
                    try {
                        PatternMakbul p = PatternMakbul.compile(regexFisik);

                        MatcherMakbul m = p.matcher(ext);

                        while (m.find()) {
                            String nominal = m.group("nominal");
                            String tujuan = m.group("tujuan");
                            String sn = m.group("sn");
                            String hrga = m.group("harga");
                            long tsLong = System.currentTimeMillis();
                            Date d = new Date(tsLong);
                            String dat = nowFormat.format(d);

                            // A constraint failure here is only logged, like any other exception
                            // in this pass.
                            dbHandler.insertHistory(dat, nominal, tujuan, hrga, sn, "SUKSES");
                        }
                    } catch (Exception e) {
                        Log.d("getMessage", e.toString());
                    }
                }

                // Reached whenever no duplicate was found, including after error toasts, so the
                // dialog closes even when a pass failed.
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(view -> dialog.dismiss());

        dialog.setView(mViewDialog);
        dialog.show();
    }

    /**
     * Required by TextWatcher; nothing happens before a change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Searching runs only for non-empty text; clearing is handled in afterTextChanged. Each
        // call narrows list, which earlier keystrokes have already narrowed.
        if (s.length() > 0) {
            filter(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The reset icon is visible only while there is search text.
        if (!s.toString().isEmpty()) {
            reset.setVisibility(View.VISIBLE);
        } else {
            reset.setVisibility(View.GONE);
            // Emptying the box restores the category and date view from listTemp.
            reset();
        }
    }

    /**
     * Keeps every row when no date range is set. Otherwise it keeps rows from dateAwal on and
     * strictly before dateAkhir1.
     */
    private void filterAll() {
        // New list per call, so the adapter never shares a list with list or listTemp.
        ArrayList<DataHistory> filtered = new ArrayList<>();
        for (DataHistory data : list) {
            // Parsed for every row even when no range is set; an unparseable time becomes the
            // current time.
            Date date = StringToDate(data.getTgl());
            if (tglAwal.isEmpty()) {
                filtered.add(data);
            } else if (!date.before(dateAwal) && date.before(dateAkhir1)) {
                filtered.add(data);
            }
        }

        // The adapter is repointed at the filtered rows, then list and listTemp are filled with
        // the same objects so search and reset start from this result.
        adapter.setFilter(filtered);
        list.clear();
        list.addAll(filtered);
        // Updating listTemp here, unlike in filter(), is what lets clearing a later search restore
        // this category view.
        listTemp.clear();
        listTemp.addAll(filtered);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void filterList(ArrayList<String> listFilter) {
        // A row passes when its code prefix is in the category's keywords and, with a range set,
        // its time is at or after dateAwal and before dateAkhir1.
        ArrayList<DataHistory> filtered = new ArrayList<>();
        for (DataHistory data : list) {
            String hasil = data.getKode();
            Date date = StringToDate(data.getTgl());
            // Same reduction as in getKey, so "TSEL10" becomes " TSEL " and can equal a keyword
            // exactly; a code with no letters becomes two spaces.
            hasil = " " + hasil.replaceAll("\\d+.+", "").replaceAll("\\d+", "") + " ";
            // containsKeyword returns on the first hit, so the keyword order has no effect on the
            // result.
            if (containsKeyword(hasil, listFilter)) {
                if (tglAwal.isEmpty()) {
                    filtered.add(data);
                } else if (!date.before(dateAwal) && date.before(dateAkhir1)) {
                    filtered.add(data);
                }
            }
        }

        // The result becomes both the shown list and the restore point for search.
        adapter.setFilter(filtered);
        list.clear();
        list.addAll(filtered);
        listTemp.clear();
        listTemp.addAll(filtered);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void filter(String text) {
        // Only the destination number is searched, case-insensitively, as a plain substring.
        ArrayList<DataHistory> filterdNames = new ArrayList<>();
        // Reads list, not listTemp, so the search applies on top of the current category and date
        // filter.
        for (DataHistory data : list) {
            if (data.getNomor().toLowerCase().contains(text.toLowerCase())) {
                filterdNames.add(data);
            }
        }
        // listTemp is left untouched, so reset() can bring back the unsearched category view.
        adapter.setFilter(filterdNames);
        list.clear();
        list.addAll(filterdNames);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void filterTrf(String text) {
        // Selects rows by status text, here "Transfer", ignoring code prefixes.
        ArrayList<DataHistory> filterTrf = new ArrayList<>();
        for (DataHistory data : list) {
            // Lower-casing both sides makes a stored status of TRANSFER match the spinner label.
            String trf = data.getStatus().toLowerCase();
            Date date = StringToDate(data.getTgl());
            // contains rather than equals, so any status holding the word matches.
            if (trf.contains(text.toLowerCase())) {
                if (tglAwal.isEmpty()) {
                    filterTrf.add(data);
                } else if (!date.before(dateAwal) && date.before(dateAkhir1)) {
                    filterTrf.add(data);
                }
            }
        }
        adapter.setFilter(filterTrf);
        list.clear();
        list.addAll(filterTrf);
        listTemp.clear();
        listTemp.addAll(filterTrf);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void reset() {
        // Restores the last category and date result without a database read.
        if (listTemp == null) return;
        // The adapter takes listTemp itself, while list gets a copy of its references, so later
        // narrowing of list never shrinks listTemp.
        adapter.setFilter(listTemp);
        list.clear();
        list.addAll(listTemp);

    }

    public void resetFull() {
        // A fresh read that ignores the current filters; callers reapply the category afterwards.
        listAll = dbHandler.getAllHistory();
        adapter.setFilter(listAll);
        list.clear();
        list.addAll(listAll);
        listTemp.clear();
        listTemp.addAll(listAll);
        // Selection marks live only on the old row objects, so after this reload the count and the
        // selection bar reset too.
        selectedCount = 0;
        select_lay.setVisibility(View.GONE);
        title_lay.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetTextI18n")
    private void showDialogHistory(DataHistory data) {
        // Field labels and the repeat button depend on the row's status, set in the switch below.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        View mViewDialog = getLayoutInflater().inflate(R.layout.dialog_history, null);

        TextView history_status = mViewDialog.findViewById(R.id.status);
        TextView waktu_trx = mViewDialog.findViewById(R.id.tgl);
        TextView history_produk = mViewDialog.findViewById(R.id.nama_produk);
        TextView tujuan_trx = mViewDialog.findViewById(R.id.no_tujuan);
        TextView sn = mViewDialog.findViewById(R.id.sn);
        TextView harga_trx = mViewDialog.findViewById(R.id.harga);
        TextView close_dialog = mViewDialog.findViewById(R.id.batal);
        TextView utang_dialog = mViewDialog.findViewById(R.id.utang);
        TextView cetak_dialog = mViewDialog.findViewById(R.id.print);
        TextView ulang_dialog = mViewDialog.findViewById(R.id.ulang);

        TextView no_tujuan = mViewDialog.findViewById(R.id.no_tujuan_tv);
        TextView serial = mViewDialog.findViewById(R.id.sn_tv);
        TextView harga = mViewDialog.findViewById(R.id.harga_tv);

        // For SELECTED or any unlisted status the labels keep their layout defaults.
        String status = data.getStatus();
        // Success, double and failed rows show number, serial or note, and price, and can be
        // repeated.
        switch (status) {
            case "SUKSES":
                no_tujuan.setText("Nomor");
                serial.setText("Serial Number");
                harga.setText("Harga");
                ulang_dialog.setVisibility(View.VISIBLE);
                break;

            case "DOBEL":
                no_tujuan.setText("Nomor");
                serial.setText("Serial Number");
                harga.setText("Harga");
                ulang_dialog.setVisibility(View.VISIBLE);
                break;

            case "GAGAL":
                no_tujuan.setText("Nomor");
                serial.setText("Keterangan");
                harga.setText("Harga");
                ulang_dialog.setVisibility(View.VISIBLE);
                break;

            // Deposit and ticket rows have no destination label and cannot be repeated from here.
            case "DEPOSIT":
                no_tujuan.setText("");
                serial.setText("Keterangan");
                harga.setText("Jumlah");
                ulang_dialog.setVisibility(View.GONE);
                break;

            case "TIKET":
                no_tujuan.setText("");
                serial.setText("Keterangan");
                harga.setText("Jumlah Transfer");
                ulang_dialog.setVisibility(View.GONE);
                break;

            // Transfer rows show the agent name in the number field and hide the serial label.
            case "TRANSFER":
                no_tujuan.setText("Nama Agen");
                serial.setText("");
                harga.setText("Jumlah");
                ulang_dialog.setVisibility(View.GONE);
                break;
        }

        history_status.setText(status);
        waktu_trx.setText(data.getTgl());
        history_produk.setText(data.getKode());
        tujuan_trx.setText(data.getNomor());
        sn.setText(data.getSn());
        // A price stored as "A/B" shows only A; the list row shows B as the balance. For
        // "12000/350000" the dialog shows 12000.
        if (data.getHarga().contains("/")) {
            String[] harga2 = data.getHarga().split("/");
            harga_trx.setText(harga2[0]);
        } else {
            harga_trx.setText(data.getHarga());
        }

        close_dialog.setOnClickListener(view -> dialog.dismiss());
        utang_dialog.setOnClickListener(view -> {
            // Debt entries need at least one customer book; with none the user is sent to create
            // one first.
            if (!(dbHandler.getBukuName().isEmpty())) {
                sentToUtang(data);
            } else {
                showToast("Buat daftar pelanggan dahulu\ndi menu UTANG");
            }
            dialog.dismiss();
        });
        // Reprinting picks the receipt screen by code prefix in sentToCetak.
        cetak_dialog.setOnClickListener(view -> {
            sentToCetak(data);
            dialog.dismiss();
        });
        ulang_dialog.setOnClickListener(view -> {
            // The repeat button is already hidden for transfers; this check covers any status
            // containing the word.
            if (data.getStatus().contains("TRANSFER")) {
                showToasty(context, "Transaksi ini tidak bisa diulang disini", 1);
            } else {
                sentToKirim(data);
                dialog.dismiss();
            }
        });

        dialog.setView(mViewDialog);
        dialog.show();
    }

    @SuppressLint("SetTextI18n")
    private void sentToKirim(DataHistory data) {
        // Asks for the quantity and confirms product, number and price before handing off to
        // KirimActivity.
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
        View mViewDialog = getLayoutInflater().inflate(R.layout.dialog_transaksi, null);

        TextView current_saldo = mViewDialog.findViewById(R.id.saldo);
        TextView produk = mViewDialog.findViewById(R.id.nama_produk);
        TextView tujuan = mViewDialog.findViewById(R.id.no_tujuan);
        TextView harga = mViewDialog.findViewById(R.id.harga);
        MaterialButton btn_kirim = mViewDialog.findViewById(R.id.kirim);
        MaterialButton btn_cancel = mViewDialog.findViewById(R.id.batal);
        ElegantNumberButton counter = mViewDialog.findViewById(R.id.counter);

        // The balance label is the rp4 string resource followed by the saldo stored in Util.
        current_saldo.setText(R.string.rp4);
        current_saldo.append(Util.getSaldo(context));
        produk.setText(data.getKode());
        tujuan.setText(data.getNomor());
        // The price part before "/" is what gets passed on as HARGA.
        String hrg;
        if (data.getHarga().contains("/")) {
            String[] harga2 = data.getHarga().split("/");
            hrg = harga2[0];
            harga.setText(harga2[0]);
        } else {
            hrg = data.getHarga();
            harga.setText(data.getHarga());
        }

        btn_kirim.setOnClickListener(view -> {
            // With the stored-PIN option on, the saved transaction PIN is used directly; otherwise
            // the PIN dialog asks for it.
            if (Util.getPinB(context)) {
                Pin pin = Util.getPin(context);
                // The destination is built as quantity, '.', number, so a count of 2 and number N
                // give "2.N".
                openTrxKirim(data.getKode(), counter.getNumber() + "." + data.getNomor(), pin.getPin_trx(), hrg, " ");
            } else {
                // Same destination string, passed to the PIN dialog, which forwards it unchanged
                // to openTrxKirim.
                dialogTrxPin(data.getKode(), counter.getNumber() + "." + data.getNomor(), hrg, " ");
            }
            dialog.dismiss();
        });
        btn_cancel.setOnClickListener(view -> dialog.dismiss());

        dialog.setView(mViewDialog);
        dialog.show();
    }

    @SuppressLint("SetTextI18n")
    public void dialogTrxPin(String product, String tujuan, String pembelian, String nama) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        View mViewDialog = getLayoutInflater().inflate(R.layout.dialog_pin, null);

        TextInputEditText pin = mViewDialog.findViewById(R.id.pin);
        MaterialButton btn_kirim = mViewDialog.findViewById(R.id.kirim);
        MaterialButton btn_cancel = mViewDialog.findViewById(R.id.batal);

        btn_kirim.setOnClickListener(view -> {
            String pinC = Objects.requireNonNull(pin.getText()).toString();
            // An empty PIN keeps the dialog open with an error; any non-empty text is passed on
            // unchecked.
            if (!TextUtils.isEmpty(pinC)) {
                openTrxKirim(product, tujuan, pinC, pembelian, nama);
                dialog.dismiss();
            } else {
                // The dialog stays open until a PIN is entered or Batal is tapped.
                pin.setError("Empty");
            }
        });
        btn_cancel.setOnClickListener(view -> dialog.dismiss());

        dialog.setView(mViewDialog);
        dialog.show();
    }

    public void openTrxKirim(String product, String tujuan, String pin, String pembelian, String nama) {
        // KirimActivity receives these five extras by key; NAMAPRODUK is a single space on both
        // paths from this fragment.
        Intent mainIntent = new Intent(context, KirimActivity.class);
        mainIntent.putExtra("KODEPRODUK", product);
        mainIntent.putExtra("NOMORTUJUAN", tujuan);
        mainIntent.putExtra("PIN", pin);
        mainIntent.putExtra("HARGA", pembelian);
        mainIntent.putExtra("NAMAPRODUK", nama);
        startActivity(mainIntent);
    }

    @SuppressLint("DefaultLocale")
    private void sentToCetak(DataHistory data) {
        // Reloads and reapplies the category before acting, which also clears any search text.
        showData();
        history_sp_listener();
        String produk = data.getKode();
        // Same prefix reduction as getKey and filterList, so the prefix can be compared with the
        // keyword lists.
        containsKey = produk.replaceAll("\\d+.+", "");
        containsKey = containsKey.replaceAll("\\d+", "");

        // Failed rows are refused before the prefix is checked.
        if (data.getStatus().contains("GAGAL")) {
            showToasty(context, "Transaksi ini tidak bisa dicetak", 1);
        } else if (!containsKey.isEmpty()) {
            // Padded to match the keyword form; "TSEL10" gives " TSEL ".
            containsKey = " " + containsKey + " ";
            String harga;
            if (data.getHarga().contains("/")) {
                String[] harga2 = data.getHarga().split("/");
                harga = harga2[0];
            } else {
                harga = data.getHarga();
            }
            // Each category is tested separately with no else, so a prefix found in two lists
            // opens two receipt screens, and one found in none opens nothing.
            if (containsKeyword(containsKey, kodePulsa)) {
                openReview(PreviewPulsa.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodeData)) {
                openReview(PreviewKuota.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodeVoucher)) {
                openReview(PreviewVoucher.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, tokenKode)) {
                openReview(PreviewPrabayar.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodePasca)) {
                openReview(PreviewPasca.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodeBpjs)) {
                openReview(PreviewBpjs.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodeTelkom)) {
                openReview(PreviewTelkom.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodePdam)) {
                openReview(PreviewPdam.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodeIKredit)) {
                openReview(PreviewKredit.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodeWallet)) {
                openReview(PreviewWallet.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodeGames)) {
                openReview(PreviewGames.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodeTv)) {
                openReview(PreviewTv.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodeHp)) {
                openReview(PreviewHp.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodeBulk)) {
                openReview(PreviewBulk.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodeEcom)) {
                openReview(PreviewEcom.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodeVtv)) {
                openReview(PreviewVtv.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodeVtk)) {
                openReview(PreviewVtk.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodePgn)) {
                openReview(PreviewPgn.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            if (containsKeyword(containsKey, kodePpob)) {
                openReview(PreviewPpob.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
            // Transfer rows are chosen by status, after the prefix tests, and only when their code
            // left a non-empty prefix.
            if (data.getStatus().equals("TRANSFER")) {
                openReview(PreviewTransfer.class, data.getTgl(), data.getKode(), data.getNomor(), harga, data.getSn());
            }
        } else {
            // Reached when the code has no letters left after removing digits.
            showToasty(context, "Transaksi ini tidak bisa dicetak", 1);
        }
    }

    private void sentToUtang(DataHistory data) {
        // Cleared so a choice from an earlier dialog is not reused; the spinner listener sets it
        // again.
        namaBuku = "";
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        View mViewDialog = getLayoutInflater().inflate(R.layout.dialog_utang, null);

        PowerSpinnerView nama_buku = mViewDialog.findViewById(R.id.utang_switch);
        TextView harga = mViewDialog.findViewById(R.id.harga_beli);
        TextInputEditText hargaJual = mViewDialog.findViewById(R.id.harga_jual);
        MaterialButton btn_kirim = mViewDialog.findViewById(R.id.kirim);
        MaterialButton btn_cancel = mViewDialog.findViewById(R.id.batal);


        // The buying price shown is the part before "/", as in the detail dialog.
        if (data.getHarga().contains("/")) {
            String[] harga2 = data.getHarga().split("/");
            harga.setText(harga2[0]);
        } else {
            harga.setText(data.getHarga());
        }

        // One spinner entry per customer book name from the handler.
        List<IconSpinnerItem> accountList = new ArrayList<>();
        for (String buku : dbHandler.getBukuName()) {
            accountList.add(new IconSpinnerItem(buku, null));
        }
        IconSpinnerAdapter accounts = new IconSpinnerAdapter(nama_buku);
        nama_buku.setSpinnerAdapter(accounts);
        nama_buku.setItems(accountList);
        // Nothing is preselected, so namaBuku stays empty until the user picks a name.
        nama_buku.setOnSpinnerItemSelectedListener((int oldIndex, IconSpinnerItem oldItem, int index, IconSpinnerItem item) -> {
            namaBuku = item.getText().toString();
        });

        btn_kirim.setOnClickListener(view -> {
            Editable jual = hargaJual.getText();
            String jual2 = Objects.requireNonNull(jual).toString();
            // An empty selling price is checked first; the book name is checked in the next
            // branch.
            if (TextUtils.isEmpty(jual2)) {
                hargaJual.setError("Text Empty");
            } else if (!TextUtils.isEmpty(namaBuku) && !TextUtils.isEmpty(jual2)) {
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                formatter.applyPattern("#,###,###,###");
                // jual2 must parse as an int. Text outside the int range, or text with separators,
                // is marked as an error on the field. "1500000" becomes
                // "1,500,000"; Locale.US fixes the comma as the grouping mark.
                String ribuan;
                try {
                    ribuan = formatter.format(Integer.parseInt(jual2));
                } catch (NumberFormatException e) {
                    hargaJual.setError("Text tidak sesuai");
                    return;
                }

                // Transfer rows are stored under the code "TRANSFER" instead of the reseller code.
                String kode = data.getStatus().equals("TRANSFER") ? "TRANSFER" : data.getKode();
                try {
                    // Any exception from the insert is shown as "already in debt" and keeps the
                    // dialog open.
                    dbHandler.insertUtang(namaBuku, data.getTgl(), kode, data.getNomor(), ribuan, data.getSn());
                } catch (Exception e) {
                    showToast("Data sudah ada di utang\n");
                    return;
                }
                // Closes only after a successful insert.
                dialog.dismiss();
            } else {
                // No book chosen: a toast, and the dialog stays open.
                Toast.makeText(context, "Pilih Nama Pelanggan Dahulu", Toast.LENGTH_SHORT).show();
            }
        });
        btn_cancel.setOnClickListener(view -> dialog.dismiss());

        dialog.setView(mViewDialog);
        dialog.show();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void deleteData() {
        // With an empty list no confirmation is shown and nothing happens.
        if (!list.isEmpty()) {
            AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(context);
            alertDialog2.setMessage("Yakin Menghapus Data?");
            alertDialog2.setPositiveButton("Ya",
                    (dialog, which) -> {
                        // Marks live on the row objects the adapter shows, and list holds those
                        // same objects, so this sees every row tapped into the selection.
                        for (DataHistory data : list) {
                            if (data.getStatus().equals("SELECTED")) {
                                // Deletion is by id, and only rows currently marked SELECTED in
                                // memory are removed.
                                dbHandler.deleteHistory(data.getId());
                            }
                        }
                        // The reload clears the selection count and shows every row; the spinner's
                        // category is not reapplied here.
                        showData();
                        dialog.dismiss();
                        adapter.notifyDataSetChanged();
                    });

            alertDialog2.setNegativeButton("Tidak",
                    (dialog, which) -> dialog.dismiss());
            alertDialog2.show();
        }
    }

    /**
     * Launches the receipt screen given by cls with the row fields as extras; the price is already
     * reduced to the part before "/".
     */
    private void openReview(Class<?> cls, String tanggal, String product, String tujuan, String total, String sn) {
        Intent mainIntent = new Intent(context, cls);
        mainIntent.putExtra("TANGGAL", tanggal);
        mainIntent.putExtra("KODEPRODUK", product);
        mainIntent.putExtra("NOMORTUJUAN", tujuan);
        mainIntent.putExtra("HARGA", total);
        mainIntent.putExtra("SN", sn);
        startActivity(mainIntent);
    }

    /**
     * Case-insensitive substring test; true on the first keyword found in text, false for an empty
     * keyword list.
     */
    private boolean containsKeyword(String text, ArrayList<String> keywords) {
        for (String keyword : keywords) {
            if (text.toUpperCase().contains(keyword.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses a stored nowFormat time; any text that fails to parse, including an empty string,
     * yields the current time instead of null.
     */
    public Date StringToDate(String tgl) {
        // This fallback is what lets the date filters and duplicate checks treat unparseable rows
        // as "now".
        Date date = new Date();
        try {
            // The exception is only printed, and the fallback date is returned.
            date = nowFormat.parse(tgl);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Wraps a Date in a Calendar in the default time zone so fields such as the hour can be reset
     * to build a midnight bound.
     */
    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Shows the rows of whichever list it was last given and handles tap, long press and selection
     * state, sharing selectedCount and the selection bar with the fragment.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {
        /**
         * Held by reference: the list passed in is the one shown, and it is not copied.
         */
        List<DataHistory> list;

        HistoryAdapter(List<DataHistory> dataHistoryList) {
            this.list = dataHistoryList;
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setFilter(List<DataHistory> filterdNames) {
            this.list = filterdNames;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public HistoryAdapter.HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View listItem = inflater.inflate(R.layout.adapter_history, parent, false);

            return new HistoryHolder(listItem);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull HistoryAdapter.HistoryHolder holder, int position) {
            // The row object is the same one held in list, so a status set here is what deleteData
            // later reads.
            final DataHistory data = list.get(position);
            String tgl = data.getTgl();
            String produk = data.getKode();
            String tujuan = data.getNomor();
            String status = data.getStatus();

            holder.txtTgl.setText(tgl);
            holder.txtName.setText(produk);
            holder.txtTujuan.setText(tujuan);
            holder.txtStatus.setText(status);

            // A price with "/" shows its first part as price and its second as balance; otherwise
            // the balance shows "-".
            if (data.getHarga().contains("/")) {
                String[] harga2 = data.getHarga().split("/");
                holder.txtHarga.setText("Rp. " + harga2[0]);
                holder.txtSaldo.setText("Rp. " + harga2[1]);
            } else {
                holder.txtHarga.setText("Rp. " + data.getHarga());
                holder.txtSaldo.setText("-");
            }

            // Status text picks the badge colour; SELECTED gets the same colour as the row
            // background below.
            switch (status) {
                case "SUKSES":
                    holder.txtStatus.setBackgroundColor(getResources().getColor(R.color.green_bg_light));
                    break;

                case "GAGAL":
                    holder.txtStatus.setBackgroundColor(getResources().getColor(R.color.red_bg_light));
                    break;

                case "DOBEL":
                    holder.txtStatus.setBackgroundColor(getResources().getColor(R.color.orange_bg_light));
                    break;

                case "DEPOSIT":
                case "TIKET":
                    holder.txtStatus.setBackgroundColor(getResources().getColor(R.color.purple_bg_light));
                    break;

                case "SELECTED":
                    holder.txtStatus.setBackgroundColor(getResources().getColor(R.color.orange_inactive));
                    break;

                case "TRANSFER":
                    holder.txtStatus.setBackgroundColor(getResources().getColor(R.color.blue_bg_light));
                    break;
            }
            // The row background alone marks selection, so rebinding after notifyDataSetChanged
            // keeps selected rows highlighted.
            if (data.getStatus().equals("SELECTED")) {
                holder.history_review.setBackgroundColor(getResources().getColor(R.color.orange_inactive));
            } else {
                holder.history_review.setBackgroundColor(getResources().getColor(R.color.place));
            }

            // Long press starts selection mode
            holder.history_review.setOnLongClickListener(view -> {
                // Only the first long press starts a selection; once any row is marked, long
                // presses do nothing and taps toggle instead.
                if (selectedCount == 0 && !data.getStatus().equals("SELECTED")) {
                    holder.history_review.setBackgroundColor(getResources().getColor(R.color.orange_inactive));
                    data.setStatus("SELECTED");
                    selectedCount++;
                    select_tv.setText(" " + selectedCount);
                    select_lay.setVisibility(View.VISIBLE);
                    title_lay.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
                // Returning true consumes the long press, so the tap handler does not also run.
                return true;
            });

            holder.history_review.setOnClickListener(view -> {
                // In selection mode a tap toggles the row; otherwise it opens the detail dialog.
                if (selectedCount > 0) {
                    if (data.getStatus().equals("SELECTED")) {
                        // Deselect: restore the original status stored in the database
                        holder.history_review.setBackgroundColor(getResources().getColor(R.color.place));
                        // The original status was overwritten in memory by SELECTED, so it is read
                        // back from a fresh database list by matching id.
                        int id = data.getId();
                        // Reads every row just to find one id; if the row is no longer stored its
                        // status stays SELECTED.
                        List<DataHistory> listReset = dbHandler.getAllHistory();
                        for (DataHistory dataH : listReset) {
                            if (dataH.getId() == id) {
                                String status2 = dataH.getStatus();
                                data.setStatus(status2);
                            }
                        }
                        // Count drops with each deselected row; reaching zero ends selection mode
                        // below.
                        selectedCount--;
                    } else {
                        holder.history_review.setBackgroundColor(getResources().getColor(R.color.orange_inactive));
                        data.setStatus("SELECTED");
                        selectedCount++;
                    }
                    select_tv.setText(" " + selectedCount);
                    select_lay.setVisibility(View.VISIBLE);
                    title_lay.setVisibility(View.GONE);
                    // When the last row is deselected the view returns to listTemp and the normal
                    // title bar.
                    if (selectedCount == 0) {
                        reset();
                        select_lay.setVisibility(View.GONE);
                        title_lay.setVisibility(View.VISIBLE);
                    }
                    notifyDataSetChanged();
                } else {
                    // Outside selection mode the list is reloaded and refiltered before the dialog
                    // opens, which also clears the search box.
                    historyItem = historyList.get(history_sp.getSelectedIndex()).getText().toString();
                    history_sp_listener();
                    select_lay.setVisibility(View.GONE);
                    title_lay.setVisibility(View.VISIBLE);
                    // The dialog gets the tapped row object, which stays valid after the reload.
                    showDialogHistory(data);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the adapter's own list, the one last given through the constructor or
            // setFilter.
            return list.size();
        }

        /**
         * Caches the row's views once per created holder so binding does not look them up again.
         */
        class HistoryHolder extends RecyclerView.ViewHolder {
            LinearLayout history_review;
            private TextView txtTgl;
            private TextView txtName;
            private TextView txtStatus;
            private TextView txtHarga;
            private TextView txtTujuan;
            private TextView txtSaldo;

            HistoryHolder(View itemView) {
                super(itemView);
                history_review = itemView.findViewById(R.id.history_review);
                txtTgl = itemView.findViewById(R.id.txtTgl);
                txtName = itemView.findViewById(R.id.txtName);
                txtStatus = itemView.findViewById(R.id.txtStatus);
                txtHarga = itemView.findViewById(R.id.txtHarga);
                txtTujuan = itemView.findViewById(R.id.txtTujuan);
                txtSaldo = itemView.findViewById(R.id.txtSaldo);
            }
        }
    }
}
