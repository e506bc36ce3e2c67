/*
 * Lets the user enter or pick a destination phone number, detects the operator from its first four
 * or five digits, sends configured price-check commands, parses the reply into a product list, and
 * opens a purchase dialog. onCreate loads regexes, command strings and spinner names through
 * Setup, then wires the views. Typing in tujuan drives operator detection, and detection builds
 * the spinner via spSet. Choosing a spinner item runs cekHarga; replies arrive through the
 * PesanViewModel observer into setupChat and regexProduk, which fill aHarga for PulsaAdapter.
 * Tapping a priced row enables beli, whose dialog hands off to openTrxKirim or dialogTrxPin.
 */
package com.zalsato.activitymenu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.adapter.PulsaAdapter;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBProduk;
import com.zalsato.database.Produk;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.Cekharga;
import com.zalsato.model.HargaTransfer;
import com.zalsato.model.RegexInput;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
import com.zalsato.utils.Pin;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * hideKeyboard, the progress dialog helpers, openTrxKirim, dialogTrxPin, RC_CONTACT and
 * CONTACT_PICKER_REQUEST are used unqualified without being declared in this class, so they are
 * inherited through BaseActivity.
 */
public class VoucherActivity extends BaseActivity {

    private static final String TAG = "VoucherActivity";

    Context context;
    PesanViewModel viewModel;
    DBProduk dbProduk;
    /**
     * mMessage holds the latest chat message handed to setupChat. mRemark comes from the "REMARK"
     * extra, is shown in the remark view, and when equal to "Pulsa" turns on sorting of the price
     * list.
     */
    String mMessage, mRemark;
    /**
     * Number read from the contact picker in onActivityResult, after normalisation.
     */
    String contact;

    /**
     * Filled when a row of the price list is tapped and read by the buy dialog and the send step.
     */
    private String mProdukValue,  mKodeValue, mHargaValue;
    /**
     * Read from tujuan each time beli is tapped; kirim then prefixes it with the quantity.
     */
    private String mTujuan;
    /**
     * Operator key set by the text watcher: "AXIS", "XL", "TELKOMSEL", "THREE", "SMART",
     * "INDOSAT", or "" for an unknown prefix, and null before the first detection. spSet and
     * cekHarga both switch on it, so the labels here must match their case labels exactly.
     */
    private String resultOp;

    /**
     * regexCek pulls the "listcek" group out of a reply, hargaSplit is the regex that cuts that
     * group into pieces, and regexSplit matches each piece with named groups kode, nama and harga.
     */
    String regexCek = "", hargaSplit = "", regexSplit = "";
    /**
     * Comma-separated prefix strings that setPrefix splits into the lists below. Only the AXIS
     * string holds a five-digit prefix, which is why only AXIS is also checked against the first
     * five digits.
     */
    String axisPrefix = "0838,0831,0832,08591";
    String indosatPrefix = "0814,0815,0816,0855,0856,0857,0858";
    String telkomselPrefix = "0811,0812,0813,0821,0822,0823,0851,0852,0853,0825";
    String threePrefix = "0899,0898,0897,0896,0895";
    String xlPrefix = "0817,0818,0819,0859,0878,0877";
    String smartPrefix = "0881,0882,0883,0884,0885,0886,0887,0888,0889";

    /**
     * Lookup lists filled once by setPrefix; detection uses exact string matching with contains.
     */
    private ArrayList<String> axis = new ArrayList<>();
    private ArrayList<String> indosat = new ArrayList<>();
    private ArrayList<String> telkomsel = new ArrayList<>();
    private ArrayList<String> three = new ArrayList<>();
    private ArrayList<String> xl = new ArrayList<>();
    private ArrayList<String> smart = new ArrayList<>();

    /**
     * Per-operator command strings. Each holds comma-separated entries, an entry may hold several
     * commands separated by ";", and "[pin]" marks where the pin goes. When the matching Nama
     * string is non-empty, its comma-separated labels line up by index with these entries.
     */
    String axisData = "", indosatData = "", telkomselData = "", threeData = "", xlData = "", smartData = "";
    private String axisNama, indosatNama, telkomselNama, threeNama, xlNama, smartNama;
    /**
     * Shown while no operator with configured spinner names is detected, hidden once one is.
     */
    private RelativeLayout cekLay;

    /**
     * Spinner items, rebuilt by spSet from the current operator's Nama string.
     */
    List<IconSpinnerItem> listNama = new ArrayList<>();

