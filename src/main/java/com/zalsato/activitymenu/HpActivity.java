/*
 * Runs a bill check and payment screen that talks to a remote service through chat messages sent
 * with ActivityMain.sendChat, with replies arriving on the shared PesanViewModel. The user types
 * or picks a destination number, then chooses a product from a spinner; cekTagihan sends an
 * inquiry of the form code.number.pin. setupChat screens each reply by keyword, and a reply
 * matching a regex_hp pattern flows through regexProduk into setTxtData, which fills the bill
 * panel and enables the buy button. The comma-separated config lists nama_hp, harga_hp and
 * bayar_hp are read by the same spinner index, stored in hpPos, so their entries must stay
 * aligned.
 */
package com.zalsato.activitymenu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.preference.PreferenceManager;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBHandler;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.KunciTrx;
import com.zalsato.model.RegexInput;
import com.zalsato.model.TagihHp;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
import com.zalsato.utils.Pin;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Holds the views, configuration strings loaded once in onCreate, and the state of the current
 * inquiry, which setupChat, regexProduk and setTxtData share through fields rather than
 * parameters.
 */
public class HpActivity extends BaseActivity {
    private static final String TAG = "HpActivity";
    AppCompatAutoCompleteTextView tujuan;
    TextInputLayout tujuan_lay;
    private RelativeLayout bottom_sheet;
    RelativeLayout cekLay;
    PowerSpinnerView sp_hp;
    private MaterialButton beli;
    private String mHargaValue;
    /**
     * produkGet is the cleaned reply that matched a regex_hp pattern and is the text regexProduk
     * parses; mMessage is the latest reply before and after cleaning in setupChat.
     */
    String produkGet, mMessage, mRemark;
    TextView remark, harga, tanggal, idpel, nama, periode, bulan, denda, ref, tag, adm, ttag;
    ScrollView info;

    /**
     * regex_hp and gagal may hold several patterns joined by "//"; harga_hp, bayar_hp and nama_hp
     * are comma lists read at one index, so spinner position 1 picks the second product name,
     * inquiry code and payment code.
     */
    String regex_hp = "", regexSukses = "", regexDobel = "", harga_hp = "", bayar_hp = "", nama_hp = "";
    String mProdukValue = "ANGSURAN HP";
    /**
     * Raw captured amounts; they are only reassigned on a match or a caught exception, so values
     * from an earlier reply persist into the next setTxtData call otherwise.
     */
    String tagVal, admVal, dendaVal, ttagVal;
    private String mTujuan;
    /**
     * Reply keywords tested with contains in setupChat; an empty string switches that check off.
     */
    String tujuanSalah = "", pinSalah = "", saldoKurang = "", gangguan = "", diproses = "", masihDiproses = "", gagal = "";

    /**
     * Index of the chosen spinner item, read by the buy button to pick the bayar_hp entry; stays 0
     * until a selection is made.
     */
    int hpPos = 0;
    private ImageView back;

    Context context;
    DBHandler dbHandler;
    PesanViewModel viewModel;

