/*
 * Lets the user buy an operator product for a phone number. The number's prefix picks an operator,
 * and a spinner of configured check names sends price-check commands through
 * ActivityMain.sendChat. Replies arriving on the shared PesanViewModel are parsed into a product
 * list. Per-operator command strings, spinner names and parsing regexes come from Setup in
 * onCreate, and resultOp, set by the text watcher, chooses which of them spSet and cekHarga use.
 * setupChat passes each list it finds to regexProduk through the produkGet field; regexProduk
 * fills aHarga, saves codes and names through DBProduk and shows the sheet. Tapping a row with a
 * positive price enables buy, whose dialog adds a quantity to the destination and hands it to
 * openTrxKirim or dialogTrxPin.
 */
package com.zalsato.activitymenu;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.zalsato.model.HargaData;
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

public class DataActivity extends BaseActivity
{
    private static final String TAG = "DataActivity";
    /**
     * regexCek finds the product list in a reply through its named group listcek. hargaSplit is
     * the regex String.split uses to cut that list into pieces, and regexSplit reads the named
     * groups kode, nama and harga from each piece. All three are loaded in onCreate from
     * Setup.getCekHarga.
     */
    String regexCek = "", hargaSplit = "", regexSplit = "";

    /* AWALAN NOMOR */
    String axisPrefix = "0838,0831,0832,08591";
    String indosatPrefix = "0814,0815,0816,0855,0856,0857,0858";
    String telkomselPrefix = "0811,0812,0813,0821,0822,0823,0851,0852,0853,0825";
    String threePrefix = "0899,0898,0897,0896,0895";
    String xlPrefix = "0817,0818,0819,0859,0878,0877";
    String smartPrefix = "0881,0882,0883,0884,0885,0886,0887,0888,0889";
    private ArrayList<String> axis = new ArrayList<>();
    private ArrayList<String> indosat = new ArrayList<>();
    private ArrayList<String> telkomsel = new ArrayList<>();
    private ArrayList<String> three = new ArrayList<>();
    private ArrayList<String> xl = new ArrayList<>();
    private ArrayList<String> smart = new ArrayList<>();

    /**
     * For each operator, the Data string is a comma list of commands that cekHarga sends, each of
     * which may hold several messages split by ';' and a [pin] placeholder. The Nama string is a
     * comma list of spinner labels, matched to the Data entries by position. An empty Nama gives a
     * single Cek Harga item, and cekHarga then sends every Data entry.
     */
    String axisData = "", indosatData = "", telkomselData = "", threeData = "", xlData = "", smartData = "";
    private String axisNama, indosatNama, telkomselNama, threeNama, xlNama, smartNama;

    List<IconSpinnerItem> listNama = new ArrayList<>();
    PowerSpinnerView sp_cek;
    private ImageView back;
    private MaterialButton beli;
    TextView harga, remark;
    private String resultOp;
    private RecyclerView produk_rv;
    private RelativeLayout bottom_sheet;
    int cek = 0;
    String counter = "1";
    AppCompatAutoCompleteTextView tujuan;
    TextInputLayout tujuan_lay;
    private RelativeLayout cekLay;
    AppCompatImageView icon;
    String mMessage;
    /**
     * Code, price text and name of the last tapped row, set by the row click listener and shown by
     * the buy dialog. mTujuan is read from the destination field each time buy is tapped.
     */
    private String mKodeValue, mTujuan, mHargaValue, mProdukValue;
    String mRemark;
    private RecyclerView.LayoutManager rv_lm;
    /**
     * List of parsed products for the PulsaAdapter; regexProduk appends to it, while the reset
     * paths and cekHarga clear it.
     */
    ArrayList<Cekharga> aHarga = new ArrayList<>();
    /**
     * produkGet carries the text of one listcek match from setupChat to regexProduk.
     */
    String regexSukses = "", produkGet;

    PesanViewModel viewModel;
    PulsaAdapter mAdapter;
    String contact;
    private ArrayList<Map<String, String>> mKontakList;
    /**
     * Product rows read from DBProduk at the end of onCreate; regexProduk checks parsed codes
     * against this snapshot to choose between update and insert.
     */
    List<Produk> produkList = new ArrayList<>();

