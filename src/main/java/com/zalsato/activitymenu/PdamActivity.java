/*
 * Runs a screen for checking and paying a water bill by sending text commands and parsing the text
 * replies. onCreate loads configured codes, region names, reply patterns and failure keys, then
 * builds a contact autocomplete for the customer number. Typing more than five characters enables
 * the region spinner; picking a region sends a check command through ActivityMain.sendChat.
 * Replies arrive through the shared PesanViewModel observer into setupChat, which filters them,
 * checks the failure keys, pulls named regex groups via regexProduk and totals the bill in
 * setTxtData, which enables the buy button. Buying sends the pay code at the same spinner index
 * pdamPos.
 */
package com.zalsato.activitymenu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.preference.PreferenceManager;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBHandler;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.KodeTagihan;
import com.zalsato.model.KunciTrx;
import com.zalsato.model.RegexInput;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
import com.zalsato.utils.Pin;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jrizani.jrspinner.JRSpinner;

import pub.devrel.easypermissions.EasyPermissions;

public class PdamActivity extends BaseActivity {

    private static final String TAG = "BpjsActivity";
    Context context;
    private DBHandler dbHandler;
    private String mRemark, mMessage;
    private String mHargaValue;
    private String mTujuan;
    String mProdukValue = "PDAM";
    /**
     * Backs the SimpleAdapter built in onCreate; KontakList clears and refills this same list in
     * place, so the adapter shows whatever it holds.
     */
    private ArrayList<Map<String, String>> mKontakList;
    PesanViewModel viewModel;

    String regexDobel = "";
    /**
     * A list of patterns separated by "//"; while setupChat parses a reply it briefly holds a
     * single pattern and is restored afterwards.
     */
    String regex_pdam = "";
    /**
     * kodeCekPdam, kodeBayarPdam and wilayahPdam are comma lists aligned by index, so with
     * wilayahPdam "A,B" and kodeCekPdam "C1,C2", choosing index 1 uses "C1,C2".split(",")[1] =
     * "C2".
     */
    String kodeCekPdam = "";
    String kodeBayarPdam = "";
    String wilayahPdam = "";
    /**
     * Spinner index of the chosen region, read again by the buy button to pick the matching pay
     * code.
     */
    int pdamPos = 0;

    /**
     * Substrings looked for with contains in setupChat; an empty key is skipped rather than
     * matching every message.
     */
    private String tujuanSalah = "", pinSalah = "", saldoKurang = "", gangguan = "", diproses = "", masihDiproses = "", gagal = "";
    private String regexSukses = "";

    private ImageView back;
    TextView remark;

