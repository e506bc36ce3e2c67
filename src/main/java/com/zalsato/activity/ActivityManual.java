/*
 * Shows a screen where the user pastes or types a transaction text, pulls fields out of it with
 * configurable regular expressions, and opens a preview screen chosen by which grid item was
 * tapped. onCreate reads the REMARK extra and two patterns from Setup, builds the grid items in
 * getData and binds them in setData. A grid tap runs buttonListener, which calls getInput and
 * regexData; these fill the shared fields tgl, kode, nomor, sn and harga. When none of them is
 * empty, openReview starts the preview class matched to the tapped label and passes the five
 * values as extras.
 */
package com.zalsato.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TabStopSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.adapter.GridAdapterM;
import com.zalsato.base.BaseActivity;
import com.zalsato.model.MenuGrid;
import com.zalsato.model.MenuIcon;
import com.zalsato.model.MenuMenu;
import com.zalsato.model.RegexInput;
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
import com.zalsato.preview.PreviewTv;
import com.zalsato.preview.PreviewVoucher;
import com.zalsato.preview.PreviewVtk;
import com.zalsato.preview.PreviewVtv;
import com.zalsato.preview.PreviewWallet;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
import com.zalsato.utils.Setup;
import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * Handles the back, clear and paste icons through the single onClick method registered in
 * initView.
 */
public class ActivityManual extends BaseActivity implements View.OnClickListener {

    ImageView back, clearText, pasteText;
    TextView remark;
    TextInputEditText input_text;
    RecyclerView struk_list;

    /**
     * tgl, kode, nomor, sn and harga are rewritten by every call to regexData and read right after
     * it by buttonListener; mRemark comes from the launching intent and iklanColor is given to
     * every grid item.
     */
    String nomor, kode, harga, sn, tgl, mRemark, iklanColor;

    /**
     * Assigned in onCreate only after the views are bound; the paste branch of onClick depends on
     * it.
     */
    private ClipboardManager myClipboard;
    ArrayList<MenuGrid> menuGrids = new ArrayList<>();

    /**
     * Menu names are kept as fields because buttonListener matches the tapped label against them;
     * the checks there are separate ifs, so if two menu names are equal, every preview whose name
     * matches is opened.
     */
    private String pulsaText, dataText, paketText, vdataText, bpjsText, telkomText, pdamText, walletText, gamesText, hpText;
    private String kreditText, tvText, bulkText, ecomText, vtvText, vtkText, pgnText, ppobText;

    String mInput;
    String regexSukses, regexFisik;

    /**
     * Replaced in getData by the menu setting and then passed unchanged to the grid adapter.
     */
    private String gridLay = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        Bundle bundle = getIntent().getExtras();
        // Throws NullPointerException when the activity is started without extras; a missing
        // REMARK key is not checked here.
        Objects.requireNonNull(bundle);
        mRemark = (String) bundle.get("REMARK");
        // regexSukses must not be null, because regexData calls isEmpty on it outside any try
        // block; regexFisik is tested with TextUtils.isEmpty, which also accepts null.
        RegexInput regexInput = Setup.getSukses(this);
        regexSukses = regexInput.getRegexSukses();
        regexFisik = regexInput.getRegexFisik();
        // Order matters: initView binds the views that setData uses, and getData fills menuGrids
        // before setData hands that list to the adapter.
        initView();
        getData();
        setData();
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        input_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit; onTextChanged sets the final state right after, so the
                // icon only briefly disappears.
                clearText.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows the grid and the clear icon, and emptying the field
                // hides the grid again, so grid taps can only happen while there is text to parse.
                if (s.length() > 0) {
                    clearText.setVisibility(View.VISIBLE);
                    pasteText.setVisibility(View.GONE);
                    struk_list.setVisibility(View.VISIBLE);
                } else {
                    clearText.setVisibility(View.GONE);
                    pasteText.setVisibility(View.VISIBLE);
                    struk_list.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        input_text = findViewById(R.id.input_text);
        struk_list = findViewById(R.id.struk_list);
        clearText = findViewById(R.id.clearText);
        pasteText = findViewById(R.id.pasteText);
        back.setOnClickListener(this);
        clearText.setOnClickListener(this);
        pasteText.setOnClickListener(this);
    }

