/*
 * Runs a package-purchase screen: the user types or picks a destination number, its first digits
 * choose an operator key, and a spinner lists that operator's configured check options. Picking an
 * option sends one or more chat commands through ActivityMain.sendChat with the stored PIN put in.
 * The reply comes back through the view model's getPesanChat observer, where setupChat and
 * regexProduk parse it into price rows in aHarga, store each code in DBProduk and show the rows in
 * the RecyclerView. Tapping a priced row enables Beli, which opens a confirmation dialog with a
 * quantity and passes the order to openTrxKirim or dialogTrxPin. Most state lives in fields shared
 * by these listeners, and onCreate must fill them in a fixed order before any listener fires.
 */
package com.zalsato.activitymenu;

import android.Manifest;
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
import com.zalsato.model.HargaPaket;
import com.zalsato.model.RegexInput;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
import com.zalsato.utils.Pin;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.talvorio.xmppsdk.xmpp.XMPPClient;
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
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Screen state is kept in plain fields that the text watcher, the spinner listener, the chat
 * observer and the row-tap listener all read and write, so a change to one flow can affect the
 * others through resultOp, aHarga and the selected-row fields.
 */
public class PaketActivity extends BaseActivity{

    //region
    private static final String TAG = "PaketActivity";
    Context context;
    ImageView back;
    MaterialButton beli;
    AppCompatAutoCompleteTextView tujuan;
    TextInputLayout tujuan_lay;
    PowerSpinnerView sp_cek;
    RelativeLayout cekLay;
    AppCompatImageView icon;
    /**
     * Operator key set by the number watcher: one of six uppercase keys that spSet and cekHarga
     * switch on, or "" when no prefix matches, in which case both switches fall through and do
     * nothing.
     */
    String resultOp;
    TextView remark, harga;
    /**
     * The first three are copied from the tapped price row; mTujuan is read from the number field
     * each time Beli is pressed; contact holds the last number taken from the contact picker.
     */
    String mKodeValue, mHargaValue, mProdukValue, mTujuan, contact;
    RelativeLayout bottom_sheet;
    /**
     * regexCek must have a named group listcek covering the product block of a reply; regexSplit
     * must have groups kode, nama and harga; hargaSplit is the regex that cuts the block into one
     * piece per product.
     */
    String regexCek = "";
    String produkGet;
    String hargaSplit = "";
    String regexSplit = "";
    /**
     * Comma-separated prefix lists that setPrefix splits into the lists below. Most entries are
     * four characters and are checked against the first four typed characters; the one
     * five-character entry in axisPrefix is checked against the first five.
     */
    String axisPrefix = "0838,0831,0832,08591";
    String indosatPrefix = "0814,0815,0816,0855,0856,0857,0858";
    String telkomselPrefix = "0811,0812,0813,0821,0822,0823,0851,0852,0853,0825";
    String threePrefix = "0899,0898,0897,0896,0895";
    String xlPrefix = "0817,0818,0819,0859,0878,0877";
    String smartPrefix = "0881,0882,0883,0884,0885,0886,0887,0888,0889";

    /**
     * Filled once by setPrefix from onCreate, so each list holds exactly the entries of its prefix
     * string.
     */
    private final ArrayList<String> axis = new ArrayList<>();
    private final ArrayList<String> indosat = new ArrayList<>();
    private final ArrayList<String> telkomsel = new ArrayList<>();
    private final ArrayList<String> three = new ArrayList<>();
    private final ArrayList<String> xl = new ArrayList<>();
    private final ArrayList<String> smart = new ArrayList<>();

    /**
     * Each *Data string is comma-separated, one entry per spinner item, and an entry may hold
     * several ';'-separated messages with a [pin] placeholder. Each *Nama string is the
     * comma-separated spinner labels, so label i pairs with data entry i.
     */
    String axisData = "", axisNama;
    String indosatData = "", indosatNama;
    String telkomselData = "", telkomselNama;
    String threeData = "", threeNama;
    String xlData = "", xlNama;
    String smartData = "", smartNama;

    /**
     * Spinner items, rebuilt from scratch on every spSet call.
     */
    List<IconSpinnerItem> listNama = new ArrayList<>();
    /**
     * Counts afterTextChanged calls while the number has at least 6 characters; reset to 0 only by
     * onTextChanged when it drops below 6.
     */
    int cek = 0;

    PesanViewModel viewModel;
    /**
     * Quantity as text, taken from the number button in the buy dialog and put in front of the
     * destination number.
     */
    String counter = "1";
    private RecyclerView produk_rv;
    private RecyclerView.LayoutManager rv_lm;
    PulsaAdapter mAdapter;
    /**
     * Rows shown by PulsaAdapter. The same list object is passed to the adapter in setAdapter, and
     * the code clears and refills this object in place, then calls notifyDataSetChanged, instead
     * of assigning a new list.
     */
    ArrayList<Cekharga> aHarga = new ArrayList<>();

