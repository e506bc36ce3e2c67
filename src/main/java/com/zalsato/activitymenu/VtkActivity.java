/*
 * Lets the user pick a voucher group, sends that group's chat commands, and turns the price-list
 * reply into rows they can tap and buy. A spinner choice calls cekHarga, which sends one or more
 * chats through ActivityMain.sendChat. Replies arrive through the shared PesanViewModel observer:
 * setupChat pulls out the list block with regexCek, and regexProduk splits it into Cekharga rows
 * in aHarga, also writing each product to DBProduk. A row with a positive price enables the buy
 * button, which opens a confirm dialog with a quantity and sends the order as "quantity.number".
 * onCreate must read the config before initView, and setAdapter must run before clickListener.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.adapter.PulsaAdapter;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.ScannerLite;
import com.zalsato.database.DBProduk;
import com.zalsato.database.Produk;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.Cekharga;
import com.zalsato.model.HargaVtk;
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
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity for voucher purchases; the price list, the selected row and the destination number live
 * in fields shared by the listeners below.
 */
public class VtkActivity extends BaseActivity {
    private static final String TAG = "VtkActivity";
    Context context;
    DBProduk dbProduk;
    /**
     * regexCek finds the list block in a reply, and regexSplit parses one row with the named
     * groups kode, nama and harga.
     */
    String regexCek = "", regexSplit = "";
    /**
     * Used as a regex by String.split to cut the list block into rows.
     */
    String hargaSplit = "";
    /**
     * Parsed rows shown by mAdapter, filled by regexProduk.
     */
    ArrayList<Cekharga> aHarga = new ArrayList<>();
    PulsaAdapter mAdapter;
    private RecyclerView.LayoutManager rv_lm;
    /**
     * Code, name and price text of the last tapped row, read when the order is confirmed.
     */
    private String mKodeValue, mProdukValue, mHargaValue;
    private String mTujuan;
    String mMessage;
    private RecyclerView produk_rv;
    private RelativeLayout bottom_sheet;
    RelativeLayout list;
    TextView remark, harga;
    private ImageView back;
    private MaterialButton beli;
    AppCompatAutoCompleteTextView tujuan;
    TextInputLayout tujuan_lay;
    String mRemark;
    String regexSukses = "";
    private String harga_vtk, nama_vtk;
    /**
     * Quantity from the dialog's number button, kept as text and put in front of the number when
     * sending.
     */
    String counter = "1";
    /**
     * Product rows already in DBProduk, checked by regexProduk to choose between update and
     * insert.
     */
    List<Produk> produkList = new ArrayList<>();
    PesanViewModel viewModel;
    private ArrayList<Map<String, String>> mKontakList;
    String contact;
    PowerSpinnerView vtk_switch;
    /**
     * List block taken from the last reply by setupChat and read by regexProduk.
     */
    String produkGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vtk);
        Log.d(TAG, "+++ ON CREATE +++");
        this.context = getApplicationContext();
        dbProduk = DBProduk.getInstance(VtkActivity.this);
        // Each message posted to the shared view model is stored in mMessage and parsed by
        // setupChat, with this activity as the lifecycle owner.
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        viewModel.getPesanChat().observe(VtkActivity.this, message -> {
            Log.d("getMessage walet", message);
            mMessage = message;
            setupChat();
        });
        setBackColor();
        // Config is read before initView because initView splits nama_vtk to build the spinner.
        regexSukses = Setup.getSukses(this).getRegexSukses();
        RegexInput regexInput = Setup.getCekHarga(this);
        regexCek = regexInput.getRegexCek();
        regexSplit = regexInput.getRegexSplit();
        hargaSplit = regexInput.getHargaSplit();
        HargaVtk hargaVtk = Setup.getHargaVtk(this);
        harga_vtk = hargaVtk.getHarga_vtk();
        nama_vtk = hargaVtk.getNama_vtk();
        Intent receivedIntent = getIntent();
        Bundle bundle = receivedIntent.getExtras();
        // Throws if the activity was started without extras; REMARK is shown in the remark view.
        Objects.requireNonNull(bundle);
        mRemark = (String) bundle.get("REMARK");
        // initView creates rv_lm, which setAdapter uses, and setAdapter creates mAdapter, which
        // clickListener registers on, so this order is required.
        initView();
        setAdapter();
        clickListener();
        mKontakList = new ArrayList<>();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Contacts are loaded only when the "kontak" preference is true, and it defaults to false.
        boolean akses_kontak = sharedPreferences.getBoolean("kontak", false);
        if (akses_kontak) {
            contactsTask();
        }
        // Maps the Name, Phone and Type keys of each contact map to the row views, and uses
        // mKontakList, the same list that KontakList fills.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, mKontakList, R.layout.custcontview,
                new String[]{"Name", "Phone", "Type"}, new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(simpleAdapter);
        // Starts with no price shown and the buy button off until a priced row is tapped.
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
        produkList.clear();
        // Loads the stored products before any reply can reach regexProduk.
        produkList = dbProduk.getAllProduk();
    }

    /**
     * Loads the contact list for autocomplete if READ_CONTACTS is granted, otherwise asks for it
     * through EasyPermissions.
     */
    private void contactsTask() {
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            // RC_CONTACT is the request code for contacts, and RC_CAMERA is used for the camera.
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Opens the system phone picker when permission is granted, and the chosen row is read in
     * onActivityResult under CONTACT_PICKER_REQUEST.
     */
    private void contactsTask2() {
        if (hasContactsPermissions()) {
            Intent phoneintent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(phoneintent, CONTACT_PICKER_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Fills mKontakList with one map per phone row. A worked example: "+62 812-3456" becomes "0
     * 812-3456", and removing the non-digits gives "08123456".
     */
    private void KontakList() {
        Cursor cursor = null;
        try {
            mKontakList.clear();
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    null, null, null);
            while (Objects.requireNonNull(cursor).moveToNext()) {
                // Rows whose HAS_PHONE_NUMBER is 0 are skipped, and a value that isn't a number
                // throws into the catch below.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNo = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String phoneTyp = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                    // Convert the +62 country code to the local 0 prefix
                    if (phoneNo.contains("+62")) {
                        phoneNo = phoneNo.replace("+62", "0");
                    }
                    // Removes spaces, dashes and any other non-digits left after the prefix swap.
                    phoneNo = phoneNo.replaceAll("\\D+", "");
                    Map<String, String> kontak = new HashMap<>();
                    kontak.put("Name", name);
                    kontak.put("Phone", phoneNo);
                    // Only the TYPE codes "1", "2" and "3" get their own labels, and all others
                    // become "Other". A null TYPE throws out of the loop into the catch, leaving
                    // only the rows read so far.
                    switch (phoneTyp) {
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
            // Errors are swallowed, so mKontakList keeps whatever rows were added before the
            // failure.
            e.getStackTrace();
        } finally {
            // The cursor is closed in finally on both the normal and the failing path.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Picking a suggestion writes its cleaned Phone value into the field, not the map's text,
        // and hides the keyboard.
        tujuan.setOnItemClickListener((parent, view, position, id) -> {
            if (parent.getItemAtPosition(position) instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) parent.getItemAtPosition(position);
                String no_tujuan = (String) map.get("Phone");
                Objects.requireNonNull(no_tujuan);
                if (no_tujuan.contains("+62")) {
                    no_tujuan = no_tujuan.replace("+62", "0");
                }
                no_tujuan = no_tujuan.replaceAll("\\D+", "");
                tujuan.setText(no_tujuan);
                hideKeyboard(VtkActivity.this);
            }
        });
    }

    private void setAdapter() {
        // The adapter gets aHarga, so regexProduk adds rows to that list and then calls
        // notifyDataSetChanged.
        produk_rv.setHasFixedSize(true);
        produk_rv.setLayoutManager(rv_lm);
        mAdapter = new PulsaAdapter(this.context, aHarga);
        produk_rv.setAdapter(mAdapter);
    }

    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        vtk_switch = findViewById(R.id.vtk_switch);
        beli = findViewById(R.id.beli);
        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);
        produk_rv = findViewById(R.id.produk_rv);
        rv_lm = new LinearLayoutManager(this.context);
        beli.setEnabled(false);
        remark.setText(mRemark);
        list = findViewById(R.id.list);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        harga = findViewById(R.id.harga);
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");

        List<IconSpinnerItem> itemList = new ArrayList<>();
        // Each comma entry of nama_vtk becomes one spinner item. The selected index i is also used
        // to index the comma entries of harga_vtk in cekHarga, so both configs must list groups in
        // the same order.
        for (String item : nama_vtk.split(",")) {
            IconSpinnerItem spinnerItem = new IconSpinnerItem(item, null);
            itemList.add(spinnerItem);
        }
        IconSpinnerAdapter iconSpinnerAdapter = new IconSpinnerAdapter(vtk_switch);
        vtk_switch.setSpinnerAdapter(iconSpinnerAdapter);

        vtk_switch.setItems(itemList);
        // cekHarga sends the requests, and then a progress dialog is shown; regexProduk hides it
        // once a reply is parsed or fails.
        vtk_switch.setOnSpinnerItemSelectedListener((oldIndex, oldItem, i, item) -> {
            cekHarga(i);
            showProgressDialogSmall();
        });

    }

    private void clickListener() {
        back.setOnClickListener(view -> openMain());
        beli.setOnClickListener(view -> {
            mTujuan = Objects.requireNonNull(tujuan.getText()).toString();
            // Numbers of four characters or fewer, such as "0812", get an error and no dialog.
            if (mTujuan.length() > 4) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                AlertDialog alertDialog = dialog.create();
                @SuppressLint("InflateParams") View view1 = getLayoutInflater().inflate(R.layout.dialog_transaksi, null);
                TextView saldo = view1.findViewById(R.id.saldo);
                TextView nama_produk = view1.findViewById(R.id.nama_produk);
                TextView no_tujuan = view1.findViewById(R.id.no_tujuan);
                TextView harga = view1.findViewById(R.id.harga);
                MaterialButton kirim = view1.findViewById(R.id.kirim);
                MaterialButton batal = view1.findViewById(R.id.batal);
                ElegantNumberButton btnQty = view1.findViewById(R.id.counter);
                // Reset for each new dialog so an earlier quantity is not reused.
                counter = "1";
                btnQty.setOnClickListener((ElegantNumberButton.OnClickListener) (view2) -> {
                    counter = btnQty.getNumber();
                });
                saldo.setText(R.string.rp4);
                saldo.append(Util.getSaldo(this));
                nama_produk.setText(mKodeValue);
                nama_produk.append("-");
                nama_produk.append(mProdukValue);
                no_tujuan.setText(mTujuan);
                harga.setText(mHargaValue);
                kirim.setOnClickListener((view2) -> {
                    // With counter "2" and number "08123", the order goes out as "2.08123";
                    // mTujuan itself is overwritten.
                    mTujuan = counter + "." + mTujuan;
                    // When getPinB is true the stored transaction PIN is sent directly, otherwise
                    // dialogTrxPin prompts for it.
                    boolean con = Util.getPinB(this);
                    if (con) {
                        Pin pin = Util.getPin(this);
                        String pin_trx = pin.getPin_trx();
                        openTrxKirim(mKodeValue, mTujuan, pin_trx, mHargaValue, mProdukValue);
                    } else {
                        dialogTrxPin(mKodeValue, mTujuan, mHargaValue, mProdukValue);
                    }
                    alertDialog.dismiss();
                });
                batal.setOnClickListener((v) -> alertDialog.dismiss());
                alertDialog.setView(view1);
                alertDialog.show();
            } else {
                tujuan.setError("Nomor terlalu pendek");
            }
        });
        // Tapping a row stores its code, name and price. Position -1 clears the price and turns
        // off the buy button.
        mAdapter.setOnRecycleClickListener(position -> {
            int hrg = 0;
            if (position > -1) {
                Cekharga cekharga = aHarga.get(position);
                mKodeValue = cekharga.getKode();
                mHargaValue = cekharga.getHarga();
                mProdukValue = cekharga.getNama();
                // A row with an empty code changes nothing in the UI.
                if (!mKodeValue.isEmpty()) {
                    try {
                        // Removes non-digits and '+': "Rp 10.500" gives 10500 and turns on the buy
                        // button, while "Gangguan" gives "", which throws, so hrg stays 0 and the
                        // button turns off.
                        hrg = Integer.parseInt(mHargaValue.replaceAll("[\\D+]", ""));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, String.valueOf(e));
                    }
                    if (hrg > 0) {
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
        // Clears the error on the layout before opening the picker.
        findViewById(R.id.contact).setOnClickListener(view -> {
            tujuan_lay.setError(null);
            contactsTask2();
        });
        // The scanner opens only once the camera permission is held.
        findViewById(R.id.scan).setOnClickListener(view -> checkCameraPermissions());
    }

    /**
     * Clears the list and turns off the buy button, then sends the selected group's commands; i
     * must be below the number of comma entries in harga_vtk.
     */
    private void cekHarga(int i) {
        list.setVisibility(View.VISIBLE);
        hideKeyboard(this);
        mAdapter.clearData();
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
        Pin pin = Util.getPin(this);
        String pin_trx = pin.getPin_trx();
        // Each entry may hold several ';'-separated commands, with [pin] as placeholder
        String harga_vtk2 = harga_vtk.split(",")[i];
        harga_vtk2 = harga_vtk2.replace("[pin]", pin_trx);
        String[] listVtk = harga_vtk2.split(";");
        for (String vtk : listVtk) {
            ActivityMain.sendChat(this, vtk);
        }
    }

    /**
     * Parses produkGet into Cekharga rows and keeps the product table in step with the codes seen.
     */
    private void regexProduk() {
        String cregexCek;
        String clistcek;
        String ckode;
        String cproduk;
        String cketerangan;
        try {
            // Each piece is matched on its own, so an error in one piece skips only that piece
            // through the inner catch.
            String[] line = produkGet.split(hargaSplit);
            Log.d("getMessage3", Arrays.toString(line));
            for (String split : line) {
                try {
                    cregexCek = regexSplit;
                    clistcek = split;
                    PatternMakbul pattern = PatternMakbul.compile(cregexCek);
                    MatcherMakbul matcher = pattern.matcher(clistcek);
                    while (matcher.find()) {
                        ckode = matcher.group("kode");
                        cproduk = matcher.group("nama");
                        // [G] or (G) marks a row as Gangguan and [K] or (K) marks it as Kosong;
                        // Gangguan wins when both appear. Other rows show "Rp " plus the harga
                        // group.
                        boolean kosong = split.contains("[K]") || split.contains("(K)");
                        boolean gangguan = split.contains("[G]") || split.contains("(G)");
                        if (gangguan) {
                            cketerangan = "Gangguan";
                        } else {
                            if (kosong) {
                                cketerangan = "Kosong";
                            } else {
                                cketerangan = "Rp " + matcher.group("harga");
                            }
                        }
                        // The harga group is parsed even for Gangguan or Kosong rows. If such a row
                        // has no digits, its price is taken as 0.
                        String hrgDigits = matcher.group("harga").replaceAll("\\D+", "");
                        // "Rp 5.000" gives 5000. An unflagged row with no digits throws here, so
                        // that piece stops in the inner catch.
                        long hrg = hrgDigits.isEmpty() && (kosong || gangguan) ? 0 : Long.parseLong(hrgDigits);
                        aHarga.add(new Cekharga(ckode, cproduk, cketerangan, hrg));
                        // Every stored product with the same code is updated with the new name. A
                        // code not yet stored is inserted, and the list is reloaded so later rows
                        // in the same reply find it.
                        if (!produkList.isEmpty()) {
                            try {
                                boolean ada = false;
                                for (Produk p : produkList) {
                                    if (p.getKode().equals(ckode)) {
                                        dbProduk.updateProduk(p.getId(), ckode, cproduk);
                                        ada = true;
                                    }
                                }
                                if (!ada) {
                                    dbProduk.insertProduk(ckode, cproduk);
                                    produkList = dbProduk.getAllProduk();
                                }
                            } catch (Exception exception) {
                                exception.getStackTrace();
                            }
                        } else {
                            // With no stored products, each row is inserted and the list is
                            // reloaded, so the next row goes through the update path.
                            dbProduk.insertProduk(ckode, cproduk);
                            produkList = dbProduk.getAllProduk();
                        }
                    }

                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
            }
            // Drop duplicate entries while keeping their order
            LinkedHashSet<Cekharga> hashSet = new LinkedHashSet<>(aHarga);
            aHarga.clear();
            aHarga.addAll(hashSet);
            // Runs once all pieces are done: the progress dialog is hidden, the bottom sheet is
            // shown and the adapter is refreshed.
            hideProgressDialog();
            bottom_sheet.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.d("getMessage", e.toString());
            // Also hides the progress dialog when the split itself fails, so it doesn't stay on
            // screen.
            hideProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the adapter's data on each resume, including the first one after onCreate.
        mAdapter.clearData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void openMain() {
        // Finishes this activity, which returns to whatever started it.
        this.finish();
    }

    /**
     * Removes line feeds, returns and tabs so that regexCek runs over the reply as one line. Each
     * match's listcek group is handed to regexProduk, so a reply with two blocks adds rows from
     * both.
     */
    private void setupChat() {
        String clistcek;
        String cregexCek;
        try {
            mMessage = mMessage.replaceAll("\\n", "");
            mMessage = mMessage.replaceAll("\\r", "");
            mMessage = mMessage.replaceAll("\\t", "");
            cregexCek = regexCek;
            clistcek = mMessage;
            PatternMakbul pattern = PatternMakbul.compile(cregexCek);
            MatcherMakbul matcher = pattern.matcher(clistcek);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LAUNCH_SCANNER matches the request code in startScan, and CONTACT_PICKER_REQUEST matches contactsTask2.
        if (requestCode == LAUNCH_SCANNER && resultCode == RESULT_OK) {
            // The scanned text goes into the field unchanged, without the digit cleanup used for
            // contacts.
            String barcode_result = data.getStringExtra(ScannerLite.SCAN_RESULT);
            tujuan.setText(barcode_result);
        }
        if (requestCode == CONTACT_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                Cursor cursor = getContentResolver().query(Objects.requireNonNull(contactData), null, null, null, null);
                Objects.requireNonNull(cursor).moveToFirst();
                // Reads the NUMBER column of the picked row and cleans it in the same way as
                // KontakList before putting it in the field.
                contact = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                cursor.close();
                Log.e("Number", contact);
                if (contact.contains("+62")) {
                    contact = contact.replace("+62", "0");
                }
                contact = contact.replaceAll("\\D+", "");
                tujuan.setText(contact);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "---ONDESTROY--");
        super.onDestroy();
    }

    private void startScan() {
        // The result comes back in onActivityResult under LAUNCH_SCANNER.
        Intent intent = new Intent(this, ScannerLite.class);
        startActivityForResult(intent, LAUNCH_SCANNER);
    }

    private void checkCameraPermissions() {
        if (hasCameraPermission()) {
            startScan();
        } else {
            // Asks for CAMERA with RC_CAMERA when the permission is not yet held.
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk akses CAMERA", RC_CAMERA, Manifest.permission.CAMERA);
        }
    }

}
