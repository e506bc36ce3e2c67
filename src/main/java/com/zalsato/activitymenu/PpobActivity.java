/*
 * Runs a bill-payment lookup-and-pay screen. The user enters a customer ID in tujuan, typed,
 * filled from the contact autocomplete, or picked from the contacts app. Once more than five
 * characters are entered, the product spinner unlocks, and choosing a product sends "<lookup
 * code>.<id>.<pin>" through ActivityMain.sendChat. Replies reach setupChat through the shared view
 * model. setupChat sorts each reply by configured keywords, or parses it with the "//"-separated
 * patterns in regex_ppob, and fills the panel via regexProduk and setTxtData. The buy button then
 * sends the payment code at ppobPos for the same ID.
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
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
import com.zalsato.model.TagihPpob;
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
 * Product names, lookup codes and payment codes come as parallel comma-separated lists (nama_ppob,
 * harga_ppob, bayar_ppob), all indexed by the same spinner position.
 */
public class PpobActivity extends BaseActivity {

    private static final String TAG = "PpobActivity";
    Context context;
    String mMessage;

    /**
     * Backing list of the autocomplete adapter built in onCreate; KontakList clears and refills
     * this same object.
     */
    private ArrayList<Map<String, String>> mKontakList;
    private ImageView back;
    private RelativeLayout bottom_sheet;
    private MaterialButton beli;
    private String mTujuan;
    private String mHargaValue;

    DBHandler dbHandler;
    PesanViewModel viewModel;

    /**
     * produkValue starts as a generic label and is replaced by the chosen product name in
     * cekTagihan. produkGet holds the reply text that regexProduk parses.
     */
    String regexSukses = "", regexDobel = "", produkValue = "TAGIHAN PPOB", produkGet;
    String harga_ppob = "", bayar_ppob = "", nama_ppob = "";
    /**
     * Spinner index shared by cekTagihan and the buy button; it must be a valid index in every
     * comma-separated list.
     */
    int ppobPos = 0;
    /**
     * Holds "//"-separated patterns. setupChat and regexProduk overwrite it with one segment while
     * looping, and setupChat restores the full value afterwards.
     */
    String regex_ppob = "";

    /**
     * Reply keywords checked by setupChat. An empty keyword is skipped there, because contains("")
     * would match every message.
     */
    String tujuanSalah = "", pinSalah = "", saldoKurang = "",
            gangguan = "", diproses = "", masihDiproses = "", gagal = "";
    String mRemark;
    AppCompatAutoCompleteTextView tujuan;
    TextInputLayout tujuan_lay;

