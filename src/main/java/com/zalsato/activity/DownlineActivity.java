/*
 * Shows the user's downline resellers from a local table, lets them filter it by name, and turns
 * form input into chat commands for listing, transferring balance, registering and checking or
 * changing markup. Command templates and reply keywords come from Setup through getData. Each send
 * fills a template's placeholders in place, so each form dialog's dismissal calls reopen to reload
 * the unfilled templates. Replies arrive through the shared PesanViewModel observer. List pages
 * are accumulated in multipartData, parsed by resetAdapter into DBDownline and redisplayed by
 * setAdapter, while setupChat checks the same message against the other keywords to open report
 * dialogs. The opendialog flag is shared between setupChat, resetAdapter and the report dialogs,
 * and lets some reports be skipped while another is showing.
 */
package com.zalsato.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.adapter.DownAdapter;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.ScannerLite;
import com.zalsato.database.DBDownline;
import com.zalsato.database.DBHandler;
import com.zalsato.database.Downline;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.KodeDownDft;
import com.zalsato.model.KodeDownList;
import com.zalsato.model.KodeDownMark;
import com.zalsato.model.KodeDownTrf;
import com.zalsato.preview.PreviewTransfer;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lib.kingja.switchbutton.SwitchMultiButton;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements TextWatcher so the search box drives filter and reset directly through this
 * activity's callbacks.
 */
public class DownlineActivity extends BaseActivity implements TextWatcher {

