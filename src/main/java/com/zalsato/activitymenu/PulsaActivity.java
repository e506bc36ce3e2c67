/*
 * Lets the user type or pick a phone number, works out the mobile operator from its leading
 * digits, sends configured chat commands that ask for that operator's prices, and parses the reply
 * into a list from which one product can be bought. Typing drives the flow: afterTextChanged sets
 * resultOp from the prefix, spSet fills the spinner from that operator's name list, and a spinner
 * choice makes cekHarga send the matching command entries through ActivityMain.sendChat. Replies
 * come back through the shared PesanViewModel observer into setupChat, which cuts out the product
 * block into produkGet for regexProduk to turn into Cekharga rows in aHarga, the list the
 * RecyclerView adapter shows. Tapping a row stores its code, name and price, and the buy button
 * opens a confirmation dialog that passes the order, with quantity and PIN, to openTrxKirim or
 * dialogTrxPin. Command strings, name lists and regex patterns are all read from Setup once, in
 * onCreate.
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
import com.zalsato.database.DBHandler;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.Cekharga;
import com.zalsato.model.HargaPulsa;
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
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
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
 * Keeps the whole flow in fields shared by the listeners below, so each listener sees what the
 * earlier steps left there.
 */
public class PulsaActivity extends BaseActivity {
    /**
     * Operator key chosen by afterTextChanged, or an empty string when the prefix matches no list;
     * with the empty value spSet builds no items and cekHarga falls to its default branch and
     * sends nothing.
     */
    String resultOp = "";
    /**
     * Pattern with a named group listcek; setupChat runs it over each reply to cut out the product
     * block.
     */
    String regexCek = "";
    /**
     * Regex given to String.split to cut produkGet into one piece per product.
     */
    String hargaSplit = "";
    /**
     * Pattern with named groups kode, nama and harga, applied to each piece in regexProduk.
     */
    String regexSplit = "";
    Context context;
    /**
     * Text of the REMARK extra; shown in the header, and only the value Pulsa makes regexProduk
     * sort the rows.
     */
    String mRemark;
    DBHandler dbHandler;

    /**
     * Rows with Name, Phone and Type keys behind the number field's SimpleAdapter; the adapter
     * gets this same list object, so KontakList fills it in place.
     */
    private ArrayList<Map<String, String>> mKontakList;

    //rv
    PulsaAdapter mAdapter;
    /**
     * Created in initView and given to the RecyclerView by setAdapter, so initView has to run
     * first.
     */
    private RecyclerView.LayoutManager rv_lm;
    private ImageView back;
    TextView remark;
    private MaterialButton beli;
    AppCompatAutoCompleteTextView tujuan;
    TextInputLayout tujuan_lay;
    private RelativeLayout cekLay;
    PowerSpinnerView sp_cek;
    private RecyclerView produk_rv;

    private RelativeLayout bottom_sheet;
    TextView harga;
    AppCompatImageView icon;
    /**
     * Comma-separated leading digits per operator, split into the lists below by setPrefix. Most
     * entries are four digits; the one five-digit entry in this string is checked against digits5
     * in afterTextChanged.
     */
    String axisPrefix = "0838,0831,0832,08591";
    String indosatPrefix = "0814,0815,0816,0855,0856,0857,0858";
    String telkomselPrefix = "0811,0812,0813,0821,0822,0823,0851,0852,0853,0825";
    String threePrefix = "0899,0898,0897,0896,0895";
    String xlPrefix = "0817,0818,0819,0859,0878,0877";
    String smartPrefix = "0881,0882,0883,0884,0885,0886,0887,0888,0889";

    /**
     * Filled once by setPrefix; afterTextChanged tests them with contains, so a match is exact
     * string equality on the first four or five characters.
     */
    private ArrayList<String> axis = new ArrayList<>();
    private ArrayList<String> indosat = new ArrayList<>();
    private ArrayList<String> telkomsel = new ArrayList<>();
    private ArrayList<String> three = new ArrayList<>();
    private ArrayList<String> xl = new ArrayList<>();
    private ArrayList<String> smart = new ArrayList<>();

    /**
     * Comma-separated command entries per operator. Entry i belongs to spinner item i built from
     * the matching name list; an entry may join several commands with ';' and carry a [pin]
     * placeholder.
     */
    String axisData = "";
    String indosatData = "";
    String telkomselData = "";
    String threeData = "";
    String xlData = "";
    String smartData = "";