    PowerSpinnerView sp_ppob;
    RelativeLayout cekLay;
    TextView tanggal, idpel, nama, periode, bulan;
    TextView  ref, tag, adm, ttag;
    TextView denda, remark;
    /**
     * Raw text captured from the reply by regexProduk, kept between replies and turned into
     * numbers by setTxtData.
     */
    String tagVal, admVal, dendaVal, ttagVal;
    ScrollView info;
    TextView harga;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppob);
        Log.d(TAG, "+++ ON CREATE +++");
        context = getApplicationContext();
        dbHandler = new DBHandler(this);
        //init
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        //observe
        viewModel.getPesanChat().observe(this, getMessage -> {
            Log.d("getMessage walet", getMessage);
            // The value is stored in the field first because setupChat reads and rewrites mMessage
            // rather than taking a parameter.
            mMessage = getMessage;
            setupChat();
        });

        setBackColor();

        //REGEX
        RegexInput regexInput = Setup.getSukses(PpobActivity.this);
        regexSukses = regexInput.getRegexSukses();
        regexDobel = regexInput.getRegexDobel();

        // The PPOB config supplies the parallel name, lookup-code and payment-code lists plus the
        // reply patterns used throughout the screen.
        TagihPpob tagihPpob = Setup.getPpob(PpobActivity.this);
        harga_ppob = tagihPpob.getHarga_ppob();
        bayar_ppob = tagihPpob.getBayar_ppob();
        nama_ppob = tagihPpob.getNama_ppob();
        regex_ppob = tagihPpob.getRegex_ppob();
        KunciTrx kunciTrx = Setup.getKunciTrx(PpobActivity.this);
        tujuanSalah = kunciTrx.getTujuanSalah();
        pinSalah = kunciTrx.getPinSalah();
        saldoKurang = kunciTrx.getSaldoKurang();
        gangguan = kunciTrx.getGangguan();
        diproses = kunciTrx.getDiproses();
        masihDiproses = kunciTrx.getMasihDiproses();
        // A product-specific failure pattern wins over the generic one only when it is non-empty.
        if (TextUtils.isEmpty(tagihPpob.getGagal_ppob())) {
            gagal = kunciTrx.getGagal();
        } else {
            gagal = tagihPpob.getGagal_ppob();
        }

        // The activity must be started with extras; without them requireNonNull throws here,
        // before any view is set up.
        mRemark = (String) Objects.requireNonNull(getIntent().getExtras()).get("REMARK");

        initView();

        clickListener();

    //==========================kontak==========================
        mKontakList = new ArrayList<>();

        // Contacts are read up front only when the "kontak" preference is true, so the
        // autocomplete list is otherwise empty. The picker button still works either way.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean loadKontak = defaultPrefs.getBoolean("kontak", false);

        if (loadKontak) contactsTask();

        // The adapter maps each contact map's "Name", "Phone" and "Type" keys onto the three views
        // of the row layout.
        SimpleAdapter adapter = new SimpleAdapter(this, mKontakList,
                R.layout.custcontview, new String[]{"Name", "Phone", "Type"},
                new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});

        tujuan.setAdapter(adapter);

        // Same reset as the short-input branch of the text watcher: hidden sheet, empty price and
        // a disabled buy button until a lookup succeeds.
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
    }

    /**
     * Request code RC_CONTACT is shared by both permission requests. After the grant the action is not
     * retried here, so the user has to tap again.
     */
    private void contactsTask() {
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(this,
                    "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT,
                    Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Opens the system phone picker, whose result is handled in onActivityResult. Without
     * permission it asks for READ_CONTACTS instead.
     */
    private void contactsTask2() {
        if (hasContactsPermissions()) {
            // Request code CONTACT_PICKER_REQUEST must match the check in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
            startActivityForResult(intent, CONTACT_PICKER_REQUEST);
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(this,
                    "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT,
                    Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Loads every phone row synchronously on the calling thread. It then attaches the item-click
     * handler, so that handler exists only after this method has run.
     */
    @SuppressLint("Range")
    private void KontakList() {
        Cursor phones = null;
        try {
            mKontakList.clear();
            // Passing null projection, selection and sort order returns all columns of all phone
            // rows.
            phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            String name;
            String phoneNumber;
            String phoneType;

            while (Objects.requireNonNull(phones).moveToNext()) {
                // HAS_PHONE_NUMBER is read as a string and parsed. A non-numeric or null value
                // throws, the catch below absorbs it, and the rows added so far stay in the list.
                if (Integer.parseInt(phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
                    //Get contact details
                    name = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    phoneNumber = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phoneType = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                    //Format phone number
                    if (phoneNumber.contains("+62")) {
                        // Normalises to a local number: "+62 812-34" becomes "0 812-34" and then
                        // "081234" after non-digits are stripped.
                        phoneNumber = phoneNumber.replace("+62", "0");
                    }
                    phoneNumber = phoneNumber.replaceAll("\\D+", "");
                    //Add to hashmap
                    HashMap<String, String> contNamePh = new HashMap<>();
                    contNamePh.put("Name", name);
                    contNamePh.put("Phone", phoneNumber);
                    // The codes are the ContactsContract Phone.TYPE values: 1 home, 2 mobile, 3
                    // work; anything else is labelled Other.
                    switch (phoneType) {
                        case "3":
                            contNamePh.put("Type", "Work");
                            break;
                        case "1":
                            contNamePh.put("Type", "Home");
                            break;
                        case "2":
                            contNamePh.put("Type", "Mobile");
                            break;
                        default:
                            contNamePh.put("Type", "Other");
                    }
                    mKontakList.add(contNamePh);
                }
            }

        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            // The cursor is closed even when a row fails to parse.
            if (phones != null) phones.close();
        }
        // The adapter supplies Map items. The phone is normalised again so the field holds digits
        // only, matching the format used for the lookup message.
        tujuan.setOnItemClickListener((parent, view, position, id) -> {
            if (parent.getItemAtPosition(position) instanceof Map) {
                String phone = (String) ((Map<?, ?>) parent.getItemAtPosition(position)).get("Phone");

                if (Objects.requireNonNull(phone).contains("+62")) {
                    phone = phone.replace("+62", "0");
                }
                phone = phone.replaceAll("\\D+", "");

                tujuan.setText(phone);

                hideKeyboard(this);
            }
        });
    }

    //==========================INIT PPOB==========================
    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        beli = findViewById(R.id.beli);
        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);
        beli.setEnabled(false);
        // Clears any compound drawables on the ID field.
        tujuan.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        remark.setText(mRemark);

        info = findViewById(R.id.info);
        info.setVisibility(View.GONE);
        //info
        sp_ppob = findViewById(R.id.sp_ppob);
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

    /**
     * The spinner starts disabled and is enabled by the text watcher. The spinner listeners start
     * the lookup, and the buy button reuses ppobPos and the values shown by setTxtData.
     */
    private void clickListener() {
        back.setOnClickListener(v -> openMain());

        beli.setOnClickListener(view -> {
            // Payment uses the ID and formatted total that setTxtData put into the panel, not the
            // live input field.
            mTujuan = idpel.getText().toString();
            mHargaValue = ttag.getText().toString();
            // Picks the payment code at the same index as the looked-up product. For example,
            // ppobPos 1 selects the second entry of bayar_ppob.
            String bayarppob = bayar_ppob.split(",")[ppobPos];

            // When Util.getPinB is true the stored PIN is sent directly; otherwise dialogTrxPin
            // asks for one.
            if (Util.getPinB(this)) {
                Pin pinTrx = Util.getPin(this);
                openTrxKirim(bayarppob, mTujuan, pinTrx.getPin_trx(), mHargaValue, produkValue);
            } else {
                dialogTrxPin(bayarppob, mTujuan, mHargaValue, produkValue);
            }
        });

        tujuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tujuan_lay.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shortening the ID below five characters hides the result and disables the buy
                // button and spinner, so a stale bill cannot be paid for a changed ID.
                if (s.length() < 5) {
                    bottom_sheet.setVisibility(View.GONE);
                    harga.setText("");
                    beli.setEnabled(false);
                    beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    cekLay.setVisibility(View.VISIBLE);
                    sp_ppob.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With exactly five characters neither branch runs, so the panel keeps its
                // previous state; six or more unlock the spinner.
                if (s.length() > 5) {
                    cekLay.setVisibility(View.GONE);
                    sp_ppob.setEnabled(true);
                }
            }
        });
        //spinner
        String[] val = nama_ppob.split(",");
        // One spinner item per comma-separated name, without icons.
        List<IconSpinnerItem> items = new ArrayList<>();

        for (String s : val) {
            IconSpinnerItem item = new IconSpinnerItem(s, null);
            items.add(item);
        }

        IconSpinnerAdapter adapter = new IconSpinnerAdapter(sp_ppob);
        sp_ppob.setSpinnerAdapter(adapter);

        sp_ppob.setItems(items);

        // With a single product it is preselected, and a click on the spinner itself starts the
        // lookup; with several, choosing an item does.
        if (items.size() == 1) {
            sp_ppob.selectItemByIndex(0);
            sp_ppob.setOnClickListener(view -> {
                ppobPos = 0;
                cekTagihan(0);
            });
        } else {
            sp_ppob.setOnSpinnerItemSelectedListener((oldIndex, oldItem, position, item) -> {
                ppobPos = position;
                cekTagihan(position);
            });
        }
        sp_ppob.setEnabled(false);

        findViewById(R.id.contact).setOnClickListener(v -> {
            tujuan_lay.setError(null);
            contactsTask2();
        });
    }

    /**
     * Builds and sends the lookup message for spinner position val. The progress dialog shown here
     * stays up until setupChat hides it or the PIN dialog is cancelled.
     */
    private void cekTagihan(int val) {
        // A negative index means nothing is selected, so only a toast is shown.
        if (val > -1) {
            // Sets the product name used by the buy button.
            produkValue = nama_ppob.split(",")[val];
            mTujuan = Objects.requireNonNull(tujuan.getText()).toString();
            // Example message: lookup code "<code>", ID "123456" and PIN "<pin>" give
            // "<code>.123456.<pin>".
            String hrgppob = harga_ppob.split(",")[val];

            if (Util.getPinB(this)) {
                showProgressDialogSmall();
                Pin pinTrx = Util.getPin(this);
                ActivityMain.sendChat(this,hrgppob + "." + mTujuan + "." + pinTrx.getPin_trx());
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_pin, null);
                final TextInputEditText pin = dialogView.findViewById(R.id.pin);
                final MaterialButton kirim = dialogView.findViewById(R.id.kirim);
                final MaterialButton btnBatal = dialogView.findViewById(R.id.batal);

                // mTujuan is read when Kirim is tapped, not when the dialog opens.
                kirim.setOnClickListener(v12 -> {
                    showProgressDialogSmall();
                    final String pinText = Objects.requireNonNull(pin.getText()).toString();

                    ActivityMain.sendChat(this,hrgppob + "." + mTujuan + "." + pinText);

                    alertDialog.dismiss();
                });
                btnBatal.setOnClickListener(v1 -> {
                    hideProgressDialog();
                    alertDialog.dismiss();
                });
                alertDialog.setView(dialogView);
                alertDialog.show();
            }
        } else Toast.makeText(this, "Pilih Jenis Angsuran Dahulu", Toast.LENGTH_LONG).show();
    }

    /**
     * Fills the info fields from produkGet. setupChat sets regex_ppob to a single segment before
     * calling this, so the split here normally yields just that segment.
     */
    private void regexProduk() {
        for (String s : regex_ppob.split("//")) {
            regex_ppob = s;

            try {
                // Each field gets its own compile and match inside its own try. An exception while
                // reading one named group resets only that field to its fallback. If there are
                // several matches, the last one wins.
                PatternMakbul pattern = PatternMakbul.compile(regex_ppob);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                // When nothing matches and nothing throws, the field keeps its text or value from
                // an earlier reply.
                while (matcher.find()) {
                    nama.setText(matcher.group("nama"));
                }
            } catch (Exception e) {
                nama.setText("-");
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_ppob);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    periode.setText(matcher.group("periode"));
                }
            } catch (Exception e) {
                periode.setText("-");
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_ppob);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    bulan.setText(matcher.group("jml_bulan"));
                }
            } catch (Exception e) {
                bulan.setText("-");
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_ppob);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    tagVal = matcher.group("tagihan");
                    Log.d("getMessage tagihan", matcher.group("tagihan"));
                }
            } catch (Exception e) {
                tagVal = "0";
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_ppob);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    admVal = matcher.group("admin");
                    Log.d("getMessage admin", matcher.group("admin"));
                }
            } catch (Exception e) {
                // Admin falls back to 2500 instead of 0 when it cannot be read.
                admVal = "2500";
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_ppob);
                MatcherMakbul matcher = pattern.matcher(produkGet);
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
     * Turns the captured strings into amounts, shows the total and enables buying only when a bill
     * amount was captured. The panel and sheet are shown in every case.
     */
    private void setTxtData() {
        int tagihanInt = 0;
        if (!TextUtils.isEmpty(tagVal)) {
            // Strips everything but digits: "Rp 150.000" becomes "150000".
            tagVal = tagVal.replaceAll("\\D+", "");
            tagihanInt = Integer.parseInt(tagVal);
            tag.setText(decimalFormat.format(tagihanInt));

            int adminInt = 0;
            if (!TextUtils.isEmpty(admVal)) {
                admVal = admVal.replaceAll("\\D+", "");
                adminInt = Integer.parseInt(admVal);
                adm.setText(decimalFormat.format(adminInt));
            }

            // A missing penalty counts as 0, so the total still adds up without a "denda" group.
            if (TextUtils.isEmpty(dendaVal)) dendaVal = "0";
            dendaVal = dendaVal.replaceAll("\\D+", "");
            int dendaInt = dendaVal.isEmpty() ? 0 : Integer.parseInt(dendaVal);
            denda.setText(decimalFormat.format(dendaInt));

            // Example: 150000 bill + 2500 admin + 0 penalty = 152500, formatted with
            // decimalFormat. The same text feeds ttag and the bottom-sheet price.
            ttagVal = decimalFormat.format((tagihanInt + adminInt + dendaInt));
            ttag.setText(ttagVal);
            harga.setText(ttagVal);
            beli.setEnabled(true);
            beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
        }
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

    //==========================OPEN==========================
    private void openMain() {
        this.finish();
    }

    /**
     * Handles each reply. The checks run in a fixed order, and only the first matching keyword
     * acts. A reply that matches no keyword is tried against both the product patterns and the
     * failure patterns.
     */
    private void setupChat() {
        mMessage = mMessage.replaceAll("\\n", "");
        mMessage = mMessage.replaceAll("\\r", "");
        mMessage = mMessage.replaceAll("\\t", "");

        // Only replies that contain the current ID are handled; an empty ID field lets every reply
        // through.
        if (mMessage.contains(Objects.requireNonNull(tujuan.getText()).toString())) {
            // Error keywords hide the progress dialog and show the raw reply.
            if (!pinSalah.isEmpty() && mMessage.contains(pinSalah)) {
                hideProgressDialog();
                showSneaker(this, mMessage);
            } else if (!tujuanSalah.isEmpty() && mMessage.contains(tujuanSalah)) {
                hideProgressDialog();
                showSneaker(this, mMessage);
            } else if (!saldoKurang.isEmpty() && mMessage.contains(saldoKurang)) {
                hideProgressDialog();
                showSneaker(this, mMessage);
            } else if (!gangguan.isEmpty() && mMessage.contains(gangguan)) {
                hideProgressDialog();
                showSneaker(this, mMessage);
            } else if (!diproses.isEmpty() && mMessage.contains(diproses)) {
                // still being processed: wait for the final reply
            } else if (!masihDiproses.isEmpty() && mMessage.contains(masihDiproses)) {
                // The reply is shown, but the progress dialog stays open for the final reply.
                showSneaker(this, mMessage);
            } else {

                // The full pattern list is saved in regexSemua because the loop and regexProduk
                // overwrite regex_ppob with single segments.
                if (!regex_ppob.isEmpty()) {
                    String regexSemua = regex_ppob;
                    for (String s : regex_ppob.split("//")) {
                        regex_ppob = s;
                        try {
                            PatternMakbul pattern = PatternMakbul.compile(regex_ppob);
                            MatcherMakbul matcher = pattern.matcher(mMessage);
                            while (matcher.find()) {
                                produkGet = mMessage;
                                Log.d("getMessage2",produkGet);
                                // The first matching segment fills the panel. Later segments run
                                // again and may overwrite fields.
                                regexProduk();
                                hideProgressDialog();
                            }
                        } catch (Exception e) {
                            Log.d("getMessage", e.toString());
                            hideProgressDialog();
                        }
                    }
                    // Restores the full list so the next reply is tried against every segment.
                    regex_ppob = regexSemua;
                }

                if (!gagal.isEmpty()) {
                    // The loop variable shadows the field; each "//" segment is compiled as a
                    // separate failure pattern.
                    for (String gagal : gagal.split("//")) {

                        try {
                            PatternMakbul pattern = PatternMakbul.compile(gagal);
                            MatcherMakbul matcher = pattern.matcher(mMessage);
                            while (matcher.find()) {
                                dialogGagal(this, matcher.group("keterangan"));
                            }
                        } catch (Exception e) {
                            Log.d("getMessage", e.toString());
                        }

                        // The two group reads run before the reply is shown. An exception from
                        // either skips the sneaker and the dialog hide for that pattern.
                        try {
                            PatternMakbul pattern = PatternMakbul.compile(gagal);
                            MatcherMakbul matcher = pattern.matcher(mMessage);
                            while (matcher.find()) {
                                matcher.group("nominal");
                                matcher.group("tujuan");
                                showSneaker(this, mMessage);
                                hideProgressDialog();
                            }
                        } catch (Exception e) {
                            Log.d("getMessage", e.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a successful pick under CONTACT_PICKER_REQUEST is handled. The first row's number is
     * normalised the same way as the contact list, so "+62 812" becomes "0812".
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == CONTACT_PICKER_REQUEST && resultCode == RESULT_OK) {
            Uri contactUri;
            contactUri = data.getData();
            Cursor cursor = getContentResolver().query(Objects.requireNonNull(contactUri), null, null, null, null);
            Objects.requireNonNull(cursor).moveToFirst();
            @SuppressLint("Range") String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
            cursor.close();
            Log.e("Number", number);
            //Format phone number
            if (number.contains("+62")) {
                number = number.replace("+62", "0");
            }
            number = number.replaceAll("\\D+","");
            tujuan.setText(number);
        }
    }
}