    private void getData() {
        iklanColor = Setup.getIklan(this).getIklanColor();
        MenuIcon menuIcon = Setup.getIcon(this);

        String pulsaIcons = menuIcon.getPulsaUrl();
        String dataIcons = menuIcon.getDataUrl();
        String paketIcons = menuIcon.getPaketUrl();
        String vdataIcons = menuIcon.getVdataUrl();
        String plnIcons = menuIcon.getPlnUrl();
        String bpjsIcons = menuIcon.getBpjsUrl();
        String telIcons = menuIcon.getTelkomUrl();
        String pdamIcons = menuIcon.getPdamUrl();
        String walletIcons = menuIcon.getWalletUrl();
        String gamesIcons = menuIcon.getGamesUrl();
        String hpIcons = menuIcon.getHpUrl();
        String kreditIcons = menuIcon.getKreditUrl();
        String tvIcons = menuIcon.getTvUrl();
        String bulkIcons = menuIcon.getBulkUrl();
        String ecomIcons = menuIcon.getEcomUrl();
        String vtvIcons = menuIcon.getVtvUrl();
        String vtkIcons = menuIcon.getVtkUrl();
        String pgnIcons = menuIcon.getPgnUrl();
        String ppobIcons = menuIcon.getPpobUrl();

        MenuMenu menuNama = Setup.getMenuNama(this);
        pulsaText = menuNama.getPulsaText();
        dataText = menuNama.getDataText();
        paketText = menuNama.getPaketText();
        vdataText = menuNama.getVdataText();
        bpjsText = menuNama.getBpjsText();
        telkomText = menuNama.getTelkomText();
        pdamText = menuNama.getPdamText();
        walletText = menuNama.getWalletText();
        gamesText = menuNama.getGamesText();
        hpText = menuNama.getHpText();
        kreditText = menuNama.getKreditText();
        tvText = menuNama.getTvText();
        bulkText = menuNama.getBulkText();
        ecomText = menuNama.getEcomText();
        vtvText = menuNama.getVtvText();
        vtkText = menuNama.getVtkText();
        pgnText = menuNama.getPgnText();
        ppobText = menuNama.getPpobText();

        MenuMenu menuMenu = Setup.getMenu(this);
        gridLay = menuMenu.getGridLay();
        boolean pulsaAv = menuMenu.isSwitcher_pulsagGet();
        boolean dataAv = menuMenu.isSwitcher_dataGet();
        boolean paketAv = menuMenu.isSwitcher_paketGet();
        boolean vdataAv = menuMenu.isSwitcher_vdataGet();
        boolean plnAv = menuMenu.isSwitcher_plnGet();
        boolean bpjsAv = menuMenu.isSwitcher_bpjsGet();
        boolean telkomAv = menuMenu.isSwitcher_telkomGet();
        boolean pdamAv = menuMenu.isSwitcher_pdamGet();
        boolean walletAv = menuMenu.isSwitcher_walletGet();
        boolean gamesAv = menuMenu.isSwitcher_gamesGet();
        boolean kreditAv = menuMenu.isSwitcher_kreditGet();
        boolean tvAv = menuMenu.isSwitcher_tvGet();
        boolean bulkAv = menuMenu.isSwitcher_bulkGet();
        boolean hpAv = menuMenu.isSwitcher_hpGet();
        boolean ecomAv = menuMenu.isSwitcher_ecomGet();
        boolean vtvAv = menuMenu.isSwitcher_vtvGet();
        boolean vtkAv = menuMenu.isSwitcher_vtkGet();
        boolean pgnAv = menuMenu.isSwitcher_pgnGet();
        boolean ppobAv = menuMenu.isSwitcher_ppobGet();

        // Clearing first keeps items from being duplicated if getData runs again; items are added
        // in the order they appear in the grid.
        menuGrids.clear();
        // The pln switch adds two items, "Token" here and "Pln Pasca" further down, both with the
        // same icon; these fixed labels are the literals that buttonListener checks.
        if (plnAv)
            menuGrids.add(new MenuGrid("Token", plnIcons, iklanColor));
        if (pulsaAv)
            menuGrids.add(new MenuGrid(pulsaText, pulsaIcons, iklanColor));
        if (dataAv)
            menuGrids.add(new MenuGrid(dataText, dataIcons, iklanColor));
        if (paketAv)
            menuGrids.add(new MenuGrid(paketText, paketIcons, iklanColor));
        if (vdataAv)
            menuGrids.add(new MenuGrid(vdataText, vdataIcons, iklanColor));
        if (plnAv)
            menuGrids.add(new MenuGrid("Pln Pasca", plnIcons, iklanColor));
        if (bpjsAv)
            menuGrids.add(new MenuGrid(bpjsText, bpjsIcons, iklanColor));
        if (telkomAv)
            menuGrids.add(new MenuGrid(telkomText, telIcons, iklanColor));
        if (pdamAv)
            menuGrids.add(new MenuGrid(pdamText, pdamIcons, iklanColor));
        if (walletAv)
            menuGrids.add(new MenuGrid(walletText, walletIcons, iklanColor));
        if (gamesAv)
            menuGrids.add(new MenuGrid(gamesText, gamesIcons, iklanColor));
        if (kreditAv)
            menuGrids.add(new MenuGrid(kreditText, kreditIcons, iklanColor));
        if (tvAv)
            menuGrids.add(new MenuGrid(tvText, tvIcons, iklanColor));
        if (bulkAv)
            menuGrids.add(new MenuGrid(bulkText, bulkIcons, iklanColor));
        if (hpAv)
            menuGrids.add(new MenuGrid(hpText, hpIcons, iklanColor));
        if (ecomAv)
            menuGrids.add(new MenuGrid(ecomText, ecomIcons, iklanColor));
        if (vtvAv)
            menuGrids.add(new MenuGrid(vtvText, vtvIcons, iklanColor));
        if (vtkAv)
            menuGrids.add(new MenuGrid(vtkText, vtkIcons, iklanColor));
        if (pgnAv)
            menuGrids.add(new MenuGrid(pgnText, pgnIcons, iklanColor));
        if (ppobAv)
            menuGrids.add(new MenuGrid(ppobText, ppobIcons, iklanColor));
    }

