/*
 * Lets the user choose a wallet, asks for its price list over the app's chat channel, turns the
 * reply into a product list, and buys a chosen product for a destination number. Choosing a
 * spinner entry runs cekHarga, which sends the configured commands through ActivityMain.sendChat.
 * The reply comes back through the shared view model's observed message into setupChat, which
 * pulls out the list section and hands it to regexProduk. regexProduk fills aHarga, which backs
 * PulsaAdapter, and stores each product code in DBProduk. Tapping a product enables beli, whose
 * dialog passes the order to openTrxKirim or dialogTrxPin. The destination can be typed, chosen
 * from contact suggestions or picked from the contacts app.
 */
package com.zalsato.activitymenu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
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
import com.zalsato.model.HargaWallet;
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

public class WalletActivity extends BaseActivity {

    private static final String TAG = "WalletActivity";

    TextView remark, harga;
    private ImageView back;
    private RecyclerView produk_rv;
    PulsaAdapter mAdapter;
    Context context;
    PesanViewModel viewModel;
    /**
     * produkGet carries the current "listcek" match from setupChat into regexProduk, which reads
     * it instead of taking a parameter. It must be set before each regexProduk call.
     */
    String mMessage, contact, produkGet, mRemark;
    RelativeLayout list;
    private RelativeLayout bottom_sheet;
    PowerSpinnerView wallet_switch;
    TextInputLayout tujuan_lay;
    AppCompatAutoCompleteTextView tujuan;
    private RecyclerView.LayoutManager rv_lm;
    /**
     * The three m*Value fields hold the product last tapped in the list and are read by the
     * purchase dialog. nama_wallet and harga_wallet are comma-separated lists that line up by
     * index, so spinner position n picks entry n of each.
     */
    private String mTujuan, mKodeValue, mHargaValue, mProdukValue, nama_wallet, harga_wallet;

    private static final int CONTACT_PICKER_REQUEST = 991;
    private MaterialButton beli;
    /**
     * Regex settings loaded in onCreate: regexCek finds the price list in a reply, hargaSplit cuts
     * it into segments and regexSplit reads the kode, nama and harga groups from each segment.
     */
    String regexCek = "", regexSplit = "", hargaSplit = "";
    /**
     * Backing list of PulsaAdapter; regexProduk appends to it and removes duplicates.
     */
    ArrayList<Cekharga> aHarga = new ArrayList<>();
    String regexSukses = "";
    /**
     * Quantity chosen in the purchase dialog, kept as the counter button's text and used as the
     * prefix of the destination sent.
     */
    String counter = "1";
    DBProduk dbProduk;
    List<Produk> produkList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        Log.d(TAG, "+++ ON CREATE +++");

        context = this.getApplicationContext();
        dbProduk = DBProduk.getInstance(this);

        // The view model comes from ActivityMain, so chat replies reach this screen through the
        // same object that ActivityMain.sendChat feeds.
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();

        setBackColor();

        regexSukses = Setup.getSukses(this).getRegexSukses();
        RegexInput cekHarga = Setup.getCekHarga(this);
        regexCek = cekHarga.getRegexCek();
        regexSplit = cekHarga.getRegexSplit();
        hargaSplit = cekHarga.getHargaSplit();

        HargaWallet hargaWallet = Setup.getHargaWallet(this);
        harga_wallet = hargaWallet.getHarga_wallet();
        nama_wallet = hargaWallet.getNama_wallet();

        // The launching intent needs extras with a "REMARK" entry. Missing extras throw here, and
        // a value that is not a String fails the cast.
        Bundle b = getIntent().getExtras();
        //noinspection ConstantConditions
        mRemark = (String) b.get("REMARK");

        // Order matters: initView sets mRemark on screen and creates rv_lm, setAdapter needs
        // rv_lm, and clickListener registers on mAdapter, which setAdapter creates.
        initView();
        setAdapter();

        clickListener();