    /**
     * cek counts operator detections since the last reset to short input; counter is the quantity
     * from the dialog's number button, kept as a string.
     */
    int cek = 0;
    String counter = "1";

    /**
     * The row click listener indexes aHarga by adapter position, so this list and the adapter's
     * rows must stay in step; every reset in this class clears both.
     */
    ArrayList<Cekharga> aHarga = new ArrayList<>();
    PulsaAdapter mAdapter;

    TextInputLayout tujuan_lay;
    AppCompatAutoCompleteTextView tujuan;
    private ImageView back;
    TextView remark;
    private MaterialButton beli;
    private ArrayList<Map<String, String>> mKontakList;
    PowerSpinnerView sp_cek;

    private RecyclerView.LayoutManager rv_lm;
    private RecyclerView produk_rv;
    private RelativeLayout bottom_sheet;
    TextView harga;
    AppCompatImageView icon;

    String regexSukses = "";

    /**
     * Cached product rows from DBProduk, used by regexProduk to choose between update and insert.
     */
    List<Produk> produkList = new ArrayList<>();

    /**
     * Setup order matters: the config and the REMARK extra are read before initView, which shows
     * mRemark. setAdapter needs the views from initView, and clickListener needs mAdapter from
     * setAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulsa);
        Log.d(TAG,"+++ ON CREATE +++");

        context = getApplicationContext();
        dbProduk = DBProduk.getInstance(VoucherActivity.this);

        // The view model comes from ActivityMain; hapus is called before the observer is attached.
        // Every message delivered afterwards is stored in mMessage and parsed by setupChat.
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        viewModel.getPesanChat().observe(VoucherActivity.this, message -> {
            Log.d("getMessage walet", message);
            mMessage = message;
            setupChat();
        });

        setBackColor();
        regexSukses = Setup.getSukses(this).getRegexSukses();

        // The regexes and command strings are read once here; changes to the stored setup take
        // effect only on the next onCreate.
        RegexInput dataCekHarga = Setup.getCekHarga(this);
        regexCek = dataCekHarga.getRegexCek();
        regexSplit = dataCekHarga.getRegexSplit();
        hargaSplit = dataCekHarga.getHargaSplit();

        HargaTransfer dataHargaTransfer = Setup.getHargaTransfer(this);
        axisData = dataHargaTransfer.getAxisTransfer();
        indosatData = dataHargaTransfer.getIndosatTransfer();
        telkomselData = dataHargaTransfer.getTelkomselTransfer();
        threeData = dataHargaTransfer.getThreeTransfer();
        xlData = dataHargaTransfer.getXlTransfer();
        smartData = dataHargaTransfer.getSmartTransfer();

        axisNama = dataHargaTransfer.getAxisNama();
        indosatNama = dataHargaTransfer.getIndosatNama();
        telkomselNama = dataHargaTransfer.getTelkomselNama();
        threeNama = dataHargaTransfer.getThreeNama();
        xlNama = dataHargaTransfer.getXlNama();
        smartNama = dataHargaTransfer.getSmartNama();

        // requireNonNull throws when the activity is started without extras, so callers must
        // always pass a "REMARK" string.
        Bundle mBundle = getIntent().getExtras();
        mRemark = (String) Objects.requireNonNull(mBundle).get("REMARK");

        initView();
        setAdapter();
        clickListener();
        // The prefix lists must be filled before the first keystroke reaches the text watcher.
        setPrefix();

        // Created before contactsTask, because KontakList clears and fills this list.
        mKontakList = new ArrayList<>();

        // The contact list is loaded only when the "kontak" preference is true; it defaults to
        // false.
        final boolean status = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("kontak", false);
        if (status){
            contactsTask();
        }

        // The map keys "Name", "Phone" and "Type" written by KontakList are bound to the three row
        // view ids in the same order.
        SimpleAdapter adapterKontak = new SimpleAdapter(this, mKontakList, R.layout.custcontview, new String[]{"Name", "Phone", "Type"}, new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(adapterKontak);

        // Starts from the same empty state that the text watcher sets for input shorter than six
        // characters.
        mAdapter.clearData();
        aHarga.clear();
        bottom_sheet.setVisibility(View.GONE);
        harga.setText(""); beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
        sp_cek.setEnabled(false); cekLay.setVisibility(View.VISIBLE);
        icon.setImageResource(android.R.color.transparent);

        produkList.clear();
        // produkList is loaded once here and reloaded in regexProduk after each insert.
        produkList = dbProduk.getAllProduk();
    }

    /**
     * With READ_CONTACTS granted, fills the autocomplete list right away; otherwise it only asks
     * for the permission.
     */
    private void contactsTask() {
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            // Both contact tasks request permission with the same request code RC_CONTACT.
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, android.Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * With READ_CONTACTS granted, opens the system phone picker, whose result comes back in
     * onActivityResult.
     */
    private void contactsTask2() {
        if (hasContactsPermissions()) {
            // Request code CONTACT_PICKER_REQUEST is matched in onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), CONTACT_PICKER_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, android.Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Reads every phone row and keeps those with HAS_PHONE_NUMBER above zero. An exception ends
     * the loop quietly; rows read so far stay in the list, and the cursor is closed in finally.
     */
    private void KontakList() {
        Cursor cursor = null;
        try {
            mKontakList.clear();

            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            while (Objects.requireNonNull(cursor).moveToNext()) {

                // HAS_PHONE_NUMBER is read as a string and parsed, so a non-numeric value throws
                // and stops the loop.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String phoneType = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                    // Example: "+62 812-3456" becomes "0 812-3456" here, and the digit strip below
                    // turns it into "08123456".
                    if (phoneNumber.contains("+62")){
                        phoneNumber = phoneNumber.replace("+62", "0");
                    }
                    phoneNumber = phoneNumber.replaceAll("\\D+","");
                    Map<String ,String> NamesNPhones = new HashMap<>();
                    NamesNPhones.put("Name", name);
                    NamesNPhones.put("Phone", phoneNumber);
                    // Only the raw TYPE codes "1", "2" and "3" get a label. Every other code shows
                    // as "Other".
                    switch (phoneType) {
                        case "3":
                            NamesNPhones.put("Type", "Work");
                            break;
                        case "1":
                            NamesNPhones.put("Type", "Home");
                            break;
                        case "2":
                            NamesNPhones.put("Type", "Mobile");
                            break;
                        default:
                            NamesNPhones.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(NamesNPhones);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The listener is set even when the query failed. Choosing a suggestion writes the
        // normalised number into tujuan, which fires the text watcher and its operator detection.
        tujuan.setOnItemClickListener((parent, view, position, id) -> {
            if (parent.getItemAtPosition(position) instanceof Map) {
                // Stored numbers are already normalised, so repeating the "+62" and non-digit
                // steps leaves them unchanged.
                String data = (String) ((Map<?, ?>) parent.getItemAtPosition(position)).get("Phone");
                Objects.requireNonNull(data);
                if (data.contains("+62")){
                    data = data.replace("+62", "0");
                }
                data = data.replaceAll("\\D+","");
                tujuan.setText(data);
                hideKeyboard(this);
            }
        });
    }

    /**
     * Appends to the lists, so it is meant to run once; a second call would add duplicate entries,
     * which contains would still match.
     */
    private void setPrefix() {
        axis.addAll(Arrays.asList(axisPrefix.split(",")));
        xl.addAll(Arrays.asList(xlPrefix.split(",")));
        telkomsel.addAll(Arrays.asList(telkomselPrefix.split(",")));
        three.addAll(Arrays.asList(threePrefix.split(",")));
        indosat.addAll(Arrays.asList(indosatPrefix.split(",")));
        smart.addAll(Arrays.asList(smartPrefix.split(",")));
    }

    /**
     * setHasFixedSize tells the RecyclerView that content changes do not alter its own size.
     */
    private void setAdapter() {
        produk_rv.setHasFixedSize(true);
        produk_rv.setLayoutManager(rv_lm);
        mAdapter = new PulsaAdapter(VoucherActivity.this, aHarga);
        produk_rv.setAdapter(mAdapter);
    }

    /**
     * remark.setText reads mRemark, so onCreate must read the extra before calling this.
     */
    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        beli = findViewById(R.id.beli);
        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);
        cekLay = findViewById(R.id.cekLay);
        sp_cek = findViewById(R.id.sp_cek);
        produk_rv = findViewById(R.id.produk_rv);
        rv_lm = new LinearLayoutManager(VoucherActivity.this);
        beli.setEnabled(false);
        tujuan.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        remark.setText(mRemark);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        harga = findViewById(R.id.harga);
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        icon = findViewById(R.id.icon);
        cekLay.setVisibility(View.VISIBLE);
    }

    private void clickListener() {
        back.setOnClickListener(view -> openMain());
        // A new dialog view is inflated on each tap, and the destination is read from tujuan at
        // that moment.
        beli.setOnClickListener(view -> {
            mTujuan = Objects.requireNonNull(tujuan.getText()).toString();
            AlertDialog dialog_trx = new AlertDialog.Builder(VoucherActivity.this).create();

            @SuppressLint("InflateParams")
            View v = getLayoutInflater().inflate(R.layout.dialog_transaksi, null);
            TextView saldo, nama_produk, no_tujuan, harga;
            MaterialButton kirim, batal;
            ElegantNumberButton counterButton;

            saldo = v.findViewById(R.id.saldo);
            nama_produk = v.findViewById(R.id.nama_produk);
            no_tujuan = v.findViewById(R.id.no_tujuan);
            harga = v.findViewById(R.id.harga);
            kirim = v.findViewById(R.id.kirim);
            batal = v.findViewById(R.id.batal);
            counterButton = v.findViewById(R.id.counter);

            // The quantity goes back to "1" for each dialog and changes only when the number
            // button is clicked.
            counter = "1";
            counterButton.setOnClickListener((ElegantNumberButton.OnClickListener) view1 -> counter = counterButton.getNumber());

            // The balance text is the R.string.rp4 resource followed by the value from
            // Util.getSaldo.
            saldo.setText(R.string.rp4);
            saldo.append(Util.getSaldo(this));
            nama_produk.setText(mKodeValue);
            nama_produk.append("-");
            nama_produk.append(mProdukValue);
            no_tujuan.setText(mTujuan);
            harga.setText(mHargaValue);

            kirim.setOnClickListener(view1 -> {
                // quantity is sent as a prefix of the destination number
                mTujuan = counter+"."+mTujuan;
                // With counter "2" and mTujuan "08123456", mTujuan is now "2.08123456". When
                // Util.getPinB returns true, the stored transaction pin is sent directly;
                // otherwise dialogTrxPin is opened with the same values.
                if (Util.getPinB(this)) {
                    Pin p = Util.getPin(this);
                    String pin = p.getPin_trx();
                    openTrxKirim(mKodeValue, mTujuan, pin, mHargaValue, mProdukValue);
                } else {
                    dialogTrxPin(mKodeValue,mTujuan,mHargaValue,mProdukValue);
                }
                dialog_trx.dismiss();
            });
            batal.setOnClickListener(view12 -> dialog_trx.dismiss());

            dialog_trx.setView(v);
            dialog_trx.show();
        });
        tujuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Any error from an unknown prefix is cleared before each edit, so it shows only
                // while the current text fails detection.
                tujuan_lay.setError( null );
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Below six characters everything is reset, and cek returns to 0 so that the next
                // detection rebuilds the spinner.
                if (charSequence.length() < 6){
                    mAdapter.clearData();
                    aHarga.clear();
                    bottom_sheet.setVisibility(View.GONE);
                    harga.setText(""); beli.setEnabled(false);
                    beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    sp_cek.setEnabled(false); cekLay.setVisibility(View.VISIBLE);
                    icon.setImageResource(android.R.color.transparent);
                    cek = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // More than five characters guarantees that substring(0, 5) is in range.
                if (editable.length() > 5) {
                    // operator is detected from the 4- or 5-digit number prefix
                    String awal4 = editable.toString().substring(0, 4);
                    String awal5 = editable.toString().substring(0, 5);
                    // The previous operator is kept so that a change of operator can be detected
                    // below.
                    String opLama = resultOp;

                    // The branch order matters. For "085912", awal4 "0859" is in no AXIS prefix,
                    // but awal5 "08591" is, so AXIS wins before the XL check on "0859" is ever
                    // reached.
                    if (axis.contains(awal4)) {
                        resultOp = "AXIS";
                        icon.setImageResource(R.drawable.axis);
                        sp_cek.setEnabled(true);
                        // cekLay is hidden only when this operator has spinner names configured.
                        if (!axisNama.isEmpty()) { cekLay.setVisibility(View.GONE); }
                    } else if (axis.contains(awal5)) {
                        resultOp = "AXIS";
                        icon.setImageResource(R.drawable.axis);
                        sp_cek.setEnabled(true);
                        if (!axisNama.isEmpty()) { cekLay.setVisibility(View.GONE); }
                    } else if (xl.contains(awal4)) {
                        resultOp = "XL";
                        icon.setImageResource(R.drawable.xl);
                        sp_cek.setEnabled(true);
                        if (!xlNama.isEmpty()) { cekLay.setVisibility(View.GONE); }
                    } else if (telkomsel.contains(awal4)) {
                        resultOp = "TELKOMSEL";
                        icon.setImageResource(R.drawable.simpati);
                        sp_cek.setEnabled(true);
                        if (!telkomselNama.isEmpty()) { cekLay.setVisibility(View.GONE); }
                    } else if (three.contains(awal4)) {
                        resultOp = "THREE";
                        icon.setImageResource(R.drawable.tri);
                        sp_cek.setEnabled(true);
                        if (!threeNama.isEmpty()) { cekLay.setVisibility(View.GONE); }
                    } else if (smart.contains(awal4)) {
                        resultOp = "SMART";
                        icon.setImageResource(R.drawable.smartfren);
                        sp_cek.setEnabled(true);
                        if (!smartNama.isEmpty()) { cekLay.setVisibility(View.GONE); }
                    } else if (indosat.contains(awal4)) {
                        resultOp = "INDOSAT";
                        icon.setImageResource(R.drawable.im3);
                        sp_cek.setEnabled(true);
                        if (!indosatNama.isEmpty()) { cekLay.setVisibility(View.GONE); }
                    } else {
                        // An unknown prefix leaves resultOp empty, so spSet matches no case and
                        // builds an empty spinner.
                        resultOp = "";
                        tujuan_lay.setError( "Nomor tidak dikenal" );
                        sp_cek.setEnabled(false); cekLay.setVisibility(View.VISIBLE);
                    }
                    // cek counts detections since the last reset. The spinner is built on the first
                    // and when the operator changes, not on every keystroke.
                    cek++;
                    if (cek == 1 || !resultOp.equals(opLama)){
                        // For example, going from "08381" to "083812" makes cek 1 and builds the
                        // spinner. One more digit makes cek 2 with the same operator, so the
                        // spinner and its selection stay as they are.
                        spSet();
                    }
                }
            }
        });
        // Copies the tapped row's kode, harga and nama for the buy dialog, and enables beli only
        // for a positive price.
        mAdapter.setOnRecycleClickListener(position -> {
            if (position > -1) {
                Cekharga s = aHarga.get(position);
                mKodeValue = s.getKode();
                mHargaValue = s.getHarga();
                mProdukValue = s.getNama();
                Log.d("getMessage5 mKode", String.valueOf(mKodeValue));
                Log.d("getMessage5 mHarga", String.valueOf(mHargaValue));
                Log.d("getMessage5 mNama", String.valueOf(mProdukValue));
                // An empty kode leaves the button and price text as they were.
                if (!mKodeValue.isEmpty()) {
                    int harga = 0;
                    try {
                        // Strips everything but digits. For example, "Rp 10.500" gives 10500.
                        // "Gangguan" or "Kosong" gives "", which throws, leaves 0, and disables
                        // buying. Values above int range do the same.
                        String hargaStr = mHargaValue.replaceAll("[\\D+]", "");
                        harga = Integer.parseInt(hargaStr);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, String.valueOf(e));
                    }

                    if (harga > 0) {
                        // this.harga is the price TextView; the local int of the same name shadows
                        // it inside this block.
                        this.harga.setText(mHargaValue);
                        beli.setEnabled(true);
                        beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
                    } else {
                        this.harga.setText("");
                        beli.setEnabled(false);
                        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    }
                }
            } else {
                // A negative position clears the price and disables buying.
                harga.setText("");
                beli.setEnabled(false);
                beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
            }
        });
        // Picking a contact clears the current price list and selection before the picker opens.
        findViewById(R.id.contact).setOnClickListener(view -> {
            mAdapter.clearData();
            aHarga.clear();
            harga.setText("");
            beli.setEnabled(false);
            beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
            tujuan_lay.setError( null );
            contactsTask2();
        });
    }

    /**
     * Rebuilds the spinner for resultOp. For example, axisNama "Data,Voucher" gives two items, and
     * choosing "Voucher" passes index 1 to cekHarga, which sends axisData entry 1.
     */
    private void spSet() {
        sp_cek.clearSelectedItem();
        listNama.clear();
        switch (resultOp) {
            case "AXIS":
                final String[] nam1 = axisNama.split(",");
                // An empty name string gets the "Cek Harga" fallback instead of one empty item.
                if (!axisNama.isEmpty()) {
                    for (String nama1 : nam1) {
                        listNama.add(new IconSpinnerItem(nama1, null));
                    }
                } else { listNama.add(new IconSpinnerItem("Cek Harga", null)); }
                break;
            case "INDOSAT":
                final String[] nam2 = indosatNama.split(",");
                if (!indosatNama.isEmpty()) {
                    for (String nama1 : nam2) {
                        listNama.add(new IconSpinnerItem(nama1, null));
                    }
                } else { listNama.add(new IconSpinnerItem("Cek Harga", null)); }
                break;
            case "XL":
                final String[] nam3 = xlNama.split(",");
                if (!xlNama.isEmpty()) {
                    for (String nama1 : nam3) {
                        listNama.add(new IconSpinnerItem(nama1, null));
                    }
                } else { listNama.add(new IconSpinnerItem("Cek Harga", null)); }
                break;
            case "TELKOMSEL":
                final String[] nam4 = telkomselNama.split(",");
                if (!telkomselNama.isEmpty()) {
                    for (String nama1 : nam4) {
                        listNama.add(new IconSpinnerItem(nama1, null));
                    }
                } else { listNama.add(new IconSpinnerItem("Cek Harga", null)); }
                break;
            case "THREE":
                final String[] nam5 = threeNama.split(",");
                if (!threeNama.isEmpty()) {
                    for (String nama1 : nam5) {
                        listNama.add(new IconSpinnerItem(nama1, null));
                    }
                } else { listNama.add(new IconSpinnerItem("Cek Harga", null)); }
                break;
            case "SMART":
                final String[] nam6 = smartNama.split(",");
                if (!smartNama.isEmpty()) {
                    for (String nama1 : nam6) {
                        listNama.add(new IconSpinnerItem(nama1, null));
                    }
                } else { listNama.add(new IconSpinnerItem("Cek Harga", null)); }
                break;
        }

        // A fresh adapter is set on every rebuild, replacing the previous item list and any
        // selection.
        final IconSpinnerAdapter adapter = new IconSpinnerAdapter(sp_cek);
        sp_cek.setSpinnerAdapter(adapter);
        sp_cek.setItems(listNama);
        // The popup height is set only once the spinner's list has a measured height. It is the
        // item count times the spinner height less 9; for example, 3 items and a height of 120
        // give 333.
        if (sp_cek.getSpinnerRecyclerView().getMeasuredHeight() > 0) {
            sp_cek.setSpinnerPopupHeight(listNama.size() * (sp_cek.getMeasuredHeight() - 9));
        }
        adapter.notifyDataSetChanged();

        // The progress dialog shown here is hidden by regexProduk once a reply is parsed, or in
        // cekHarga when there is nothing to send.
        sp_cek.setOnSpinnerItemSelectedListener((oldIndex, oldItem, position, newItem) -> {
            showProgressDialogSmall();
            cekHarga(position);
        });

        // A touch outside the popup closes it without selecting anything.
        sp_cek.setSpinnerOutsideTouchListener((view, motionEvent) -> sp_cek.dismiss());
    }

    // Sends the configured price-check commands for the detected operator,
    // with "[pin]" replaced by the transaction pin.
    private void cekHarga(int index) {
        // Clears the old list and disables the spinner until a reply is parsed, so a second
        // selection cannot start while one is pending.
        hideKeyboard(this);
        mAdapter.clearData();
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
        aHarga.clear();
        sp_cek.setEnabled(false);
        Pin p = Util.getPin(VoucherActivity.this);
        final String pin = p.getPin_trx();
        // A negative index sends nothing.
        if (index > -1) {
            switch (resultOp) {
                case "AXIS":
                    final String[] axisArr = axisData.split(",");
                    if (!axisData.isEmpty()) {
                        if (!axisNama.isEmpty()) {
                            // Example: with axisData "A.[pin];B.[pin],C.[pin]", pin "1234" and
                            // index 0, this sends "A.1234" and then "B.1234".
                            final String[] axisDataArr = axisArr[index].replace("[pin]", pin).split(";");
                            for (String axis : axisDataArr) {
                                ActivityMain.sendChat(this, axis);
                            }
                        } else {
                            // Without spinner names, every comma entry is sent with the pin filled
                            // in and is not split on ";", so "A.[pin];B" goes out as the single
                            // string "A.1234;B".
                            for (String axia : axisArr) {
                                ActivityMain.sendChat(this, axia.replace("[pin]", pin));
                            }
                        }
                    } else {
                        // With no commands configured, no reply will come, so the progress dialog
                        // is hidden and the spinner is enabled again here.
                        hideProgressDialog();
                        Toast.makeText(VoucherActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                // This case and each later one repeat the AXIS branch with that operator's own
                // data and name strings.
                case "INDOSAT":
                    final String[] indosatArr = indosatData.split(",");
                    if (!indosatData.isEmpty()) {
                        if (!indosatNama.isEmpty()) {
                            final String[] indosatDataArr = indosatArr[index].replace("[pin]", pin).split(";");
                            for (String indosat : indosatDataArr) {
                                ActivityMain.sendChat(this, indosat);
                            }
                        } else {
                            for (String indosat : indosatArr) {
                                ActivityMain.sendChat(this, indosat.replace("[pin]", pin));
                            }
                        }
                    } else {
                        hideProgressDialog();
                        Toast.makeText(VoucherActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                case "XL":
                    final String[] xlArr = xlData.split(",");
                    if (!xlData.isEmpty()) {
                        if (!xlNama.isEmpty()) {
                            final String[] xlDataArr = xlArr[index].replace("[pin]", pin).split(";");
                            for (String xli : xlDataArr) {
                                ActivityMain.sendChat(this, xli);
                            }
                        } else {
                            for (String xli : xlArr) {
                                ActivityMain.sendChat(this, xli.replace("[pin]", pin));
                            }
                        }
                    } else {
                        hideProgressDialog();
                        Toast.makeText(VoucherActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                case "TELKOMSEL":
                    final String[] telkomselArr = telkomselData.split(",");
                    if (!telkomselData.isEmpty()) {
                        if (!telkomselNama.isEmpty()) {
                            final String[] telkomselDataArr = telkomselArr[index].replace("[pin]", pin).split(";");
                            for (String telkomseli : telkomselDataArr) {
                                ActivityMain.sendChat(this, telkomseli);
                            }
                        } else {
                            for (String telkomseli : telkomselArr) {
                                ActivityMain.sendChat(this, telkomseli.replace("[pin]", pin));
                            }
                        }
                    } else {
                        hideProgressDialog();
                        Toast.makeText(VoucherActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                case "THREE":
                    final String[] threeArr = threeData.split(",");
                    if (!threeData.isEmpty()) {
                        if (!threeNama.isEmpty()) {
                            final String[] threeDataArr = threeArr[index].replace("[pin]", pin).split(";");
                            for (String threei : threeDataArr) {
                                ActivityMain.sendChat(this, threei);
                            }
                        } else {
                            for (String threei : threeArr) {
                                ActivityMain.sendChat(this, threei.replace("[pin]", pin));
                            }
                        }
                    } else {
                        hideProgressDialog();
                        Toast.makeText(VoucherActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                case "SMART":
                    final String[] smartArr = smartData.split(",");
                    if (!smartData.isEmpty()) {
                        if (!smartNama.isEmpty()) {
                            final String[] smartDataArr = smartArr[index].replace("[pin]", pin).split(";");
                            for (String smarti : smartDataArr) {
                                ActivityMain.sendChat(this, smarti);
                            }
                        } else {
                            for (String smarti : smartArr) {
                                ActivityMain.sendChat(this, smarti.replace("[pin]", pin));
                            }
                        }
                    } else {
                        hideProgressDialog();
                        Toast.makeText(VoucherActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
            }
        }
    }

    /**
     * Set by setupChat from the "listcek" group just before each call to regexProduk.
     */
    String produkGet;
    // Parses the price list reply into aHarga and stores the products in the database.
    private void regexProduk() {
        // Appends to aHarga and does not clear it first, so several "listcek" matches in one
        // message add up in one list.
        try {
            // hargaSplit is used as a regex, so its special characters are treated as regex
            // syntax, not literal text.
            String[] hasil = produkGet.split(hargaSplit);
            Log.d("getMessage3", Arrays.toString(hasil));
            for (String s : hasil) {
                try {
                    PatternMakbul pListCekharga = PatternMakbul.compile(regexSplit);
                    MatcherMakbul mCekharga = pListCekharga.matcher(s);
                    // One piece may yield several matches, and each one adds a Cekharga.
                    while (mCekharga.find()) {
                        String kode = mCekharga.group("kode");
                        String nama = mCekharga.group("nama");
                        String harga;
                        Long subHarga;

                        // The status markers are looked for in the whole piece, so one "[G]" or
                        // "(K)" marks every match found in that piece.
                        if (s.contains("[G]") || s.contains("(G)")){
                            harga = "Gangguan";
                        } else if (s.contains("[K]") || s.contains("(K)")) {
                            harga = "Kosong";
                        } else {
                            harga = "Rp " + mCekharga.group("harga");
                        }
                        String subHarg = mCekharga.group("harga");
                        // For example, "5.000" gives 5000. A Gangguan or Kosong harga with no
                        // digits gives 0. Any other harga with no digits throws, and the exception
                        // drops this item and the rest of this piece.
                        subHarg = subHarg.replaceAll("\\D+","");
                        subHarga = subHarg.isEmpty() && (harga.equals("Gangguan") || harga.equals("Kosong")) ? 0 : Long.parseLong(subHarg);
                        // subHarga is the numeric price, while harga is the display text ("Rp
                        // 5.000", "Gangguan" or "Kosong").
                        aHarga.add(new Cekharga(kode,nama,harga,subHarga));

                        // Matching is against the list loaded in onCreate and read again after each
                        // insert.
                        if (!produkList.isEmpty()) {
                            try {
                                boolean ada = false;
                                // The loop does not stop at the first hit, so every cached row
                                // with this kode is updated with the new name.
                                for (Produk produk : produkList) {
                                    if (produk.getKode().equals(kode)) {
                                        int id = produk.getId();
                                        dbProduk.updateProduk(id, kode, nama);
                                        ada = true;
                                    }
                                }
                                if (!ada) {
                                    dbProduk.insertProduk(kode, nama);
                                    // The reload lets a kode that appears again later in the same
                                    // reply find the row that was just inserted.
                                    produkList = dbProduk.getAllProduk();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, String.valueOf(e), e);
                            }
                        } else {
                            dbProduk.insertProduk(kode, nama);
                            produkList = dbProduk.getAllProduk();
                        }
                    }
                } catch (Exception e) {
                    Log.d("getMessage",e.toString());
                }
            }
            // Removes duplicates as Cekharga's equals and hashCode define them, keeping the order
            // in which rows were first seen.
            LinkedHashSet<Cekharga> hashSet = new LinkedHashSet<>(aHarga);
            aHarga.clear();
            aHarga.addAll(hashSet);
            // The progress dialog is hidden and the spinner re-enabled here, after a parsed reply.
            hideProgressDialog();
            sp_cek.setEnabled(true);
            // Only the "Pulsa" screen is sorted, using Cekharga's natural order; other screens
            // keep the reply order.
            if (mRemark.equals("Pulsa")) { Collections.sort(aHarga); }
            mAdapter.notifyDataSetChanged();
            bottom_sheet.setVisibility(View.VISIBLE);
        } catch (Exception e){
            Log.d("getMessage",e.toString());
            hideProgressDialog();
            sp_cek.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate; only the adapter's
        // data is cleared here.
        mAdapter.clearData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG,"---ONDESTROY--");
        super.onDestroy();
    }

    /**
     * The keyboard is hidden before finish so that it does not stay open over the previous screen.
     */
    private void openMain() {
        hideKeyboard(this);
        finish();
    }

    /**
     * Newlines, carriage returns and tabs are removed so that regexCek can match a list that
     * spanned several lines. Each match's "listcek" group is parsed in turn; an exception such as
     * a missing group is logged and ends the parsing.
     */
    private void setupChat() {
        try {
            mMessage = mMessage.replaceAll("\\n", "");
            mMessage = mMessage.replaceAll("\\r", "");
            mMessage = mMessage.replaceAll("\\t", "");
            MatcherMakbul matcherMakbul = PatternMakbul.compile(regexCek).matcher(mMessage);
            while (matcherMakbul.find()) {
                produkGet = matcherMakbul.group("listcek");
                Log.d("getMessage2", produkGet);
                regexProduk();
            }
        } catch (Exception e){
            Log.d("getMessage",e.toString());
        }
    }

    @Override
    protected void onActivityResult ( int reqCode, int resCode, Intent data ) {
        super.onActivityResult( reqCode, resCode, data );

        // CONTACT_PICKER_REQUEST comes from contactsTask2. The number gets the same +62 and non-digit normalisation
        // as the contact list.
        if (reqCode == CONTACT_PICKER_REQUEST && resCode == RESULT_OK) {
            // Only the first row of the picked contact URI is read.
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(Objects.requireNonNull(uri), null, null, null, null);
            Objects.requireNonNull(cursor).moveToFirst();

            contact = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            cursor.close();
            Log.e("Number", contact);
            if (contact.contains("+62")){
                contact = contact.replace("+62", "0");
            }
            contact = contact.replaceAll("\\D+","");
            // Setting the text fires the text watcher, so the picked number goes through the same
            // operator detection as typed input.
            tujuan.setText(contact);
        }
    }
}