    /**
     * Reads the current text into mInput and only parses it when it is non-empty; on empty input
     * regexData is skipped, and buttonListener then stops at its own mInput check.
     */
    private void getInput() {
        Editable editable = input_text.getText();
        Objects.requireNonNull(editable);
        mInput = editable.toString();

        if (TextUtils.isEmpty(mInput)) {
            // Shows the error on the field itself; no preview opens.
            input_text.setError("Text Empty");
            return;
        }
        regexData();
    }

    // The physical-voucher pattern is tried when the success pattern is empty, fails to compile or finds no match.
    private void regexData() {
        // Timestamps the parse with a two-digit day, month and year followed by 24-hour time, so
        // the preview shows when the text was parsed, not when the transaction happened.
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        tgl = sdf.format(new Date(date));
        // Resetting all four values means a failed parse cannot reuse values from an earlier tap,
        // because buttonListener then finds them empty.
        kode = nomor = sn = harga = null;
        if (!regexSukses.isEmpty()) {
            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSukses);
                MatcherMakbul matcher = pattern.matcher(mInput);
                boolean found = false;
                // Each further match overwrites the four values, so when the text holds two
                // matching blocks, the second one's fields are used.
                while (matcher.find()) {
                    found = true;
                    kode = matcher.group("nominal");
                    nomor = matcher.group("tujuan");
                    sn = matcher.group("sn");
                    harga = matcher.group("harga");
                }
                // Returning here skips the physical-voucher pattern only when the success pattern
                // found a match. When it finds nothing, or an exception comes from compiling,
                // matching or a group lookup, the second pattern is tried.
                if (found)
                    return;
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }
        }
        // Runs after a failed or empty success pattern; any values assigned before an exception in
        // the first pattern stay unless a match here overwrites them.
        if (!TextUtils.isEmpty(regexFisik)) {
            try {
                PatternMakbul pattern = PatternMakbul.compile(regexFisik);
                MatcherMakbul matcher = pattern.matcher(mInput);
                // As in the first loop, the last match wins; if nothing matches, the values stay
                // null, or keep whatever the first pattern set.
                while (matcher.find()) {
                    kode = matcher.group("nominal");
                    nomor = matcher.group("tujuan");
                    sn = matcher.group("sn");
                    harga = matcher.group("harga");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }
        }
    }

    private void setData() {
        remark.setText(mRemark);
        // The grid always has four columns; gridLay is only passed on to the adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        struk_list.setLayoutManager(layoutManager);
        GridAdapterM adapter = new GridAdapterM(this, menuGrids, gridLay);
        struk_list.setAdapter(adapter);
        // Dispatch is done by the item's label text, not by its position, so the labels must match
        // the menu names stored in getData.
        adapter.setOnTextClickListener((view, name, position) -> buttonListener(name));
    }

    /**
     * Parses the current text, then opens a preview only if the input and all five values are
     * non-empty; each check returns without any message, so a text the patterns cannot fully parse
     * does nothing visible.
     */
    private void buttonListener(String label) {
        getInput();
        if (TextUtils.isEmpty(mInput))
            return;
        if (TextUtils.isEmpty(tgl))
            return;
        if (TextUtils.isEmpty(kode))
            return;
        if (TextUtils.isEmpty(nomor))
            return;
        if (TextUtils.isEmpty(harga))
            return;
        if (TextUtils.isEmpty(sn))
            return;
        // For example, tapping the item labeled with pulsaText after a full match opens
        // PreviewPulsa with the parsed date, kode, nomor, harga and sn.
        if (label.equals(pulsaText))
            openReview(PreviewPulsa.class, tgl, kode, nomor, harga, sn);
        // The data and paket menus both lead to the same preview class.
        if (label.equals(paketText) || label.equals(dataText))
            openReview(PreviewKuota.class, tgl, kode, nomor, harga, sn);
        if (label.equals(vdataText))
            openReview(PreviewVoucher.class, tgl, kode, nomor, harga, sn);
        // "Token" and "Pln Pasca" are compared as literals because getData adds them with fixed
        // names instead of menu names.
        if (label.equals("Token"))
            openReview(PreviewPrabayar.class, tgl, kode, nomor, harga, sn);
        if (label.equals("Pln Pasca"))
            openReview(PreviewPasca.class, tgl, kode, nomor, harga, sn);
        if (label.equals(bpjsText))
            openReview(PreviewBpjs.class, tgl, kode, nomor, harga, sn);
        if (label.equals(telkomText))
            openReview(PreviewTelkom.class, tgl, kode, nomor, harga, sn);
        if (label.equals(pdamText))
            openReview(PreviewPdam.class, tgl, kode, nomor, harga, sn);
        if (label.equals(kreditText))
            openReview(PreviewKredit.class, tgl, kode, nomor, harga, sn);
        if (label.equals(walletText))
            openReview(PreviewWallet.class, tgl, kode, nomor, harga, sn);
        if (label.equals(gamesText))
            openReview(PreviewGames.class, tgl, kode, nomor, harga, sn);
        if (label.equals(tvText))
            openReview(PreviewTv.class, tgl, kode, nomor, harga, sn);
        if (label.equals(hpText))
            openReview(PreviewHp.class, tgl, kode, nomor, harga, sn);
        if (label.equals(bulkText))
            openReview(PreviewBulk.class, tgl, kode, nomor, harga, sn);
        if (label.equals(ecomText))
            openReview(PreviewEcom.class, tgl, kode, nomor, harga, sn);
        if (label.equals(vtvText))
            openReview(PreviewVtv.class, tgl, kode, nomor, harga, sn);
        if (label.equals(vtkText))
            openReview(PreviewVtk.class, tgl, kode, nomor, harga, sn);
        if (label.equals(pgnText))
            openReview(PreviewPgn.class, tgl, kode, nomor, harga, sn);
        if (label.equals(ppobText))
            openReview(PreviewPpob.class, tgl, kode, nomor, harga, sn);
    }

    @Override
    public void onClick(View v) {
        // Each id is tested separately; a view matches at most one of them.
        int i = v.getId();
        if (i == R.id.clearText) {
            // Emptying the field triggers the watcher, which hides the grid and shows the paste
            // icon again.
            input_text.setText("");
        }
        if (i == R.id.back) {
            finish();
        }
        // Pastes the first clipboard item's text with a tab stop span applied; a
        // NullPointerException from a missing clip or an item with no text is caught and reported
        // with a toast.
        if (i == R.id.pasteText) {
            try {
                ClipData clipData = myClipboard.getPrimaryClip();
                Objects.requireNonNull(clipData);
                ClipData.Item item = clipData.getItemAt(0);
                String mPasteText = item.getText().toString();
                // Clearing first and then setting the spanned text fires the watcher twice, so it
                // ends in the state that fits the pasted text.
                input_text.setText("");
                SpannableStringBuilder sp = getTabText(mPasteText);
                input_text.setText(sp);
            } catch (NullPointerException e) {
                showToasty("Tidak ada Text yang telah di Copy", 3);
            }
        }
    }

    private SpannableStringBuilder getTabText(String mText) {
        // Converts 100dp to pixels for the current screen; at a density of 2.0 this gives 200
        // pixels.
        int tabStopWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        SpannableStringBuilder tabPaddedString = new SpannableStringBuilder(mText);
        TabStopSpan.Standard tabStopSpan = new TabStopSpan.Standard(tabStopWidthPx);
        // The span covers the whole pasted text so tab characters in it line up at that stop;
        // exclusive on both ends means text typed at the start or end is not covered.
        tabPaddedString.setSpan(tabStopSpan, 0, tabPaddedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return tabPaddedString;
    }

    /**
     * The extra keys TANGGAL, KODEPRODUK, NOMORTUJUAN, HARGA and SN must match what the preview
     * classes read; the parameters hide the fields of the same names, so the values passed in are
     * the ones sent.
     */
    private void openReview(Class<?> cls, String tgl, String kode, String nomor, String harga, String sn) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("TANGGAL", tgl);
        intent.putExtra("KODEPRODUK", kode);
        intent.putExtra("NOMORTUJUAN", nomor);
        intent.putExtra("HARGA", harga);
        intent.putExtra("SN", sn);
        startActivity(intent);
    }
}