    /**
     * Backing list of the autocomplete adapter; each map uses the keys Name, Phone and Type,
     * matching the from array given to SimpleAdapter.
     */
    private ArrayList<Map<String, String>> mKontakList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hp);
        Log.d(TAG, "+++ ON CREATE +++");

        // Initialize the context
        context = getApplicationContext();
        dbHandler = new DBHandler(this);

        // The observer uses this activity as lifecycle owner, so every reply posted to
        // getPesanChat is routed to setupChat while the screen is active.
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        viewModel.getPesanChat().observe(this, message -> {
            Log.d("getMessage walet", message);
            mMessage = message;
            setupChat();
        });

        setBackColor();

        RegexInput regexInput = Setup.getSukses(this);
        regexSukses = regexInput.getRegexSukses();
        regexDobel = regexInput.getRegexDobel();

        TagihHp tagihHp = Setup.getHp(this);
        harga_hp = tagihHp.getHarga_hp();
        bayar_hp = tagihHp.getBayar_hp();
        nama_hp = tagihHp.getNama_hp();
        regex_hp = tagihHp.getRegex_hp();

        KunciTrx kunciTrx = Setup.getKunciTrx(this);
        tujuanSalah = kunciTrx.getTujuanSalah();
        pinSalah = kunciTrx.getPinSalah();
        saldoKurang = kunciTrx.getSaldoKurang();
        gangguan = kunciTrx.getGangguan();
        diproses = kunciTrx.getDiproses();
        masihDiproses = kunciTrx.getMasihDiproses();
        // A product-specific failure pattern set takes precedence; the general one from KunciTrx
        // is used only when the product one is empty.
        if (!TextUtils.isEmpty(tagihHp.getGagal_hp())) {
            gagal = tagihHp.getGagal_hp();
        } else gagal = kunciTrx.getGagal();

        Bundle extras = getIntent().getExtras();
        // Starting the activity without extras throws NullPointerException here, before any view
        // is set up.
        Objects.requireNonNull(extras);
        mRemark = (String) extras.get("REMARK");

        // initView must run first because clickListener attaches listeners to the fields it
        // assigns.
        initView();
        clickListener();

        mKontakList = new ArrayList<>();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(HpActivity.this);
        // Contacts are preloaded only when the "kontak" preference is true; otherwise the list
        // stays empty and the autocomplete offers no suggestions.
        if (preferences.getBoolean("kontak", false)) {
            contactsTask();
        }

        // The adapter keeps the same list object that KontakList clears and refills.
        SimpleAdapter simpleAdapter = new SimpleAdapter(HpActivity.this, mKontakList, R.layout.custcontview, new String[]{"Name", "Phone", "Type"}, new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(simpleAdapter);

        // Starting state: bill panel hidden and buy disabled until a parsed bill arrives.
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
    }

    /**
     * Loads the contact list when READ_CONTACTS is granted; otherwise asks for it with request
     * code RC_CONTACT.
     */
    private void contactsTask() {
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Opens the system phone picker, whose result comes back in onActivityResult with request code
     * CONTACT_PICKER_REQUEST.
     */
    private void contactsTask2() {
        if (hasContactsPermissions()) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, CONTACT_PICKER_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Scans every phone row, normalises each number to digits with a leading 0 in place of +62,
     * labels the type, and then attaches the suggestion click handler.
     */
    private void KontakList() {
        Cursor cursor = null;
        try {
            mKontakList.clear();
            String name, phone, type;
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            while (Objects.requireNonNull(cursor).moveToNext()) {
                // Rows whose HAS_PHONE_NUMBER is 0 are skipped.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
                    name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    phone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    type = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));

                    if (phone.contains("+62")) {
                        phone = phone.replace("+62", "0");
                    }
                    // Example: "+62 812-3456" becomes "0 812-3456" after the replace and
                    // "08123456" after stripping non-digits.
                    phone = phone.replaceAll("\\D+", "");

                    Map<String, String> nameNoType = new HashMap<>();
                    nameNoType.put("Name", name);
                    nameNoType.put("Phone", phone);
                    // Codes 1, 2 and 3 are the ContactsContract Phone TYPE_HOME, TYPE_MOBILE and
                    // TYPE_WORK values; every other code becomes Other.
                    switch (type) {
                        case "3":
                            nameNoType.put("Type", "Work");
                            break;
                        case "1":
                            nameNoType.put("Type", "Home");
                            break;
                        case "2":
                            nameNoType.put("Type", "Mobile");
                            break;
                        default:
                            nameNoType.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(nameNoType);
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan, keeping the rows added so far; finally still closes the
            // cursor.
            e.getStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        // Selecting a suggestion writes its Phone value through the same normalisation, which
        // leaves list entries unchanged since they are already digits only.
        tujuan.setOnItemClickListener((adapterView, view, i, l) -> {
            if (adapterView.getItemAtPosition(i) instanceof Map) {
                Map obj = (Map) adapterView.getItemAtPosition(i);
                String number = Objects.requireNonNull(obj.get("Phone")).toString();
                if (number.contains("+62")) {
                    number = number.replace("+62", "0");
                }
                number = number.replaceAll("\\D+", "");

                tujuan.setText(number);
                hideKeyboard(this);
            }
        });
    }

    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        beli = findViewById(R.id.beli);
        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);
        beli.setEnabled(false);

        // Clears any drawables set on the destination field by the layout.
        tujuan.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        remark.setText(mRemark);
        info = findViewById(R.id.info);
        info.setVisibility(View.GONE);

        sp_hp = findViewById(R.id.sp_hp);
        cekLay = findViewById(R.id.cekLay);
        tanggal = findViewById(R.id.tanggal);
        idpel = findViewById(R.id.idpel);
        nama = findViewById(R.id.nama);
        periode = findViewById(R.id.periode);
        bulan = findViewById(R.id.bulan);
        denda = findViewById(R.id.denda);
        ref = findViewById(R.id.ref);
        tag = findViewById(R.id.tag);
        adm = findViewById(R.id.adm);
        ttag = findViewById(R.id.ttag);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        harga = findViewById(R.id.harga);

        bottom_sheet.setVisibility(View.GONE);
    }

    private void clickListener() {

        back.setOnClickListener(view -> openMain());

        // The buy button reads the destination from idpel, which setTxtData sets from mTujuan, and
        // the amount from the formatted total in ttag, not from the input field.
        beli.setOnClickListener(view -> {
            mTujuan = idpel.getText().toString();
            mHargaValue = ttag.getText().toString();
            String bayar = bayar_hp.split(",")[hpPos];
            // With a stored PIN the payment goes straight to openTrxKirim; otherwise dialogTrxPin
            // asks for it first.
            if (Util.getPinB(HpActivity.this)) {
                Pin pin = Util.getPin(this);
                openTrxKirim(bayar, mTujuan, pin.getPin_trx(), mHargaValue, mProdukValue);
            } else {
                dialogTrxPin(bayar, mTujuan, mHargaValue, mProdukValue);
            }
        });

        tujuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tujuan_lay.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Dropping below 5 characters resets the screen, hiding the bill and disabling buy
                // and the spinner, so a stale bill can't be paid for a changed number.
                if (s.length() < 5) {
                    bottom_sheet.setVisibility(View.GONE);
                    harga.setText("");
                    beli.setEnabled(false);
                    beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    cekLay.setVisibility(View.VISIBLE);
                    sp_hp.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only more than 5 characters re-enables the spinner; a length of exactly 5 leaves
                // the current state as it is.
                if (s.length() > 5) {
                    cekLay.setVisibility(View.GONE);
                    sp_hp.setEnabled(true);
                }
            }
        });

        // Spinner labels come from nama_hp in order, so item i lines up with harga_hp and bayar_hp
        // entry i.
        String[] stringArray = nama_hp.split(",");
        List<IconSpinnerItem> items = new ArrayList<>();
        for (String s : stringArray) items.add(new IconSpinnerItem(s, null));

        IconSpinnerAdapter adapter = new IconSpinnerAdapter(sp_hp);
        sp_hp.setSpinnerAdapter(adapter);
        sp_hp.setItems(items);

        // With a single item it is preselected and the inquiry runs on a click of the spinner
        // rather than on a selection change.
        if (items.size() == 1) {
            sp_hp.selectItemByIndex(0);
            sp_hp.setOnClickListener(view -> {
                hpPos = 0;
                cekTagihan(0);
            });
        } else sp_hp.setOnSpinnerItemSelectedListener((oldIndex, oldItem, i, iconSpinnerItem) -> {
            hpPos = i;
            cekTagihan(i);
        });
        // Disabled until the destination text passes 5 characters.
        sp_hp.setEnabled(false);

        findViewById(R.id.contact).setOnClickListener(view -> {
            tujuan_lay.setError(null);

            contactsTask2();
        });
    }

    /**
     * Builds and sends a bill inquiry for the product at pos. Example: harga_hp "A1,A2", pos 1,
     * number 08123456 and PIN 1234 send "A2.08123456.1234". The progress dialog stays up until
     * setupChat handles a matching reply.
     */
    private void cekTagihan(int pos) {
        if (pos > -1) {
            // mProdukValue set here is the product name later passed by the buy button.
            mProdukValue = nama_hp.split(",")[pos];
            mTujuan = Objects.requireNonNull(tujuan.getText()).toString();
            String gethrgTop = harga_hp.split(",")[pos];

            if (Util.getPinB(HpActivity.this)) {
                showProgressDialogSmall();
                Pin pin = Util.getPin(this);
                String topup = gethrgTop + "." + mTujuan + "." + pin.getPin_trx();
                ActivityMain.sendChat(this, topup);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                LayoutInflater inflater = getLayoutInflater();
                @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.dialog_pin, null);
                TextInputEditText pin = dialogLayout.findViewById(R.id.pin);
                MaterialButton ok = dialogLayout.findViewById(R.id.kirim);
                MaterialButton batal = dialogLayout.findViewById(R.id.batal);
                ok.setOnClickListener(v -> {
                    showProgressDialogSmall();
                    String mPin = Objects.requireNonNull(pin.getText()).toString();
                    String topup = gethrgTop + "." + mTujuan + "." + mPin;
                    ActivityMain.sendChat(this, topup);
                    alertDialog.dismiss();
                });
                // Cancelling the PIN dialog sends nothing.
                batal.setOnClickListener(v -> {
                    hideProgressDialog();
                    alertDialog.dismiss();
                });
                alertDialog.setView(dialogLayout);
                alertDialog.show();
            }
        } else Toast.makeText(this, "Pilih Jenis Angsuran Dahulu", Toast.LENGTH_LONG).show();
    }

    /**
     * Tries each "//" pattern against produkGet once per named group. A pattern that does not
     * match leaves the fields untouched, while one lacking a group throws and writes that group's
     * fallback. Later patterns can therefore overwrite earlier ones, including with a fallback.
     */
    private void regexProduk() {
        for (String regex_hp : regex_hp.split("//")) {
            try {
                MatcherMakbul m = PatternMakbul.compile(regex_hp).matcher(produkGet);
                while (m.find()) nama.setText(m.group("nama"));
            } catch (Exception e) {
                nama.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                MatcherMakbul m = PatternMakbul.compile(regex_hp).matcher(produkGet);
                while (m.find()) periode.setText(m.group("periode"));
            } catch (Exception e) {
                periode.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                MatcherMakbul m = PatternMakbul.compile(regex_hp).matcher(produkGet);
                while (m.find()) {
                    bulan.setText(m.group("jml_bulan"));
                }
            } catch (Exception e) {
                bulan.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                MatcherMakbul m = PatternMakbul.compile(regex_hp).matcher(produkGet);
                while (m.find()) {
                    tagVal = m.group("tagihan");
                    Log.d("getMessage tagihan", m.group("tagihan"));
                }
            } catch (Exception e) {
                tagVal = "0";
                Log.d("getMessage", e.toString());
            }
            try {
                MatcherMakbul m = PatternMakbul.compile(regex_hp).matcher(produkGet);
                while (m.find()) {
                    admVal = m.group("admin");
                    Log.d("getMessage admin", m.group("admin"));
                }
            } catch (Exception e) {
                // Fallback admin value used when the pattern has no admin group.
                admVal = "2500";
                Log.d("getMessage", e.toString());
            }
            try {
                MatcherMakbul m = PatternMakbul.compile(regex_hp).matcher(produkGet);
                while (m.find()) dendaVal = m.group("denda");
            } catch (Exception e) {
                dendaVal = "0";
                Log.d("getMessage", e.toString());
            }
        }
        // Runs once after every pattern has been tried, on the combined results.
        setTxtData();
    }

    /**
     * Strips non-digits from each amount and sums them. Example: tagihan "Rp 150.000", admin
     * "2.500" and a null denda give 150000 + 2500 + 0, shown as the formatted 152500. Buy is
     * enabled only when tagVal is non-empty.
     */
    private void setTxtData() {
        if (!TextUtils.isEmpty(tagVal)) {
            tagVal = tagVal.replaceAll("\\D+", "");
            int tag2 = Integer.parseInt(tagVal);
            tag.setText(decimalFormat.format(tag2));
            int adm2 = 0;
            // An empty admin value counts as 0 and leaves the adm view unchanged.
            if (!TextUtils.isEmpty(admVal)) {
                admVal = admVal.replaceAll("\\D+", "");
                adm2 = Integer.parseInt(admVal);
                adm.setText(decimalFormat.format(adm2));
            }

            if (dendaVal == null) dendaVal = "0";
            dendaVal = dendaVal.replaceAll("\\D+", "");
            int denda2 = dendaVal.isEmpty() ? 0 : Integer.parseInt(dendaVal);
            denda.setText(decimalFormat.format(denda2));
            ttagVal = decimalFormat.format(tag2 + adm2 + denda2);
            ttag.setText(ttagVal);

            harga.setText(ttagVal);
            beli.setEnabled(true);
            beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
        }
        // The panel is shown even when tagVal is empty; in that case buy keeps whatever enabled
        // state it had.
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

    /**
     * The back arrow only finishes this activity.
     */
    private void openMain() {
        finish();
    }

    /**
     * Screens each reply in a fixed order: the destination filter, then error keywords, then
     * processing keywords, then success patterns, then failure patterns.
     */
    private void setupChat() {
        // Line breaks and tabs are removed so the patterns match the reply as one line.
        mMessage = mMessage.replaceAll("\\n", "");
        mMessage = mMessage.replaceAll("\\r", "");
        mMessage = mMessage.replaceAll("\\t", "");
        Log.d("getMessage bpjs", mMessage);

        // Replies that don't contain the current destination text are ignored, so messages about
        // other transactions don't change this screen.
        if (!mMessage.contains(Objects.requireNonNull(tujuan.getText()).toString())) return;
        if (!pinSalah.isEmpty() && mMessage.contains(pinSalah)) {
            hideProgressDialog();
            showSneaker(this, mMessage);
            return;
        }
        if (!tujuanSalah.isEmpty() && mMessage.contains(tujuanSalah)) {
            hideProgressDialog();
            showSneaker(this, mMessage);
            return;
        }
        if (!saldoKurang.isEmpty() && mMessage.contains(saldoKurang)) {
            hideProgressDialog();
            showSneaker(this, mMessage);
            return;
        }
        if (!gangguan.isEmpty() && mMessage.contains(gangguan)) {
            hideProgressDialog();
            showSneaker(this, mMessage);
            return;
        }
        // The "in process" keyword returns quietly and leaves the progress dialog up to wait for a
        // later reply.
        if (!diproses.isEmpty() && mMessage.contains(diproses)) {
            return;
        }
        // The "still in process" keyword shows the message but also keeps the progress dialog up.
        if (!masihDiproses.isEmpty() && mMessage.contains(masihDiproses)) {
            showSneaker(this, mMessage);
            return;
        }

        if (!regex_hp.isEmpty()) {
            for (String regex_hp : regex_hp.split("//")) {
                try {
                    MatcherMakbul m = PatternMakbul.compile(regex_hp).matcher(mMessage);
                    while (m.find()) {
                        // produkGet is assigned inside the log call, and regexProduk then re-scans
                        // every pattern, not just the one that matched here.
                        Log.d("getMessage2", produkGet = mMessage);
                        regexProduk();
                        hideProgressDialog();
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                    hideProgressDialog();
                }
            }
        }

        // Success and failure patterns are both tried, so a single reply can fill the bill and
        // also raise a failure dialog.
        if (!gagal.isEmpty()) {
            for (String gagal : gagal.split("//")) {
                try {
                    MatcherMakbul m = PatternMakbul.compile(gagal).matcher(mMessage);
                    while (m.find()) {
                        // The first pass reports the keterangan group in a dialog; a pattern
                        // without that group throws, is logged, and the second pass still runs.
                        String ket = m.group("keterangan");
                        dialogGagal(this, ket);
                    }
                } catch (Exception ex) {
                    Log.d("getMessage", ex.toString());
                }
                try {
                    MatcherMakbul m = PatternMakbul.compile(gagal).matcher(mMessage);
                    // The second pass needs nominal and tujuan groups; on a match it shows the raw
                    // reply and closes the progress dialog.
                    while (m.find()) {
                        String payNom = m.group("nominal"), payTo = m.group("tujuan");
                        showSneaker(this, mMessage);
                        hideProgressDialog();
                    }
                } catch (Exception ex) {
                    Log.d("getMessage", ex.toString());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles the picker started by contactsTask2. Phone.NUMBER is the column that holds the
        // number for phone rows. The number is normalised the same way as in KontakList.
        if (requestCode == CONTACT_PICKER_REQUEST && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(Objects.requireNonNull(uri), null, null, null, null);
            // Only the first row of the picked contact is read.
            Objects.requireNonNull(cursor).moveToFirst();
            int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String getnumber = cursor.getString(numberColumn);
            cursor.close();
            Log.e("Number", getnumber);
            if (getnumber.contains("+62")) {
                getnumber = getnumber.replace("+62", "0");
            }
            getnumber = getnumber.replaceAll("\\D+", "");
            tujuan.setText(getnumber);
        }
    }
}
