/*
 * Lets the user pick a product group, ask for its prices over the app's chat channel, choose an
 * item from the reply and confirm a purchase for a destination number. Choosing a spinner entry
 * sends one or more chat commands built from stored settings. Replies arrive through the shared
 * PesanViewModel observer. setupChat and regexProduk cut them into items with configured regexes,
 * store them in aHarga for the list and copy codes and names into DBProduk. Tapping a priced item
 * fills mKodeValue, mHargaValue and mProdukValue and enables the buy button, whose dialog sends
 * the transaction with a quantity prefix. Destination numbers can be typed, suggested from the
 * contacts list or picked with the system contact picker, and are cut down to digits with +62
 * turned into 0.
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
import com.zalsato.database.DBProduk;
import com.zalsato.database.Produk;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.Cekharga;
import com.zalsato.model.HargaVtv;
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

@SuppressWarnings("FieldCanBeLocal")
public class VtvActivity extends BaseActivity {

    private static final String TAG = "VtvActivity";

    /**
     * Suggestion rows for the destination field; each map has Name, Phone and Type keys, the same
     * keys the SimpleAdapter in onCreate binds to its three text views.
     */
    private ArrayList<Map<String, String>> mKontakList;

    private RecyclerView produk_rv;

    private RecyclerView.LayoutManager rv_lm;

    PulsaAdapter mAdapter;

    private ImageView back;

    private MaterialButton beli;

    /**
     * Comma-separated lists from the HargaVtv setting: nama_vtv gives the spinner labels and
     * harga_vtv the command text for the entry at the same index, so harga_vtv needs at least as
     * many entries as nama_vtv.
     */
    private String harga_vtv, nama_vtv;

    /**
     * Code, price text and name of the item last tapped in the list, read by the buy dialog;
     * mTujuan is the destination, which gets the quantity prefix when sending.
     */
    private String mKodeValue, mHargaValue, mProdukValue, mTujuan;

    String mMessage, mRemark;

    DBProduk dbProduk;

    TextView remark, harga;

    PesanViewModel viewModel;

    Context context;

    RelativeLayout list;

    private RelativeLayout bottom_sheet;

    AppCompatAutoCompleteTextView tujuan;

    TextInputLayout tujuan_lay;

    PowerSpinnerView vtv_switch;

    /**
     * The listcek group of the latest regexCek match, handed to regexProduk through this field.
     */
    String produkGet;

    //Regex
    String regexCek = "", regexSplit = "", regexSukses = "", hargaSplit = "", contact;

    //POJO
    ArrayList<Cekharga> aHarga = new ArrayList<>();

    /**
     * Products already stored, loaded once at the end of onCreate and used by regexProduk to
     * choose between update and insert.
     */
    List<Produk> produkList = new ArrayList<>();

    /**
     * Quantity as the number button's text; it becomes the part before the dot in the sent
     * destination.
     */
    String counter = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vtv);
        Log.d(TAG, "+++ ON CREATE +++");

        context = getApplicationContext();

        //Panggil Database
        dbProduk = DBProduk.getInstance(VtvActivity.this);

        //ViewModel Chat
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        // Each chat message delivered while this activity is at least started is stored in
        // mMessage and parsed by setupChat.
        viewModel.getPesanChat().observe(this, message -> {
            Log.d("getMessage walet", message);
            mMessage = message;
            setupChat();
        });

        setBackColor();

        //getSetting
        regexSukses = Setup.getSukses(VtvActivity.this).getRegexSukses();

        RegexInput cekharga = Setup.getCekHarga(VtvActivity.this);
        regexCek = cekharga.getRegexCek();
        regexSplit = cekharga.getRegexSplit();
        hargaSplit = cekharga.getHargaSplit();

        HargaVtv hargaVtv = Setup.getHargaVtv(VtvActivity.this);
        harga_vtv = hargaVtv.getHarga_vtv();
        nama_vtv = hargaVtv.getNama_vtv();

        // The REMARK extra is required: requireNonNull throws if the intent carries no extras.
        // initView shows this value in the remark view, so it has to be read before initView runs.
        mRemark = (String) Objects.requireNonNull(getIntent().getExtras()).get("REMARK");

        // initView must run before setAdapter and clickListener, which use the views it finds and
        // the layout manager it creates; clickListener in turn needs mAdapter from setAdapter.
        initView();

        setAdapter();

        clickListener();

        mKontakList = new ArrayList<>();

        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(VtvActivity.this);
        Boolean cek = sharedpreferences.getBoolean("kontak", false);
        // Contacts are loaded only when the kontak preference is on; with permission they are read
        // now, before the adapter below wraps mKontakList.
        if (cek) contactsTask();

        // SimpleAdapter maps the Name, Phone and Type keys of each row to the three views of
        // custcontview, in array order.
        SimpleAdapter adapter = new SimpleAdapter(this, mKontakList, R.layout.custcontview,
                new String[]{"Name", "Phone", "Type"},
                new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(adapter);

        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);

        produkList.clear();
        produkList = dbProduk.getAllProduk();

    }

    /**
     * Fills the suggestion list when READ_CONTACTS is granted, otherwise asks for it through
     * EasyPermissions.
     */
    private void contactsTask() {
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            // The contacts list and the contact picker ask for the permission with the same
            // request code, RC_CONTACT.
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Opens the system picker over phone rows when READ_CONTACTS is granted; otherwise it only
     * asks for the permission.
     */
    private void contactsTask2() {
        if (hasContactsPermissions()) {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // The request code CONTACT_PICKER_REQUEST must match the check in onActivityResult.
            startActivityForResult(contactPickerIntent, CONTACT_PICKER_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Rebuilds mKontakList from every phone row in the contacts provider, then sets the handler
     * that copies a chosen suggestion into the destination field. Any exception while reading is
     * logged and leaves the rows read so far in the list; the cursor is closed in finally either
     * way.
     */
    private void KontakList() {
        Cursor pCursor = null;
        try {
            mKontakList.clear();
            pCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    null,
                    null,
                    null);
            assert pCursor != null;
            while (pCursor.moveToNext()) {

                // Rows whose HAS_PHONE_NUMBER is 0 are skipped.
                if ((Integer.parseInt(pCursor.getString(pCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0)) {
                    String contactName = pCursor.getString(pCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNo = pCursor.getString(pCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String phoneType = pCursor.getString(pCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));

                    // Example: "+62 812-3456-789" becomes "0 812-3456-789" here and "08123456789"
                    // after the digit strip below; the +62 swap must come first because stripping
                    // alone would leave 62 at the front.
                    if (phoneNo.contains("+62")) {
                        phoneNo = phoneNo.replace("+62", "0");
                    }

                    phoneNo = phoneNo.replaceAll("\\D+", "");

                    Map<String, String> ccontact = new HashMap<>();
                    ccontact.put("Name", contactName);
                    ccontact.put("Phone", phoneNo);
                    // TYPE 1, 2 and 3 are the provider's home, mobile and work types; every other
                    // value, custom ones included, shows as Other.
                    switch (phoneType) {
                        case "2": {
                            ccontact.put("Type", "Mobile");
                            break;
                        }
                        case "1": {
                            ccontact.put("Type", "Home");
                            break;
                        }
                        case "3": {
                            ccontact.put("Type", "Work");
                            break;
                        }
                        default:
                            ccontact.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(ccontact);
                }

            }

        } catch (Exception e) {
            Log.e(TAG, "KontakList", e);
        } finally {
            if (pCursor != null) {
                pCursor.close();
            }
        }

        // The same clean-up runs again on the chosen row's Phone value, which the loop above has
        // already reduced to digits.
        tujuan.setOnItemClickListener((adapterView, view, position, id) -> {
            if (adapterView.getItemAtPosition(position) instanceof Map) {
                String phone = (String) ((Map) adapterView.getItemAtPosition(position)).get("Phone");

                assert phone != null;
                if (phone.contains("+62")) {
                    phone = phone.replace("+62", "0");
                }

                phone = phone.replaceAll("\\D+", "");

                tujuan.setText(phone);
                hideKeyboard(VtvActivity.this);

            }
        });
    }

    /**
     * Hands aHarga to a PulsaAdapter; regexProduk later adds to aHarga and calls
     * notifyDataSetChanged on this adapter.
     */
    private void setAdapter() {
        produk_rv.setLayoutManager(rv_lm);
        mAdapter = new PulsaAdapter(context, aHarga);
        produk_rv.setAdapter(mAdapter);
    }

    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        vtv_switch = findViewById(R.id.vtv_switch);
        beli = findViewById(R.id.beli);
        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);
        produk_rv = findViewById(R.id.produk_rv);
        rv_lm = new LinearLayoutManager(context);
        beli.setEnabled(false);
        remark.setText(mRemark);

        list = findViewById(R.id.list);
        bottom_sheet = findViewById(R.id.bottom_sheet);

        harga = findViewById(R.id.harga);
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");

        // Each comma-separated name becomes a spinner item without an icon; the selected position
        // indexes harga_vtv in cekHarga.
        String[] vtv = nama_vtv.split(",");
        List<IconSpinnerItem> vtvList = new ArrayList<>();

        for (String s : vtv) {
            vtvList.add(new IconSpinnerItem(s, null));
        }

        IconSpinnerAdapter iconAdapter = new IconSpinnerAdapter(vtv_switch);
        vtv_switch.setSpinnerAdapter(iconAdapter);
        vtv_switch.setItems(vtvList);
        // A selection sends the price query and shows a small progress dialog, which regexProduk
        // hides once a reply is parsed.
        vtv_switch.setOnSpinnerItemSelectedListener((oldIndex, oldItem, position, item) -> {
            cekHarga(position);
            showProgressDialogSmall();
        });
    }

    private void clickListener() {
        back.setOnClickListener(view -> openMain());

        // A destination must be longer than 8 characters: "081234567" (9) opens the confirm
        // dialog, while "08123456" (8) only sets an error on the field.
        beli.setOnClickListener(v -> {
            mTujuan = Objects.requireNonNull(tujuan.getText()).toString();
            if (mTujuan.length() > 8) {
                AlertDialog dialog = new AlertDialog.Builder(VtvActivity.this).create();
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_transaksi, null);

                TextView saldo = dialogView.findViewById(R.id.saldo);
                TextView nama_produk = dialogView.findViewById(R.id.nama_produk);
                TextView no_tujuan = dialogView.findViewById(R.id.no_tujuan);
                TextView harga = dialogView.findViewById(R.id.harga);

                MaterialButton kirim = dialogView.findViewById(R.id.kirim);
                MaterialButton batal = dialogView.findViewById(R.id.batal);
                ElegantNumberButton counterV = dialogView.findViewById(R.id.counter);
                // counter is reset to "1" for each dialog and then changes only when the number
                // button is clicked.
                counter = "1";
                // The listener reads the button's current number on each click, so counter follows
                // the value shown in the dialog.
                counterV.setOnClickListener((ElegantNumberButton.OnClickListener) view -> counter = counterV.getNumber());

                saldo.setText(R.string.rp4);
                saldo.append(Util.getSaldo(VtvActivity.this));
                nama_produk.setText(mKodeValue);
                nama_produk.append("-");
                nama_produk.append(mProdukValue);
                no_tujuan.setText(mTujuan);
                harga.setText(mHargaValue);

                kirim.setOnClickListener(v1 -> {
                    // Example: counter "2" and destination "081234567890" send "2.081234567890".
                    // mTujuan itself is overwritten, so the next buy tap rebuilds it from the
                    // field text.
                    mTujuan = counter + "." + mTujuan;
                    // With getPinB true the stored transaction PIN is used directly; otherwise
                    // dialogTrxPin receives the same values.
                    if (Util.getPinB(VtvActivity.this)) {
                        Pin pin = Util.getPin(VtvActivity.this);
                        openTrxKirim(mKodeValue, mTujuan, pin.getPin_trx(), mHargaValue, mProdukValue);
                    } else {
                        dialogTrxPin(mKodeValue, mTujuan, mHargaValue, mProdukValue);

                    }
                    dialog.dismiss();
                });
                batal.setOnClickListener(view -> dialog.dismiss());
                dialog.setView(dialogView);
                dialog.show();
            } else {
                tujuan.setError("Nomor terlalu pendek");
            }
        });

        // Negative positions reset the price and disable buying.
        mAdapter.setOnRecycleClickListener((pos) -> {

            if (pos > -1) {

                Cekharga item = aHarga.get(pos);

                mKodeValue = item.getKode();
                mHargaValue = item.getHarga();
                mProdukValue = item.getNama();

                harga.setText("");
                beli.setEnabled(false);
                beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);

                // An empty code leaves the button disabled.
                if (!mKodeValue.isEmpty()) {

                    int num = 0;
                    try {
                        // The class [\D+] removes every non-digit and plus sign, so "Rp 10.000"
                        // gives 10000. "Gangguan", "Kosong" or a value too large for int all
                        // throw, leaving num at 0, so marked or unreadable items never enable the
                        // button.
                        num = Integer.parseInt(mHargaValue.replaceAll("[\\D+]", ""));
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, "" + nfe);
                    }
                    if (num > 0) {
                        harga.setText(mHargaValue);

                        beli.setEnabled(true);
                        beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
                    }
                }

            } else {
                harga.setText("");

                beli.setEnabled(false);
                beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
            }

        });

        findViewById(R.id.contact).setOnClickListener(view -> {
            tujuan_lay.setError(null);
            contactsTask2();
        });
    }

    /**
     * Clears the current list and price, then sends the query commands for the spinner position.
     */
    private void cekHarga(int position) {
        list.setVisibility(View.VISIBLE);
        hideKeyboard(VtvActivity.this);
        mAdapter.clearData();
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);

        Pin pin = Util.getPin(this);

        String mPin = pin.getPin_trx();
        // Example: harga_vtv "A [pin];B,C" at position 0 gives "A [pin];B". With PIN 1234 that
        // becomes two messages, "A 1234" and "B", sent in that order.
        String harga_vtv = this.harga_vtv.split(",")[position];
        harga_vtv = harga_vtv.replace("[pin]", mPin);

        String[] harga = harga_vtv.split(";");

        for (String cek : harga) ActivityMain.sendChat(VtvActivity.this, cek);
    }

    /**
     * Turns produkGet into Cekharga rows and copies codes and names into DBProduk. The text is
     * split on the hargaSplit regex and each piece is scanned with regexSplit, whose named groups
     * kode, nama and harga must all exist. An exception inside one piece skips only the rest of
     * that piece, while any other failure just hides the progress dialog.
     */
    private void regexProduk() {

        try {

            String[] listcek = produkGet.split(hargaSplit);

            Log.d("getMessage3", Arrays.toString(listcek));

            for (String aListP : listcek) {
                try {
                    PatternMakbul r = PatternMakbul.compile(regexSplit);
                    MatcherMakbul m = r.matcher(aListP);
                    while (m.find()) {

                        String mKode = m.group("kode");
                        String mNama = m.group("nama");
                        String mHarga;
                        // Markers are looked up in the whole piece, not the match, so one marker
                        // marks every match within that piece.
                        boolean foundG = aListP.contains("[G]"),
                                foundK = aListP.contains("[K]"),
                                foundGg = aListP.contains("(G)"),
                                foundKk = aListP.contains("(K)");
                        if (foundG || foundGg) {
                            mHarga = "Gangguan";
                        } else if (foundK || foundKk) {
                            mHarga = "Kosong";
                        } else {
                            mHarga = "Rp " + m.group("harga");
                        }

                        // The harga group is parsed even for marked items. If a marked item holds
                        // no digits, its price is taken as 0.
                        String hargaDigits = (m.group("harga")).replaceAll("\\D+", "");
                        // An unmarked item with no digits in harga makes parseLong throw; the
                        // catch below then drops it and any later matches in the same piece.
                        long hargaLong = hargaDigits.isEmpty() && (foundG || foundGg || foundK || foundKk) ? 0 : Long.parseLong(hargaDigits);

                        aHarga.add(new Cekharga(mKode, mNama, mHarga, hargaLong));

                        // Every stored product with the same code is updated, and only codes
                        // absent from produkList are inserted. produkList is not reloaded here, so
                        // it holds the database rows read in onCreate.
                        if (!produkList.isEmpty()) {
                            try {
                                boolean ada = false;
                                for (Produk aListProduk : produkList) {
                                    if (aListProduk.getKode().equals(mKode)) {
                                        dbProduk.updateProduk(aListProduk.getId(), mKode, mNama);
                                        ada = true;
                                    }

                                }
                                if (!ada) dbProduk.insertProduk(mKode, mNama);
                            } catch (Exception ex) {
                                ex.getStackTrace();
                            }
                        } else {
                            dbProduk.insertProduk(mKode, mNama);
                        }
                    }
                } catch (Exception ex) {
                    Log.d("getMessage", ex.toString());
                }
            }

            //Hapus Duplikat
            LinkedHashSet<Cekharga> hashSet = new LinkedHashSet<>(aHarga);
            aHarga.clear();
            aHarga.addAll(hashSet);

            hideProgressDialog();
            bottom_sheet.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            Log.d("getMessage", ex.toString());
            hideProgressDialog();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // clearData runs on every resume, including the first one right after onCreate.
        mAdapter.clearData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void openMain() {
        finish();
    }

    /**
     * Removes newlines, carriage returns and tabs so regexCek sees the reply as one line. It then
     * calls regexProduk with the listcek group of each match, which adds to aHarga each time. A
     * bad pattern or a missing group is logged and ends parsing of that message.
     */
    private void setupChat() {

        try {
            mMessage = mMessage.replaceAll("\\n", "");
            mMessage = mMessage.replaceAll("\\r", "");
            mMessage = mMessage.replaceAll("\\t", "");

            PatternMakbul r = PatternMakbul.compile(regexCek);
            MatcherMakbul m = r.matcher(mMessage);
            while (m.find()) {
                produkGet = m.group("listcek");
                Log.d("getMessage2", produkGet);
                regexProduk();
            }
        } catch (Exception ex) {
            Log.d("getMessage", ex.toString());
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only a contact picked successfully through request CONTACT_PICKER_REQUEST is handled here.
        if (reqCode == CONTACT_PICKER_REQUEST && resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            // The picker was opened on the Phone table, so the returned URI points at a phone row
            // and the query reads that row directly.
            Cursor c = getContentResolver().query(Objects.requireNonNull(contactData), null, null, null, null);
            assert c != null;
            c.moveToFirst();

            // Phone.NUMBER is the column that holds the phone number for a phone row, and only the
            // first row is read. The number then gets the same +62 and digit clean-up as the
            // suggestion list.
            contact = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            c.close();
            Log.e("Number", contact);

            if (contact.contains("+62")) {
                contact = contact.replace("+62", "0");
            }
            contact = contact.replaceAll("\\D+", "");
            tujuan.setText(contact);

        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "---ONDESTROY--");
        super.onDestroy();
    }

}