        viewModel.getPesanChat().observe(this, message -> {
            Log.d("getMessage walet", message);
            mMessage = message;
            setupChat();
        });

        mKontakList = new ArrayList<>();
        //check pref_kontak terlebih dahulu
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean sync_kontak = prefs.getBoolean("kontak", false);
        // When read permission is already granted, contactsTask fills mKontakList synchronously,
        // so the adapter below wraps a filled list.
        if (sync_kontak) {
            contactsTask();
        }

        SimpleAdapter adapter = new SimpleAdapter(this, mKontakList,
                R.layout.custcontview, new String[]{"Name", "Phone", "Type"},
                new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(adapter);

        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);

        produkList.clear();
        // The stored products are first read here, and regexProduk compares incoming codes against
        // this list.
        produkList = dbProduk.getAllProduk();

    }

    /**
     * Fills the suggestion list when read permission is granted, and otherwise asks for it with
     * RC_CONTACT.
     */
    private void contactsTask() {
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Opens the system picker on phone rows when permission is granted. The chosen row comes back
     * in onActivityResult under CONTACT_PICKER_REQUEST.
     */
    private void contactsTask2() {
        if (hasContactsPermissions()) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, CONTACT_PICKER_REQUEST);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }


    /**
     * Each entry maps "Name", "Phone" and "Type" to the keys that the SimpleAdapter in onCreate
     * binds to the suggestion row views.
     */
    public ArrayList<Map<String, String>> mKontakList = new ArrayList<>();

    // Loads the phone contacts into mKontakList for the destination suggestions
    @SuppressWarnings("ConstantConditions")
    private void KontakList() {
        Cursor cursor = null;
        try {
            mKontakList.clear();

            ContentResolver cr = getContentResolver();
            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null, null);
            while (cursor.moveToNext()) {
                // HAS_PHONE_NUMBER is read as text and parsed. A null or non-numeric value throws,
                // and the catch below ends the loop with the contacts read so far.
                if (Integer.parseInt(cursor.getString(
                        cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    String nama = cursor.getString(cursor.getColumnIndexOrThrow(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phone = cursor.getString(
                            cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String phoneType = cursor.getString(cursor.getColumnIndexOrThrow(
                            ContactsContract.CommonDataKinds.Phone.TYPE));
                    // Numbers are turned into a local form: "+62 812-34" becomes "0 812-34", and
                    // removing non-digits gives "081234".
                    if (phone.contains("+62")) {
                        phone = phone.replace("+62", "0");
                    }
                    phone = phone.replaceAll("\\D+", "");

                    Map<String, String> NamaPhoneType = new HashMap<>();
                    NamaPhoneType.put("Name", nama);
                    NamaPhoneType.put("Phone", phone);
                    // Any type value other than "1", "2" or "3" is shown as Other. A null type
                    // throws in the switch and ends the loop, and the contacts read up to that
                    // point are kept.
                    switch (phoneType) {
                        case "3":
                            NamaPhoneType.put("Type", "Work");
                            break;
                        case "1":
                            NamaPhoneType.put("Type", "Home");
                            break;
                        case "2":
                            NamaPhoneType.put("Type", "Mobile");
                            break;
                        default:
                            NamaPhoneType.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(NamaPhoneType);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read contacts", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The listener is only set when this method runs, that is when contact syncing is on and
        // permission was granted. The clicked item is one of the maps built above, and only its
        // digits go into the field.
        tujuan.setOnItemClickListener((parent, v, position, id) -> {
            Object obj = parent.getItemAtPosition(position);
            if (obj instanceof Map) {
                String phone = ((Map<?, ?>) obj).get("Phone").toString();
                if (phone.contains("+62")) {
                    phone = phone.replace("+62", "0");
                }
                phone = phone.replaceAll("\\D+", "");
                tujuan.setText(phone);
                hideKeyboard(this);
            }
        });
    }

    /**
     * Uses the layout manager made in initView, so it has to run after initView.
     */
    private void setAdapter() {
        produk_rv.setLayoutManager(rv_lm);
        mAdapter = new PulsaAdapter(this, aHarga);
        produk_rv.setAdapter(mAdapter);
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        wallet_switch = findViewById(R.id.wallet_switch);

        beli = findViewById(R.id.beli);
        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);
        produk_rv = findViewById(R.id.produk_rv);
        rv_lm = new LinearLayoutManager(this);
        beli.setEnabled(false);
        remark.setText(mRemark);

        list = findViewById(R.id.list);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        harga = findViewById(R.id.harga);
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");

        // Each comma-separated name becomes one spinner item, and its position is the index
        // cekHarga uses in harga_wallet.
        String[] name_wallet = nama_wallet.split(",");

        List<IconSpinnerItem> items = new ArrayList<>();
        for (String s : name_wallet) {
            IconSpinnerItem itm = new IconSpinnerItem(s, null);
            items.add(itm);
        }
        IconSpinnerAdapter adapter = new IconSpinnerAdapter(wallet_switch);
        wallet_switch.setSpinnerAdapter(adapter);
        wallet_switch.setItems(items);
        // A new choice starts the price request and shows a progress dialog. regexProduk hides it
        // once a reply is parsed.
        wallet_switch.setOnSpinnerItemSelectedListener((oldIndex, oldItem, position, item) -> {
            cekHarga(position);
            showProgressDialogSmall();
        });
    }

    /**
     * Needs mAdapter, so it runs after setAdapter.
     */
    private void clickListener() {
        back.setOnClickListener(v -> openMain());
        beli.setOnClickListener(v -> {
           // The destination is read again on each click, so the quantity prefix that kirim adds
           // to mTujuan does not carry over to the next dialog.
           mTujuan = Objects.requireNonNull(tujuan.getText()).toString();
            // Only destinations longer than 8 characters open the dialog. "08123456" (8) is
            // rejected and "081234567" (9) passes.
            if (mTujuan.length() > 8) {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                @SuppressLint("InflateParams") View conView = getLayoutInflater().inflate(R.layout.dialog_transaksi, null);
                TextView saldo = conView.findViewById(R.id.saldo);
                TextView produk = conView.findViewById(R.id.nama_produk);
                // This local tujuan hides the input field only inside this branch. The else branch
                // below still refers to the input field.
                TextView tujuan = conView.findViewById(R.id.no_tujuan);
                TextView harga = conView.findViewById(R.id.harga);
                MaterialButton kirim = conView.findViewById(R.id.kirim);
                MaterialButton batal = conView.findViewById(R.id.batal);
                ElegantNumberButton counterButton = conView.findViewById(R.id.counter);
                // counter is a field that is reset to the count shown when each dialog opens and
                // then follows the counter button.
                counter = counterButton.getNumber();
                // The cast chooses the library's own click listener, which fires when the count
                // changes.
                counterButton.setOnClickListener((ElegantNumberButton.OnClickListener) view -> counter = counterButton.getNumber());

                // The balance line is the rp4 string followed by the stored balance from
                // Util.getSaldo.
                saldo.setText(R.string.rp4);
                saldo.append(Util.getSaldo(this));
                produk.setText(mKodeValue);
                produk.append("-");
                produk.append(mProdukValue);
                tujuan.setText(mTujuan);
                harga.setText(mHargaValue);
                kirim.setOnClickListener(view -> {
                    // The quantity becomes a prefix: counter "2" and destination "081234567" give
                    // "2.081234567".
                    mTujuan = counter + "." + mTujuan;
                    // When Util.getPinB is true, the stored transaction PIN is sent directly.
                    // Otherwise dialogTrxPin is called without a PIN.
                    if (Util.getPinB(this)) {
                        Pin pin = Util.getPin(this);
                        openTrxKirim(mKodeValue, mTujuan, pin.getPin_trx(), mHargaValue, mProdukValue);
                    } else {
                        dialogTrxPin(mKodeValue, mTujuan, mHargaValue, mProdukValue);
                    }

                    dialog.dismiss();
                });
                batal.setOnClickListener(view -> dialog.dismiss());
                dialog.setView(conView);
                dialog.show();
            } else {
                // Here tujuan is the input field, so the error shows under the typed number.
                tujuan.setError("Nomor terlalu pendek");
            }
        });
        // A selected row copies its code, price and name into the fields the dialog reads. A
        // negative position clears the price and disables beli.
        mAdapter.setOnRecycleClickListener(position -> {
            if (position > -1) {
                Cekharga cekharga = aHarga.get(position);
                mKodeValue = cekharga.getKode();
                mHargaValue = cekharga.getHarga();
                mProdukValue = cekharga.getNama();

                // With an empty code the price label and button stay as they were, although the
                // three fields above are already replaced.
                if (!mKodeValue.isEmpty()) {
                    int hrg = 0;
                    try {
                        // The character class drops every non-digit, so "Rp 10.000" becomes 10000.
                        // Gangguan and Kosong prices have no digits, so parsing fails and hrg
                        // stays 0. In that case the price is cleared and the button disabled.
                        hrg = Integer.parseInt(mHargaValue.replaceAll("[\\D+]",""));
                    } catch (NumberFormatException ix) {
                        Log.e(TAG, String.valueOf(ix));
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

        // Clears any earlier error on the destination layout before the picker opens.
        findViewById(R.id.contact).setOnClickListener(v -> {
            tujuan_lay.setError(null);
            contactsTask2();
        });

    }

    /**
     * Resets the list and buy state, then sends the commands for wallet num. harga_wallet needs an
     * entry at every index the spinner can return.
     */
    private void cekHarga(int num) {
        list.setVisibility(View.VISIBLE);
        hideKeyboard(this);
        mAdapter.clearData();
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
        String pin_trx = Util.getPin(this).getPin_trx();
        String[] wallet = harga_wallet.split(",");
        String s = wallet[num];
        // "[pin]" in the entry is replaced with the transaction PIN and the result is split on
        // ";". With PIN 1234, "CEK [pin];SALDO [pin]" sends "CEK 1234" and then "SALDO 1234", in
        // that order.
        String s2 = s.replace("[pin]", pin_trx);
        String[] ss = s2.split(";");
        for (String s3 : ss) {
            ActivityMain.sendChat(this, s3);
        }
    }

    // Parses each product line of the price reply into kode, nama and harga
    private void regexProduk() {
        //KODE
        PatternMakbul regexProduk;
        MatcherMakbul m;
        String kode;

        //NAMA
        String nama;

        //HARGA
        String hargaCetak;
        long hargaRaw;

        try {
            // hargaSplit is used as a regular expression by String.split, so regex metacharacters
            // in it have their regex meaning.
            String[] getRegexBalasan = produkGet.split(hargaSplit);
            Log.d("getMessage3", Arrays.toString(getRegexBalasan));
            for (String regexBalasan : getRegexBalasan) {
                try {
                    // regexSplit must define the named groups kode, nama and harga. A missing
                    // group throws, and the inner catch skips the rest of that segment.
                    regexProduk = PatternMakbul.compile(regexSplit);
                    m = regexProduk.matcher(regexBalasan);
                    // A segment can hold several matches, and each one adds a product.
                    while (m.find()) {
                        kode = m.group("kode");
                        nama = m.group("nama");
                        // A [G]/(G) or [K]/(K) tag only changes the displayed text. hargaRaw is
                        // still read from the harga group; a tagged line with no digits gives 0,
                        // and an untagged one makes parseLong throw so the line is skipped.
                        if (regexBalasan.contains("[G]") || regexBalasan.contains("(G)")) {
                            hargaCetak = "Gangguan";
                        } else if (regexBalasan.contains("[K]") || regexBalasan.contains("(K)")) {
                            hargaCetak = "Kosong";
                        } else {
                            hargaCetak = "Rp " + m.group("harga");
                        }
                        String hargaDigits = m.group("harga").replaceAll("\\D+", "");
                        hargaRaw = hargaDigits.isEmpty() && (hargaCetak.equals("Gangguan") || hargaCetak.equals("Kosong")) ? 0 : Long.parseLong(hargaDigits);

                        // Products are added for every reply, so aHarga keeps growing until
                        // something clears it.
                        aHarga.add(new Cekharga(
                                kode,
                                nama,
                                hargaCetak,
                                hargaRaw));

                        // produkList is read in onCreate and is read again after each insert, so
                        // the lookup also sees products stored while this screen is open.
                        if (!produkList.isEmpty()) {
                            try {
                                // Update the stored product if the code is known, otherwise insert it once
                                boolean found = false;
                                for(Produk pr : produkList) {
                                    // The loop runs over the whole list, so every stored row with
                                    // this code is updated.
                                    if (pr.getKode().equals(kode)) {
                                        dbProduk.updateProduk(pr.getId(), kode, nama);
                                        found = true;
                                    }
                                }
                                if (!found) {
                                    dbProduk.insertProduk(kode, nama);
                                    produkList = dbProduk.getAllProduk();
                                }

                            } catch (Exception e) {
                                Log.e(TAG, "Failed to store product " + kode, e);
                            }

                        } else {
                            // With no stored products, the first code is inserted and the list is
                            // reloaded. Later matches then take the update-or-insert path above.
                            dbProduk.insertProduk(kode, nama);
                            produkList = dbProduk.getAllProduk();
                        }
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
            }
            // LinkedHashSet keeps the first of any entries that Cekharga's equals and hashCode
            // treat as equal, in their original order, and aHarga is refilled from it.
            LinkedHashSet<Cekharga> listToSet = new LinkedHashSet<>(aHarga);
            aHarga.clear();
            aHarga.addAll(listToSet);
            // The progress dialog, the bottom sheet and the list refresh only happen after all
            // segments are parsed.
            hideProgressDialog();
            bottom_sheet.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            // A failure here, such as produkGet being null, still hides the progress dialog.
            Log.d("getMessage", ex.toString());
            hideProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the adapter's data each time the screen comes back to the foreground.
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
     * Runs on each observed chat message. Line breaks, carriage returns and tabs are removed
     * first, so that regexCek matches across what were separate lines.
     */
    private void setupChat() {
        Log.d("getMessage waleet", "setupChat");
        Log.d("getMessage waleet", mMessage);

        try {
            mMessage = mMessage.replaceAll("\\n", "");
            mMessage = mMessage.replaceAll("\\r", "");
            mMessage = mMessage.replaceAll("\\t", "");

            PatternMakbul regexBalasan = PatternMakbul.compile(regexCek);
            MatcherMakbul m = regexBalasan.matcher(mMessage);
            // Every "listcek" match is parsed on its own. produkGet is replaced each time before
            // regexProduk reads it.
            while (m.find()) {
                produkGet = m.group("listcek");
                Log.d("getMessage2", produkGet);
                regexProduk();
            }
        } catch (Exception e) {
            Log.d("getMessage", e.toString());
        }
    }

    @SuppressLint("Range")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the picker started by contactsTask2. The result URI points to a phone row,
        // whose NUMBER column is read from the first row.
        if (requestCode == CONTACT_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                Cursor cursor = getContentResolver().query(Objects.requireNonNull(contactData), null, null, null, null);
                Objects.requireNonNull(cursor).moveToFirst();
                contact = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                cursor.close();
                Log.e("Number", contact);
                // Same normalization as the suggestion list: "+62" becomes "0" and non-digits are
                // removed before the field is filled.
                if (contact.contains("+62")) {
                    contact = contact.replace("+62", "0");
                }
                contact = contact.replaceAll("\\D+","");
                tujuan.setText(contact);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "---ONDESTROY--");
        super.onDestroy();
    }
}
