/*
 * Runs a two-mode payment screen chosen by pln_switch. Position 0 sends a bill check for the
 * number typed in tujuan and shows the parsed bill with its total. Position 1 requests a product
 * list, or a customer-name check, and lists the parsed products for purchase. Every request goes
 * out as a dot-joined text command through ActivityMain.sendChat, and every reply comes back
 * through the shared PesanViewModel observed in onCreate, which hands it to setupChat; setupChat
 * then dispatches on plnPosition to regexSn and setTxtData for bills, or to regexProduk, which
 * fills aHarga for the RecyclerView. The patterns, command codes and reply keywords are all read
 * from Setup in onCreate before initView, clickListener and the first switchListener call, and the
 * buy button builds its confirmation dialog from the state left by the last reply.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.adapter.PulsaAdapter;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.ScannerLite;
import com.zalsato.database.DBHandler;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.Cekharga;
import com.zalsato.model.HargaToken;
import com.zalsato.model.KodeTagihan;
import com.zalsato.model.KunciTrx;
import com.zalsato.model.RegexInput;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
import com.zalsato.utils.Pin;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;

import lib.kingja.switchbutton.SwitchMultiButton;

import pub.devrel.easypermissions.EasyPermissions;

public class PlnActivity extends BaseActivity {

    /**
     * Obtained from ActivityMain through its static getViewModel; replies to the commands sent
     * from this screen arrive through its getPesanChat stream.
     */
    PesanViewModel viewModel;
    private RelativeLayout cekLay;
    private ImageView back;
    ImageView scan;
    TextView nama, nama_token, tarif, periode, tanggal, bulan, denda, stand_meter, ref, tag, idpel,
            remark, adm, ttag, harga, idpel_token, tarif_token;
    private MaterialButton beli, cek_token;
    private RelativeLayout bottom_sheet;
    LinearLayout info_token;
    ScrollView info;
    String admVal, dendaVal, tagVal;
    CardView list_token;
    /**
     * Reply-parsing settings from Setup. regex_pln may hold several patterns joined by "//", and
     * setupChat and regexSn temporarily overwrite it with one of them while parsing. kodeCekPasca,
     * kodeBayarPasca and namaAdminPasca are comma lists that are indexed by the same spinner
     * position.
     */
    String regexCek = "", regexSplit = "", hargaSplit = "", regex_pln = "", regexDobel = "",
            kodeCekPasca = "", kodeBayarPasca = "", namaAdminPasca = "";
    /**
     * Substrings searched for with contains in bill replies, where an empty value switches that
     * check off. gagal is different: it holds one or more regex patterns joined by "//" rather
     * than a plain keyword.
     */
    String tujuanSalah = "", pinSalah = "", saldoKurang = "", gangguan = "", diproses = "",
            masihDiproses = "", gagal = "";
    /**
     * tokenGagal split on commas. It is consulted only when tokenGagal is non-empty, because
     * splitting an empty string yields one empty keyword, and every message contains that.
     */
    private String[] cGagal;
    /**
     * 0 selects the bill mode and 1 the product mode; initView replaces this default with the
     * switch's selected tab.
     */
    int plnPosition = 1;
    /**
     * Quantity text from the counter in the buy dialog, prefixed to the destination for mode 1
     * orders.
     */
    String counter = "1";
    PowerSpinnerView sp_cek;
    DBHandler dbHandler;
    /**
     * Request code matched in onActivityResult to recognise the phone picker's result.
     */
    private static final int CONTACT_PICKER_REQUEST = 991;
    /**
     * Code, name and price of the product row last clicked in the list; mode 1 orders are built
     * from these three values.
     */
    private String mKodeValue, mProdukValue, mHargaValue;
    /**
     * tokenCek is the command prefix of the name check, and also the substring that marks its
     * reply in setupChat. produkGet holds the text currently being parsed by regexProduk or
     * regexSn.
     */
    String mMessage, mRemark, tokenNama, token = "", tokenCek = "", tokenRegex = "",
            produkGet, tokenGagal = "";
    TextInputLayout tujuan_lay;
    PulsaAdapter mAdapter;
    /**
     * Backing list given to PulsaAdapter in setAdapter; regexProduk appends to it and then
     * notifies the adapter.
     */
    ArrayList<Cekharga> aHarga = new ArrayList<>();
    Context context;
    private RecyclerView.LayoutManager rv_lm;
    /**
     * Rows with the keys Name, Phone and Type for the destination field's drop-down, filled by
     * KontakList.
     */
    private ArrayList<Map<String, String>> mKontakList;
    private RecyclerView produk_rv;
    private static final String TAG = "PlnActivity";
    public static final int RC_CAMERA = 0x01;
    /**
     * Request code matched in onActivityResult to recognise the scanner's result.
     */
    int LAUNCH_SCANNER = 1720;
    /**
     * Formatted bill total from setTxtData, shown as the price in the mode 0 buy dialog; it stays
     * "0" until a bill has been parsed.
     */
    String  ttagVal = "0";
    String regexSukses = "";
    AppCompatAutoCompleteTextView tujuan;
    private String mTujuan;
    SwitchMultiButton pln_switch;
    /**
     * Loads every configuration string before building the views, because initView, clickListener
     * and switchListener read them. It then resets the list, price and buy button and applies the
     * initial tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pln);
        Log.d(TAG,"+++ ON CREATE +++");
        context = getApplicationContext();
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        // Each reply replaces mMessage and is handled at once by setupChat. The observer is tied
        // to this activity's lifecycle.
        viewModel.getPesanChat().observe(this, message -> {
            Log.d("getMessage walet", message);
            mMessage = message;
            setupChat();
        });
        setBackColor();
        RegexInput hargaSet = Setup.getCekHarga(this);
        regexCek = hargaSet.getRegexCek();
        regexSplit = hargaSet.getRegexSplit();
        hargaSplit = hargaSet.getHargaSplit();

        HargaToken hargaToken = Setup.getHargaToken(this);
        token = hargaToken.getToken();
        tokenNama = hargaToken.getTokenNama();
        tokenCek = hargaToken.getTokenCek();
        tokenRegex = hargaToken.getTokenRegex();
        tokenGagal = hargaToken.getTokenGagal();
        cGagal = tokenGagal.split(",");
        dbHandler = new DBHandler(this);

        RegexInput Sukses = Setup.getSukses(this);
        regexSukses = Sukses.getRegexSukses();
        regexDobel = Sukses.getRegexDobel();

        KodeTagihan pasca = Setup.getPasca(this);
        kodeCekPasca = pasca.getKodeCekPasca();
        kodeBayarPasca = pasca.getKodeBayarPasca();
        namaAdminPasca = pasca.getNamaAdminPasca();
        regex_pln = pasca.getRegex_pln();

        KunciTrx trx = Setup.getKunciTrx(this);
        tujuanSalah = trx.getTujuanSalah();
        pinSalah = trx.getPinSalah();
        saldoKurang = trx.getSaldoKurang();
        gangguan = trx.getGangguan();
        diproses = trx.getDiproses();
        masihDiproses = trx.getMasihDiproses();
        // A bill-specific failure pattern takes priority over the general one from KunciTrx.
        if (!TextUtils.isEmpty(pasca.getGagal_pln())) {
            gagal = pasca.getGagal_pln();
        } else {
            gagal = trx.getGagal();
        }

        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras, or requireNonNull throws a NullPointerException
        // and the screen never opens. REMARK is shown in the remark view by initView.
        Objects.requireNonNull(extras);
        mRemark = (String) extras.get("REMARK");
        // Order matters here. initView creates produk_rv and rv_lm, which setAdapter needs, and
        // setAdapter creates mAdapter, which clickListener registers a listener on.
        initView();
        setAdapter();
        clickListener();

        mKontakList = new ArrayList<>();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean kontak = preferences.getBoolean("kontak",false);
        // Contacts for the drop-down are loaded only when the kontak preference is on.
        if (kontak) {
            contactsTask();
        }
        // Maps each contact row's Name, Phone and Type values to the three text views of
        // custcontview.
        SimpleAdapter itemAdapter = new SimpleAdapter(this, mKontakList,
                R.layout.custcontview, new String[]{"Name", "Phone", "Type"},
                new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});

        tujuan.setAdapter(itemAdapter);

        // Starts from an empty list, a hidden bill sheet and a disabled buy button, whatever the
        // views held before; switchListener then applies the tab read in initView.
        mAdapter.clearData();
        aHarga.clear();
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
        sp_cek.setEnabled(false);
        cekLay.setVisibility(View.VISIBLE);
        switchListener(plnPosition);
    }


    /**
     * Loads the contact list if READ_CONTACTS is held, and otherwise asks for it with request code
     * RC_CONTACT. The list is not loaded within the same call after such a request.
     */
    private void contactsTask() {
        String perms = Manifest.permission.READ_CONTACTS;
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, perms);
        }

    }

    /**
     * Same permission check as contactsTask, but opens the system phone picker instead. The chosen
     * number comes back to onActivityResult under CONTACT_PICKER_REQUEST.
     */
    private void contactsTask2() {
        String perms = Manifest.permission.READ_CONTACTS;
        if (hasContactsPermissions()) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, CONTACT_PICKER_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, perms);
        }

    }

    /**
     * Rebuilds mKontakList from all phone rows of the contacts provider, then installs the click
     * handler that copies a picked row's number into tujuan.
     */
    private void KontakList() {
        Cursor phones = null;
        try {
            mKontakList.clear();
            Uri getPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String getNumber = ContactsContract.CommonDataKinds.Phone.NUMBER;
            String getType = ContactsContract.CommonDataKinds.Phone.TYPE;
            String getName = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
            phones = getContentResolver().query(getPhone, null, null, null, null);
            Objects.requireNonNull(phones);
            while (phones.moveToNext()) {
                // Only rows whose HAS_PHONE_NUMBER is above 0 are kept. Any exception in the loop,
                // such as a non-numeric value here, ends the scan, and rows added before it stay
                // in the list.
                if (Integer.parseInt(phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
                    String name = phones.getString(phones.getColumnIndexOrThrow(getName));
                    String phoneNumber = phones.getString(phones.getColumnIndexOrThrow(getNumber));
                    String phoneType = phones.getString(phones.getColumnIndexOrThrow(getType));
                    // Numbers are normalised to a local digits-only form. For example, "+62
                    // 812-3456-789" becomes "0 812-3456-789" and then "08123456789".
                    if (phoneNumber.contains("+62")) {
                        phoneNumber = phoneNumber.replace("+62", "0");
                    }

                    phoneNumber = phoneNumber.replaceAll("\\D+","");

                    Map<String, String> NamePhoneType = new HashMap<>();
                    NamePhoneType.put("Name", name);
                    NamePhoneType.put("Phone", phoneNumber);
                    // TYPE codes 1, 2 and 3 are the provider's home, mobile and work types; every
                    // other code is shown as Other.
                    switch (phoneType) {
                        case "3":
                            NamePhoneType.put("Type", "Work");
                            break;
                        case "1":
                            NamePhoneType.put("Type", "Home");
                            break;
                        case "2":
                            NamePhoneType.put("Type", "Mobile");
                            break;
                        default:
                            NamePhoneType.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(NamePhoneType);
                }


            }
        } catch (Exception e) {
            Log.e(TAG, "KontakList", e);
        } finally {
            // The cursor is closed whether the scan ends normally or by an exception.
            if (phones != null) {
                phones.close();
            }
        }
        // Runs the same normalisation again on the chosen row's number before writing it. Writing
        // it fires the destination TextWatcher, and the keyboard is then hidden.
        tujuan.setOnItemClickListener((parent, view, position, id) -> {
            if (parent.getItemAtPosition(position) instanceof Map<?, ?>) {
                String phone = (String) ((Map<?, ?>) parent.getItemAtPosition(position)).get("Phone");
                Objects.requireNonNull(phone);
                if (phone.contains("+62")) {
                    phone = phone.replace("+62", "0");
                }

                phone = phone.replaceAll("\\D+","");
                tujuan.setText(phone);
                hideKeyboard(this);
            }
        });
    }

    /**
     * Binds aHarga to the RecyclerView through PulsaAdapter; rv_lm must already have been created
     * by initView.
     */
    private void setAdapter() {
        produk_rv.setLayoutManager(rv_lm);
        mAdapter = new PulsaAdapter(this,aHarga);
        produk_rv.setAdapter(mAdapter);
    }

    /**
     * Looks up all views and sets their starting visibility. It reads kodeCekPasca, so onCreate
     * must load that value first: with no check code the switch is hidden and the user stays on
     * the initial tab.
     */
    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);

        beli = findViewById(R.id.beli);
        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);

        produk_rv = findViewById(R.id.produk_rv);
        rv_lm = new LinearLayoutManager(this);
        beli.setEnabled(false);

        // Clears any drawables on all four sides of the destination field.
        tujuan.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        remark.setText(mRemark);

        pln_switch = findViewById(R.id.pln_switch);
        // The mode starts as whichever tab the switch already shows.
        plnPosition = pln_switch.getSelectedTab();
        info = findViewById(R.id.info);
        list_token = findViewById(R.id.list_token);


        sp_cek = findViewById(R.id.sp_cek);
        tanggal = findViewById(R.id.tanggal);
        idpel = findViewById(R.id.idpel);
        nama = findViewById(R.id.nama);
        tarif = findViewById(R.id.tarif);
        periode = findViewById(R.id.periode);
        bulan = findViewById(R.id.bulan);
        denda = findViewById(R.id.denda);
        stand_meter = findViewById(R.id.stand_meter);
        ref = findViewById(R.id.ref);
        tag = findViewById(R.id.tag);
        adm = findViewById(R.id.adm);
        ttag = findViewById(R.id.ttag);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        harga = findViewById(R.id.harga);
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        cekLay = findViewById(R.id.cekLay);
        cekLay.setVisibility(View.VISIBLE);

        cek_token = findViewById(R.id.cek_token);
        idpel_token = findViewById(R.id.idpel_token);
        nama_token = findViewById(R.id.nama_token);
        tarif_token = findViewById(R.id.tarif_token);
        info_token = findViewById(R.id.info_token);
        info_token.setVisibility(View.GONE);

        scan = findViewById(R.id.scan);

        if (TextUtils.isEmpty(kodeCekPasca)) {
            pln_switch.setVisibility(View.GONE);
        } else {
            pln_switch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the buy dialog, name check, product list clicks, mode switch, scanner, contact picker
     * and destination watcher. mAdapter must exist before this runs.
     */
    private void clickListener() {
        back.setOnClickListener(v -> openMain());
        beli.setOnClickListener( v -> {
            // Both lists are split again on each press, so the current configuration is used.
            // mTujuan comes from the idpel view in mode 0, which setTxtData filled with the
            // checked number, and from the input in mode 1.
            String[] mKode = kodeBayarPasca.split(",");
            String[] mNama = namaAdminPasca.split(",");
            mTujuan = plnPosition == 0 ? idpel.getText().toString() : Objects.requireNonNull(tujuan.getText()).toString();
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            View view = getLayoutInflater().inflate(R.layout.dialog_transaksi, null);
            TextView saldo = view.findViewById(R.id.saldo);
            TextView nama_produk = view.findViewById(R.id.nama_produk);
            TextView no_tujuan = view.findViewById(R.id.no_tujuan);
            TextView harga = view.findViewById(R.id.harga);

            MaterialButton kirim = view.findViewById(R.id.kirim);
            MaterialButton batal = view.findViewById(R.id.batal);

            RelativeLayout counterLay = view.findViewById(R.id.counterLay);
            ElegantNumberButton mCounter = view.findViewById(R.id.counter);

            saldo.setText(R.string.rp4);
            saldo.append(Util.getSaldo(this));
            // The quantity is read only when the button is clicked, so it stays at 1 for this
            // dialog otherwise.
            counter = "1";
            mCounter.setOnClickListener((ElegantNumberButton.OnClickListener) v1 -> counter = mCounter.getNumber());

            switch (plnPosition) {
                case 0:
                    // When every admin name has a matching code, the code at the spinner's
                    // selected index is shown. Otherwise the two lists are out of step, and the
                    // first code is used.
                    if (mNama.length == mKode.length) {
                        nama_produk.setText(mKode[sp_cek.getSelectedIndex()].toUpperCase());
                    } else {
                        nama_produk.setText(mKode[0].toUpperCase());
                    }
                    // ttagVal is the total already formatted by setTxtData, so it is shown
                    // unchanged.
                    harga.setText(ttagVal);
                    break;
                case 1:
                    nama_produk.setText(mKodeValue);
                    nama_produk.append("-");
                    nama_produk.append(mProdukValue);
                    harga.setText(mHargaValue);
                    break;
            }
            no_tujuan.setText(mTujuan);

            // The quantity counter is offered only for mode 1 orders.
            switch (plnPosition) {
                case 0:
                    counterLay.setVisibility(View.GONE);
                    break;
                case 1:
                    counterLay.setVisibility(View.VISIBLE);
                    break;
            }
            kirim.setOnClickListener(v1 -> {
                String kode;
                switch (plnPosition) {
                    case 0:
                        String nama;
                        // Same pairing rule as the dialog label: the code and the name are taken
                        // from the same index, or both from index 0.
                        if (mNama.length == mKode.length) {
                            kode = mKode[sp_cek.getSelectedIndex()].toUpperCase();
                            nama = mNama[sp_cek.getSelectedIndex()].toUpperCase();
                        } else {
                            kode = mKode[0].toUpperCase();
                            nama = mNama[0].toUpperCase();
                        }
                        // When Util.getPinB returns true, the PIN from Util.getPin goes straight
                        // to openTrxKirim; otherwise dialogTrxPin receives the same order without
                        // a PIN. Mode 0 passes the bill total shown in ttag as the price.
                        if (Util.getPinB(this)) {
                            Pin pin = Util.getPin(this);
                            openTrxKirim(kode,mTujuan,pin.getPin_trx(),ttag.getText().toString(),nama);
                        } else {
                        dialogTrxPin(kode,mTujuan,ttag.getText().toString(),nama);
                        }
                        break;
                    case 1:
                        kode = mKodeValue;
                        // The quantity is joined with a dot, so counter "3" and destination
                        // "123456" give "3.123456". mTujuan is recomputed on each press of beli,
                        // so the prefix is added only once per dialog.
                        mTujuan = counter + '.' + mTujuan;

                        if (Util.getPinB(this)) {
                            Pin pin = Util.getPin(this);
                            openTrxKirim(kode,mTujuan,pin.getPin_trx(),mHargaValue,mProdukValue);
                        } else {
                        dialogTrxPin(kode,mTujuan,mHargaValue,mProdukValue);
                        }
                        break;
                }
                dialog.dismiss();
            });

            // Cancel hides any progress dialog left over from a check and closes the dialog
            // without sending.
            batal.setOnClickListener(v12 -> {
                hideProgressDialog();
                dialog.dismiss();
            });

            dialog.setView(view);
            dialog.show();
        });
        cek_token.setOnClickListener( v -> cekToken());
        // A clicked row becomes the mode 1 order. A row with an empty code changes nothing, so the
        // price and buy state of the previous selection stay. A negative position clears the
        // selection and sets the price to "0".
        mAdapter.setOnRecycleClickListener(position -> {
            int a = 0;
            if(position>-1) {
                Cekharga row = aHarga.get(position);
                mKodeValue = row.getKode();
                mHargaValue = row.getHarga();
                mProdukValue = row.getNama();

                if (!mKodeValue.isEmpty()) {
                    try {
                        // The class [\\D+] drops every non-digit character, so "Rp 20.000" parses
                        // as 20000. If parsing fails, a stays 0 and the button is disabled
                        // here.
                        a = Integer.parseInt(mHargaValue.replaceAll("[\\D+]",""));
                    }catch (NumberFormatException ex) {
                        Log.e(TAG, String.valueOf(ex));
                    }
                    if (a > 0) {
                        harga.setText(mHargaValue);
                        beli.setEnabled(true);
                        beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
                    } else {
                        harga.setText("");
                        beli.setEnabled(false);
                        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    }
                }
            } else {
                harga.setText("");
                mHargaValue = "0";
                beli.setEnabled(false);
                beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
            }
        });

        // plnPosition is updated before switchListener, so the watcher, spSet and setupChat all
        // act in the new mode from then on.
        pln_switch.setOnSwitchListener((position, tabText) -> {
            plnPosition = position;
            switchListener(position);
        });
        // The scanner opens only after the camera permission check.
        scan.setOnClickListener(v -> checkCameraPermissions());
        // The contact icon opens the phone picker through onClick.
        findViewById(R.id.contact).setOnClickListener(this::onClick);

        tujuan.addTextChangedListener(onTextChangedListener());
    }

    /**
     * Clears the product list and any input error before opening the contact picker, since the
     * picked number starts a new lookup.
     */
    private void onClick(View view) {
        mAdapter.clearData();
        aHarga.clear();
        tujuan_lay.setError(null);
        contactsTask2();
    }

    /**
     * Resets the input for a mode change. Setting the text to empty fires the watcher, whose
     * short-text branch clears the adapter, hides the bill sheet and token info, and disables the
     * buy button. This method also disables and clears the spinner.
     */
    private void tujuanListener() {
        tujuan.setText("");
        aHarga.clear();
        sp_cek.setEnabled(false);
        sp_cek.clearSelectedItem();
        cekLay.setVisibility(View.VISIBLE);
        bottom_sheet.setVisibility(View.GONE);

    }

    /**
     * Drives the screen from the length of the destination text. Below 6 characters, everything
     * from a previous lookup is cleared; from 6 upward, the spinner is enabled and rebuilt.
     */
    private TextWatcher onTextChangedListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any earlier validation error is cleared as soon as the text starts to change.
                tujuan.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is detached while the reset runs and attached again after, so
                // nothing done there calls it again.
                tujuan.removeTextChangedListener(this);
                // Clearing here means a number shorter than 6 characters can never be bought with
                // the price of a previous lookup.
                if (s.length() < 6) {
                    mAdapter.clearData();
                    bottom_sheet.setVisibility(View.GONE);
                    harga.setText("");
                    beli.setEnabled(false);
                    beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    info_token.setVisibility(View.GONE);
                }
                tujuan.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // spSet runs after every edit once the text has 6 or more characters, so the
                // spinner items are rebuilt and the selection cleared each time. cekLay is hidden
                // only when named entries are configured for the current mode.
                if (s.length() > 5) {
                    switch (plnPosition) {
                        case 0:
                            sp_cek.setEnabled(true);
                            if (!namaAdminPasca.isEmpty()) {
                                cekLay.setVisibility(View.GONE);
                            }
                            spSet();
                            break;
                        case 1:
                            sp_cek.setEnabled(true);
                            if (!tokenNama.isEmpty()) {
                                cekLay.setVisibility(View.GONE);
                            }
                            spSet();
                            break;
                    }
                }
            }
        };
    }

    /**
     * Fills sp_cek for the current mode and sets how a lookup starts. With named entries there is
     * one item per comma-separated name; with none there is a single generic item.
     */
    private void spSet() {
        ArrayList<IconSpinnerItem> sp_produk = new ArrayList<>();
        IconSpinnerAdapter spAdapter = new IconSpinnerAdapter(sp_cek);
        sp_produk.clear();
        sp_cek.clearSelectedItem();

        switch (plnPosition){
            case 0:{
                String[] mNama = namaAdminPasca.split(",");
                if (!namaAdminPasca.isEmpty()) {
                    for (String value : mNama) {
                        sp_produk.add(new IconSpinnerItem(value, null));
                    }
                } else {
                    sp_produk.add(new IconSpinnerItem("Cek Tagihan", null));
                }
                sp_cek.setSpinnerAdapter(spAdapter);
                sp_cek.setItems(sp_produk);
                // With a single item there is no choice to make, so it is preselected, and a click
                // on the spinner itself starts check index 0 after the length check. With several
                // items, selecting one starts the check for that position, which indexes
                // kodeCekPasca in cekTagihan2, so names and codes must line up.
                if (sp_produk.size() == 1) {
                    sp_cek.selectItemByIndex(0);
                    sp_cek.setOnClickListener(v -> {
                        String string = Objects.requireNonNull(tujuan.getText()).toString();
                        if (string.length() < 6) {
                            tujuan.setError("Nomor terlalu pendek, minimal 6 karakter");
                        } else {
                            showProgressDialogSmall();
                            cekTagihan2(0);
                            bottom_sheet.setVisibility(View.VISIBLE);
                        }
                    });
                    sp_cek.selectItemByIndex(0);
                } else {
                    // The reference text is cleared first, so the previous bill's reference is not
                    // shown next to the new one.
                    sp_cek.setOnSpinnerItemSelectedListener((oldIndex, oldItem, position, item) -> {
                        ref.setText("");
                        cekTagihan2(position);
                        bottom_sheet.setVisibility(View.VISIBLE);
                    });
                }
                break;
            }
            case 1:{
                String[] mNama = tokenNama.split(",");
                if (!tokenNama.isEmpty()) {
                    for (String value : mNama) {
                        sp_produk.add(new IconSpinnerItem(value, null));
                    }
                } else {
                    sp_produk.add(new IconSpinnerItem("Cek Harga", null));
                }
                sp_cek.setSpinnerAdapter(spAdapter);
                sp_cek.setItems(sp_produk);
                // Same single-item rule as in mode 0, but the lookup is cekHarga, and the position
                // indexes the comma list in token.
                if (sp_produk.size() == 1) {
                    sp_cek.selectItemByIndex(0);
                    sp_cek.setOnClickListener(v -> {
                        String string = Objects.requireNonNull(tujuan.getText()).toString();
                        if (string.length() < 6) {
                            tujuan.setError("Nomor terlalu pendek, minimal 6 karakter");
                        } else {
                            showProgressDialogSmall();
                            cekHarga(0);
                            bottom_sheet.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // The progress dialog is shown here, after the commands are sent, because
                    // cekHarga itself does not show one.
                    sp_cek.setOnSpinnerItemSelectedListener((oldIndex, oldItem, position, item) -> {
                        cekHarga(position);
                        showProgressDialogSmall();
                        bottom_sheet.setVisibility(View.VISIBLE);
                    });
                }
                break;
            }
        }
     }

    /**
     * Sends the name-check command as tokenCek, then the number, then the PIN, joined by dots. The
     * number is kept in mTujuan, which setupChat later writes to idpel_token; the reply is
     * recognised there because it contains tokenCek.
     */
    private void cekToken() {
        String perintah = tokenCek;
        mTujuan = Objects.requireNonNull(tujuan.getText()).toString();
        if (Util.getPinB(this)) {
            showProgressDialogSmall();
            Pin pin = Util.getPin(this);
            perintah += "." + mTujuan + "." + pin.getPin_trx();
            ActivityMain.sendChat(this, perintah);
        } else {
            // Without a stored PIN, the user types it into a dialog, and the progress dialog
            // starts only when Send is pressed.
            AlertDialog pinDialog = new AlertDialog.Builder(this).create();
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_pin, null);
            TextInputEditText et = dialogView.findViewById(R.id.pin);
            MaterialButton btnSend = dialogView.findViewById(R.id.kirim);
            MaterialButton btnCancel = dialogView.findViewById(R.id.batal);
            // A copy is needed because perintah is reassigned in the other branch, and a lambda may
            // only capture an effectively final variable.
            String finalPerintah = perintah;
            btnSend.setOnClickListener(v -> {
                showProgressDialogSmall();
                String edt = Objects.requireNonNull(et.getText()).toString();
                ActivityMain.sendChat(this, finalPerintah + "." + mTujuan + "." + edt);
                pinDialog.dismiss();
            });

            btnCancel.setOnClickListener(v -> {
                hideProgressDialog();
                pinDialog.dismiss();
            });
            pinDialog.setView(dialogView);
            pinDialog.show();
        }
    }

    /**
     * Sends the bill check for the entered number; the reply is handled by the mode 0 branch of
     * setupChat.
     */
    private void cekTagihan2(int index) {
        mTujuan = Objects.requireNonNull(tujuan.getText()).toString();
        // The spinner index picks one entry of the comma-separated check codes, so that list must
        // have an entry at this index. The request is code, number and PIN joined by dots: code
        // "B", number "123456" and PIN "1111" give "B.123456.1111".
        String kodeCek = kodeCekPasca.split(",")[index];

        if (Util.getPinB(this)) {
            showProgressDialogSmall();
            Pin pin = Util.getPin(this);
            ActivityMain.sendChat(this, kodeCek + "."+ mTujuan + "." + pin.getPin_trx());
        } else {
            // The PIN dialog works as in cekToken: Cancel hides any progress dialog and sends
            // nothing.
            AlertDialog pinDialog = new AlertDialog.Builder(this).create();
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_pin, null);
            TextInputEditText et = dialogView.findViewById(R.id.pin);
            MaterialButton btnSend = dialogView.findViewById(R.id.kirim);
            MaterialButton btnCancel = dialogView.findViewById(R.id.batal);

            btnSend.setOnClickListener(v -> {
                showProgressDialogSmall();
                String edt = Objects.requireNonNull(et.getText()).toString();
                ActivityMain.sendChat(this, kodeCek + "."+ mTujuan + "." + edt );
                pinDialog.dismiss();
            });

            btnCancel.setOnClickListener(v -> {
                hideProgressDialog();
                pinDialog.dismiss();
            });
            pinDialog.setView(dialogView);
            pinDialog.show();
        }
    }

    /**
     * Shows the views of the chosen mode and resets the input through tujuanListener. Mode 0 hides
     * the product list and the name-check button. Mode 1 hides the bill details and shows the
     * name-check button only when tokenCek is configured; the bill details become visible again in
     * setTxtData.
     */
    private void switchListener(int switchPosition) {
        switch (switchPosition) {
            case 0:
                list_token.setVisibility(View.GONE);
                tujuanListener();
                cek_token.setVisibility(View.GONE);
                info_token.setVisibility(View.GONE);
                break;
            case 1:
                info.setVisibility(View.GONE);
                list_token.setVisibility(View.VISIBLE);
                tujuanListener();
                info_token.setVisibility(View.GONE);
                if (tokenCek.isEmpty()) {
                    cek_token.setVisibility(View.GONE);
                } else {
                    cek_token.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Requests the product list. The PIN from Util.getPin is always substituted for each [pin]
     * placeholder, whatever Util.getPinB returns.
     */
    private void cekHarga(int position) {
        hideKeyboard(this);
        mAdapter.clearData();
        String mPin = Util.getPin(this).getPin_trx();

        String[] c = token.split(",");
        if (!token.isEmpty()) {
            // The comma entry chosen by position may hold several commands separated by
            // semicolons, and they are sent in order. With PIN 1111, "A.[pin];B.[pin]" sends
            // "A.1111" and then "B.1111".
            String[] d = c[position].replace("[pin]", mPin).split(";");
            for (String s:d) {
                ActivityMain.sendChat(this, s);
            }
        } else {
            for (String s:c) {
                ActivityMain.sendChat(this, s.replace("[pin]", mPin));
            }
        }
    }

    /**
     * Parses the list text in produkGet into Cekharga rows. hargaSplit is a regex that cuts the
     * text into pieces, and regexSplit must define the named groups kode, nama and harga; every
     * match in a piece becomes a row. Rows are appended to whatever aHarga already holds.
     */
    private void regexProduk() {
        try {
            String[] split = produkGet.split(hargaSplit);
            Log.d("getMessage3", Arrays.toString(split));
            for (String value : split) {
                try {
                    MatcherMakbul m1 = PatternMakbul.compile(regexSplit).matcher(value);
                    while (m1.find()) {
                        String kode = m1.group("kode");
                        String nama = m1.group("nama");
                        String harga;
                        long cekHarga;

                        // Items marked [G]/(G) or [K]/(K) show a status text instead of the price.
                        // Their number is still parsed so they sort with the rest, and is 0 without
                        // digits. An unmarked harga group without digits throws, and the catch
                        // drops the remaining matches of that piece only.
                        String hargaDigits = m1.group("harga").replaceAll("\\D+", "");
                        // The status marks are looked for in the whole piece, not only in the
                        // matched text, so one mark affects every match in that piece.
                        if (value.contains("[G]") || value.contains("(G)")) {
                            harga = "Gangguan";
                            cekHarga = hargaDigits.isEmpty() ? 0 : Long.parseLong(hargaDigits);
                        } else if (value.contains("[K]") || value.contains("(K)")) {
                            harga = "Kosong";
                            cekHarga = hargaDigits.isEmpty() ? 0 : Long.parseLong(hargaDigits);
                        } else {
                            harga = "Rp " + m1.group("harga");
                            cekHarga = Long.parseLong(m1.group("harga").replaceAll("\\D+", ""));
                        }

                        aHarga.add(new Cekharga(kode, nama, harga, cekHarga));
                    }

                } catch (Exception ex) {
                    Log.d("getMessage", ex.toString());
                }
            }

            // Duplicates are dropped as Cekharga's equals and hashCode define them, keeping the
            // first-seen order. The remaining rows are sorted by Cekharga's natural order before
            // the adapter is told to redraw.
            LinkedHashSet<Cekharga> set = new LinkedHashSet<>(aHarga);
            aHarga.clear();
            aHarga.addAll(set);
            hideProgressDialog();
            Collections.sort(aHarga);
            mAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            // A failure before the loop, such as a null produkGet or an invalid hargaSplit, adds
            // no rows; the progress dialog is still hidden.
            Log.d("getMessage", ex.toString());
            hideProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is emptied every time the activity returns to the foreground, including
        // after the contact picker or the scanner returns.
        mAdapter.clearData();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG,"---ONDESTROY--");
        super.onDestroy();
    }

    /**
     * Returns true for the first keyword found anywhere in target, and false for an empty array.
     * An empty keyword matches every target, which is why the caller checks tokenGagal first.
     */
    private boolean containsKeyword(String target, String[] keywords) {
        for (String keyword : keywords) {
            if (target.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The keyboard is hidden before the activity finishes.
     */
    private void openMain() {
        hideKeyboard(this);
        this.finish();
    }

    /**
     * Handles one reply. Line breaks, carriage returns and tabs are removed first, so the
     * configured patterns see the reply as a single line.
     */
    private void setupChat() {
        mMessage = mMessage.replaceAll("\\n","");
        mMessage = mMessage.replaceAll("\\r","");
        mMessage = mMessage.replaceAll("\\t","");
        switch (plnPosition) {
            case 0:
                // Only replies that contain the number currently in the input are treated as bill
                // replies; all others are ignored in this mode.
                if (mMessage.contains(Objects.requireNonNull(tujuan.getText()).toString())) {
                        // Keyword checks run in this order, and the first hit ends handling. Wrong
                        // PIN, wrong number, low balance and disruption hide the progress dialog
                        // and show the reply. diproses returns silently and masihDiproses shows
                        // the reply, and both leave the progress dialog open.
                        if (!pinSalah.isEmpty() && mMessage.contains(pinSalah)) {
                            hideProgressDialog();
                            showSneaker(this,mMessage);
                            return;
                        } else if (!tujuanSalah.isEmpty() && mMessage.contains(tujuanSalah)) {
                            hideProgressDialog();
                            showSneaker(this,mMessage);
                            return;
                        } else if (!saldoKurang.isEmpty() && mMessage.contains(saldoKurang)) {
                            hideProgressDialog();
                            showSneaker(this,mMessage);
                            return;
                        } else if (!gangguan.isEmpty() && mMessage.contains(gangguan)) {
                            hideProgressDialog();
                            showSneaker(this,mMessage);
                            return;
                        } else if (!diproses.isEmpty() && mMessage.contains(diproses)) {
                            return;
                        } else if (!masihDiproses.isEmpty() && mMessage.contains(masihDiproses)) {
                            showSneaker(this,mMessage);
                            return;
                        }

                        // REGEX PLN
                        if (!regex_pln.isEmpty()) {
                            String plnAll = regex_pln;
                            String[] plnArray = regex_pln.split("//");
                            for (String s : plnArray) {
                                regex_pln = s;
                                try {
                                    MatcherMakbul m1 = PatternMakbul.compile(regex_pln).matcher(mMessage);
                                    while (m1.find()) {
                                        produkGet = mMessage;
                                        Log.d("getMessage regex_pln", produkGet);
                                        regexSn();
                                        hideProgressDialog();
                                    }
                                } catch (Exception ex) {
                                    Log.d("getMessage", ex.toString());
                                    hideProgressDialog();
                                }
                            }
                            regex_pln = plnAll;
                        }

                        //GAGAL
                        if (!gagal.isEmpty()) {
                            String[] gagalArray = gagal.split("//");
                            for (String gagal : gagalArray) {
                                try {
                                    MatcherMakbul m1 = PatternMakbul.compile(gagal).matcher(mMessage);
                                    while (m1.find()) {
                                        dialogGagal(this, m1.group("keterangan"));
                                    }
                                } catch (Exception ex) {
                                    Log.d("getMessage", ex.toString());
                                }
                                try {
                                    MatcherMakbul m1 = PatternMakbul.compile(gagal).matcher(mMessage);
                                    while (m1.find()) {
                                        // both groups must exist in the pattern
                                        m1.group("nominal");
                                        m1.group("tujuan");
                                        showSneaker(this, mMessage);
                                        hideProgressDialog();
                                    }
                                } catch (Exception ex) {
                                    Log.d("getMessage", ex.toString());
                                }
                            }
                        }
                    }
                break;
            case 1:
                // In mode 1, a reply containing tokenCek is a name-check reply, provided both
                // tokenRegex and tokenCek are set. Each "//" alternative fills nama_token and
                // tarif_token in separate passes, so a pattern lacking one of the groups sets only
                // that view to "-".
                if (!tokenRegex.isEmpty() && !tokenCek.isEmpty() && mMessage.contains(tokenCek)) {
                    String[] mTokenRegex = tokenRegex.split("//");
                    for (String tokenRegex : mTokenRegex) {
                        Log.d("getMessage regex_pln2", tokenRegex);
                        try {
                            MatcherMakbul m1 = PatternMakbul.compile(tokenRegex).matcher(mMessage);
                            while (m1.find()) {
                                String nama1 = m1.group("nama");
                                info_token.setVisibility(View.VISIBLE);
                                nama_token.setText(nama1);
                            }
                        } catch (Exception ex) {
                            nama_token.setText("-");
                            Log.d("getMessage nama", ex.toString());
                        }

                        try {
                            MatcherMakbul m1 = PatternMakbul.compile(tokenRegex).matcher(mMessage);
                            while (m1.find()) {
                                String tarif = m1.group("tarif");
                                tarif_token.setText(tarif);
                            }
                        } catch (Exception ex) {
                            tarif_token.setText("-");
                            Log.d("getMessage tarif", ex.toString());
                        }

                        // idpel_token shows mTujuan, the number that cekToken sent.
                        idpel_token.setText(mTujuan);
                    }
                    hideProgressDialog();
                } else if (!tokenGagal.isEmpty() && containsKeyword(mMessage, cGagal)) {
                    hideProgressDialog();
                    showSneaker(this, mMessage);
                } else {
                    // Any other reply is treated as a product list: each match of regexCek passes
                    // its listcek group to regexProduk. In this branch the progress dialog is
                    // hidden only by regexProduk.
                    try {
                        MatcherMakbul m1 = PatternMakbul.compile(regexCek).matcher(mMessage);
                        while (m1.find()) {
                            produkGet = m1.group("listcek");
                            Log.d("getMessage5", produkGet);
                            regexProduk();
                        }
                    } catch (Exception ex) {
                        Log.d("getMessage", ex.toString());
                    }
                }
                break;
        }
    }

    /**
     * Copies named groups of regex_pln, matched against produkGet, into the bill fields. Each
     * field gets its own match pass, so a pattern lacking a group fails only that field. When a
     * pass finds several matches the last one wins, and when it finds none the field keeps its
     * earlier value.
     */
    private void regexSn() {
        Log.d("getMessage regex_pln2", regex_pln);
        Log.d("getMessage regex_pln3", produkGet);
        String[] plnArray = regex_pln.split("//");

        for (String s : plnArray) {
            regex_pln = s;

            try {
                MatcherMakbul m1 = PatternMakbul.compile(regex_pln).matcher(produkGet);
                while (m1.find()) {
                    nama.setText(m1.group("nama"));
                }
            } catch (Exception ex) {
                nama.setText("-");
                Log.d("getMessage nama", ex.toString());
            }

            try {
                MatcherMakbul m1 = PatternMakbul.compile(regex_pln).matcher(produkGet);
                while (m1.find()) {
                    tarif.setText(m1.group("tarif"));
                }
            } catch (Exception ex) {
                tarif.setText("-");
                Log.d("getMessage tarif", ex.toString());
            }

            try {
                MatcherMakbul m1 = PatternMakbul.compile(regex_pln).matcher(produkGet);
                while (m1.find()) {
                    periode.setText(m1.group("periode"));
                }
            } catch (Exception ex) {
                periode.setText("-");
                Log.d("getMessage periode", ex.toString());
            }

            try {
                MatcherMakbul m1 = PatternMakbul.compile(regex_pln).matcher(produkGet);
                while (m1.find()) {
                    bulan.setText(m1.group("jml_bulan"));
                }
            } catch (Exception ex) {
                bulan.setText("-");
                Log.d("getMessage", ex.toString());
            }

            try {
                MatcherMakbul m1 = PatternMakbul.compile(regex_pln).matcher(produkGet);
                while (m1.find()) {
                    stand_meter.setText(m1.group("stand_meter"));
                }
            } catch (Exception ex) {
                stand_meter.setText("-");
                Log.d("getMessage stand_meter", ex.toString());
            }

            // The amounts go into string fields rather than views, for setTxtData to add up. If a
            // lookup throws, tagihan falls back to "0", admin to "2500" and denda to "0".
            try {
                MatcherMakbul m1 = PatternMakbul.compile(regex_pln).matcher(produkGet);
                while (m1.find()) {
                    tagVal = m1.group("tagihan");
                    Log.d("getMessage tagihan", m1.group("tagihan"));
                }
            } catch (Exception ex) {
                tagVal = "0";
                Log.d("getMessage tagihan", ex.toString());
            }

            try {
                MatcherMakbul m1 = PatternMakbul.compile(regex_pln).matcher(produkGet);
                while (m1.find()) {
                    admVal = m1.group("admin");
                    Log.d("getMessage admin", m1.group("admin"));
                }
            } catch (Exception ex) {
                admVal = "2500";
                Log.d("getMessage admin", ex.toString());
            }

            try {
                MatcherMakbul m1 = PatternMakbul.compile(regex_pln).matcher(produkGet);
                while (m1.find()) {
                    dendaVal = m1.group("denda");
                }
            } catch (Exception ex) {
                dendaVal = "0";
                Log.d("getMessage", ex.toString());
            }
        }
        // setTxtData runs once, after all alternatives, using the values left by the last one.
        setTxtData();
    }

    private void setTxtData() {
        int a = 0, b = 0, c = 0, d = 0;
        String tTag ;

        // Totals are shown, and buying enabled, only when a bill amount was found. Each value is
        // first reduced to its digits and parsed as an int. For example, "Rp 150.000" becomes
        // 150000; with admin 2500 and denda 0, the total is 152500. Admin is optional here, and a
        // denda that is missing or has no digits counts as 0.
        if (!TextUtils.isEmpty(tagVal)) {
            tagVal = tagVal.replaceAll("\\D+","");
            // Integer.parseInt throws for a value with no digits or one above 2147483647. The
            // exception leaves setTxtData and is caught in setupChat.
            a = Integer.parseInt(tagVal);
            tag.setText(decimalFormat.format(a));

            // With no admin value, b stays 0 and the adm view keeps its earlier text.
            if (!TextUtils.isEmpty(admVal)) {
                admVal = admVal.replaceAll("\\D+","");
                b = Integer.parseInt(admVal);
                adm.setText(decimalFormat.format(b));
            }

            dendaVal = dendaVal == null ? "" : dendaVal.replaceAll("\\D+","");
            c = dendaVal.isEmpty() ? 0 : Integer.parseInt(dendaVal);
            denda.setText(decimalFormat.format(c));

            d = a + b + c;
            tTag = decimalFormat.format(d);
            // ttagVal keeps the formatted total for the mode 0 buy dialog.
            ttagVal = tTag;

            ttag.setText(tTag);

            harga.setText(tTag);
            beli.setEnabled(true);
            beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
        }
        // These steps run whether or not an amount was found, so idpel always gets the checked
        // number, which the buy button then uses as the destination.
        tanggal.setVisibility(View.GONE);
        idpel.setText(mTujuan);
        info.setVisibility(View.VISIBLE);
    }

    /**
     * Both results are written into tujuan. That fires the TextWatcher, which enables and rebuilds
     * the spinner when the text has 6 or more characters.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LAUNCH_SCANNER && resultCode == RESULT_OK) {
            // With RESULT_OK the intent is expected to be present. The scanned text is written as
            // returned, without the digit filtering used for contacts.
            String scanResult = data.getStringExtra(ScannerLite.SCAN_RESULT);
            tujuan.setText(scanResult);
        }

        if (requestCode == CONTACT_PICKER_REQUEST && resultCode == RESULT_OK) {

            // Only the first row of the picked contact URI is read, and its number gets the same
            // +62 and digits-only normalisation as in KontakList.
            Uri contactUri = data.getData();
            Cursor cursor = getContentResolver().query(Objects.requireNonNull(contactUri), null, null, null, null);

            Objects.requireNonNull(cursor);
            cursor.moveToFirst();
            @SuppressLint("Range")
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            cursor.close();
            Log.e("Number", number);
            if (number.contains("+62")) {
                number = number.replace("+62", "0");
            }
            number = number.replaceAll("\\D+","");
            tujuan.setText(number);
        }
    }

    /**
     * Opens ScannerLite; its text comes back to onActivityResult under LAUNCH_SCANNER.
     */
    private void startScan() {
        Intent i = new Intent(this, ScannerLite.class);
        startActivityForResult(i, LAUNCH_SCANNER);
    }

    /**
     * Opens the scanner if CAMERA is already granted; otherwise it asks for the permission with
     * RC_CAMERA, and the scanner is not opened in this call.
     */
    private void checkCameraPermissions() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            startScan();
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk akses CAMERA", RC_CAMERA, perms);
        }
    }
}
