/*
 * Runs a check-then-pay screen for a bill. The user enters an id in tujuan and picks a product in
 * a spinner built from a comma-separated list of names, and the activity then sends a check
 * command through ActivityMain.sendChat. Replies arrive on the shared PesanViewModel and pass
 * through setupChat. It first matches configured key phrases for errors or pending states, then
 * applies the "//"-separated regex list and hands matches to regexProduk, which fills the info
 * views and calls setTxtData to total the amounts and enable the buy button. The buy button sends
 * the pay code for the same spinner position, with idpel as destination and the formatted total as
 * price. The position bpjsPos indexes three parallel comma lists (names, check codes, pay codes),
 * and the contact list, contact picker and scanner only fill the tujuan field.
 */
package com.zalsato.activitymenu;

import android.Manifest;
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
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.preference.PreferenceManager;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.ScannerLite;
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
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

public class BpjsActivity extends BaseActivity {
    private static final String TAG = "BpjsActivity";
    /**
     * Starts as "BPJS" and is replaced in cekTagihan by the name at the chosen spinner position.
     * It is passed as the product label to the payment calls.
     */
    String mProdukValue = "BPJS";
    ImageView scan;
    ScrollView info;
    private ImageView back;
    Context context;
    TextView remark;
    String mRemark;
    private MaterialButton beli;
    PowerSpinnerView sp_bpjs;
    private String mTujuan, mHargaValue;
    AppCompatAutoCompleteTextView tujuan;
    TextInputLayout tujuan_lay;
    RelativeLayout cekLay;
    private RelativeLayout bottom_sheet;
    private ArrayList<Map<String, String>> mKontakList;
    /**
     * regex_bpjs may hold several patterns joined by "//". regexProduk and setupChat overwrite it
     * with one piece at a time while looping, so setupChat saves the full string and restores it
     * afterwards.
     */
    String regex_bpjs = "", regexDobel = "";
    String mCekFormat, mMessage;
    /**
     * Comma lists parallel to namaBpjs: entry n of each belongs to spinner item n.
     */
    String kodeCekBpjs = "", kodeBayarBpjs = "";
    /**
     * Index of the chosen spinner item. It is set when a check is started and read again by the
     * buy button, so the pay code matches the checked product.
     */
    int bpjsPos = 0;
    DBHandler dbHandler;
    PesanViewModel viewModel;
    /**
     * Key phrases searched for in each reply. An empty value turns its check off in setupChat.
     */
    String tujuanSalah = "", pinSalah = "", saldoKurang = "", gangguan = "";
    String diproses = "", masihDiproses = "", gagal = "";
    TextView idpel, nama, tanggal, pst, cab, tag, adm, denda,
            periode, bulan, ref, ttag, harga;
    String namaBpjs, regexSukses;
    /**
     * tagVal, admVal and dendaVal hold the raw captured text. ttagVal holds the formatted total
     * shown in ttag and harga and sent as the price.
     */
    String produkGet, tagVal, admVal, dendaVal, ttagVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpjs);
        Log.d(TAG, "+++ ON CREATE +++");
        context = getApplicationContext();
        dbHandler = new DBHandler(this);
        // The observer is tied to this activity's lifecycle, so it receives replies only while the
        // activity is started. Each reply is copied into the field and handled by setupChat.
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        viewModel.getPesanChat().observe(this, mMessage -> {
            Log.d("getMessage walet", mMessage);
            this.mMessage = mMessage;
            setupChat();
        });
        setBackColor();
        // Configuration must be loaded before clickListener runs, because that method splits
        // namaBpjs to build the spinner.
        RegexInput sukses = Setup.getSukses(BpjsActivity.this);
        regexSukses = sukses.getRegexSukses();
        regexDobel = sukses.getRegexDobel();
        KodeTagihan bpjs = Setup.getBpjs(BpjsActivity.this);
        kodeCekBpjs = bpjs.getKodeCekBpjs();
        kodeBayarBpjs = bpjs.getKodeBayarBpjs();
        regex_bpjs = bpjs.getRegex_bpjs();
        namaBpjs = bpjs.getNamaBpjs();
        KunciTrx kunciTrx = Setup.getKunciTrx(BpjsActivity.this);
        tujuanSalah = kunciTrx.getTujuanSalah();
        pinSalah = kunciTrx.getPinSalah();
        saldoKurang = kunciTrx.getSaldoKurang();
        gangguan = kunciTrx.getGangguan();
        diproses = kunciTrx.getDiproses();
        masihDiproses = kunciTrx.getMasihDiproses();
        // A product-specific failure pattern takes priority. The general one from KunciTrx is used
        // only when it is empty.
        if (!TextUtils.isEmpty(bpjs.getGagal_bpjs())) {
            gagal = bpjs.getGagal_bpjs();
        } else gagal = kunciTrx.getGagal();
        Bundle extras = getIntent().getExtras();
        // Starting this activity without extras throws a NullPointerException here. REMARK must be
        // read before initView, which puts it in the remark view.
        Objects.requireNonNull(extras);
        mRemark = (String) extras.get("REMARK");
        initView();
        clickListener();
        mKontakList = new ArrayList<>();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The contact list is read only when the "kontak" preference is true. Otherwise the
        // adapter wraps an empty list and typing offers no suggestions.
        boolean readContact = sharedPref.getBoolean("kontak", false);
        if (readContact) contactsTask();
        // The adapter shares mKontakList and maps the keys Name, Phone and Type to the three views
        // of each suggestion row.
        SimpleAdapter adapter = new SimpleAdapter(this, mKontakList, R.layout.custcontview, new String[]{"Name", "Phone", "Type"}, new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(adapter);
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        // The buy button stays disabled until setTxtData finds a tagihan amount.
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
    }

    private void contactsTask() {
        // With READ_CONTACTS already granted, the list is filled at once. Otherwise only the
        // permission request under RC_CONTACT is made here.
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    private void contactsTask2() {
        if (hasContactsPermissions()) {
            // The result comes back in onActivityResult under code CONTACT_PICKER_REQUEST.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), CONTACT_PICKER_REQUEST);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Rebuilds mKontakList from every phone row of the contacts provider and wires the suggestion
     * click that copies a number into tujuan.
     */
    private void KontakList() {
        //KONTAK
        Cursor cursorp = null;
        try {
            // The list is cleared first so that a second call does not add duplicates.
            mKontakList.clear();
            cursorp = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            assert cursorp != null;
            while (cursorp.moveToNext()) {
                // Rows whose HAS_PHONE_NUMBER value parses to 0 or less are skipped.
                if (Integer.parseInt(cursorp.getString(cursorp.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
                    String name = cursorp.getString(cursorp.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phone = cursorp.getString(cursorp.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String typeNum = cursorp.getString(cursorp.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                    // Normalises to digits with a leading 0. For example, "+62 81-23" becomes "0
                    // 81-23" and then "08123".
                    if (phone.contains("+62")) {
                        phone = phone.replace("+62", "0");
                    }
                    phone = phone.replaceAll("\\D+", "");
                    Map<String, String> namaNoList = new HashMap<>();
                    namaNoList.put("Name", name);
                    namaNoList.put("Phone", phone);
                    // TYPE codes 1, 2 and 3 get a label. Any other code is shown as Other.
                    switch (typeNum) {
                        case "3":
                            typeNum = "Work";
                            namaNoList.put("Type", typeNum);
                            break;
                        case "1":
                            typeNum = "Home";
                            namaNoList.put("Type", typeNum);
                            break;
                        case "2":
                            typeNum = "Mobile";
                            namaNoList.put("Type", typeNum);
                            break;
                        default:
                            namaNoList.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(namaNoList);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            // If reading fails partway, the rows already added stay in the list, and the cursor is
            // closed in every case.
            if (cursorp != null) cursorp.close();
        }
        // The click handler is set only when the contact list was read. The clicked item is the
        // row Map, and only its digits are put into the field so that the check uses a plain
        // number.
        tujuan.setOnItemClickListener((adapterView, view, i, l) -> {
            if (adapterView.getItemAtPosition(i) instanceof Map) {
                String phone = (String) ((Map<?, ?>) adapterView.getItemAtPosition(i)).get("Phone");
                assert phone != null;
                if (phone.contains("+62")) {
                    phone = phone.replace("+62", "0");
                }
                phone = phone.replaceAll("\\D+", "");
                tujuan.setText(phone);
                hideKeyboard(BpjsActivity.this);
            }
        });
    }

    /**
     * Must run after setContentView, since every lookup needs the inflated layout. The info panel
     * and bottom sheet stay hidden until setTxtData shows them.
     */
    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        beli = findViewById(R.id.beli);
        scan = findViewById(R.id.scan);
        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);
        beli.setEnabled(false);
        // Removes any drawables from the text field's sides.
        tujuan.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        remark.setText(mRemark);
        info = findViewById(R.id.info);
        info.setVisibility(View.GONE);
        sp_bpjs = findViewById(R.id.sp_bpjs);
        cekLay = findViewById(R.id.cekLay);
        tanggal = findViewById(R.id.tanggal);
        idpel = findViewById(R.id.idpel);
        nama = findViewById(R.id.nama);
        pst = findViewById(R.id.pst);
        cab = findViewById(R.id.cab);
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
        back.setOnClickListener(v -> openMain());
        // Uses the values left by the last successful check: idpel holds the id that was checked
        // and ttagVal the formatted total. Tapping before any check is prevented only because the
        // button is disabled.
        beli.setOnClickListener(v -> {
            mTujuan = idpel.getText().toString();
            mHargaValue = ttagVal;
            // kodeBayarBpjs must have at least bpjsPos + 1 entries, otherwise indexing throws.
            String[] arr = kodeBayarBpjs.split(","); // pemisah antar produk
            String produkBpjs = arr[bpjsPos]; //get produk value
            // With a stored PIN the payment goes out directly. Otherwise dialogTrxPin collects it
            // first.
            if (Util.getPinB(BpjsActivity.this)) {
                Pin pin = Util.getPin(BpjsActivity.this);
                openTrxKirim(produkBpjs, mTujuan, pin.getPin_trx(), mHargaValue, mProdukValue);
            } else {
                dialogTrxPin(produkBpjs, mTujuan, mHargaValue, mProdukValue);
            }
        });
        scan.setOnClickListener(v -> checkCameraPermissions());
        // Controls when a check can start: below 5 characters the results are cleared and the
        // spinner locked, and above 5 it is unlocked. At exactly 5 neither branch runs, so the
        // previous state stays. Going from 4 to 5 characters leaves the spinner locked, and going
        // from 6 to 5 leaves it unlocked.
        tujuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                // Clears any error shown on the layout as soon as the text starts to change.
                tujuan_lay.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s.length() < 5) {
                    bottom_sheet.setVisibility(View.GONE);
                    harga.setText("");
                    beli.setEnabled(false);
                    beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    cekLay.setVisibility(View.VISIBLE);
                    sp_bpjs.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 5) {
                    cekLay.setVisibility(View.GONE);
                    sp_bpjs.setEnabled(true);
                }
            }
        });
        // Spinner positions follow the order of namaBpjs, and cekTagihan and the buy button use
        // the same position in the code lists.
        String[] itemBpjs = namaBpjs.split(",");
        List<IconSpinnerItem> items = new ArrayList<>();
        for (String bpjs : itemBpjs) {
            IconSpinnerItem item1 = new IconSpinnerItem(bpjs, null);
            items.add(item1);
        }
        IconSpinnerAdapter spAd = new IconSpinnerAdapter(sp_bpjs);
        sp_bpjs.setSpinnerAdapter(spAd);
        sp_bpjs.setItems(items);
        // With one item, it is selected up front and each click on the spinner runs the check for
        // index 0. With several items, each selection runs the check for the new index.
        if (items.size() == 1) {
            sp_bpjs.selectItemByIndex(0);
            sp_bpjs.setOnClickListener(v -> {
                bpjsPos = 0;
                cekTagihan(bpjsPos);
            });
        } else {
            sp_bpjs.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<IconSpinnerItem>) (oldIndex, oldItem, newIndex, newItem) -> {
                bpjsPos = newIndex;
                cekTagihan(newIndex);
            });
        }
        // Locked until afterTextChanged sees more than 5 characters.
        sp_bpjs.setEnabled(false);
        findViewById(R.id.contact).setOnClickListener(view -> {
            tujuan_lay.setError(null);
            contactsTask2();
        });
    }

    /**
     * Builds the check command from the R.string.cek_ppob template by filling [cek] with the check
     * code at newIndex, [kode] with nothing, [tujuan] with the typed id and [pin] with the PIN.
     * For example, the template "[cek].[kode].[tujuan].[pin]" with code "A", id "123456" and PIN
     * "P" gives "A..123456.P". A negative index only shows a toast.
     */
    private void cekTagihan(int newIndex) {
        if (newIndex > -1) {
            String[] listProduk = namaBpjs.split(",");
            mProdukValue = listProduk[newIndex];
            mTujuan = Objects.requireNonNull(tujuan.getText()).toString();
            String[] arr = kodeCekBpjs.split(","); // pemisah antar produk
            String produkBpjs = arr[newIndex]; //get produk value
            mCekFormat = getResources().getString(R.string.cek_ppob);
            mTujuan = Objects.requireNonNull(tujuan.getEditableText()).toString();
            // With a stored PIN the command is sent at once. Otherwise a dialog asks for the PIN
            // and the command is built and sent only when Send is pressed. The progress dialog
            // stays up until setupChat hides it on a reply.
            if (Util.getPinB(BpjsActivity.this)) {
                showProgressDialogSmall();
                Pin pin = Util.getPin(BpjsActivity.this);
                mCekFormat = mCekFormat.replace("[cek]", produkBpjs);
                mCekFormat = mCekFormat.replace("[kode]", "");
                mCekFormat = mCekFormat.replace("[tujuan]", mTujuan);
                mCekFormat = mCekFormat.replace("[pin]", pin.getPin_trx());
                ActivityMain.sendChat(this, mCekFormat);
            } else {
                AlertDialog pdl = new AlertDialog.Builder(this).create();
                View wPin = getLayoutInflater().inflate(R.layout.dialog_pin, null);
                TextInputEditText pn = wPin.findViewById(R.id.pin);
                MaterialButton kirim = wPin.findViewById(R.id.kirim);
                MaterialButton batal = wPin.findViewById(R.id.batal);
                kirim.setOnClickListener(v -> {
                    showProgressDialogSmall();
                    String Pin = Objects.requireNonNull(pn.getEditableText()).toString();
                    mCekFormat = mCekFormat.replace("[cek]", produkBpjs);
                    mCekFormat = mCekFormat.replace("[kode]", "");
                    mCekFormat = mCekFormat.replace("[tujuan]", mTujuan);
                    mCekFormat = mCekFormat.replace("[pin]", Pin);
                    ActivityMain.sendChat(this, mCekFormat);
                    pdl.dismiss();
                });
                // Cancel hides the progress dialog and closes the PIN dialog, so no command is
                // sent.
                batal.setOnClickListener(v -> {
                    hideProgressDialog();
                    pdl.dismiss();
                });
                pdl.setView(wPin);
                pdl.show();
            }
        } else
            Toast.makeText(BpjsActivity.this, "Pilih Jenis Tagihan Dahulu", Toast.LENGTH_LONG).show();
    }

    /**
     * For each "//" piece of regex_bpjs, compiles the piece once per field and reads one named
     * group from produkGet. Within a piece the last match wins, and a later piece overwrites an
     * earlier one. If a step throws, its view gets "-" or its value gets a default (tagihan "0",
     * admin "2500", denda "0"). If a piece compiles but does not match, the field keeps whatever
     * the previous reply left there.
     */
    private void regexProduk() {
        Log.d("getMessage produkGet", produkGet);
        String[] data_produk = regex_bpjs.split("//");
        for (String reg : data_produk) {
            // The field is overwritten on each pass and is left holding the last piece, which is
            // why setupChat restores it.
            regex_bpjs = reg;
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_bpjs);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    nama.setText(matcher.group("nama"));
                    Log.d("getMessage nama", matcher.group("nama"));
                }
            } catch (Exception e) {
                nama.setText("-");
                Log.d("getMessage nama", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_bpjs);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    pst.setText(matcher.group("peserta"));
                }
            } catch (Exception e) {
                pst.setText("-");
                Log.d("getMessage peserta", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_bpjs);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    cab.setText(matcher.group("cabang"));
                    Log.d("getMessage cabang", matcher.group("cabang"));
                }
            } catch (Exception e) {
                cab.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_bpjs);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    periode.setText(matcher.group("periode"));
                    Log.d("getMessage periode", matcher.group("periode"));
                }
            } catch (Exception e) {
                periode.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_bpjs);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    bulan.setText(matcher.group("jml_bulan"));
                }
            } catch (Exception e) {
                bulan.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_bpjs);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    tagVal = matcher.group("tagihan");
                    Log.d("getMessage tagihan", tagVal);
                }
                // Reached only when the tagihan step did not throw.
                bottom_sheet.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                tagVal = "0";
                Log.d("getMessage tagihan", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_bpjs);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    admVal = matcher.group("admin");
                    Log.d("getMessage admin", admVal);
                }
            } catch (Exception e) {
                admVal = "2500";
                Log.d("getMessage admin", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_bpjs);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    dendaVal = matcher.group("denda");
                }
            } catch (Exception e) {
                dendaVal = "0";
                Log.d("getMessage", e.toString());
            }
        }
        // Runs once after all pieces, so it sees the final values.
        setTxtData();
    }

    /**
     * Amounts are reduced to digits before parsing. For example, "Rp 150.000" becomes 150000,
     * admin "2.500" becomes 2500, and an empty denda stays 0, giving a total of 152500. A denda
     * with no digits also counts as 0; another value with no digits becomes "" and parseInt
     * throws. Amounts and their sum must fit in an int.
     */
    private void setTxtData() {
        int Tagihan = 0, Denda = 0, Admin = 0;
        // Without a tagihan value the totals are not computed and buy stays disabled, but the
        // panels below are still shown.
        if (!TextUtils.isEmpty(tagVal)) {
            tagVal = tagVal.replaceAll("\\D+", "");
            Tagihan = Integer.parseInt(tagVal);
            tag.setText(decimalFormat.format(Tagihan));
            // When admVal or dendaVal is empty, its view keeps its previous text and the value
            // counts as 0 in the total.
            if (!TextUtils.isEmpty(admVal)) {
                admVal = admVal.replaceAll("\\D+", "");
                Admin = Integer.parseInt(admVal);
                adm.setText(decimalFormat.format(Admin));
            }
            if (!TextUtils.isEmpty(dendaVal)) {
                dendaVal = dendaVal.replaceAll("\\D+", "");
                Denda = dendaVal.isEmpty() ? 0 : Integer.parseInt(dendaVal);
                denda.setText(decimalFormat.format(Denda));
            }
            // The sum is made on int values and then formatted with decimalFormat for display and
            // as the price sent by the buy button.
            ttagVal = Integer.toString(Tagihan + Admin + Denda);
            ttagVal = decimalFormat.format(Integer.parseInt(ttagVal));
            ttag.setText(ttagVal);
            harga.setText(ttagVal);
            beli.setEnabled(true);
            beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
        }
        tanggal.setVisibility(View.GONE);
        // idpel is set to mTujuan here so that the buy button pays for the id that was checked,
        // even if the field is edited later.
        idpel.setText(mTujuan);
        info.setVisibility(View.VISIBLE);
        bottom_sheet.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void openMain() {
        finish();
    }

    /**
     * Strips newlines, carriage returns and tabs so that key phrases and patterns match against a
     * single line.
     */
    private void setupChat() {
        mMessage = mMessage.replaceAll("\\n", "");
        mMessage = mMessage.replaceAll("\\r", "");
        mMessage = mMessage.replaceAll("\\t", "");
        Log.d("getMessage bpjs", mMessage);
        // Replies that do not contain the current field text are ignored. An empty field matches
        // every reply, since every string contains "".
        if (!mMessage.contains(Objects.requireNonNull(tujuan.getEditableText()).toString())) return;
        // The first four matching phrases show the reply, hide progress and stop.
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
        // A "diproses" reply is ignored quietly and leaves progress showing. A "masihDiproses"
        // reply is shown but also leaves progress up.
        if (!diproses.isEmpty() && mMessage.contains(diproses)) {
            return;
        }
        if (!masihDiproses.isEmpty() && mMessage.contains(masihDiproses)) {
            showSneaker(this, mMessage);
            return;
        }
        if (!regex_bpjs.isEmpty()) {
            // The full list is kept here and restored at the end, because regexProduk leaves the
            // field holding only its last piece. Without this, the next reply would be tested
            // against one pattern only.
            String semuaRegex = regex_bpjs;
            String[] dataproduk = semuaRegex.split("//");
            for (String prod : dataproduk) {
                regex_bpjs = prod;
                try {
                    Log.d("getMessage12", mMessage);
                    PatternMakbul pattern = PatternMakbul.compile(regex_bpjs);
                    MatcherMakbul matcher = pattern.matcher(mMessage);
                    // Each match makes the whole reply the input for regexProduk, which fills the
                    // views and totals. A compile error only hides the progress dialog.
                    while (matcher.find()) {
                        produkGet = mMessage;
                        Log.d("getMessage112", produkGet);
                        regexProduk();
                        hideProgressDialog();
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                    hideProgressDialog();
                }
            }
            regex_bpjs = semuaRegex;
        }
        // Failure patterns run even after a success match, since nothing above returns. Each "//"
        // piece is tried twice, independently. The first pass shows a dialog with the "keterangan"
        // group for each match. The second pass shows the whole reply and hides progress when the
        // "nominal" and "tujuan" groups resolve.
        if (!gagal.isEmpty()) {
            String[] datagagal = gagal.split("//");
            // The loop variable shadows the field, and the field keeps the full list.
            for (String gagal : datagagal) {
                try {
                    PatternMakbul pattern = PatternMakbul.compile(gagal);
                    MatcherMakbul matcher = pattern.matcher(mMessage);
                    while (matcher.find()) {
                        dialogGagal(BpjsActivity.this, matcher.group("keterangan"));
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
                try {
                    PatternMakbul pattern = PatternMakbul.compile(gagal);
                    MatcherMakbul matcher = pattern.matcher(mMessage);
                    while (matcher.find()) {
                        String nominal = matcher.group("nominal");
                        String no = matcher.group("tujuan");
                        showSneaker(BpjsActivity.this, mMessage);
                        hideProgressDialog();
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code LAUNCH_SCANNER is the scanner started in startScan. The scanned text is used as-is,
        // without the digit normalisation applied to contacts.
        if (requestCode == LAUNCH_SCANNER && resultCode == RESULT_OK) {
            // The scanned text goes straight into tujuan, which triggers the same length rules as
            // typing.
            assert data != null;
            String qr = data.getStringExtra(ScannerLite.SCAN_RESULT);
            tujuan.setText(qr);
        }
        // Code CONTACT_PICKER_REQUEST is the contact picker from contactsTask2. The picked number is normalised the
        // same way as the contact list: "+62" becomes "0", then non-digits are removed.
        if (requestCode == CONTACT_PICKER_REQUEST && resultCode == RESULT_OK) {
            // The picker returns a phone row URI. Its first row's NUMBER column holds the chosen
            // number.
            Uri contactUri = data.getData();
            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
            assert cursor != null;
            cursor.moveToFirst();
            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = cursor.getString(column);
            cursor.close();
            Log.e("Number", number);
            if (number.contains("+62")) {
                number = number.replace("+62", "0");
            }
            number = number.replaceAll("\\D+", "");
            tujuan.setText(number);
        }
    }

    private void startScan() {
        Intent i = new Intent(this, ScannerLite.class);
        // Code LAUNCH_SCANNER must match the check in onActivityResult.
        startActivityForResult(i, LAUNCH_SCANNER);
    }

    /**
     * With CAMERA granted the scanner starts. Otherwise only the request under RC_CAMERA is made
     * here.
     */
    private void checkCameraPermissions() {
        if (hasCameraPermission()) {
            startScan();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk akses CAMERA",
                    RC_CAMERA, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are passed on to EasyPermissions so that it can report granted or denied
        // permissions back to this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "---ONDESTROY--");
        super.onDestroy();
    }
}