    Context context;
    DBProduk dbProduk;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulsa);
        Log.d(TAG, "+++ ON CREATE +++");

        context = getApplicationContext();
        dbProduk = DBProduk.getInstance(this);

        // The view model comes from ActivityMain, so replies received there reach this screen;
        // each emitted message is kept in mMessage and parsed by setupChat.
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        viewModel.getPesanChat().observe(this, message -> {
            Log.d("getMessage walet", message);
            mMessage = message;
            setupChat();
        });

        setBackColor();

        regexSukses = Setup.getSukses(this).getRegexSukses();

        RegexInput mCekHarga = Setup.getCekHarga(this);
        regexCek = mCekHarga.getRegexCek(); regexSplit = mCekHarga.getRegexSplit(); hargaSplit = mCekHarga.getHargaSplit();

        HargaData mHarga = Setup.getHargaData(this);
        axisData = mHarga.getAxisData(); indosatData = mHarga.getIndosatData(); telkomselData = mHarga.getTelkomselData(); threeData = mHarga.getThreeData(); xlData = mHarga.getXlData(); smartData = mHarga.getSmartData();
        axisNama = mHarga.getAxisNama(); indosatNama = mHarga.getIndosatNama(); telkomselNama = mHarga.getTelkomselNama(); threeNama = mHarga.getThreeNama(); xlNama = mHarga.getXlNama(); smartNama = mHarga.getSmartNama();

        // The activity needs extras, because requireNonNull throws when it is started without any.
        // REMARK is shown in the remark view by initView and decides in regexProduk whether the
        // list is sorted.
        Bundle bundle = getIntent().getExtras();
        Objects.requireNonNull(bundle);

        mRemark = (String) bundle.get("REMARK");

        // Order matters here: initView creates rv_lm, which setAdapter uses, and setAdapter
        // creates mAdapter, which clickListener attaches the row listener to.
        initView();
        setAdapter();
        clickListener();

        // setPrefix fills the lists the text watcher checks; without them every number would be
        // reported as unknown.
        setPrefix();

        mKontakList = new ArrayList<>();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Loading the address book is opt-in through the kontak preference, which defaults to
        // false. KontakList runs synchronously, so when permission is already held mKontakList is
        // filled before the adapter below wraps it.
        boolean mCekContact = preferences.getBoolean("kontak",false);
        if (mCekContact) {
            contactsTask();
        }

        // SimpleAdapter places each contact map's Name, Phone and Type values into the three views
        // of custcontview by matching position in these arrays, so from and to must keep the same
        // order.
        int[] to = new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType};
        String[] from = new String[]{"Name", "Phone", "Type"};
        SimpleAdapter adapter = new SimpleAdapter(this, mKontakList, R.layout.custcontview, from, to);
        tujuan.setAdapter(adapter);

        // Starting state matches the reset in onTextChanged for short input: no products or price,
        // and buy and the spinner disabled.
        mAdapter.clearData();
        aHarga.clear();
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
        sp_cek.setEnabled(false);
        cekLay.setVisibility(View.VISIBLE);
        icon.setImageResource(android.R.color.transparent);

        produkList.clear();
        // regexProduk compares against this snapshot, and the codes it inserts later are not added
        // to it.
        produkList = dbProduk.getAllProduk();
    }

    /**
     * Fills the suggestion list from the address book when READ_CONTACTS is held, otherwise asks
     * for it; hasContactsPermissions and RC_CONTACT are inherited, not declared here.
     */
    private void contactsTask() {
        if (hasContactsPermissions()) {
            KontakList();
        }
        else {
            // The same request code, RC_CONTACT, is used for both contact permission requests.
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Opens the system phone picker instead of filling the suggestion list; the chosen number is
     * applied in onActivityResult.
     */
    private void contactsTask2() {
        if (hasContactsPermissions()) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // The pick result comes back in onActivityResult under request code CONTACT_PICKER_REQUEST.
            startActivityForResult(intent, CONTACT_PICKER_REQUEST);
        }
        else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Reads every phone row from the contacts provider into mKontakList as Name, Phone and Type
     * maps, skipping rows whose HAS_PHONE_NUMBER is 0. Any exception, such as a missing column,
     * ends the loop quietly and keeps the rows read so far, and the cursor is closed either way.
     */
    private void KontakList() {
        Cursor contactsCursor = null;
        try {
            mKontakList.clear();
            String name = null, phoneNumber = null;
            contactsCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,null,null, null);
            while (Objects.requireNonNull(contactsCursor).moveToNext()) {
                if (Integer.parseInt(contactsCursor.getString(contactsCursor.getColumnIndexOrThrow( ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
                    name = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String contType = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                    // Numbers are turned into local form: '+62 812-3456-7890' becomes '0
                    // 812-3456-7890' after the replace, then '081234567890' once every non-digit
                    // is removed.
                    if (phoneNumber.contains("+62")) {
                        phoneNumber = phoneNumber.replace("+62", "0");
                    }
                    phoneNumber = phoneNumber.replaceAll("\\D+", "");
                    Map<String, String> namePhone = new HashMap<>();
                    namePhone.put("Name", name);
                    namePhone.put("Phone", phoneNumber);
                    // TYPE codes 1, 2 and 3 are the provider's home, mobile and work types; any
                    // other code, custom labels included, shows as Other.
                    switch (contType)
                    {
                        case "2":
                            namePhone.put("Type", "Mobile");
                            break;
                        case "1":
                            namePhone.put("Type", "Home");
                            break;
                        case "3":
                            namePhone.put("Type", "Work");
                            break;
                        default:
                            namePhone.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(namePhone);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (contactsCursor != null) {
                contactsCursor.close();
            }
        }
        // Picking a suggestion writes only its digits into the destination field, which fires the
        // text watcher and the operator lookup. The listener is attached only when KontakList has
        // run.
        tujuan.setOnItemClickListener((parent, view, position, id) -> {
            if(parent.getItemAtPosition(position) instanceof Map ) {
                String phone = (String) ((Map<?, ?>) parent.getItemAtPosition(position)).get("Phone");
                Objects.requireNonNull(phone);
                if (phone.contains("+62")) {
                    phone = phone.replace("+62", "0");
                }
                phone = phone.replaceAll("\\D+", "");
                tujuan.setText(phone);
                hideKeyboard(DataActivity.this);
            }
        });
    }

    private void setPrefix(){
        // Splitting on commas gives one entry per prefix, so axisPrefix yields four entries: three
        // with four digits and one with five.
        axis.addAll(Arrays.asList(axisPrefix.split(",")));
        xl.addAll(Arrays.asList(xlPrefix.split(",")));
        telkomsel.addAll(Arrays.asList(telkomselPrefix.split(",")));
        three.addAll(Arrays.asList(threePrefix.split(",")));
        indosat.addAll(Arrays.asList(indosatPrefix.split(",")));
        smart.addAll(Arrays.asList(smartPrefix.split(",")));
    }

    private void setAdapter() {
        // rv_lm must already exist at this point, which is why initView runs before this method.
        produk_rv.setHasFixedSize(true);
        produk_rv.setLayoutManager(rv_lm);
        mAdapter = new PulsaAdapter(this, aHarga);
        produk_rv.setAdapter(mAdapter);
    }

    /**
     * Finds the views and sets the starting hidden and disabled state. The remark view is filled
     * from mRemark, so REMARK has to be read before this call.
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
        back.setOnClickListener(v -> openMain());

        // The dialog shows the balance, code-name, destination and price from the fields set by
        // the last row tap. Buy is enabled only after a tap with a positive price, so those fields
        // are filled when the dialog opens.
        beli.setOnClickListener(v -> {
            mTujuan = Objects.requireNonNull(tujuan.getText()).toString();

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            LayoutInflater inflater = getLayoutInflater();

            View dialogLayout = inflater.inflate(R.layout.dialog_transaksi, null);

            TextView saldo = dialogLayout.findViewById(R.id.saldo);
            TextView namaProduk = dialogLayout.findViewById(R.id.nama_produk);
            TextView noTujuan = dialogLayout.findViewById(R.id.no_tujuan);
            TextView hargaProduk = dialogLayout.findViewById(R.id.harga);
            MaterialButton kirim = dialogLayout .findViewById(R.id.kirim);
            MaterialButton batal = dialogLayout .findViewById(R.id.batal);
            ElegantNumberButton counterButton = dialogLayout.findViewById(R.id.counter);

            counter = "1";
            // counter changes only when the number button is tapped; if the user never taps it,
            // the quantity stays 1.
            counterButton.setOnClickListener((ElegantNumberButton.OnClickListener) v1 -> counter = counterButton.getNumber());

            saldo.setText(R.string.rp4);
            saldo.append(Util.getSaldo(DataActivity.this));
            namaProduk.setText(mKodeValue);
            namaProduk.append("-");
            namaProduk.append(mProdukValue);
            noTujuan.setText(mTujuan);
            hargaProduk.setText(mHargaValue);

            kirim.setOnClickListener(v12 -> {
                // The quantity from the number button goes in front of the destination, for
                // example "2.081234567890". counter starts at "1" in every dialog.
                mTujuan = counter + "." + mTujuan;
                // When Util.getPinB returns true, the stored transaction PIN goes straight to
                // openTrxKirim; otherwise dialogTrxPin receives the same values without a PIN.
                if (Util.getPinB(this)){
                    Pin pin = Util.getPin(this);
                    openTrxKirim(mKodeValue, mTujuan, pin.getPin_trx(), mHargaValue, mProdukValue);
                }
                else {
                    dialogTrxPin(mKodeValue, mTujuan, mHargaValue, mProdukValue);
                }
                alertDialog.dismiss();
            });

            batal.setOnClickListener(v13 -> alertDialog.dismiss());

            alertDialog.setView(dialogLayout);
            alertDialog.show();
        });

        tujuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int index1, int index2) {
                // Any earlier unknown-number error is cleared before each edit; afterTextChanged
                // may set it again.
                tujuan_lay.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Under six characters every product and price state is reset, the same as at the
                // end of onCreate.
                if (cs.length() < 6) {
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
            public void afterTextChanged(Editable arg0) {
                // Six or more characters make both substrings valid. Example: 0812345678 gives
                // 0812, which is in the telkomsel list, so resultOp becomes TELKOMSEL with its
                // icon and the spinner is enabled.
                if (arg0.length() > 5) {
                    String mAwalan = arg0.toString().substring(0, 4);
                    String mAwalan2 = arg0.toString().substring(0, 5);
                    String opLama = resultOp;
                    if (axis.contains(mAwalan)) {
                        resultOp = "AXIS";
                        icon.setImageResource(R.drawable.axis);
                        sp_cek.setEnabled(true);
                        // cekLay is hidden only when the operator has configured names; with no
                        // names it stays visible beside the single Cek Harga item.
                        if (!axisNama.isEmpty()) cekLay.setVisibility(View.GONE);
                    }
                    else if (axis.contains(mAwalan2)) {
                        resultOp = "AXIS";
                        icon.setImageResource(R.drawable.axis);
                        sp_cek.setEnabled(true);
                        if (!axisNama.isEmpty()) cekLay.setVisibility(View.GONE);
                    }
                    else if (xl.contains(mAwalan)) {
                        resultOp = "XL";
                        icon.setImageResource(R.drawable.xl);
                        sp_cek.setEnabled(true);
                        if (!xlNama.isEmpty()) cekLay.setVisibility(View.GONE);
                    }
                    else if (telkomsel.contains(mAwalan)) {
                        resultOp = "TELKOMSEL";
                        icon.setImageResource(R.drawable.simpati);
                        sp_cek.setEnabled(true);
                        if (!telkomselNama.isEmpty()) cekLay.setVisibility(View.GONE);
                    }
                    else if (three.contains(mAwalan)) {
                        resultOp = "THREE";
                        icon.setImageResource(R.drawable.tri);
                        sp_cek.setEnabled(true);
                        if (!threeNama.isEmpty()) cekLay.setVisibility(View.GONE);
                    }
                    else if (smart.contains(mAwalan)) {
                        resultOp = "SMART";
                        icon.setImageResource(R.drawable.smartfren);
                        sp_cek.setEnabled(true);
                        if (!smartNama.isEmpty()) cekLay.setVisibility(View.GONE);
                    }
                    else if (indosat.contains(mAwalan)) {
                        resultOp = "INDOSAT";
                        icon.setImageResource(R.drawable.im3);
                        sp_cek.setEnabled(true);
                        if (!indosatNama.isEmpty()) cekLay.setVisibility(View.GONE);
                    } else {
                        // An unknown prefix leaves resultOp empty, which matches no case in spSet
                        // or cekHarga, so the spinner gets no items and stays disabled.
                        resultOp = "";
                        tujuan_lay.setError("Nomor tidak dikenal");
                        sp_cek.setEnabled(false);
                        cekLay.setVisibility(View.VISIBLE);
                    }

                    // cek only drops back to 0 when the text falls below 6 characters in
                    // onTextChanged. So spSet rebuilds the spinner once per number entry. Later
                    // edits that keep the length at 6 or more still update resultOp and the icon,
                    // but they leave the spinner items as they were unless the operator changes.
                    cek ++;
                    if (cek == 1 || !resultOp.equals(opLama)) { spSet(); }
                }
            }
        });

        mAdapter.setOnRecycleClickListener(mPos -> {
            // A negative position clears the price and disables buy.
            if (mPos>-1)
            {
                Cekharga mCekharga = aHarga.get(mPos);
                mKodeValue = mCekharga.getKode();
                mHargaValue = mCekharga.getHarga();
                mProdukValue = mCekharga.getNama();

               Log.d("getMessage5 mKode", String.valueOf(mKodeValue));
               Log.d("getMessage5 mHarga", String.valueOf(mHargaValue));
               Log.d("getMessage5 mNama", String.valueOf(mProdukValue));

                // Only digits are kept before parsing, so 'Rp 5.250' becomes 5250 and enables buy.
                // 'Gangguan' or 'Kosong' leave no digits, so parseInt throws, number stays 0 and
                // buy stays disabled. A digit string beyond the int range also throws and is
                // treated as 0.
                if (!mKodeValue.isEmpty()) {
                    int number = 0;
                    try
                    { number = Integer.parseInt(mHargaValue.replaceAll("[\\D+]", "")); }
                    catch (NumberFormatException e){Log.e(TAG, String.valueOf(e));}

                    if (number > 0) {
                        harga.setText(mHargaValue);
                        beli.setEnabled(true);
                        beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
                    } else {
                        harga.setText("");
                        beli.setEnabled(false);
                        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    }
                }
            }
            else
            {
                harga.setText("");
                beli.setEnabled(false);
                beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
            }
        });

        // The contact button clears the products and price before opening the picker, since the
        // destination is about to be replaced.
        findViewById(R.id.contact).setOnClickListener(view -> {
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
     * Rebuilds the spinner for resultOp. Each comma-separated name becomes one item, or a single
     * Cek Harga item is used when no names are configured, and an empty or unknown resultOp leaves
     * the list empty. The old selection is cleared first, and the index of each new selection is
     * what cekHarga uses to choose the matching command.
     */
    private void spSet(){
        sp_cek.clearSelectedItem();
        listNama.clear();
        switch (resultOp)
        {
            case "AXIS":
                String[] mAxis = axisNama.split(",");
                // Example: an axisNama of 'Harian,Bulanan' gives two items at indexes 0 and 1,
                // which select the first and second entries of axisData.
                if (!axisNama.isEmpty()) {
                    for (String pListNama : mAxis) {
                        IconSpinnerItem iconSpinnerItem = new IconSpinnerItem(pListNama, null);
                        listNama.add(iconSpinnerItem);
                    }
                }
                else {
                    IconSpinnerItem iconSpinnerItem = new IconSpinnerItem("Cek Harga", null);
                    listNama.add(iconSpinnerItem);
                }
                break;
            case "XL":
                String[] mXl = xlNama.split(",");
                if (!xlNama.isEmpty()) {
                    for (String pListNama : mXl) {
                        IconSpinnerItem iconSpinnerItem = new IconSpinnerItem(pListNama, null);
                        listNama.add(iconSpinnerItem);
                    }
                }
                else {
                    IconSpinnerItem iconSpinnerItem = new IconSpinnerItem("Cek Harga", null);
                    listNama.add(iconSpinnerItem);
                }
                break;
            case "TELKOMSEL":
                String[] mTelkomsel = telkomselNama.split(",");
                if (!telkomselNama.isEmpty()) {
                    for (String pListNama : mTelkomsel) {
                        IconSpinnerItem iconSpinnerItem = new IconSpinnerItem(pListNama, null);
                        listNama.add(iconSpinnerItem);
                    }
                }
                else {
                    IconSpinnerItem iconSpinnerItem = new IconSpinnerItem("Cek Harga", null);
                    listNama.add(iconSpinnerItem);
                }
                break;
            case "THREE":
                String[] mThree = threeNama.split(",");
                if (!threeNama.isEmpty()) {
                    for (String pListNama : mThree) {
                        IconSpinnerItem iconSpinnerItem = new IconSpinnerItem(pListNama, null);
                        listNama.add(iconSpinnerItem);
                    }
                }
                else {
                    IconSpinnerItem iconSpinnerItem = new IconSpinnerItem("Cek Harga", null);
                    listNama.add(iconSpinnerItem);
                }
                break;
            case "INDOSAT":
                String[] mIndosat = indosatNama.split(",");
                if (!indosatNama.isEmpty()) {
                    for (String pListNama : mIndosat) {
                        IconSpinnerItem iconSpinnerItem = new IconSpinnerItem(pListNama, null);
                        listNama.add(iconSpinnerItem);
                    }
                }
                else {
                    IconSpinnerItem iconSpinnerItem = new IconSpinnerItem("Cek Harga", null);
                    listNama.add(iconSpinnerItem);
                }
                break;
            case "SMART":
                String[] mSmart = smartNama.split(",");
                if (!smartNama.isEmpty()) {
                    for (String pListNama : mSmart) {
                        IconSpinnerItem iconSpinnerItem = new IconSpinnerItem(pListNama, null);
                        listNama.add(iconSpinnerItem);
                    }
                }
                else {
                    IconSpinnerItem iconSpinnerItem = new IconSpinnerItem("Cek Harga", null);
                    listNama.add(iconSpinnerItem);
                }
                break;
        }

        // Each call sets a new adapter and item list, replacing the previous ones.
        IconSpinnerAdapter iconSpinnerAdapter = new IconSpinnerAdapter(sp_cek);
        sp_cek.setSpinnerAdapter(iconSpinnerAdapter);
        sp_cek.setItems(listNama);

        // The popup height changes only after the spinner's list has been measured. It is then the
        // item count times the spinner's height less 9, so 3 items at a height of 60 give 153.
        if(sp_cek.getSpinnerRecyclerView().getMeasuredHeight() > 0)
        { sp_cek.setSpinnerPopupHeight(listNama.size() * (sp_cek.getMeasuredHeight()-9)); }
        iconSpinnerAdapter.notifyDataSetChanged();
        // Choosing an item shows the progress dialog and starts the check. The dialog is hidden
        // again by regexProduk, or by cekHarga when the operator has no data.
        sp_cek.setOnSpinnerItemSelectedListener((oldIndex, oldItem, index, item) -> {
            showProgressDialogSmall();
            cekHarga((index));
        });

        sp_cek.setSpinnerOutsideTouchListener((view, motionEvent) -> sp_cek.dismiss());
    }

    /**
     * Clears the current products and price, then sends the check commands for resultOp through
     * ActivityMain.sendChat, keeping the spinner disabled until a reply is parsed. With names
     * configured, only the Data entry at mIndex is sent, with [pin] replaced by the stored
     * transaction PIN and the entry split on ';' into separate messages. mIndex must be lower than
     * the number of Data entries.
     */
    private void cekHarga(int mIndex){
        hideKeyboard(DataActivity.this);
        mAdapter.clearData();
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
        aHarga.clear();
        sp_cek.setEnabled(false);

        Pin pin = Util.getPin(DataActivity.this);
        String mPin = pin.getPin_trx();

        if (mIndex > -1) {
            switch (resultOp) {
            case "AXIS":
                String[] mAxisTxt = axisData.split(",");
                if (!axisData.isEmpty()) {
                    if (!axisNama.isEmpty()) {
                        // Example: an axisData of 'A [pin];B,C' with index 0 and PIN 1234 sends 'A
                        // 1234' and then 'B'.
                        String[] takeAxisTxt = mAxisTxt[mIndex].replace("[pin]", mPin).split(";");
                        for (String s : takeAxisTxt) { ActivityMain.sendChat(this, s); }
                    }
                    else { for (String s : mAxisTxt) { ActivityMain.sendChat(this, s.replace("[pin]", mPin)); } }
                } else {
                    // An empty Data string leaves nothing to check, so the progress dialog is
                    // hidden and the spinner re-enabled at once.
                    hideProgressDialog();
                    Toast.makeText(DataActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                    sp_cek.setEnabled(true);
                }
                break;
            case "XL":
                String[] mXlTxt = xlData.split(",");
                if (!xlData.isEmpty()) {
                    if (!xlNama.isEmpty()) {
                        String[] takeXlTxt = mXlTxt[mIndex].replace("[pin]", mPin).split(";");
                        for (String s : takeXlTxt) { ActivityMain.sendChat(this, s); }
                    } else { for (String s : mXlTxt) { ActivityMain.sendChat(this, s.replace("[pin]", mPin)); } }
                } else {
                    hideProgressDialog();
                    Toast.makeText(DataActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                    sp_cek.setEnabled(true);
                }
                break;
            case "TELKOMSEL":
                String[] mTelkomselTxt = telkomselData.split(",");
                if (!telkomselData.isEmpty()) {
                    if (!telkomselNama.isEmpty()) {
                        String[] takeTelkomselTxt = mTelkomselTxt[mIndex].replace("[pin]", mPin).split(";");
                        for (String s : takeTelkomselTxt) { ActivityMain.sendChat(this, s); }
                    } else { for (String s : mTelkomselTxt) { ActivityMain.sendChat(this, s.replace("[pin]", mPin)); } }
                } else {
                    hideProgressDialog();
                    Toast.makeText(DataActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                    sp_cek.setEnabled(true);
                }
                break;
            case "THREE":
                String[] mThreeTxt = threeData.split(",");
                if (!threeData.isEmpty()) {
                    if (!threeNama.isEmpty()) {
                        String[] takeThreeTxt = mThreeTxt[mIndex].replace("[pin]", mPin).split(";");
                        for (String s : takeThreeTxt) { ActivityMain.sendChat(this, s); }
                    }
                    else {
                        for (String s : mThreeTxt) { ActivityMain.sendChat(this, s.replace("[pin]", mPin)); }
                    }
                }
                else {
                    hideProgressDialog();
                    Toast.makeText(DataActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                    sp_cek.setEnabled(true);
                }
                break;
            case "INDOSAT":
                String[] mIndosatTxt = indosatData.split(",");
                if (!indosatData.isEmpty()) {
                    if (!indosatNama.isEmpty()) {
                        String[] takeIndosatTxt = mIndosatTxt[mIndex].replace("[pin]", mPin).split(";");
                        for (String s : takeIndosatTxt) { ActivityMain.sendChat(this, s); }
                    }
                    else{
                        for (String s : mIndosatTxt) { ActivityMain.sendChat(this, s.replace("[pin]", mPin)); }
                    }
                } else {
                    hideProgressDialog();
                    Toast.makeText(DataActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                    sp_cek.setEnabled(true);
                }
                break;
            case "SMART":
                String[] mSmartTxt = smartData.split(",");
                if (!smartData.isEmpty()) {
                    if (!smartNama.isEmpty()) {
                        String[] takeSmartTxt = mSmartTxt[mIndex].replace("[pin]", mPin).split(";");
                        for (String s : takeSmartTxt) { ActivityMain.sendChat(this, s); }
                    }
                    else { for (String s : mSmartTxt) { ActivityMain.sendChat(this, s.replace("[pin]", mPin)); } }
                } else {
                    hideProgressDialog();
                    Toast.makeText(DataActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                    sp_cek.setEnabled(true);
                }
                break;
            }
        }
    }

    /**
     * Parses the list text in produkGet into Cekharga rows, saves each code and name to DBProduk,
     * then deduplicates, sorts when needed and shows the sheet. It appends to aHarga without
     * clearing it, so several listcek matches in one reply, or replies arriving one after another,
     * add up until the next reset.
     */
    private void regexProduk()
    {
        try
        {
            // String.split treats hargaSplit as a regex; each resulting piece is then matched on
            // its own.
            String[] hargaProduk = produkGet.split(hargaSplit);
            Log.d("getMessage3", Arrays.toString(hargaProduk));
            for (String hargaproduk : hargaProduk) {
                try {
                    // One piece can yield several matches. An exception inside a piece is logged,
                    // and the loop moves on to the next piece, keeping the rows already added.
                    MatcherMakbul match = PatternMakbul.compile(regexSplit).matcher(hargaproduk);
                    while (match.find()) {
                        String mKode = match.group("kode");
                        String mNama = match.group("nama");
                        String mHarga;
                        long mLongHarga;

                        // A [G] or (G) marker anywhere in the piece labels every match in it
                        // Gangguan and wins over [K] or (K), which gives Kosong. Otherwise the
                        // harga group is shown with 'Rp ' in front.
                        boolean gangguan = hargaproduk.contains("[G]");
                        boolean kosong = hargaproduk.contains("[K]");

                        if(gangguan || hargaproduk.contains("(G)")) mHarga = "Gangguan";
                        else if (kosong || hargaproduk.contains("(K)")) mHarga = "Kosong";
                        else mHarga = "Rp " + match.group("harga");

                        // The numeric price keeps only the digits, so "5.250" becomes 5250. A
                        // Gangguan or Kosong harga group with no digits gives 0; any other one
                        // throws here, which skips the match before it is added.
                        String hargaDigits = Objects.requireNonNull(match.group("harga")).replaceAll("\\D+", "");
                        mLongHarga = hargaDigits.isEmpty() && (mHarga.equals("Gangguan") || mHarga.equals("Kosong")) ? 0 : Long.parseLong(hargaDigits);

                        aHarga.add(new Cekharga(mKode, mNama, mHarga, mLongHarga));

                        // Every stored row whose code equals mKode gets the new name, and an
                        // insert happens only when none matched. With an empty snapshot every
                        // match is inserted; an insert error there is not caught at this level, so
                        // the catch around the piece ends that piece.
                        if (!produkList.isEmpty()) {
                            try {
                                boolean ada = false;
                                for (Produk mProduk : produkList) {
                                    if (mProduk.getKode().equals(mKode)) {
                                        dbProduk.updateProduk(mProduk.getId(), mKode, mNama);
                                        ada = true;
                                    }
                                }
                                if (!ada)
                                    dbProduk.insertProduk(mKode, mNama);
                            }
                            catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                        else { dbProduk.insertProduk(mKode, mNama); }
                    }
                } catch (Exception er) {
                    Log.d("getMessage", er.toString());
                }
            }

            // LinkedHashSet drops repeats as judged by Cekharga's equals and hashCode, and keeps
            // the order in which rows were first seen.
            LinkedHashSet<Cekharga> cekhargaList = new LinkedHashSet<>(aHarga);
            aHarga.clear();
            aHarga.addAll(cekhargaList);

            hideProgressDialog();
            sp_cek.setEnabled(true);

            // Only the Pulsa remark sorts the list, by Cekharga's natural order; other remarks
            // keep the order of the reply.
            if (mRemark.equals("Pulsa")) Collections.sort(aHarga);

            mAdapter.notifyDataSetChanged();

            bottom_sheet.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.d("getMessage", e.toString());
            hideProgressDialog();
            sp_cek.setEnabled(true);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();

        // The adapter's clearData runs on every resume, including the return from the contact
        // picker, so a check has to be made again afterwards.
        mAdapter.clearData();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "---ONDESTROY--");
        super.onDestroy();
    }

    private void openMain()
    {
        // Hides the keyboard and then closes this screen.
        hideKeyboard(DataActivity.this);
        finish();
    }

    private void setupChat(){
        Log.d("getMessage pulsa", mMessage);
        try{
            // Line breaks and tabs are removed first, so regexCek can match a list that spans
            // several lines as one string.
            mMessage = mMessage.replaceAll("\\n", "");
            mMessage = mMessage.replaceAll("\\r", "");
            mMessage = mMessage.replaceAll("\\t", "");

            MatcherMakbul matchPulsa = PatternMakbul.compile(regexCek).matcher(mMessage);
            // Each match's listcek group goes into produkGet and is parsed straight away by
            // regexProduk. A bad pattern or a missing group is logged, and the rest of the message
            // is ignored.
            while (matchPulsa.find()) {
                produkGet = matchPulsa.group("listcek");
                Log.d("getMessage2", produkGet);
                regexProduk();
            }
        }
        catch (Exception e){Log.d("getMessage", e.toString()); }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        super.onActivityResult(reqCode, resultCode, data);

        // Only the picker request is handled. The picked row's NUMBER gets the same normalisation
        // as the suggestion list, so '+6281234567890' becomes '081234567890'. Setting it on tujuan
        // runs the text watcher, which detects the operator.
        switch (reqCode)
        {
            case CONTACT_PICKER_REQUEST:
                if (resultCode == RESULT_OK)
                {
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(Objects.requireNonNull(contactData), null, null, null, null);
                    Objects.requireNonNull(c).moveToFirst();
                    contact = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    c.close();
                    Log.e("Number", contact);
                    if (contact.contains("+62")) {
                        contact = contact.replace("+62", "0");
                    }
                    contact = contact.replaceAll("\\D+", "");
                    tujuan.setText(contact);
                }
                break;
        }
    }
}