    DBProduk dbProduk;
    /**
     * Stored products read once at the end of onCreate; regexProduk checks it to decide between
     * updating and inserting each parsed code.
     */
    List<Produk> produkList = new ArrayList<>();

    /**
     * mMessage is the last chat text received; mRemark comes from the REMARK extra, is shown in
     * the header and decides whether parsed rows are sorted.
     */
    String mMessage, mRemark;
    public XMPPClient mXMPPClient;
    String regexSukses = "";
    //endregion

    //region  onCreate, setPrefix, setAdapter, initView, clickListener, spSet, cekHarga, regexProduk, onResume, onBackPressed, onDestroy, openMain, setupChat, onActivityResult
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulsa);

        Log.d(TAG,"+++ ON CREATE +++");
        context = getApplicationContext();
        //buat inisialisasi CHAT
        mXMPPClient = XMPPClient.getInstance();
        dbProduk = DBProduk.getInstance(this);
        //region notifikasi
        viewModel = ActivityMain.getViewModel();
        // The view model is taken from ActivityMain, so the reply observer below only works while
        // that shared model exists.
        viewModel.hapus();

        // Each chat message is stored in mMessage and parsed at once by setupChat; the observer is
        // tied to this activity, so replies are handled here as they arrive.
        viewModel.getPesanChat().observe(this, message -> {
            Log.d("getMessage walet", message);
            mMessage = message;
            setupChat();
        });
        //endregion

        //region AMBIL DATA COLOR - SUKSES - REGEX CEK HARGA - REGEX SPLIT - HARGA PAKET
        setBackColor();

        // Read from Setup together with the regex and package settings below; all of them must be
        // loaded before the first reply reaches setupChat.
        regexSukses = Setup.getSukses(this).getRegexSukses();

        // The three regex strings are used by setupChat and regexProduk; an empty or broken
        // pattern makes parsing throw, and the catch blocks there only log it.
        RegexInput regexInput= Setup.getCekHarga(this);
        regexCek = regexInput.getRegexCek();
        regexSplit = regexInput.getRegexSplit();
        hargaSplit = regexInput.getHargaSplit();

        // Per-operator spinner labels and command lists, read once here; changes to the settings
        // show up only in a new instance of this screen.
        HargaPaket hargaPaket = Setup.getHargaPaket(this);
        axisData = hargaPaket.getAxisPaket();
        indosatData = hargaPaket.getIndosatPaket();
        telkomselData = hargaPaket.getTelkomselPaket();
        threeData = hargaPaket.getThreePaket();
        xlData = hargaPaket.getXlPaket();
        smartData = hargaPaket.getSmartPaket();

        axisNama = hargaPaket.getAxisNama();
        indosatNama = hargaPaket.getIndosatNama();
        telkomselNama = hargaPaket.getTelkomselNama();
        threeNama = hargaPaket.getThreeNama();
        xlNama = hargaPaket.getXlNama();
        smartNama = hargaPaket.getSmartNama();
        //endregion

        //region AMBIL DATA DARI PUSAT
        Bundle b = getIntent().getExtras();
        // The screen must be started with extras; without them requireNonNull throws and onCreate
        // stops.
        Objects.requireNonNull(b);
        // mRemark must be set before initView, which copies it into the remark view.
        mRemark = (String) b.get("REMARK");
        //endregion

        initView();
        // Order matters: initView (just above) finds the views and creates rv_lm, setAdapter needs
        // both and creates mAdapter, clickListener registers on mAdapter, and setPrefix fills the
        // lists the number watcher reads.
        setAdapter();
        clickListener();
        setPrefix();

        //region BUAT CONTACT LIST
        mKontakList = new ArrayList<>();
        // mKontakList is created unconditionally because the SimpleAdapter below needs a list; it
        // is filled only when the "kontak" preference is true, otherwise suggestions stay empty.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("kontak", false)){
            contactsTask();
        }
        // Each map's Name, Phone and Type values are shown in the three text views of
        // custcontview, in that order.
        SimpleAdapter adapter = new SimpleAdapter(this, mKontakList, R.layout.custcontview
                , new String[]{"Name", "Phone", "Type"}
                , new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(adapter);
        //endregion

        //region
        mAdapter.clearData();
        // Puts the screen in the same empty state that onTextChanged uses for numbers shorter than
        // 6 characters: no rows, no price, Beli and spinner disabled, placeholder layout visible,
        // no operator icon.
        aHarga.clear();
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
        sp_cek.setEnabled(false);
        cekLay.setVisibility(View.VISIBLE);
        icon.setImageResource(android.R.color.transparent);
        //endregion

        //region
        produkList.clear();
        // Snapshot of stored products for regexProduk; rows inserted later by regexProduk are
        // written to the database only, not added to this list.
        produkList = dbProduk.getAllProduk();
        //endregion
    }

    //region CONTACT DIPAKE
    private void contactsTask() {
        // With permission the contact list loads at once; without it EasyPermissions asks the user
        // with request code RC_CONTACT, and the list stays empty in this call.
        String[] perms = {Manifest.permission.READ_CONTACTS};
        if (hasContactsPermissions()) {
            KontakList();
        }else{
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK"
                    , RC_CONTACT, perms);
        }
    }

    /**
     * Same permission gate as contactsTask, but on success opens the system phone picker; the
     * chosen number arrives in onActivityResult.
     */
    private void contactsTask2() {
        String[] perms = {Manifest.permission.READ_CONTACTS};
        if (hasContactsPermissions()) {
            // Request code CONTACT_PICKER_REQUEST is the one onActivityResult checks for the picked number.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), CONTACT_PICKER_REQUEST);
        }else{
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK"
                    , RC_CONTACT, perms);
        }
    }

    private ArrayList<Map<String, String>> mKontakList;
    /**
     * Scans all phone rows, keeps those whose HAS_PHONE_NUMBER is above 0, and stores name,
     * digits-only number and a type label per row. Any exception, such as a null or non-numeric
     * HAS_PHONE_NUMBER that makes parseInt throw, ends the whole scan; rows read before it stay in
     * the list and the cursor is still closed in finally.
     */
    private void KontakList() {
        Cursor cursor = null;
        try {
            // Cleared first so a second call does not duplicate entries.
            mKontakList.clear();
            cursor = getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            Objects.requireNonNull(cursor);
            while (cursor.moveToNext()) {
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
                    String nama = cursor.getString(cursor.getColumnIndexOrThrow(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String nomor = cursor.getString(cursor.getColumnIndexOrThrow(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String phoneType = cursor.getString(cursor.getColumnIndexOrThrow(
                            ContactsContract.CommonDataKinds.Phone.TYPE));


                    // Every "+62" is replaced, then all non-digits are stripped, so "+62
                    // 812-3456-7890" becomes "0 812-3456-7890" and then "081234567890".
                    if (nomor.contains("+62")) {
                        nomor = nomor.replace("+62", "0");
                    }
                    nomor = nomor.replaceAll("\\D+", "");
                    Map<String, String> map = new HashMap<>();
                    map.put("Name", nama);
                    map.put("Phone", nomor);

                    // Phone.TYPE codes 1, 2 and 3 are home, mobile and work in ContactsContract;
                    // every other code, such as custom, becomes Other.
                    switch (phoneType){
                        case "3":
                            map.put("Type", "Work");
                            break;
                        case "1":
                            map.put("Type", "Home");
                            break;
                        case "2":
                            map.put("Type", "Mobile");
                            break;
                        default:
                            map.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(map);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "KontakList", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Registered only when KontakList runs. Choosing a suggestion puts the normalised number
        // in the field, which fires the text watcher and so the operator lookup.
        tujuan.setOnItemClickListener((parent, arg1, pos, id) -> {
            // SimpleAdapter items are the maps built above, so the Phone value is read by key.
            if (parent.getItemAtPosition(pos) instanceof Map) {
                String noTujuan = Objects.requireNonNull(((Map<?, ?>) Objects.requireNonNull(parent.getItemAtPosition(pos))).get("Phone")).toString();

                if (noTujuan.contains("+62")) {
                    noTujuan = noTujuan.replace("+62", "0");
                }
                noTujuan = noTujuan.replaceAll("\\D+", "");

                tujuan.setText(noTujuan);
                hideKeyboard(this);
            }
        });
    }
    //endregion

    private void setPrefix() {
        // Each string is split on commas, so "0838,0831" adds "0838" and "0831"; since onCreate
        // runs once per instance, the lists never hold duplicates.
        axis.addAll(Arrays.asList(axisPrefix.split(",")));
        xl.addAll(Arrays.asList(xlPrefix.split(",")));
        telkomsel.addAll(Arrays.asList(telkomselPrefix.split(",")));
        three.addAll(Arrays.asList(threePrefix.split(",")));
        indosat.addAll(Arrays.asList(indosatPrefix.split(",")));
        smart.addAll(Arrays.asList(smartPrefix.split(",")));
    }

    private void setAdapter() {
        // Fixed size is allowed because the RecyclerView's size does not depend on its rows.
        produk_rv.setHasFixedSize(true);
        produk_rv.setLayoutManager(rv_lm);
        mAdapter = new PulsaAdapter(this, aHarga);
        produk_rv.setAdapter(mAdapter);
    }

    /**
     * Binds views and sets the starting state: Beli off, no drawables on the number field, header
     * text from mRemark, result sheet hidden and placeholder layout shown.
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
        rv_lm = new LinearLayoutManager(this);

        beli.setEnabled(false);
        // Clears any left, top, right and bottom drawables on the number field.
        tujuan.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        remark.setText(mRemark);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        harga = findViewById(R.id.harga);
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        icon = findViewById(R.id.icon);
        cekLay.setVisibility(View.VISIBLE);
    }

    /**
     * Registers every listener of the screen; must run after setAdapter because it uses mAdapter.
     */
    private void clickListener() {
        back.setOnClickListener(v -> openMain());

        // Opens the confirmation dialog for the row picked last; mKodeValue, mProdukValue and
        // mHargaValue come from the row-tap listener below, and Beli is enabled only after a row
        // with a price above zero is tapped.
        beli.setOnClickListener(v -> {

            mTujuan = Objects.requireNonNull(tujuan.getText()).toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog is created first and the inflated view is set on it below, so kirim and
            // batal can dismiss this same dialog.
            AlertDialog dlg = builder.create();
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_transaksi, null);
            TextView saldo, nama_produk, no_tujuan, harga;
            MaterialButton kirim, batal;
            ElegantNumberButton counterView;

            saldo = dialogView.findViewById(R.id.saldo);
            nama_produk = dialogView.findViewById(R.id.nama_produk);
            no_tujuan = dialogView.findViewById(R.id.no_tujuan);
            harga = dialogView.findViewById(R.id.harga);
            kirim = dialogView.findViewById(R.id.kirim);
            batal = dialogView.findViewById(R.id.batal);
            counterView = dialogView.findViewById(R.id.counter);

            // counter is reset to "1" for each dialog and then changes only through this listener,
            // so "1" is used if the number button is never touched.
            counter = "1";
            // The cast picks ElegantNumberButton's own click listener type; getNumber returns the
            // current quantity text.
            counterView.setOnClickListener((ElegantNumberButton.OnClickListener) v1 -> counter = counterView.getNumber());

            //region @Set
            saldo.setText(R.string.rp4);
            // The balance text is the R.string.rp4 text followed by Util.getSaldo.
            saldo.append(Util.getSaldo(this));
            nama_produk.setText(mKodeValue);
            nama_produk.append("-");
            nama_produk.append(mProdukValue);
            no_tujuan.setText(mTujuan);
            harga.setText(mHargaValue);
            //endregion

            kirim.setOnClickListener(v1 -> {

                // The quantity is sent as a prefix, for example counter "2" and number
                // 081234567890 give "2.081234567890". mTujuan is read again from the field on
                // every Beli click, so the prefix does not pile up. counter starts at "1" in every
                // dialog.
                mTujuan = counter + "." + mTujuan;

                // When getPinB is true the stored transaction PIN is used and the order goes
                // straight to openTrxKirim; otherwise dialogTrxPin gets the same values without a
                // PIN.
                if(Util.getPinB(this)) {
                    Pin pin = Util.getPin(this);
                    openTrxKirim(mKodeValue, mTujuan, pin.getPin_trx(), mHargaValue, mProdukValue);
                }else{
                    dialogTrxPin(mKodeValue, mTujuan, mHargaValue, mProdukValue);
                }

                // The dialog closes after either path starts.
                dlg.dismiss();
            });

            // Cancelling only closes the dialog; mTujuan keeps the plain number read on Beli.
            batal.setOnClickListener(v1 -> dlg.dismiss());

            dlg.setView(dialogView);
            dlg.show();
        });

        tujuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any earlier "Nomor tidak dikenal" error is cleared before each edit.
                tujuan_lay.setError(null);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Under 6 characters everything tied to the old number is reset, and cek goes back
                // to 0 so that reaching 6 characters again rebuilds the spinner.
                if (s.length() < 6) {
                    mAdapter.clearData();
                    aHarga.clear();
                    bottom_sheet.setVisibility(View.GONE);
                    harga.setText("");
                    beli.setEnabled(false);
                    beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    sp_cek.setEnabled(false);
                    cekLay.setVisibility(View.VISIBLE);
                    icon.setImageResource(android.R.color.transparent);
                    cek = 0;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // At 6 or more characters both substrings are in range, so this branch cannot
                // throw on length.
                if (s.length() > 5) {
                    String awal4 = s.toString().substring(0, 4);
                    String awal5 = s.toString().substring(0, 5);
                    // The previous key is kept so a change of operator can be detected after the
                    // lookup.
                    String opLama = resultOp;

                    // Lists are checked in this order, first match wins. For "085912..." awal4
                    // "0859" is not in axis but awal5 "08591" is, so the axis branch runs; for
                    // "085923..." neither matches axis and "0859" is found in xl.
                    if (axis.contains(awal4)){

                        resultOp = "AXIS";
                        icon.setImageResource(R.drawable.axis);
                        sp_cek.setEnabled(true);

                        // cekLay is hidden only when this operator has spinner labels; with an
                        // empty label string it stays visible and the spinner gets a single "Cek
                        // Harga" item.
                        if(!axisNama.isEmpty()){
                            cekLay.setVisibility(View.GONE);
                        }

                    } else if (axis.contains(awal5)){

                        resultOp = "AXIS";
                        icon.setImageResource(R.drawable.axis);
                        sp_cek.setEnabled(true);

                        if(!axisNama.isEmpty()){
                            cekLay.setVisibility(View.GONE);
                        }

                    } else if (xl.contains(awal4)){

                        resultOp = "XL";
                        icon.setImageResource(R.drawable.xl);
                        sp_cek.setEnabled(true);

                        if(!xlNama.isEmpty()){
                            cekLay.setVisibility(View.GONE);
                        }

                    } else if (telkomsel.contains(awal4)){

                        resultOp = "TELKOMSEL";
                        icon.setImageResource(R.drawable.simpati);
                        sp_cek.setEnabled(true);

                        if(!telkomselNama.isEmpty()){
                            cekLay.setVisibility(View.GONE);
                        }

                    } else if (three.contains(awal4)){

                        resultOp = "THREE";
                        icon.setImageResource(R.drawable.tri);
                        sp_cek.setEnabled(true);

                        if(!threeNama.isEmpty()){
                            cekLay.setVisibility(View.GONE);
                        }

                    } else if (smart.contains(awal4)){

                        resultOp = "SMART";
                        icon.setImageResource(R.drawable.smartfren);
                        sp_cek.setEnabled(true);

                        if(!smartNama.isEmpty()){
                            cekLay.setVisibility(View.GONE);
                        }

                    } else if (indosat.contains(awal4)){

                        resultOp = "INDOSAT";
                        icon.setImageResource(R.drawable.im3);
                        sp_cek.setEnabled(true);

                        if(!indosatNama.isEmpty()){
                            cekLay.setVisibility(View.GONE);
                        }

                    }  else{


                        // For an unknown prefix resultOp becomes "", so spSet fills no items and
                        // cekHarga sends nothing; the spinner is also disabled.
                        resultOp = "";
                        tujuan_lay.setError("Nomor tidak dikenal");
                        sp_cek.setEnabled(false);
                        cekLay.setVisibility(View.VISIBLE);

                    }

                    // The spinner list is built only on the first afterTextChanged after the input
                    // reaches 6 characters. cek goes back to 0 only when the text drops below 6
                    // characters. Editing the number while it stays at 6+ characters updates
                    // resultOp and the icon, but keeps the spinner items from the first build
                    // unless the operator changes.
                    cek++;
                    // Example: typing a sixth character gives cek 1 and a rebuild; a seventh gives
                    // cek 2 and no rebuild unless the new prefix changed resultOp.
                    if (cek == 1 || !resultOp.equals(opLama)) {
                        spSet();
                    }
                }
            }
        });

        // A tapped row's code, price and name become the values used by the buy dialog.
        mAdapter.setOnRecycleClickListener(position -> {

            if(position > -1){
                // position is used straight as an index into aHarga, so the adapter's positions
                // must match this list.
                Cekharga ch = aHarga.get(position);
                mKodeValue = ch.getKode();
                mHargaValue = ch.getHarga();
                mProdukValue = ch.getNama();

                Log.d("getMessage5 mKode", String.valueOf(mKodeValue));
                Log.d("getMessage5 mHarga", String.valueOf(mHargaValue));
                Log.d("getMessage5 mNama", String.valueOf(mProdukValue));

                // For an empty code the price label and Beli keep whatever state they had before
                // the tap.
                if(!mKodeValue.isEmpty()) {
                    int harga2 = 0;

                    try {
                        // Only digits are kept from the price text. "Rp 12.500" gives 12500 and
                        // enables Beli. "Gangguan" and "Kosong" have no digits, so parseInt("")
                        // throws, harga2 stays 0, and the buy button is disabled.
                        harga2 = Integer.parseInt(mHargaValue.replaceAll("[\\D+]", ""));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, String.valueOf(e));
                    }

                    if (harga2 > 0) {
                        harga.setText(mHargaValue);
                        beli.setEnabled(true);
                        beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
                    } else {
                        harga.setText("");
                        beli.setEnabled(false);
                        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    }
                }

            }else{
                // A position of -1 clears the price and disables Beli.
                harga.setText("");
                beli.setEnabled(false);
                beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
            }

        });

        // Clears old results and error before opening the picker, since the picked number will
        // start a new lookup.
        findViewById(R.id.contact).setOnClickListener(v -> {
            mAdapter.clearData();
            aHarga.clear();
            harga.setText("");
            beli.setEnabled(false);
            beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
            tujuan_lay.setError(null);
            contactsTask2();
        });
    }

    /**
     * Rebuilds the spinner for the current resultOp: one item per label in the operator's *Nama
     * string, or one "Cek Harga" item when that string is empty. The item index chosen later is
     * the index cekHarga uses into the matching *Data string.
     */
    private void spSet(){
        sp_cek.clearSelectedItem();
        listNama.clear();
        switch (resultOp){
            case "AXIS":
                // split runs before the empty check; "".split(",") gives one empty label, which
                // the else branch avoids by adding "Cek Harga" instead.
                String[] axis= axisNama.split(",");
                if(!axisNama.isEmpty()) {
                    for (String s : axis) {
                        listNama.add(new IconSpinnerItem(s, null));
                    }
                }else{
                    listNama.add(new IconSpinnerItem("Cek Harga", null));
                }
                break;
            case "XL":
                String[] xl= xlNama.split(",");
                if(!xlNama.isEmpty()) {
                    for (String s : xl) {
                        listNama.add(new IconSpinnerItem(s, null));
                    }
                }else{
                    listNama.add(new IconSpinnerItem("Cek Harga", null));
                }
                break;
            case "TELKOMSEL":
                String[] telkomsel= telkomselNama.split(",");
                if(!telkomselNama.isEmpty()) {
                    for (String s : telkomsel) {
                        listNama.add(new IconSpinnerItem(s, null));
                    }
                }else{
                    listNama.add(new IconSpinnerItem("Cek Harga", null));
                }
                break;
            case "THREE":
                String[] three= threeNama.split(",");
                if(!threeNama.isEmpty()) {
                    for (String s : three) {
                        listNama.add(new IconSpinnerItem(s, null));
                    }
                }else{
                    listNama.add(new IconSpinnerItem("Cek Harga", null));
                }
                break;
            case "SMART":
                String[] smart= smartNama.split(",");
                if(!smartNama.isEmpty()) {
                    for (String s : smart) {
                        listNama.add(new IconSpinnerItem(s, null));
                    }
                }else{
                    listNama.add(new IconSpinnerItem("Cek Harga", null));
                }
                break;
            case "INDOSAT":
                String[] indosat= indosatNama.split(",");
                if(!indosatNama.isEmpty()) {
                    for (String s : indosat) {
                        listNama.add(new IconSpinnerItem(s, null));
                    }
                }else{
                    listNama.add(new IconSpinnerItem("Cek Harga", null));
                }
                break;
        }

        IconSpinnerAdapter adapter = new IconSpinnerAdapter(sp_cek);
        sp_cek.setSpinnerAdapter(adapter);
        // A new adapter is set on every rebuild, so old items and selection do not carry over.
        sp_cek.setItems(listNama);

        // The popup height is changed only once the spinner list has been measured, as item count
        // times the spinner height minus 9; for example 3 items and a 60-pixel spinner give 3 × 51
        // = 153.
        if(sp_cek.getSpinnerRecyclerView().getMeasuredHeight() > 0) {
            sp_cek.setSpinnerPopupHeight(listNama.size() * (sp_cek.getMeasuredHeight() - 9));
        }

        adapter.notifyDataSetChanged();

        // Re-registered on each rebuild, replacing the previous listener. The progress dialog
        // shown here is hidden by regexProduk after a reply, or by cekHarga's empty-data branch.
        sp_cek.setOnSpinnerItemSelectedListener((oldIndex, oldItem, position, item) -> {
            showProgressDialogSmall();
            cekHarga(position);
        });

        // A touch outside the popup closes it.
        sp_cek.setSpinnerOutsideTouchListener((view, motionEvent) -> sp_cek.dismiss());
    }

    /**
     * Sends the check commands for spinner item i of the current operator. Old rows, price and
     * Beli state are cleared and the spinner is disabled until regexProduk or the empty-data
     * branch turns it back on.
     */
    private void cekHarga(int i) {
        hideKeyboard(this);
        mAdapter.clearData();
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
        aHarga.clear();
        sp_cek.setEnabled(false);

        Pin pin = Util.getPin(this);
        String pin_trx = pin.getPin_trx();

        // The data switch runs only for a real index; i of -1 leaves the screen cleared with the
        // spinner disabled.
        if(i > - 1){
            switch (resultOp){
                case "AXIS":
                    // With labels set, only entry i is used: [pin] is replaced by the stored PIN
                    // and the entry is split on ';'. For example the entry "C1.[pin];C2" sends
                    // "C1." plus the PIN, then "C2", as two chat messages.
                    String[] arr = axisData.split(",");
                    if(!axisData.isEmpty()){
                        if(!axisNama.isEmpty()){
                            String msg = arr[i].replace("[pin]", pin_trx);
                            String[] msgSplit = msg.split(";");
                            for(String s : msgSplit){
                                ActivityMain.sendChat(this, s);
                            }
                        }else{
                            for (String s : arr) {
                                ActivityMain.sendChat(this, s.replace("[pin]", pin_trx));
                            }
                        }
                    }else{
                        // No data is configured, so no reply will come; the progress dialog is
                        // hidden and the spinner re-enabled here instead of in regexProduk.
                        hideProgressDialog();
                        Toast.makeText(this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                // Same steps as the axis case, using the xl data and labels; the four cases below
                // follow the same pattern for their own operators.
                case "XL":
                    String[] arr2 = xlData.split(",");
                    if(!xlData.isEmpty()){
                        if(!xlNama.isEmpty()){
                            String msg = arr2[i].replace("[pin]", pin_trx);
                            String[] msgSplit = msg.split(";");
                            for(String s : msgSplit){
                                ActivityMain.sendChat(this, s);
                            }
                        }else{
                            for (String s : arr2) {
                                ActivityMain.sendChat(this, s.replace("[pin]", pin_trx));
                            }
                        }
                    }else{
                        hideProgressDialog();
                        Toast.makeText(this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                case "TELKOMSEL":
                    String[] arr3 = telkomselData.split(",");
                    if(!telkomselData.isEmpty()){
                        if(!telkomselNama.isEmpty()){
                            String msg = arr3[i].replace("[pin]", pin_trx);
                            String[] msgSplit = msg.split(";");
                            for(String s : msgSplit){
                                ActivityMain.sendChat(this, s);
                            }
                        }else{
                            for (String s : arr3) {
                                ActivityMain.sendChat(this, s.replace("[pin]", pin_trx));
                            }
                        }
                    }else{
                        hideProgressDialog();
                        Toast.makeText(this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                case "THREE":
                    String[] arr4 = threeData.split(",");
                    if(!threeData.isEmpty()){
                        if(!threeNama.isEmpty()){
                            String msg = arr4[i].replace("[pin]", pin_trx);
                            String[] msgSplit = msg.split(";");
                            for(String s : msgSplit){
                                ActivityMain.sendChat(this, s);
                            }
                        }else{
                            for (String s : arr4) {
                                ActivityMain.sendChat(this, s.replace("[pin]", pin_trx));
                            }
                        }
                    }else{
                        hideProgressDialog();
                        Toast.makeText(this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                case "SMART":
                    String[] arr5 = smartData.split(",");
                    if(!smartData.isEmpty()){
                        if(!smartNama.isEmpty()){
                            String msg = arr5[i].replace("[pin]", pin_trx);
                            String[] msgSplit = msg.split(";");
                            for(String s : msgSplit){
                                ActivityMain.sendChat(this, s);
                            }
                        }else{
                            for (String s : arr5) {
                                ActivityMain.sendChat(this, s.replace("[pin]", pin_trx));
                            }
                        }
                    }else{
                        hideProgressDialog();
                        Toast.makeText(this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                case "INDOSAT":
                    String[] arr6 = indosatData.split(",");
                    if(!indosatData.isEmpty()){
                        if(!indosatNama.isEmpty()){
                            String msg = arr6[i].replace("[pin]", pin_trx);
                            String[] msgSplit = msg.split(";");
                            for(String s : msgSplit){
                                ActivityMain.sendChat(this, s);
                            }
                        }else{
                            for (String s : arr6) {
                                ActivityMain.sendChat(this, s.replace("[pin]", pin_trx));
                            }
                        }
                    }else{
                        hideProgressDialog();
                        Toast.makeText(this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
            }
        }
    }

    /**
     * Parses the product block in produkGet into rows: split into pieces by hargaSplit, match each
     * piece with regexSplit, build a Cekharga per match with a display price and a numeric price,
     * and store the code and name in DBProduk. Rows are appended to aHarga, which is not cleared
     * here, so several listcek matches in one reply add up in one list.
     */
    private void regexProduk() {
        String kode, nama, harga;
        try {

            // String.split treats hargaSplit as a regex, so separators with special characters
            // must be escaped in the setting.
            String[] arr = produkGet.split(hargaSplit);
            Log.d("getMessage3", Arrays.toString(arr));
            for (String s : arr) {
                try {

                    // An exception in one piece is caught by the inner catch, so the remaining
                    // pieces are still parsed.
                    MatcherMakbul matcher2 = PatternMakbul.compile(regexSplit).matcher(s);
                    while (matcher2.find()) {
                        kode = matcher2.group("kode");
                        nama = matcher2.group("nama");

                        // Marker text wins over the captured price: [G] or (G) anywhere in the
                        // piece shows "Gangguan", [K] or (K) shows "Kosong", otherwise "Rp " is
                        // added in front of the harga group.
                        if (s.contains("[G]") || s.contains("(G)")) {
                            harga = "Gangguan";
                        } else if (s.contains("[K]") || s.contains("(K)")) {
                            harga = "Kosong";
                        } else {
                            harga = "Rp " + matcher2.group("harga");
                        }

                        // h2 keeps only the digits, for example "12.500" gives 12500. If the group
                        // has no digits, a Gangguan or Kosong row gets 0; otherwise parseLong("")
                        // throws, and the remaining matches in this piece are skipped, not just
                        // this one.
                        String h = Objects.requireNonNull(matcher2.group("harga")).replaceAll("\\D+", "");
                        long h2 = h.isEmpty() && (harga.equals("Gangguan") || harga.equals("Kosong")) ? 0 : Long.parseLong(h);

                        aHarga.add(new Cekharga(kode, nama, harga, h2));

                        // Matched by code: every stored row with this code gets the new name, and
                        // a code with no stored row is inserted. With an empty snapshot every
                        // parsed code is inserted.
                        if(!produkList.isEmpty()) {
                            try {
                                boolean ada = false;
                                for (Produk p : produkList) {
                                    if (p.getKode().equals(kode)) {
                                        dbProduk.updateProduk(p.getId(), kode, nama);
                                        ada = true;
                                    }
                                }
                                if (!ada) {
                                    dbProduk.insertProduk(kode, nama);
                                }
                            }catch (Exception e){
                                Log.e(TAG, "regexProduk", e);
                            }
                        }else{
                            dbProduk.insertProduk(kode, nama);
                        }

                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
            }

            //Remove duplicate
            Set<Cekharga> set = new LinkedHashSet<>(aHarga);
            // Duplicates are removed as Cekharga's equals and hashCode define them, keeping the
            // first copy and the parse order.
            aHarga.clear();
            aHarga.addAll(set);

            // Progress is hidden and the spinner re-enabled on success here and on failure in the
            // outer catch, so a new check can be started either way.
            hideProgressDialog();
            sp_cek.setEnabled(true);

            // Only a "Pulsa" remark sorts the rows, using Cekharga's own ordering; any other
            // remark keeps the reply order.
            if(mRemark.equals("Pulsa")) Collections.sort(aHarga);

            mAdapter.notifyDataSetChanged();
            // The result sheet is shown only on the success path; after an outer failure it stays
            // as it was.
            bottom_sheet.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // A failure before or after the per-piece loop, for example a null produkGet, only
            // logs and frees the spinner.
            Log.d("getMessage", e.toString());
            hideProgressDialog();
            sp_cek.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        // Adapter data is cleared on every resume, including the return from the contact picker
        // before onActivityResult sets the new number.
        super.onResume();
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
     * Hides the keyboard before finishing so it does not stay open over the previous screen.
     */
    private void openMain() {
        hideKeyboard(this);
        finish();
    }

    /**
     * Removes newline, carriage-return and tab characters from the reply so regexCek can match
     * text that spanned several lines. Each listcek match is put in produkGet and parsed by
     * regexProduk right away; any error is only logged.
     */
    private void setupChat() {

        try {
            mMessage = mMessage.replaceAll("\\n", "");
            mMessage = mMessage.replaceAll("\\r", "");
            mMessage = mMessage.replaceAll("\\t", "");

            // The pattern is compiled again for every message, so a changed regexCek setting is
            // not seen here until the next onCreate reads it.
            MatcherMakbul matcher = PatternMakbul.compile(regexCek).matcher(mMessage);
            while (matcher.find()) {
                produkGet = matcher.group("listcek");
                Log.d("getMessage2", produkGet);
                regexProduk();
            }

        } catch (Exception e) {
            Log.d("getMessage", e.toString());
        }
    }

    @Override
    protected void onActivityResult(int RequestCode, int ResultCode, Intent I) {
        // A cancelled pick or any other request code leaves the number field unchanged.
        super.onActivityResult(RequestCode, ResultCode, I);

        // Only a successful pick from contactsTask2 (request CONTACT_PICKER_REQUEST) is handled. The picked phone
        // row's NUMBER is normalised like the contact list before it is put in the field.
        if (RequestCode == CONTACT_PICKER_REQUEST && ResultCode == RESULT_OK) {
            // The picker's result URI points at one phone row, so the first cursor row is the
            // picked number.
            Uri uri = I.getData();
            Cursor cursor = getContentResolver().query(Objects.requireNonNull(uri), null, null, null, null);
            Objects.requireNonNull(cursor).moveToFirst();

            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            contact = cursor.getString(phoneIndex);
            cursor.close();
            Log.e("Number", contact);

            // Same normalisation as KontakList, so "+62 812-3456" ends as "08123456".
            if(contact.contains("+62")){
                contact = contact.replace("+62", "0");
            }
            contact = contact.replaceAll("\\D+", "");

            // Setting the text runs the number watcher, which does the operator lookup and the
            // spinner rebuild for the picked number.
            tujuan.setText(contact);
        }
    }
    //endregion

}