    /**
     * Comma-separated spinner labels per operator. An empty value puts spSet and cekHarga in
     * single-item mode: one Cek Harga label that sends every entry of the data list.
     */
    private String axisNama;
    private String indosatNama;
    private String telkomselNama;
    private String threeNama;
    private String xlNama;
    private String smartNama;
    /**
     * Latest reply text from the view model; setupChat removes line breaks and tabs from it in
     * place.
     */
    String mMessage;

    /**
     * Items of the spinner, rebuilt by spSet for the current operator.
     */
    List<IconSpinnerItem> listNama = new ArrayList<>();
    /**
     * Counts edits made while the text has six or more characters; onTextChanged zeroes it, and
     * the value 1 tells afterTextChanged to build the spinner.
     */
    int cek = 0;
    /**
     * Quantity from the number button in the buy dialog, kept as its text and put in front of the
     * destination when the order is sent.
     */
    String counter = "1";

    /**
     * Code, price text and name of the row tapped last; the buy dialog shows them and sends them
     * with the order.
     */
    private String mKodeValue;
    private String mHargaValue;
    private String mProdukValue;
    /**
     * Destination for the pending order, read from the field on each buy tap and then given the
     * quantity prefix.
     */
    private String mTujuan;

    /**
     * Rows shown by mAdapter; the adapter is built on this same list, so every change here is
     * followed by notifyDataSetChanged or clearData.
     */
    ArrayList<Cekharga> aHarga = new ArrayList<>();

    /**
     * Comes from ActivityMain, so replies received there reach this screen through its chat text
     * LiveData.
     */
    PesanViewModel viewModel;
    String regexSukses = "";