    TextView nama, stand_meter, periode, bulan, denda, tanggal, ref, tag, adm, ttag, harga, idpel;
    LinearLayout dendaLay;
    ScrollView info;
    RelativeLayout cekLay;
    TextInputLayout tujuan_lay;
    AppCompatAutoCompleteTextView tujuan;
    private MaterialButton beli;
    private RelativeLayout bottom_sheet;
    JRSpinner spn_pdam;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdam);
        Log.d(TAG, "+++ ON CREATE +++");
        context = this.getApplicationContext();
        dbHandler = new DBHandler(PdamActivity.this);
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        // The lambda parameter shadows the field, hence this.mMessage; setupChat reads the field
        // rather than taking an argument.
        viewModel.getPesanChat().observe(this, mMessage -> {
            Log.d("getMessage walet", mMessage);
            this.mMessage = mMessage;
            setupChat();
        });
        setBackColor();

        RegexInput sukses = Setup.getSukses(this);
        regexSukses = sukses.getRegexSukses();
        regexDobel = sukses.getRegexDobel();

        KodeTagihan pdam = Setup.getPdam(this);
        kodeCekPdam = pdam.getKodeCekPdam();
        kodeBayarPdam = pdam.getKodeBayarPdam();
        wilayahPdam = pdam.getWilayahPdam();
        regex_pdam = pdam.getRegex_pdam();

        KunciTrx kunciTrx = Setup.getKunciTrx(this);
        tujuanSalah = kunciTrx.getTujuanSalah();
        pinSalah = kunciTrx.getPinSalah();
        saldoKurang = kunciTrx.getSaldoKurang();
        gangguan = kunciTrx.getGangguan();
        diproses = kunciTrx.getDiproses();
        masihDiproses = kunciTrx.getMasihDiproses();
        // PDAM-specific failure patterns take priority; the general failure patterns from KunciTrx
        // are the fallback.
        if (!TextUtils.isEmpty(pdam.getGagal_pdam())) {
            gagal = pdam.getGagal_pdam();
        }else{
            gagal = kunciTrx.getGagal();
        }

        Bundle bundle = getIntent().getExtras();
        // The activity must be started with extras; without them this throws before any view is
        // set up.
        Objects.requireNonNull(bundle);
        mRemark = (String) bundle.get("REMARK");

        // initView must run first because clickListener attaches listeners to views it looks up,
        // and it also needs mRemark assigned just above.
        initView();
        clickListener();

        mKontakList = new ArrayList<>();
        // Contacts are preloaded only when the "kontak" preference is true, which defaults to
        // false; otherwise the autocomplete list stays empty.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("kontak", false)) {
            contactsTask();
        }

        // Each map's Name, Phone and Type values fill the three text views of a suggestion row in
        // that order.
        SimpleAdapter mAdapter = new SimpleAdapter(this,
                mKontakList,
                R.layout.custcontview,
                new String[]{"Name", "Phone", "Type"},
                new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(mAdapter);

        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
    }

    /**
     * Loads contacts when the permission is held; otherwise it only asks, with request code RC_CONTACT,
     * and loads nothing now.
     */
    private void contactsTask() {
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Opens the phone picker with request code CONTACT_PICKER_REQUEST, which onActivityResult checks.
     */
    private void contactsTask2() {
        if (hasContactsPermissions()) {
            Intent phoneIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(phoneIntent, CONTACT_PICKER_REQUEST);
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Reads every row of the phone table, keeps rows whose HAS_PHONE_NUMBER is above zero,
     * normalises the number and maps the numeric type to a label. Any exception ends the loop and
     * keeps the rows added so far, and the cursor is closed in every case. It then registers the
     * suggestion click listener, so that listener exists only after this method has run.
     */
    private void KontakList() {
        Cursor kontaks = null;
        try {
            mKontakList.clear();
            kontaks = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

            // A null cursor makes requireNonNull throw, which the catch below absorbs, leaving the
            // list empty.
            while (Objects.requireNonNull(kontaks).moveToNext()) {
                int hasPhone = Integer.parseInt(kontaks.getString(kontaks.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER)));
                if (hasPhone > 0) {
                    String name = kontaks.getString(kontaks.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phone = kontaks.getString(kontaks.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String type = kontaks.getString(kontaks.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                    // The prefix is swapped before stripping non-digits, since stripping first
                    // would leave "62"; for example "+62 812-34" becomes "0 812-34" and then
                    // "081234".
                    if (phone.contains("+62")) {
                        phone = phone.replace("+62", "0");
                    }
                    phone = phone.replaceAll("\\D+", "");
                    Map<String, String> kontak = new HashMap<>();
                    kontak.put("Name", name);
                    kontak.put("Phone", phone);
                    // Type codes 1, 2 and 3 become Home, Mobile and Work; any other code becomes
                    // Other.
                    switch (type) {
                        case "3":
                            kontak.put("Type", "Work");
                            break;
                        case "1":
                            kontak.put("Type", "Home");
                            break;
                        case "2":
                            kontak.put("Type", "Mobile");
                            break;
                        default:
                            kontak.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(kontak);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (kontaks != null) kontaks.close();
        }

        tujuan.setOnItemClickListener((parent, view1, position, id) -> {
            if (parent.getItemAtPosition(position) instanceof Map) {
                String phone = (String) ((Map<?, ?>) parent.getItemAtPosition(position)).get("Phone");
                Objects.requireNonNull(phone);
                if (phone.contains("+62")) {
                    phone = phone.replace("+62", "0");
                }
                phone = phone.replaceAll("\\D+", "");
                // setText fires the TextWatcher on tujuan, so a chosen number longer than five
                // digits enables the region spinner.
                tujuan.setText(phone);
                hideKeyboard(PdamActivity.this);
            }
        });
    }

    /**
     * Looks up every view and sets the starting state, with the result panel, fine row and bottom
     * sheet hidden and buy disabled.
     */
    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        beli = findViewById(R.id.beli);

        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);

        beli.setEnabled(false);
        tujuan.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        remark.setText(mRemark);

        info = findViewById(R.id.info);
        info.setVisibility(View.GONE);
        cekLay = findViewById(R.id.cekLay);

        nama = findViewById(R.id.nama);
        stand_meter = findViewById(R.id.stand_meter);
        periode = findViewById(R.id.periode);
        bulan = findViewById(R.id.bulan);
        denda = findViewById(R.id.denda);
        tanggal = findViewById(R.id.tanggal);
        ref = findViewById(R.id.ref);
        tag = findViewById(R.id.tag);
        adm = findViewById(R.id.adm);
        ttag = findViewById(R.id.ttag);

        bottom_sheet = findViewById(R.id.bottom_sheet);
        harga = findViewById(R.id.harga);
        idpel = findViewById(R.id.idpel);

        bottom_sheet.setVisibility(View.GONE);

        dendaLay = findViewById(R.id.dendaLay);
        dendaLay.setVisibility(View.GONE);

        spn_pdam = findViewById(R.id.spn_pdam);
    }

    private void clickListener() {
        back.setOnClickListener(v -> openMain());

        beli.setOnClickListener(v -> {
            // The destination and amount come from the result views filled by setTxtData, not from
            // the input field, so the amount is the formatted total string.
            mTujuan = idpel.getText().toString();
            mHargaValue = ttag.getText().toString();
            // kodeBayarPdam needs at least as many comma entries as wilayahPdam, or indexing by
            // pdamPos throws.
            String kodebeli = kodeBayarPdam.split(",")[pdamPos];

            // With a stored PIN the payment goes out at once; otherwise dialogTrxPin asks for one
            // first.
            if (Util.getPinB(PdamActivity.this)) {
                Pin pin = Util.getPin(PdamActivity.this);
                openTrxKirim(kodebeli, mTujuan, pin.getPin_trx(), mHargaValue, mProdukValue);
            } else {
                dialogTrxPin(kodebeli, mTujuan, mHargaValue, mProdukValue);
            }
        });

        tujuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tujuan_lay.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Below five characters, all results are cleared and both buy and the spinner are
                // disabled, so a shortened number cannot be paid against an old bill.
                if (s.length() < 5) {
                    info.setVisibility(View.GONE);
                    bottom_sheet.setVisibility(View.GONE);
                    harga.setText("");
                    beli.setEnabled(false);
                    beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    cekLay.setVisibility(View.VISIBLE);
                    spn_pdam.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly five characters changes nothing: going from four to five keeps the
                // spinner disabled, while going from six to five keeps it enabled.
                if (s.length() > 5) {
                    cekLay.setVisibility(View.GONE);
                    spn_pdam.setEnabled(true);
                }
            }
        });

        // The spinner item positions line up with the comma entries of the check and pay code
        // lists.
        String[] pdamLis = wilayahPdam.split(",");

        spn_pdam.setItems(pdamLis);
        findViewById(R.id.contact).setOnClickListener(view -> {
            tujuan_lay.setError(null);
            contactsTask2();
        });
        // Choosing a region stores the index and immediately sends a check command; the lambda
        // parameter shadows the field.
        spn_pdam.setOnItemClickListener(pdamPos -> {
            Log.d(TAG, "pdamPos = " + pdamPos);
            this.pdamPos = pdamPos;
            cekTagihan(pdamPos);
        });
        spn_pdam.setEnabled(false);
    }

    /**
     * Builds "code.destination.pin", for example code "X", number "123456" and PIN "9999" give
     * "X.123456.9999". The reply comes later through the observer, and the progress dialog stays
     * up until setupChat hides it. A negative index sends nothing.
     */
    private void cekTagihan(int pdamPos) {
        if (pdamPos > -1) {
            Objects.requireNonNull(tujuan.getText());
            mTujuan = tujuan.getText().toString();
            String kodecek = kodeCekPdam.split(",")[pdamPos];
            if (Util.getPinB(PdamActivity.this)) {
                showProgressDialogSmall();
                Pin pin = Util.getPin(PdamActivity.this);
                String perintahCek = kodecek + "." + mTujuan + "." + pin.getPin_trx();
                ActivityMain.sendChat(PdamActivity.this, perintahCek);
            } else {
                // Without a stored PIN a dialog collects one; the text is sent as typed, so an
                // empty entry yields "X.123456.".
                AlertDialog alertDialog = new AlertDialog.Builder(PdamActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_pin, null);
                TextInputEditText pin = dialogView.findViewById(R.id.pin);
                MaterialButton kirim = dialogView.findViewById(R.id.kirim);
                MaterialButton batal = dialogView.findViewById(R.id.batal);

                kirim.setOnClickListener(v -> {
                    showProgressDialogSmall();
                    Objects.requireNonNull(pin.getText());
                    String spin = pin.getText().toString();

                    String perintahCek = kodecek + "." + mTujuan + "." + spin;
                    ActivityMain.sendChat(PdamActivity.this, perintahCek);
                    alertDialog.dismiss();
                });

                batal.setOnClickListener(v -> {
                    hideProgressDialog();
                    alertDialog.dismiss();
                });

                alertDialog.setView(dialogView);
                alertDialog.show();
            }
        }
    }

    /**
     * produkGet holds the reply text that matched a pattern, and the four values hold raw group
     * text before setTxtData strips non-digits.
     */
    String produkGet;
    String tagVal, admVal, dendaVal, ttagVal;

    /**
     * For each "//" alternative, it scans produkGet once per named group and writes the group from
     * the last find into a view or value. When a pattern throws, the fallback is "-" for text
     * views, "0" for bill and fine, and "2500" for the admin fee. A pattern with no match leaves
     * values unchanged, so an earlier alternative's result stands unless a later one matches or
     * throws.
     */
    private void regexProduk() {
        PatternMakbul pattern;
        MatcherMakbul matcher;
        String regex;
        for (String s : regex_pdam.split("//")) {
            regex = s;
            // Every block below compiles regex_pdam, which now equals this alternative; when
            // called from setupChat it already holds a single pattern, so this loop runs once.
            regex_pdam = regex;
            try {
                pattern = PatternMakbul.compile(regex);
                matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    nama.setText(matcher.group("nama"));
                }
            } catch (Exception e) {
                nama.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                pattern = PatternMakbul.compile(regex_pdam);
                matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    stand_meter.setText(matcher.group("stand_meter"));
                }
            } catch (Exception e) {
                stand_meter.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                pattern = PatternMakbul.compile(regex_pdam);
                matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    periode.setText(matcher.group("periode"));
                }
            } catch (Exception e) {
                periode.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                pattern = PatternMakbul.compile(regex_pdam);
                matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    bulan.setText(matcher.group("jml_bulan"));
                }
            } catch (Exception e) {
                bulan.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                pattern = PatternMakbul.compile(regex_pdam);
                matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    tagVal = matcher.group("tagihan");
                    Log.d("getMessage tagihan", matcher.group("tagihan"));
                }
            } catch (Exception e) {
                tagVal = "0";
                Log.d("getMessage", e.toString());
            }
            try {
                pattern = PatternMakbul.compile(regex_pdam);
                matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    admVal = matcher.group("admin");
                    Log.d("getMessage admin", matcher.group("admin"));
                }
            } catch (Exception e) {
                admVal = "2500";
                Log.d("getMessage", e.toString());
            }
            try {
                pattern = PatternMakbul.compile(regex_pdam);
                matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    dendaVal = matcher.group("denda");
                }
            } catch (Exception e) {
                dendaVal = "0";
                Log.d("getMessage", e.toString());
            }
        }
        setTxtData();
    }
    /**
     * Runs only when a bill amount was captured: digits are kept and admin and fine are added. For
     * example "Rp 45.000", "2.500" and a null fine give 45000 + 2500 + 0 = 47500, which is
     * formatted into the total, the price and the buy flow.
     */
    private void setTxtData() {
        if (!TextUtils.isEmpty(tagVal)) {
            tagVal = tagVal.replaceAll("\\D+", "");
            int tagi = Integer.parseInt(tagVal);
            tag.setText(decimalFormat.format(tagi));

            int a;
            if (!TextUtils.isEmpty(admVal)) {
                admVal = admVal.replaceAll("\\D+", "");
                a = Integer.parseInt(admVal);
                adm.setText(decimalFormat.format(a));
            } else {
                // With no admin value the admin view keeps its previous text and nothing is added.
                a = 0;
            }

            int d = 0;
            // A null fine becomes empty and counts as zero.
            dendaVal = dendaVal == null ? "" : dendaVal.replaceAll("\\D+", "");
            if (!dendaVal.isEmpty()) {
                d = Integer.parseInt(dendaVal);
            }
            denda.setText(decimalFormat.format(d));
            ttagVal = String.valueOf(tagi + a + d);
            ttagVal = decimalFormat.format(Integer.parseInt(ttagVal));
            ttag.setText(ttagVal);

            harga.setText(ttagVal);

            beli.setEnabled(true);
            beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
        }
        // The panel and bottom sheet are shown even when no bill was captured, but then buy stays
        // disabled.
        tanggal.setVisibility(View.GONE);
        idpel.setText(mTujuan);

        info.setVisibility(View.VISIBLE);
        bottom_sheet.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "---ONDESTROY--");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void openMain() {
        finish();
    }

    /**
     * Tabs and line breaks are removed so the patterns see the reply as one line. Replies not
     * containing the current input are ignored, and an empty input, being contained in every
     * string, lets all through. Failure keys are checked in a fixed order before any parsing.
     */
    private void setupChat() {
        mMessage = mMessage.replaceAll("\\n", "");
        mMessage = mMessage.replaceAll("\\r", "");
        mMessage = mMessage.replaceAll("\\t", "");
        Log.d("getMessage bpjs", mMessage);
        Objects.requireNonNull(tujuan.getText());
        if (!mMessage.contains(tujuan.getText().toString())) return;

        if (!pinSalah.isEmpty() && mMessage.contains(pinSalah)) {
            hideProgressDialog();
            showSneaker(PdamActivity.this, mMessage);
            return;
        }
        if (!tujuanSalah.isEmpty() && mMessage.contains(tujuanSalah)) {
            hideProgressDialog();
            showSneaker(PdamActivity.this, mMessage);
            return;
        }
        if (!saldoKurang.isEmpty() && mMessage.contains(saldoKurang)) {
            hideProgressDialog();
            showSneaker(PdamActivity.this, mMessage);
            return;
        }
        if (!gangguan.isEmpty() && mMessage.contains(gangguan)) {
            hideProgressDialog();
            showSneaker(PdamActivity.this, mMessage);
            return;
        }
        // A plain in-process reply returns silently and leaves the progress dialog showing.
        if (!diproses.isEmpty() && mMessage.contains(diproses)) {
            return;
        }
        // A still-in-process reply is shown, but the progress dialog is left open.
        if (!masihDiproses.isEmpty() && mMessage.contains(masihDiproses)) {
            showSneaker(PdamActivity.this, mMessage);
            return;
        }
        PatternMakbul pattern;
        MatcherMakbul matcher;
        String s;
        if (!regex_pdam.isEmpty()) {
            // regexProduk reads regex_pdam, so it is narrowed to the current alternative for each
            // pass and the full list is put back after the loop.
            String semuaRegex = regex_pdam;
            for (String value : regex_pdam.split("//")) {
                s = value;
                regex_pdam = s;
                try {
                    pattern = PatternMakbul.compile(s);
                    matcher = pattern.matcher(mMessage);
                    // Every find calls regexProduk again on the same whole message and hides the
                    // progress dialog.
                    while (matcher.find()) {
                        produkGet = mMessage;
                        Log.d("getMessage2", produkGet);
                        regexProduk();
                        hideProgressDialog();
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                    hideProgressDialog();
                }
            }
            regex_pdam = semuaRegex;
        }
//        gagal
        if (!gagal.isEmpty()) {
            for (String value : gagal.split("//")) {
                s = value;
                try {
                    pattern = PatternMakbul.compile(s);
                    matcher = pattern.matcher(mMessage);
                    while (matcher.find()) {
                        dialogGagal(PdamActivity.this, matcher.group("keterangan"));
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
                try {
                    pattern = PatternMakbul.compile(s);
                    matcher = pattern.matcher(mMessage);
                    // The second pass over the same pattern reads the "nominal" and "tujuan"
                    // groups and shows the full reply for each find.
                    while (matcher.find()) {
                        matcher.group("nominal");
                        matcher.group("tujuan");
                        showSneaker(PdamActivity.this, mMessage);
                        hideProgressDialog();

                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
            }
        }
    }

    /**
     * Reads the NUMBER column of the first row of the picked phone entry and normalises it as
     * KontakList does. Writing it into tujuan fires the TextWatcher, which may enable the region
     * spinner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONTACT_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                Cursor c = getContentResolver().query(Objects.requireNonNull(contactData), null, null, null, null);
                Objects.requireNonNull(c).moveToFirst();
                @SuppressLint("Range") String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                c.close();
                Log.e("Number", number);

                if (number.contains("+62")) {
                    number = number.replace("+62", "0");
                }
                number = number.replaceAll("\\D+", "");
                tujuan.setText(number);
            }
        }
    }
}