    private static final String TAG = "DownlineActivity";
    TextView remark, list_downline, daftarkan;
    private TextView markup, transfer_saldo;
    RecyclerView down_rv;
    /**
     * Index 0 and 1 are the choices listDialogMark offers and markDialog switches on: 0 builds
     * from cek_markup1 and 1 from ubah_markup1, and the chosen entry also becomes the form's
     * title.
     */
    private String[] listMark = {"Cek Markup", "Ubah Markup"};
    LinearLayout bottom_sheet;
    ConstraintLayout list;
    DownAdapter mAdapter;
    /**
     * Set when a list row is tapped and cleared to empty strings when the adapter reports position
     * -1; mKodeValue is prefilled into the agen field of the transfer and markup forms.
     */
    String mKodeValue, mNamaValue, mSaldoValue;
    DBHandler dbHandler;
    DBDownline dbDownline;
    /**
     * Request codes passed to EasyPermissions when asking for camera or contacts access.
     */
    public static final int RC_CAMERA = 1;
    public static final int RC_CONTACT = 2;
    /**
     * These two tell onActivityResult which field a picked contact fills: 991 fills agen, 992
     * fills hp.
     */
    private static final int CONTACT_PICKER_REQUEST = 991;
    private static final int CONTACT_PICKER_REQUEST2 = 992;
    TextInputEditText agen, hp;
    ImageView contact, scan, reset;
    /**
     * Request code for ScannerLite; its result is written into agen.
     */
    int LAUNCH_SCANNER = 1720;
    /**
     * Command templates and reply keywords loaded by getData. The kode_trf, kode_dft and markup
     * templates are overwritten in place when a form is sent, so they hold filled text until
     * reopen calls getData again.
     */
    String kode_ldl, kode_ldl2, kunci_ldl, kode_trf, kunci_trf, gagal_trf, ubah_markup1, kunci_ubah, cek_markup1, kunci_cek;
    private String kode_dft, sukses_dft;
    /**
     * mResult is the latest incoming message, and setupChat may strip its line breaks. listDown is
     * the concatenation of all list pages received so far, and mTransaksi is the command that
     * sendChat passes to ActivityMain.
     */
    String mResult, listDown, regexSukses = "", pinSalah, mTransaksi;
    StringBuilder multipartData = new StringBuilder();
    /**
     * cekdowns backs the adapter and is what row positions index; alldowns is the unfiltered copy
     * that filter searches and reset restores. setAdapter loads them as two separate reads from
     * DBDownline.
     */
    List<Downline> cekdowns = new ArrayList<>();
    List<Downline> alldowns = new ArrayList<>();
    PesanViewModel viewModel;
    AlertDialog.Builder alertdialog;
    TextInputEditText search_down;
    /**
     * True while a report dialog from openDialog or openDialogTrf is showing; every close path of
     * those dialogs sets it back to false.
     */
    boolean opendialog = false;
    /**
     * Tab chosen on the transfer form's switch; position 1 makes the sent amount negative.
     */
    int trfPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline);

        Log.d(TAG, "+++ ON CREATE +++");

        dbHandler = DBHandler.getInstance(this);
        dbDownline = DBDownline.getInstance(this);

        // Order matters here. getData fills the template fields and initView finds the views that
        // setLay then hides when their template is empty, and setAdapter needs down_rv and
        // search_down from initView.
        getData();
        initView();
        setBackColor();
        setLay();
        setAdapter();

        clickListener();

        // The view model is taken from ActivityMain, so messages received there reach the observer
        // below. Observing with this activity as owner stops delivery once it is destroyed.
        viewModel = ActivityMain.getViewModel();
        viewModel.init();

        viewModel.hapus();
        // Collects every keyword-matching message since the last list request, so listDown
        // holds all pages received so far, not just the latest one.
        multipartData.setLength(0);

        // kunci_ldl is a comma-separated list; a message counts as a list page if it contains any
        // one of these parts.
        String[] kunci = kunci_ldl.split(",");

        viewModel.getPesanChat().observe(this, mess -> {

            mResult = mess;

            if (containsKeyword(mResult, kunci)) {

                // Pages are appended rather than replaced, so each parse of listDown reads every
                // page since the last reset again, including rows already inserted.
                multipartData.append(mResult);
                listDown = multipartData.toString();

                // Wait in seconds from the ldl2 preference, default 2; for example 2 becomes 2000
                // ms.
                delay = PreferenceManager.getDefaultSharedPreferences(
                        this).getInt("ldl2", 2) * 1000;

                // With the ldl preference on, parsing waits through task so further pages can
                // arrive first; otherwise each page is parsed as soon as it arrives.
                if (PreferenceManager.getDefaultSharedPreferences(
                        this).getBoolean("ldl", false)) {
                    handler.postDelayed(task, delay);
                } else {
                    resetAdapter();
                }

            }
            // Runs for every message, list page or not, so one message can both feed the list and
            // open a report dialog.
            setupChat();
        });

        // One shared builder serves trfDialog and dftDialog; each call sets a new view, buttons
        // and dismiss listener on it before create.
        alertdialog = new AlertDialog.Builder(this);

    }

    /**
     * Hides each action whose command template is empty; the markup action stays visible while
     * either the check or the change template is set.
     */
    private void setLay() {
        if (kode_trf.isEmpty()){
            transfer_saldo.setVisibility(View.GONE);
        }
        if (kode_dft.isEmpty()){
            daftarkan.setVisibility(View.GONE);
        }
        if (ubah_markup1.isEmpty() && cek_markup1.isEmpty()){
            markup.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true as soon as str contains any one keyword as a plain substring, with no pattern
     * matching; an empty keywords array gives false.
     */
    private boolean containsKeyword(String str, String[] keywords) {
        for (String keyword : keywords) {
            if (str.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads every template and keyword from Setup into fields. reopen calls it too, to restore
     * templates whose placeholders a send has already replaced.
     */
    private void getData() {

        regexSukses = Setup.getSukses(this).getRegexSukses();

        KodeDownList downList = Setup.getDownList(this);
        kode_ldl = downList.getKode_ldl();
        kode_ldl2 = downList.getKode_ldl2();
        kunci_ldl = downList.getKunci_ldl();

        KodeDownTrf downTrf = Setup.getDownTrf(this);
        kode_trf = downTrf.getKode_trf();
        kunci_trf = downTrf.getKunci_trf();
        gagal_trf = downTrf.getGagal_trf();

        KodeDownDft downDft = Setup.getDownDft(this);
        kode_dft = downDft.getKode_dft();
        sukses_dft = downDft.getSukses_dft();

        KodeDownMark downMark = Setup.getDownMark(this);
        ubah_markup1 = downMark.getUbah_markup1();
        kunci_ubah = downMark.getKunci_ubah();
        cek_markup1 = downMark.getCek_markup1();
        kunci_cek = downMark.getKunci_cek();

        pinSalah = Setup.getKunciTrx(this).getPinSalah();

    }

    /**
     * Rebuilds the list from DBDownline each time it is called. Duplicates are deleted first, then
     * two independent lists are read, a fresh adapter is bound to cekdowns, and both lists are
     * sorted by kode. It is called from onCreate, onResume and at the end of every resetAdapter
     * pass. Any exception only hides the progress dialog and is logged.
     */
    private void setAdapter() {
        try {
            cekdowns.clear();
            alldowns.clear();
            dbDownline.deleteDuplicatesDownline();
            cekdowns = dbDownline.getAllDownline();
            alldowns = dbDownline.getAllDownline();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            down_rv.setHasFixedSize(true);
            down_rv.setLayoutManager(linearLayoutManager);
            mAdapter = new DownAdapter(this, cekdowns);
            down_rv.setAdapter(mAdapter);
            mAdapter.clearClick();
            // The adapter reports an index into cekdowns, which after filtering is the filtered
            // list; -1 clears the selection values.
            mAdapter.setOnRecycleClickListener(postition -> {
                // pemilihan downline dari list
                if (postition > -1) {
                    Downline downline = cekdowns.get(postition);
                    mKodeValue = downline.getKode();
                    mNamaValue = downline.getNama();
                    mSaldoValue = downline.getSaldo();
                } else {
                    mKodeValue = "";
                    mNamaValue = "";
                    mSaldoValue = "";
                }
            });
            // Sorting uses String.compareTo, so it is case-sensitive; for example "B01" sorts
            // before "a01" because upper-case letters come first.
            Collections.sort(cekdowns, (first, second) -> {
                return first.getKode().compareTo(second.getKode());
            });
            Collections.sort(alldowns, (first, second) -> {
                return first.getKode().compareTo(second.getKode());
            });
            search_down.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();

            hideProgressDialog();

        } catch (Exception e) {
            hideProgressDialog();
            Log.d("DownlineActivity Produk", "listNama1=" + e);
        }
    }

    /**
     * Checks the latest message against keywords in a fixed order. A wrong-PIN reply always stops
     * the checks, whether or not a dialog opens. The registration, markup-change and markup-check
     * matches stop them only when they actually open a dialog, so with a dialog already showing
     * the message falls through to the transfer checks.
     */
    private void setupChat() {
        if (!pinSalah.isEmpty()) {
            if (mResult.contains(pinSalah)) {
                if (!opendialog) {
                    openDialog("Pin Salah", mResult);
                }
                return;
            }
        }
        if (!sukses_dft.isEmpty()) {
            if (mResult.contains(sukses_dft)) {
                if (!opendialog) {
                    openDialog("Daftarkan Downline", mResult);
                    return;
                }
            }
        }
        if (!kunci_ubah.isEmpty()) {
            if (mResult.contains(kunci_ubah)) {
                if (!opendialog) {
                    openDialog("Ubah Markup", mResult);
                    return;
                }
            }
        }
        if (!kunci_cek.isEmpty()) {
            if (mResult.contains(kunci_cek)) {
                if (!opendialog) {
                    openDialog("Cek Markup", mResult);
                    return;
                }
            }
        }
        if (!kunci_trf.isEmpty()) {
            // kunci_trf holds several patterns separated by "//". Each one is tried, and every
            // match across all of them opens its own transfer report.
            String[] regex = kunci_trf.split("//");
            for (String s : regex) {
                try {
                    // These are regex escapes for newline, carriage return and tab, so the message
                    // becomes one line before matching; mResult keeps the stripped text
                    // afterwards, including for the failure check below.
                    String[] remove = {"\\n", "\\r", "\\t"};

                    for (String hapus : remove) {
                        mResult = mResult.replaceAll(hapus, "");
                    }

                    // Each pattern is read for the named groups kodereseller, namareseller and
                    // jumlah. A failure while compiling or matching is caught and logged, and the
                    // next pattern is still tried.
                    MatcherMakbul matcherMakbul = PatternMakbul.compile(s).matcher(
                            mResult);

                    while (matcherMakbul.find()) {
                        String kode = matcherMakbul.group("kodereseller");
                        String nama = matcherMakbul.group("namareseller");
                        String jumlah = matcherMakbul.group("jumlah");

                        long currentTime = System.currentTimeMillis();

                        // The report's time stamp is taken when the reply is parsed, as
                        // day/month/two-digit year with 24-hour time.
                        String time = new SimpleDateFormat(
                                "dd/MM/yy HH:mm:ss").format(new Date(currentTime));

                        openDialogTrf(mResult, time, kode, nama, jumlah);

                    }

                } catch (Exception e) {
                    Log.d("getMessage trf err", e.toString());
                }
            }
        }
        // Transfer-failure keywords are comma-separated and open their dialog without checking
        // opendialog, so this report can appear on top of another.
        if (!gagal_trf.isEmpty()) {

            String[] kunci = gagal_trf.split(",");

            if (containsKeyword(mResult, kunci)) {
                openDialog("Transfer Gagal", mResult);
            }
        }
    }

    /**
     * Finds the screen's views and keeps search hidden until setAdapter has loaded the list.
     */
    private void initView() {
        remark = findViewById(R.id.remark);
        markup = findViewById(R.id.markup);
        transfer_saldo = findViewById(R.id.transfer_saldo);
        list_downline = findViewById(R.id.list_downline);
        daftarkan = findViewById(R.id.daftarkan);
        remark.setText("Downline");
        bottom_sheet = findViewById(R.id.bottom_sheet);
        down_rv = findViewById(R.id.down_rv);
        search_down = findViewById(R.id.search_down);
        reset = findViewById(R.id.reset);
        list = findViewById(R.id.list);
        search_down.setVisibility(View.GONE);
    }

    private void clickListener() {
        remark.setOnClickListener(v -> openMain());
        markup.setOnClickListener(v -> listDialogMark());
        transfer_saldo.setOnClickListener(v -> {
            // The first argument tells whether the transfer template asks for a PIN. The second
            // tells whether Util.getPinB says the stored PIN from Util.getPin is used instead of a
            // typed one.
            trfDialog(kode_trf.contains("[pin]"), Util.getPinB(this));
        });
        daftarkan.setOnClickListener(v -> dftDialog());

        list_downline.setOnClickListener(view -> {
            // reset database downline lalu load ulang dari server saat diklik
            search_down.setVisibility(View.GONE);
            // multipartData is emptied as well, so the next list reply starts a new accumulation
            // instead of being appended to earlier pages.
            cekdowns.clear();
            alldowns.clear();
            dbDownline.deleteAllDownline();
            multipartData.setLength(0);
            mAdapter.updateList(cekdowns);
            showProgressDialogSmall();
            openList();
        });

        list_downline.setOnLongClickListener(view -> {
            // reset database downline lalu load ulang dari server saat dilongklik
            delay += 3000;
            search_down.setVisibility(View.GONE);
            cekdowns.clear();
            alldowns.clear();
            dbDownline.deleteAllDownline();
            multipartData.setLength(0);
            mAdapter.updateList(cekdowns);
            showProgressDialogSmall();
            openList();
            return true;
        });
        search_down.addTextChangedListener(this);
        reset.setOnClickListener(v -> {
            reset();
            search_down.setText("");
        });

    }

    /**
     * Hands whatever mTransaksi holds to ActivityMain, so callers must set it first.
     */
    private void sendChat() {
        ActivityMain.sendChat(this, mTransaksi);
    }

    /**
     * Builds the transfer form on the shared builder. The PIN field appears only when the template
     * contains [pin] and no stored PIN is used.
     */
    private void trfDialog(boolean kunci, boolean pin) {
        // alertdialog transfer
        View view = getLayoutInflater().inflate(R.layout.dialog_trf, null);
        alertdialog.setView(view);
        TextInputEditText jumlah, pin_dft;
        TextInputLayout til_pin;

        jumlah = view.findViewById(R.id.jumlah);
        agen = view.findViewById(R.id.agen);
        contact = view.findViewById(R.id.contact);
        scan = view.findViewById(R.id.scan);
        pin_dft = view.findViewById(R.id.pin);
        til_pin = view.findViewById(R.id.til_pin);
        SwitchMultiButton trf_switch = view.findViewById(R.id.trf_switch);
        trf_switch.setOnSwitchListener((position, tabText) -> trfPosition = position);
        if (kunci){
            if (!pin){
                til_pin.setVisibility(View.VISIBLE);
            }
        }
        agen.setText(mKodeValue);
        // Kept in a variable so the positive button can be rewired after show. That replacement
        // handler does not close the dialog by itself, which lets the empty-PIN case return and
        // keep the form open with its error.
        DialogInterface.OnClickListener kirim = (dialog, i) -> {
            String transf = jumlah.getText().toString();
            String ktrf = agen.getText().toString();
            String ppin;
            if (pin){
                ppin = Util.getPin(this).getPin_trx();
            } else {
                ppin = pin_dft.getText().toString();
            }
            // Position 1 of the switch sends a negative amount; for example 50000 becomes -50000.
            if (trfPosition == 1){
                transf = "-" + transf;
            }
            if (kunci){
                if (!pin){
                    if (TextUtils.isEmpty(ppin)) {
                        pin_dft.setError("empty");
                        return;
                    }
                }
            }
            // Placeholders are replaced in kode_trf itself. For example "TRF [kodereseller]
            // [jumlah]" with R01 and 50000 becomes "TRF R01 50000", and the field has no
            // placeholders left until reopen reloads it.
            kode_trf = kode_trf.replace("[jumlah]", transf);
            kode_trf = kode_trf.replace("[kodereseller]", ktrf);
            kode_trf = kode_trf.replace("[pin]", ppin);

            mTransaksi = kode_trf;

            dialog.dismiss();
            sendChat();
        };
        alertdialog.setPositiveButton("Kirim", kirim);
        // Cancel only clears the fields; reopen still runs through the dismiss listener set below.
        alertdialog.setNeutralButton("Batal", (dialog, which) -> {
            jumlah.setText("");
            agen.setText("");
            pin_dft.setText("");
            dialog.dismiss();
        });

        // Picks a phone number for agen through request 991, or requests READ_CONTACTS when it is
        // not yet held.
        contact.setOnClickListener(view1 -> {
            if (hasContactsPermissions()) {
                Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(i, CONTACT_PICKER_REQUEST);
            } else {
                EasyPermissions.requestPermissions(DownlineActivity.this,
                        "Aplikasi membutuhkan izin untuk READ_CONTACTS",
                        RC_CONTACT, Manifest.permission.READ_CONTACTS);
            }
        });
        // Any close, including the one after Kirim, reloads the templates so the next form starts
        // from unfilled placeholders.
        alertdialog.setOnDismissListener(dialog -> reopen());
        scan.setOnClickListener(view12 -> checkCameraPermissions());

        AlertDialog trf = alertdialog.create();
        trf.show();
        // getButton is called after show because the dialog's buttons exist only once it is shown.
        trf.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                v -> kirim.onClick(trf, DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * opendialog keeps setupChat and resetAdapter from stacking report dialogs. Closing the
     * dialog in any way clears it.
     */
    private void openDialog(String judul, String pesan) {
        // alertdialog laporan respon
        opendialog = true;
        AlertDialog.Builder builder;
        // Uses the AlertDialogCustom theme, while the other dialogs use the activity theme.
        builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle(judul)
                .setMessage(pesan)
                .setPositiveButton("Tutup", (d, id) -> {
                    opendialog = false;
                    d.dismiss();
                    reopen();
                })
                .setOnDismissListener(dialogInterface -> {
                    opendialog = false;
                    reopen();
                })
                .create()
                .show();
    }

    /**
     * Report for one parsed transfer. It calls onResume directly, which reloads the list through
     * setAdapter, before the dialog is built. Cetak passes the parsed values to openTrfReview, and
     * Tutup or any other close clears opendialog and reloads the templates.
     */
    private void openDialogTrf(String pesan, String tgl, String noreseller, String nama, String jumlah) {
        // alertdialog report transfer saldo
        onResume();
        opendialog = true;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(DownlineActivity.this);
        builder.setTitle("Transfer Saldo")
                .setMessage(pesan)
                .setNeutralButton("Tutup", (d, id) -> {
                    opendialog = false;
                    d.dismiss();
                    reopen();
                })
                .setPositiveButton("Cetak", (d, i) -> {
                    opendialog = false;
                    d.dismiss();
                    openTrfReview(tgl, noreseller, nama, jumlah);
                })
                .setOnDismissListener(dialogInterface -> {
                    opendialog = false;
                    reopen();
                })
                .create()
                .show();
    }

    /**
     * Registration form on the shared builder. Only fields whose placeholder appears in kode_dft
     * are shown, and the PIN field only when no stored PIN is used; calling onResume first reloads
     * the list.
     */
    private void dftDialog() {
        // alertdialog daftar downline
        onResume();
        View view = getLayoutInflater().inflate(R.layout.dialog_dft, null);
        alertdialog.setView(view);
        TextInputEditText nama, alamat, markup, level, pin;
        TextInputLayout til_markup, til_level, til_pin;
        til_markup = view.findViewById(R.id.til_markup);
        til_level = view.findViewById(R.id.til_level);
        til_pin = view.findViewById(R.id.til_pin);
        if (kode_dft.contains("[markup]")) {
            til_markup.setVisibility(View.VISIBLE);
        }
        if (kode_dft.contains("[kodelevel]")) {
            til_level.setVisibility(View.VISIBLE);
        }
        if (kode_dft.contains("[pin]")) {
            if (!Util.getPinB(this)) {
                til_pin.setVisibility(View.VISIBLE);
            }
        }
        nama = view.findViewById(R.id.nama);
        hp = view.findViewById(R.id.hp);
        contact = view.findViewById(R.id.contact);
        alamat = view.findViewById(R.id.alamat);
        markup = view.findViewById(R.id.markup);
        level = view.findViewById(R.id.level);
        pin = view.findViewById(R.id.pin);
        DialogInterface.OnClickListener kirim = (dialog, i) -> {
            String ps_nama = nama.getText().toString();
            String ps_hp = hp.getText().toString();
            String ps_alamat = alamat.getText().toString();
            String ps_markup = markup.getText().toString();
            String ps_level = level.getText().toString();
            String ps_pin;
            if (Util.getPinB(this)) {
                ps_pin = Util.getPin(this).getPin_trx();
            } else {
                ps_pin = pin.getText().toString();
            }
            // The empty-PIN check matches the visibility rule above: it applies only when the
            // template asks for [pin] and no stored PIN is used.
            if (kode_dft.contains("[pin]")) {
                if (!Util.getPinB(this)) {
                    if (TextUtils.isEmpty(ps_pin)) {
                        pin.setError("empty");
                        return;
                    }
                }
            }
            // Replacing a placeholder the template lacks leaves the text unchanged, so the hidden
            // fields have no effect on the command.
            kode_dft = kode_dft.replace("[nama]", ps_nama);
            kode_dft = kode_dft.replace("[nomorhp]", ps_hp);
            kode_dft = kode_dft.replace("[alamat]", ps_alamat);
            kode_dft = kode_dft.replace("[markup]", ps_markup);
            kode_dft = kode_dft.replace("[kodelevel]", ps_level);
            kode_dft = kode_dft.replace("[pin]", ps_pin);

            mTransaksi = kode_dft;

            // The command is sent before the dialog closes; the dismiss listener then restores
            // kode_dft through reopen.
            sendChat();
            dialog.dismiss();
        };
        alertdialog.setPositiveButton("Kirim", kirim);
        alertdialog.setNeutralButton("Tutup", (dialog, which) -> {
            dialog.dismiss();
            reopen();
        });

        contact.setOnClickListener(view1 -> {
            if (hasContactsPermissions()) {
                Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(i, CONTACT_PICKER_REQUEST2);
            } else {
                EasyPermissions.requestPermissions(DownlineActivity.this,
                        "Aplikasi membutuhkan izin untuk READ_CONTACTS",
                        RC_CONTACT, Manifest.permission.READ_CONTACTS);
            }
        });
        alertdialog.setOnDismissListener(dialog -> reopen());
        AlertDialog dft = alertdialog.create();
        dft.show();
        dft.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                v -> kirim.onClick(dft, DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * pil 0 checks markup and pil 1 changes it, matching listMark. This form uses its own buttons
     * inside the layout and a local builder, so Kirim never closes it on its own and the empty-PIN
     * branch leaves it open. Unlike transfer and registration, the PIN field here is shown and
     * required whenever the template has [pin], without consulting a stored PIN.
     */
    private void markDialog(int pil) {
        // alertdialog cek / ubah markup
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        View view = getLayoutInflater().inflate(R.layout.dialog_mark, null);
        dialog.setView(view);
        TextInputEditText pin_dft;
        TextView tv;
        MaterialButton kirim, batal;
        TextInputLayout til_markup, til_pin;

        agen = view.findViewById(R.id.agen);
        contact = view.findViewById(R.id.contact);
        tv = view.findViewById(R.id.tv);
        TextInputEditText markup = view.findViewById(R.id.markup);
        pin_dft = view.findViewById(R.id.pin);
        kirim = view.findViewById(R.id.kirim);
        batal = view.findViewById(R.id.batal);
        til_markup = view.findViewById(R.id.til_markup);
        til_pin = view.findViewById(R.id.til_pin);
        switch (pil) {
            case 0:
                til_markup.setVisibility(View.GONE);
                if (cek_markup1.contains("[pin]")) {
                    til_pin.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                til_markup.setVisibility(View.VISIBLE);
                if (ubah_markup1.contains("[pin]")) {
                    til_pin.setVisibility(View.VISIBLE);
                }
                break;
        }
        agen.setText(mKodeValue);
        tv.setText(listMark[pil]);
        kirim.setOnClickListener(view13 -> {
            String aagen = agen.getText().toString();
            String mark = markup.getText().toString();
            String spin = pin_dft.getText().toString();
            switch (pil) {
                case 0:
                    if (cek_markup1.contains("[pin]")) {
                        if (TextUtils.isEmpty(spin)) {
                            pin_dft.setError("empty");
                            return;
                        }
                    }
                    // For example "CEK [kodereseller] [pin]" with R01 becomes "CEK R01" followed
                    // by the typed PIN, and cek_markup1 keeps that text until reopen.
                    cek_markup1 = cek_markup1.replace("[kodereseller]", aagen);
                    cek_markup1 = cek_markup1.replace("[pin]", spin);

                    mTransaksi = cek_markup1;

                    sendChat();
                    dialog.dismiss();
                    break;
                case 1:
                    if (ubah_markup1.contains("[pin]")) {
                        if (TextUtils.isEmpty(spin)) {
                            pin_dft.setError("empty");
                            return;
                        }
                    }
                    ubah_markup1 = ubah_markup1.replace("[kodereseller]", aagen);
                    ubah_markup1 = ubah_markup1.replace("[markup]", mark);
                    ubah_markup1 = ubah_markup1.replace("[pin]", spin);

                    mTransaksi = ubah_markup1;

                    sendChat();
                    dialog.dismiss();
                    break;
            }
        });
        batal.setOnClickListener(v -> dialog.dismiss());

        // Also uses request 991, so the picked number lands in agen, which at this point refers to
        // this form's field.
        contact.setOnClickListener(view14 -> {
            if (hasContactsPermissions()) {
                Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(i, CONTACT_PICKER_REQUEST);
            } else {
                EasyPermissions.requestPermissions(DownlineActivity.this,
                        "Aplikasi membutuhkan izin untuk READ_CONTACTS",
                        RC_CONTACT, Manifest.permission.READ_CONTACTS);
            }
        });
        dialog.setOnDismissListener(dialog1 -> reopen());
        dialog.show();
    }

    /**
     * Single-choice list whose checked index is read only when Pilih is pressed; the list itself
     * has no click listener, so choosing an entry alone does nothing.
     */
    private void listDialogMark() {
        // alertdialog pilihan markup
        new AlertDialog.Builder(this)
                .setTitle("Pilih")
                .setSingleChoiceItems(listMark, -1, null)
                .setPositiveButton("Pilih", (dialog, whichButton) -> {
                    int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    // tanpa pilihan, posisi bernilai -1
                    if (pos > -1) {
                        markDialog(pos);
                    }
                    dialog.dismiss();
                })
                .setNeutralButton("Batal", (dialog, whichButton) -> dialog.dismiss())
                .show();
    }

    /**
     * A list template containing "https" is opened as a web page in a viewer instead of being sent
     * as a command.
     */
    private void openList() {
        if (kode_ldl.contains("https")) {
            Intent a = new Intent(Intent.ACTION_VIEW);
            a.setData(Uri.parse(kode_ldl));
            startActivity(a);
        } else {

            mTransaksi = kode_ldl;
            sendChat();
        }
    }

    /**
     * Reloads the list every time the activity returns to the front, and also when openDialogTrf
     * and dftDialog call it directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setAdapter();
    }

    @Override
    public void onBackPressed() {
        openMain();
    }

    /**
     * Both back and the title simply finish this activity.
     */
    private void openMain() {
        finish();
    }

    /**
     * Replaced by a new instance on each resetAdapter call, each holding the listDown text of that
     * moment.
     */
    MutableLiveData<String> listen;

    /**
     * Parses the accumulated list text. The value is set before observing, and LiveData delivers
     * it once this owner is active. Each line is matched on its own against kode_ldl2, which is
     * read for the groups kodereseller, namareseller and saldoreseller, and code and name are
     * upper-cased before insert. With an empty kode_ldl2 the raw text is shown in a dialog
     * instead. In every case setAdapter then reloads the list from the table.
     */
    private void resetAdapter() {
        listen = new MutableLiveData<>();
        listen.setValue(listDown);
        listen.observe(this, s -> {
            // getmessage downline
            try {
                if (!kode_ldl2.isEmpty()) {

                    Log.d(TAG, "mResultDown" + "\n" + s);

                    String[] lines = s.split("\\n");
                    for (String line : lines) {
                        MatcherMakbul matcherMakbul = PatternMakbul.compile(kode_ldl2).matcher(
                                line);
                        while (matcherMakbul.find()) {
                            String kode = matcherMakbul.group("kodereseller").toUpperCase();
                            String nama = matcherMakbul.group("namareseller").toUpperCase();
                            // Spaces are removed from the balance and a prefix is added; for
                            // example "1 250 000" is stored as "Saldo = Rp 1250000". A row is
                            // inserted only if the balance part has at least one digit, since the
                            // prefix itself has none.
                            String saldo = "Saldo = " + "Rp " + matcherMakbul.group("saldoreseller").replaceAll(" ","");
                            if (saldo.matches(".*\\d+.*")) {
                                dbDownline.insertDownline(kode, nama, saldo);
                            }
                        }
                    }
                } else if (!opendialog) {
                    hideProgressDialog();
                    openDialog("List Downline", s);
                }
            } catch (Exception e) {
                hideProgressDialog();
                Log.d("getMessage", e.toString());
            }
            setAdapter();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 991 comes from the transfer and markup dialogs and fills agen; 992 fills hp.
        if (requestCode == CONTACT_PICKER_REQUEST && resultCode == RESULT_OK) {
            // Reads the NUMBER column of the first row of the picked phone entry. Each "+62" in it
            // becomes "0" and all non-digits are dropped; for example "+62 812-3456" gives
            // "08123456".
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = cursor.getString(column);
            cursor.close();
            Log.e("Number", number);
            String finalNumber = number;
            if (number.contains("+62")) {
                finalNumber = number.replace("+62", "0");
            }
            finalNumber = finalNumber.replaceAll("\\D+", "");
            agen.setText(finalNumber);
        }

        // Same conversion as above, written into the registration form's hp field.
        if (requestCode == CONTACT_PICKER_REQUEST2 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = cursor.getString(column);
            cursor.close();
            Log.e("Number", number);
            String finalNumber = number;
            if (number.contains("+62")) {
                finalNumber = number.replace("+62", "0");
            }
            finalNumber = finalNumber.replaceAll("\\D+", "");
            hp.setText(finalNumber);
        }
        // The scanned text is put into agen unchanged.
        if (requestCode == LAUNCH_SCANNER && resultCode == RESULT_OK) {
            String scanResult = data.getStringExtra(ScannerLite.SCAN_RESULT);
            agen.setText(scanResult);
        }

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "---ONDESTROY--");
        super.onDestroy();
    }

    private void startScan() {
        Intent i = new Intent(this, ScannerLite.class);
        startActivityForResult(i, LAUNCH_SCANNER);
    }

    /**
     * Starts ScannerLite only when camera permission is already held; otherwise it requests the
     * permission with RC_CAMERA.
     */
    private void checkCameraPermissions() {
        if (hasCameraPermission()) {
            startScan();
        } else {
            EasyPermissions.requestPermissions(DownlineActivity.this,
                    "Aplikasi membutuhkan izin untuk akses CAMERA",
                    RC_CAMERA, Manifest.permission.CAMERA);
        }
    }

    /**
     * Restores all templates from Setup, so the next send starts from placeholders rather than
     * from the last filled command.
     */
    private void reopen() {
        getData();
    }

    /**
     * The four values go out as the TANGGAL, KODEPRODUK, NOMORTUJUAN and HARGA extras in that
     * order; openDialogTrf supplies time, reseller code, name and amount. This activity finishes
     * after starting the preview.
     */
    private void openTrfReview(String tgl, String kodeproduk, String nomortujuan, String harga) {
        Intent a = new Intent(this, PreviewTransfer.class);
        a.putExtra("TANGGAL", tgl);
        a.putExtra("KODEPRODUK", kodeproduk);
        a.putExtra("NOMORTUJUAN", nomortujuan);
        a.putExtra("HARGA", harga);
        startActivity(a);
        finish();
    }

    /**
     * Each keystroke filters again from the full list, so deleting characters widens the result;
     * an empty box restores everything through reset.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (charSequence.length() > 0) {
            filter(charSequence.toString());
        } else {
            reset();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Shows the clear icon only while the search box has text.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String mCariValue = editable.toString();
        if (!mCariValue.isEmpty()) {
            reset.setVisibility(View.VISIBLE);
        } else {
            reset.setVisibility(View.GONE);
        }
    }

    /**
     * Matches names case-insensitively against alldowns, the full list, and replaces the
     * contents of cekdowns with the result.
     */
    private void filter(String text) {
        // Case-insensitive substring match; for example "an" keeps both "BUDIANTO" and "Andi".
        ArrayList<Downline> filterlist = new ArrayList<>();

        for (Downline filter : alldowns) {
            if (filter.getNama().toLowerCase().contains(text.toLowerCase())) {
                filterlist.add(filter);
            }
        }

        mAdapter.setFilter(filterlist);
        // cekdowns is refilled because row clicks index it, so a tapped position refers to the
        // same downline the filtered adapter shows.
        cekdowns.clear();
        cekdowns.addAll(filterlist);
    }

    /**
     * Puts the full list back into the adapter and into cekdowns; it runs when the search box
     * empties and when the clear icon is tapped.
     */
    public void reset() {
        mAdapter.setFilter(alldowns);
        cekdowns.clear();
        cekdowns.addAll(alldowns);
    }

    /**
     * Posts to the main looper, so resetAdapter and its LiveData work run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    int delay = 2000;
    /**
     * Used when the ldl preference is on. When it runs, removeCallbacks drops any further posts of
     * this runnable still queued, so pages that arrived during the wait are parsed together from
     * listDown in one resetAdapter call.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            resetAdapter();
            handler.removeCallbacks(task); //stop when you don't need to repeat anymore
        }
    };

}