    /**
     * Loads the parsing patterns, command strings and name lists, builds the views and listeners,
     * and resets the screen to its no-number state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulsa);
        Log.d(TAG, "+++ ON CREATE +++");

        dbHandler = new DBHandler(this);
        context = getApplicationContext();

        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        // Each reply is stored in mMessage and parsed at once by setupChat; as a lifecycle-bound
        // LiveData observer it only receives values while this activity is at least started.
        viewModel.getPesanChat().observe(this, s -> {
            Log.d("getMessage walet", s);
            mMessage = s;
            setupChat();
        });

        setBackColor();

        // Patterns and command data are read only here, so changes to the setup show up only when
        // the activity is created again.
        regexSukses = Setup.getSukses(this).getRegexSukses();
        RegexInput regexInput = Setup.getCekHarga(this);
        regexCek = regexInput.getRegexCek();
        regexSplit = regexInput.getRegexSplit();
        hargaSplit = regexInput.getHargaSplit();

        HargaPulsa mHargaPulsa = Setup.getHargaPulsa(this);
        axisData =  mHargaPulsa.getAxisPulsa();
        indosatData =  mHargaPulsa.getIndosatPulsa();
        telkomselData =  mHargaPulsa.getTelkomselPulsa();
        threeData =  mHargaPulsa.getThreePulsa();
        xlData =  mHargaPulsa.getXlPulsa();
        smartData =  mHargaPulsa.getSmartPulsa();
        axisNama = mHargaPulsa.getAxisNama();
        indosatNama = mHargaPulsa.getIndosatNama();
        telkomselNama = mHargaPulsa.getTelkomselNama();
        threeNama = mHargaPulsa.getThreeNama();
        xlNama = mHargaPulsa.getXlNama();
        smartNama = mHargaPulsa.getSmartNama();

        // The activity needs extras holding a REMARK string; with no extras requireNonNull throws
        // and the screen does not open. mRemark is read before initView because initView shows it.
        Bundle extras = Objects.requireNonNull(getIntent().getExtras());
        mRemark = (String) extras.get("REMARK");

        // Order matters: setAdapter uses the views and layout manager found by initView,
        // clickListener registers on mAdapter so it comes after setAdapter, and setPrefix fills
        // the prefix lists before any typing reaches afterTextChanged.
        initView();
        setAdapter();
        clickListener();
        setPrefix();

        mKontakList = new ArrayList<>();
        // Contacts are loaded only when the kontak preference is on; otherwise the suggestions
        // adapter sits over an empty list.
        if (PreferenceManager.getDefaultSharedPreferences(PulsaActivity.this).getBoolean("kontak", false)) {
            contactsTask();
        }
        // Maps each row's Name, Phone and Type values onto the three views of custcontview.
        SimpleAdapter adapter = new SimpleAdapter(PulsaActivity.this, mKontakList,
                R.layout.custcontview, new String[]{"Name", "Phone", "Type"},
                new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(adapter);

        // Same reset as onTextChanged below six characters: no rows, no price, buy and spinner
        // off, the check layout shown and no operator icon.
        mAdapter.clearData();
        aHarga.clear();
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
        sp_cek.setEnabled(false);
        cekLay.setVisibility(View.VISIBLE);
        icon.setImageResource(android.R.color.transparent);
    }

    private static final String TAG = "PulsaActivity";

    /**
     * Loads every contact into the suggestion list when READ_CONTACTS is held; otherwise asks for
     * it with RC_CONTACT and leaves the list unchanged.
     */
    private void contactsTask() {
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(PulsaActivity.this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Opens the system phone picker when the permission is held; the chosen number returns in
     * onActivityResult.
     */
    private void contactsTask2() {
        if (hasContactsPermissions()) {
            Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // Request code CONTACT_PICKER_REQUEST is checked in onActivityResult.
            startActivityForResult(i, CONTACT_PICKER_REQUEST);
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(PulsaActivity.this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Number taken from the last picked contact, normalized to digits only.
     */
    String contact;

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only a successful pick with code CONTACT_PICKER_REQUEST is handled. The cursor's first row holds the chosen
        // phone number.
        if (reqCode == CONTACT_PICKER_REQUEST && resultCode == RESULT_OK) {
            Uri contactUri = data.getData();
            Cursor cursor = getContentResolver().query(Objects.requireNonNull(contactUri), null, null, null, null);
            Objects.requireNonNull(cursor).moveToFirst();
            contact = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            cursor.close();
            Log.e("Number", contact);
            // Example: +62 812-3456 becomes 0 812-3456 here and 08123456 once the non-digits are
            // stripped; replace changes every +62 in the string, not only a leading one.
            if (contact.contains("+62")) {
                contact = contact.replace("+62", "0");
            }
            contact = contact.replaceAll("\\D+", "");
            // Setting the text runs the TextWatcher, so a picked number of six or more digits
            // picks the operator and spinner just as typing would.
            tujuan.setText(contact);
        }
    }


    /**
     * Reads every row of the phone table and keeps rows whose HAS_PHONE_NUMBER is above zero,
     * normalizing each number as onActivityResult does. Any exception ends the loop and is
     * swallowed, so the list may hold only the rows read so far; the cursor is closed in finally
     * whether or not the loop fails.
     */
    private void KontakList() {
        Cursor cursor = null;
        try {
            // Cleared first so a second call does not append the same contacts again.
            mKontakList.clear();
            cursor = getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            while (Objects.requireNonNull(cursor).moveToNext()) {
                // Get name, phone number and type
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
                    String name   = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                    if (phone.contains("+62")) {
                        phone = phone.replace("+62", "0");
                    }
                    phone = phone.replaceAll("\\D+","");
                    Map<String, String> item = new HashMap<>();
                    item.put("Name", name);
                    item.put("Phone", phone);
                    // These codes match ContactsContract's TYPE_HOME (1), TYPE_MOBILE (2) and
                    // TYPE_WORK (3); all other types are shown as Other.
                    switch (type) {
                        case "3":
                            item.put("Type", "Work");
                            break;
                        case "1":
                            item.put("Type", "Home");
                            break;
                        case "2":
                            item.put("Type", "Mobile");
                            break;
                        default:
                            item.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(item);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Choosing a suggestion replaces the completed text with the row's normalized Phone value;
        // the instanceof check ignores items that are not rows.
        tujuan.setOnItemClickListener((parent, view, position, id) -> {
            if(parent.getItemAtPosition(position) instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
                String no = map.get("Phone");
                Objects.requireNonNull(no);
                if (no.contains("+62")) {
                    no = no.replace("+62", "0");
                }
                String fixed_no = no.replaceAll("\\D+", "");
                tujuan.setText(fixed_no);
                hideKeyboard(PulsaActivity.this);
            }
        });
    }

    /**
     * Splits each prefix string on commas into its list; it appends without clearing and is called
     * once, from onCreate.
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
     * The adapter is given aHarga itself, so regexProduk and the reset paths change what it shows
     * by editing that list.
     */
    private void setAdapter() {
        produk_rv.setHasFixedSize(true);
        produk_rv.setLayoutManager(rv_lm);
        mAdapter = new PulsaAdapter(PulsaActivity.this, aHarga);
        produk_rv.setAdapter(mAdapter);
    }

    /**
     * Finds the views, makes the list's layout manager and shows mRemark, so mRemark has to be set
     * before this runs.
     */
    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        beli = findViewById(R.id.beli);
        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);
        cekLay = findViewById(R.id.cekLay);
        sp_cek = findViewById(R.id.sp_cek);
        produk_rv= findViewById(R.id.produk_rv);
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

    //MENGAMBIL DATA SPINNER BERDASARKAN POSISI
    private void cekHarga(int posSpin) {
        // Sends the price-check commands for spinner position posSpin after clearing the old
        // result. After a send the progress dialog stays up and the spinner stays off until
        // regexProduk parses a reply and turns them back.
        hideKeyboard(PulsaActivity.this);
        mAdapter.clearData();
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
        aHarga.clear();
        sp_cek.setEnabled(false);
        // This PIN replaces every [pin] placeholder in the commands sent below.
        String pin_trx = Util.getPin(PulsaActivity.this).getPin_trx();

        // Position -1 means nothing is selected, so only the reset above happens.
        if (posSpin > -1) {
            // With names set, entry posSpin of the comma list is sent, split on ';' into separate
            // chats: data P1.[pin];P2,Q1 with PIN 1234 and posSpin 0 sends P1.1234 then P2. The
            // data list needs an entry for each name, or the index throws. With no names, each
            // comma entry is sent as one chat, [pin] filled but not split on ';'. An empty data
            // string hides progress, shows Produk Kosong and re-enables the spinner.
            switch (resultOp) {
                case "AXIS":
                    String[] axisListData = axisData.split(",");
                    if (!axisData.isEmpty()) {
                        if(!axisNama.isEmpty()) {
                            String dataSplit = axisListData[posSpin].replace("[pin]", pin_trx);
                            for (String s : dataSplit.split(";")) {
                                ActivityMain.sendChat(PulsaActivity.this, s);
                            }
                        } else {
                            for (String s : axisListData) {
                                ActivityMain.sendChat(PulsaActivity.this, s.replace("[pin]", pin_trx));
                            }
                        }
                    } else {
                        hideProgressDialog();
                        Toast.makeText(PulsaActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                case "XL":
                    String[] xlListData = xlData.split(",");
                    if (!xlData.isEmpty()) {
                        if(!xlNama.isEmpty()) {
                            String dataSplit = xlListData[posSpin].replace("[pin]", pin_trx);
                            for (String s : dataSplit.split(";")) {
                                ActivityMain.sendChat(PulsaActivity.this, s);
                            }
                        } else {
                            for (String s : xlListData) {
                                ActivityMain.sendChat(PulsaActivity.this, s.replace("[pin]", pin_trx));
                            }
                        }
                    } else {
                        hideProgressDialog();
                        Toast.makeText(PulsaActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                case "TELKOMSEL":
                    String[] telkomselListData = telkomselData.split(",");
                    if (!telkomselData.isEmpty()) {
                        if(!telkomselNama.isEmpty()) {
                            String dataSplit = telkomselListData[posSpin].replace("[pin]", pin_trx);
                            for (String s : dataSplit.split(";")) {
                                ActivityMain.sendChat(PulsaActivity.this, s);
                            }
                        } else {
                            for (String s : telkomselListData) {
                                ActivityMain.sendChat(PulsaActivity.this, s.replace("[pin]", pin_trx));
                            }
                        }
                    } else {
                        hideProgressDialog();
                        Toast.makeText(PulsaActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                case "THREE":
                    String[] threeListData = threeData.split(",");
                    if (!threeData.isEmpty()) {
                        if(!threeNama.isEmpty()) {
                            String dataSplit = threeListData[posSpin].replace("[pin]", pin_trx);
                            for (String s : dataSplit.split(";")) {
                                ActivityMain.sendChat(PulsaActivity.this, s);
                            }
                        } else {
                            for (String s : threeListData)
                                ActivityMain.sendChat(PulsaActivity.this, s.replace("[pin]", pin_trx));
                        }

                    } else {
                        hideProgressDialog();
                        Toast.makeText(PulsaActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                case "INDOSAT":
                    String[] indosatListData = indosatData.split(",");
                    if (!indosatData.isEmpty()) {
                        if(!indosatNama.isEmpty()) {
                            String dataSplit = indosatListData[posSpin].replace("[pin]", pin_trx);
                            for (String s : dataSplit.split(";"))
                                ActivityMain.sendChat(PulsaActivity.this, s);
                        } else {
                            for (String s : indosatListData)
                                ActivityMain.sendChat(PulsaActivity.this, s.replace("[pin]", pin_trx));
                        }

                    } else {
                        hideProgressDialog();
                        Toast.makeText(PulsaActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                case "SMART":
                    String[] smartListData = smartData.split(",");
                    if (!smartData.isEmpty()) {
                        if(!smartNama.isEmpty()) {
                            String dataSplit = smartListData[posSpin].replace("[pin]", pin_trx);
                            for (String s : dataSplit.split(";"))
                                ActivityMain.sendChat(PulsaActivity.this, s);
                        } else {
                            for (String s : smartListData)
                                ActivityMain.sendChat(PulsaActivity.this, s.replace("[pin]", pin_trx));
                        }
                    } else {
                        hideProgressDialog();
                        Toast.makeText(PulsaActivity.this, "Produk Kosong", Toast.LENGTH_LONG).show();
                        sp_cek.setEnabled(true);
                    }
                    break;
                // An empty or unknown operator sends nothing, so progress is hidden here while the
                // spinner stays off from the reset above.
                default:
                    hideProgressDialog();
                    break;
            }
        }

    }

    //MENAMPILKAN NAMA SPINNER (PILIHAN TOMBOL)
    private void spSet() {
        // Rebuilds the items for resultOp: one per comma-separated name, or a single Cek Harga
        // item when the names are empty. With resultOp empty no case matches and the spinner gets
        // no items.
        sp_cek.clearSelectedItem();
        listNama.clear();
        switch (resultOp) {
            case "AXIS":
                String[] axis = axisNama.split(",");
                if(!axisNama.isEmpty()) {
                    for (String s : axis) {
                        listNama.add(new IconSpinnerItem(s, null));
                    }
                } else {
                    listNama.add(new IconSpinnerItem("Cek Harga", null));
                }
                break;
            case "XL":
                String[] xl = xlNama.split(",");
                if(!xlNama.isEmpty()) {
                    for (String s : xl) {
                        listNama.add(new IconSpinnerItem(s, null));
                    }
                } else {
                    listNama.add(new IconSpinnerItem("Cek Harga", null));
                }
                break;
            case "TELKOMSEL":
                String[] telkomsel = telkomselNama.split(",");
                if(!telkomselNama.isEmpty()) {
                    for (String s : telkomsel) {
                        listNama.add(new IconSpinnerItem(s, null));
                    }
                } else {
                    listNama.add(new IconSpinnerItem("Cek Harga", null));
                }
                break;
            case "THREE":
                String[] three = threeNama.split(",");
                if(!threeNama.isEmpty()) {
                    for (String s : three) {
                        listNama.add(new IconSpinnerItem(s, null));
                    }
                } else {
                    listNama.add(new IconSpinnerItem("Cek Harga", null));
                }
                break;
            case "INDOSAT":
                String[] indosat = indosatNama.split(",");
                if(!indosatNama.isEmpty()) {
                    for (String s : indosat) {
                        listNama.add(new IconSpinnerItem(s, null));
                    }
                } else {
                    listNama.add(new IconSpinnerItem("Cek Harga", null));
                }
                break;
            case "SMART":
                String[] smart = smartNama.split(",");
                if(!smartNama.isEmpty()) {
                    for (String s : smart) {
                        listNama.add(new IconSpinnerItem(s, null));
                    }
                } else {
                    listNama.add(new IconSpinnerItem("Cek Harga", null));
                }
                break;
        }
        // A new adapter is set on each call, so the old items and selection are dropped.
        IconSpinnerAdapter iconSpinnerAdapter = new IconSpinnerAdapter(sp_cek);
        sp_cek.setSpinnerAdapter(iconSpinnerAdapter);
        sp_cek.setItems(listNama);
        // Popup height is item count times the spinner height less 9 pixels, set only once the
        // popup list has been measured; 4 items on a 120-pixel spinner give 4 × 111 = 444. Until
        // then the height is left unchanged.
        if (sp_cek.getSpinnerRecyclerView().getMeasuredHeight() > 0) {
            sp_cek.setSpinnerPopupHeight((listNama.size() * (sp_cek.getMeasuredHeight() - 9)));
        }
        iconSpinnerAdapter.notifyDataSetChanged();

        //MANGAMBIL NILAI SPINNER PULSA
        sp_cek.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<IconSpinnerItem>) (oldIndex, oldItem, newIndex, newItem) -> {
            // Each selection shows progress and sends the commands for the new index; the listener
            // is replaced on every spSet call, so only one is active.
            showProgressDialogSmall();
            cekHarga(newIndex);
        });
        // Touching outside the open popup closes it.
        sp_cek.setSpinnerOutsideTouchListener((view, motionEvent) -> sp_cek.dismiss());
    }

    //REGEX DAN MEMISAHKAN DATA
    private void regexProduk() {
        // Turns produkGet, written by setupChat just before the call, into Cekharga rows added to
        // aHarga. A [G] or (G) mark in a piece shows the price as Gangguan, a [K] or (K) mark as
        // Kosong, and otherwise Rp plus the harga group.
        String[] regexProdukNew;
        try {
            regexProdukNew = produkGet.split(hargaSplit);
            Log.d("getMessage3", Arrays.toString(regexProdukNew));
            for (String s : regexProdukNew) {
                // An exception in one piece ends only that piece, along with any of its later
                // matches, and the loop moves on to the next piece.
                try {
                    PatternMakbul hargaRegex = PatternMakbul.compile(regexSplit);
                    MatcherMakbul hargaMatch = hargaRegex.matcher(s);
                    while (hargaMatch.find()) {
                        String kode = hargaMatch.group("kode");
                        String nama = hargaMatch.group("nama");
                        String hargaNya;
                        // The marks are tested on the whole piece, so a mark applies to every
                        // match found in that piece.
                        if ((s.contains("[G]")) || (s.contains("(G)"))) {
                            hargaNya = "Gangguan";
                        } else if ((s.contains("[K]")) || (s.contains("(K)"))) {
                            hargaNya = "Kosong";
                        } else {
                            hargaNya = "Rp " + hargaMatch.group("harga");
                        }
                        // All non-digits are removed before parsing, so "5.000" becomes 5000. A
                        // Gangguan or Kosong harga group with no digits gives 0; any other piece
                        // whose harga group has no digits throws here and is skipped by the
                        // inner catch, while the other pieces are still read.
                        String hargaDigits = Objects.requireNonNull(hargaMatch.group("harga")).replaceAll("\\D+","");
                        long hargaParse = hargaDigits.isEmpty() && (hargaNya.equals("Gangguan") || hargaNya.equals("Kosong")) ? 0 : Long.parseLong(hargaDigits);
                        aHarga.add(new Cekharga(kode, nama, hargaNya, hargaParse));
                    }
                } catch (Exception e) {
                    Log.d("getMessage", Objects.requireNonNull(e.toString()));
                }
            }
            // Duplicates, as judged by Cekharga's equals and hashCode, are dropped while
            // first-seen order is kept. aHarga is not cleared here, so rows from earlier matches
            // and replies since the last reset are merged with the new ones.
            LinkedHashSet<Cekharga> setItems = new LinkedHashSet<>(aHarga);
            aHarga.clear();
            aHarga.addAll(setItems);

            hideProgressDialog();
            sp_cek.setEnabled(true);
            // Only the Pulsa screen sorts, using Cekharga's natural order.
            if (mRemark.equals("Pulsa")) {
                Collections.sort(aHarga);
            }
            // Progress is hidden and the spinner re-enabled above even when no piece matched, so a
            // reply with no products shows an empty list in the visible sheet.
            mAdapter.notifyDataSetChanged();
            bottom_sheet.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Log.d("getMessage", e.toString());
            hideProgressDialog();
            sp_cek.setEnabled(true);
        }
    }

    /**
     * Registers the listeners for back, buy, number edits, row taps and the contact button; it
     * needs mAdapter, so it runs after setAdapter.
     */
    private void clickListener() {
        back.setOnClickListener(v -> openMain());
        // Builds a new confirmation dialog on each tap and reads the destination from the field at
        // that moment.
        beli.setOnClickListener(v -> {
            mTujuan = Objects.requireNonNull(tujuan.getText()).toString();
            AlertDialog dialog = new AlertDialog.Builder(PulsaActivity.this).create();
            MaterialButton btn_cancel, btn_send;
            ElegantNumberButton btn_counter;
            TextView saldo, namaProduk, noTujuan, harga;
            View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_transaksi, null);
            saldo = dialogLayout.findViewById(R.id.saldo);
            namaProduk = dialogLayout.findViewById(R.id.nama_produk);
            noTujuan = dialogLayout.findViewById(R.id.no_tujuan);
            harga = dialogLayout.findViewById(R.id.harga);
            btn_send = dialogLayout.findViewById(R.id.kirim);
            btn_cancel = dialogLayout.findViewById(R.id.batal);
            btn_counter = dialogLayout.findViewById(R.id.counter);
            // counter is reset to "1" for each dialog and is only updated when the number button
            // is clicked.
            counter = "1";
            btn_counter.setOnClickListener((ElegantNumberButton.OnClickListener) view -> counter = btn_counter.getNumber());
            saldo.setText(R.string.rp4);
            saldo.append(Util.getSaldo(PulsaActivity.this));
            namaProduk.setText(mKodeValue);
            namaProduk.append("-");
            namaProduk.append(mProdukValue);
            noTujuan.setText(mTujuan);
            harga.setText(mHargaValue);
            // The quantity goes in front: counter 2 and 08123456 give 2.08123456. Because mTujuan
            // is read again on the next tap, the prefix never builds up. With a stored PIN the
            // order goes straight to openTrxKirim; otherwise dialogTrxPin asks for one.
            btn_send.setOnClickListener(v12 -> {
                        mTujuan = counter + "." + mTujuan;
                        if (Util.getPinB(PulsaActivity.this)) {
                            Pin mPin = Util.getPin(PulsaActivity.this);
                            openTrxKirim(mKodeValue, mTujuan, mPin.getPin_trx(), mHargaValue, mProdukValue);
                        } else {
                            dialogTrxPin(mKodeValue, mTujuan, mHargaValue, mProdukValue);
                        }
                        dialog.dismiss();

                    }
            );
            btn_cancel.setOnClickListener(v1 -> dialog.dismiss());

            dialog.setView(dialogLayout);
            dialog.show();
        });

        tujuan.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit clears the earlier Nomor tidak dikenal error before the number is
                // checked again.
                tujuan_lay.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs before afterTextChanged; under six characters the whole product state is
                // reset and cek goes to 0 so the next edit of six or more characters rebuilds the
                // spinner.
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
            public void afterTextChanged(Editable text) {
                //action when edit text changed
                if (text.length() > 5) {
                    String digits4 = text.toString().substring(0, 4);
                    String digits5 = text.toString().substring(0, 5);
                    // Keeps the previous operator so spSet runs again when the prefix moves to
                    // another operator.
                    String opLama = resultOp;
                    if(axis.contains(digits4)) {
                        resultOp = "AXIS";
                        icon.setImageResource(R.drawable.axis);
                        sp_cek.setEnabled(true);
                        if(!axisNama.isEmpty()) {
                            // The check layout is hidden only when the operator has named items;
                            // in single-item mode it stays visible.
                            cekLay.setVisibility(View.GONE);
                        }
                    } else if(axis.contains(digits5)) {
                        resultOp = "AXIS";
                        icon.setImageResource(R.drawable.axis);
                        sp_cek.setEnabled(true);
                        if(!axisNama.isEmpty()) {
                            cekLay.setVisibility(View.GONE);
                        }
                    } else if(xl.contains(digits4)) {
                        resultOp = "XL";
                        icon.setImageResource(R.drawable.xl);
                        sp_cek.setEnabled(true);
                        if(!xlNama.isEmpty()) {
                            cekLay.setVisibility(View.GONE);
                        }
                    } else if(telkomsel.contains(digits4)) {
                        resultOp = "TELKOMSEL";
                        icon.setImageResource(R.drawable.simpati);
                        sp_cek.setEnabled(true);
                        if(!telkomselNama.isEmpty()) {
                            cekLay.setVisibility(View.GONE);
                        }
                    } else if(three.contains(digits4)) {
                        resultOp = "THREE";
                        icon.setImageResource(R.drawable.tri);
                        sp_cek.setEnabled(true);
                        if(!threeNama.isEmpty()) {
                            cekLay.setVisibility(View.GONE);
                        }
                    } else if(smart.contains(digits4)) {
                        resultOp = "SMART";
                        icon.setImageResource(R.drawable.smartfren);
                        sp_cek.setEnabled(true);
                        if(!smartNama.isEmpty()) {
                            cekLay.setVisibility(View.GONE);
                        }
                    } else if(indosat.contains(digits4)) {
                        resultOp = "INDOSAT";
                        icon.setImageResource(R.drawable.im3);
                        sp_cek.setEnabled(true);
                        if(!indosatNama.isEmpty()) {
                            cekLay.setVisibility(View.GONE);
                        }
                    } else {
                        // Unknown prefix: resultOp is emptied, so spSet builds no items and
                        // cekHarga sends nothing.
                        resultOp = "";
                        tujuan_lay.setError("Nomor tidak dikenal");
                        sp_cek.setEnabled(false);
                        cekLay.setVisibility(View.VISIBLE);
                    }
                    // The counter is set back to 0 in onTextChanged whenever the text drops below
                    // 6 characters. The spinner items are therefore built only on the first edit
                    // that reaches 6 or more characters; later edits at that length keep the
                    // existing items unless the operator changes.
                    cek++;
                    if(cek == 1 || !resultOp.equals(opLama)) {
                        spSet();
                    }
                }
            }
        });

        // Stores the tapped row and turns on the buy button only when its price holds a number
        // above zero; a negative position clears the price and turns buy off.
        mAdapter.setOnRecycleClickListener(position -> {
            if (position > -1) {
                Cekharga cekharga = aHarga.get(position);
                mKodeValue = cekharga.getKode();
                mHargaValue = cekharga.getHarga();
                mProdukValue = cekharga.getNama();

                Log.d("getMessage5 mKode", String.valueOf(mKodeValue));
                Log.d("getMessage5 mHarga", String.valueOf(mHargaValue));
                Log.d("getMessage5 mNama", String.valueOf(mProdukValue));

                // A row with an empty code leaves the price and buy button as they were.
                if (!mKodeValue.isEmpty()) {
                    int hargaInt = 0;
                    try {
                        // Every non-digit and '+' is removed, so "Rp 10.000" gives 10000. A status
                        // price such as "Gangguan" or "Kosong" has no digits, so it fails to parse
                        // and stays 0, and the buy button is disabled.
                        hargaInt = Integer.parseInt(mHargaValue.replaceAll("[\\D+]", ""));
                    } catch (NumberFormatException mNfe) {
                        Log.e(TAG, String.valueOf(mNfe));
                    }
                    if (hargaInt > 0) {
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
                beli.setEnabled(false);
                beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
            }

        });

        // Clears the product list and price before picking, so the number picked next starts from
        // an empty list.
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
     * Hides the keyboard and closes this screen.
     */
    private void openMain() {
        hideKeyboard(PulsaActivity.this);
        finish();
    }


    /**
     * Removes line breaks, returns and tabs so regexCek can match across the whole reply, then
     * hands each listcek group to regexProduk through produkGet. A reply with no match changes
     * nothing, and any error is only logged.
     */
    private void setupChat() {
        try {
            mMessage = mMessage.replaceAll("\\n", "");
            mMessage = mMessage.replaceAll("\\r", "");
            mMessage = mMessage.replaceAll("\\t", "");

            PatternMakbul cekReg = PatternMakbul.compile(regexCek);
            MatcherMakbul cekReg_m = cekReg.matcher(mMessage);
            while (cekReg_m.find()) {
                produkGet = cekReg_m.group("listcek");
                Log.d("getMessage2", produkGet);
                regexProduk();
            }

        } catch (Exception e) {
            Log.d("getMessage", e.toString());
        }
    }

    /**
     * Written by setupChat and read by regexProduk right after; holds the product block of the
     * current match.
     */
    String produkGet;

    /**
     * Clears the adapter's data each time the screen comes to the foreground, including right
     * after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.clearData();
    }

    /**
     * Defers to the default back handling, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "---ONDESTROY--");
        super.onDestroy();
    }

}
