/*
 * Lets the user pick a game from a spinner, sends that game's price-check chat messages, and turns
 * the chat reply into a selectable product list shown in a RecyclerView. onCreate reads the regex
 * and game settings, then wires the views, the adapter and the click listeners, in that order.
 * Replies arrive through the shared view model. setupChat and regexProduk parse them into aHarga,
 * which the adapter displays, and also save each code and name to the product database. Picking a
 * priced item enables the buy button, whose confirmation dialog passes the selected code,
 * quantity-prefixed destination and price to the transaction methods. Phone contacts can fill the
 * destination field, either as suggestions or from a picker.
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
import com.zalsato.model.HargaGame;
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
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

public class GameActivity extends BaseActivity {
    private static final String TAG = "GameActivity";
    Context context;
    TextView remark, harga;
    AppCompatAutoCompleteTextView tujuan;
    TextInputLayout tujuan_lay;
    PowerSpinnerView sp_game;
    /**
     * The regex and split settings start empty and are replaced in onCreate. counter keeps "1"
     * until a buy dialog reads its number button.
     */
    String mRemark, mMessage, regexCek = "", regexSplit = "", hargaSplit = "", regexSukses = "", harga_game, nama_game, produkGet, counter = "1";
    /**
     * The same list object is handed to mAdapter, so regexProduk fills it in place and then
     * notifies the adapter, rather than swapping in a new list.
     */
    ArrayList<Cekharga> aHarga = new ArrayList<>();
    PulsaAdapter mAdapter;
    DBProduk dbProduk;
    List<Produk> produkList = new ArrayList<>();
    PesanViewModel viewModel;
    /**
     * These are set by the product row click and read when the buy dialog opens, so they hold the
     * last priced row the user tapped.
     */
    private String mKodeValue, mHargaValue, mProdukValue;
    private String mTujuan;
    private ImageView back;
    private MaterialButton beli;
    private RelativeLayout bottom_sheet;
    private RecyclerView produk_rv;
    private RecyclerView.LayoutManager rv_lm;
    /**
     * Each entry is a map with the keys Name, Phone and Type, which the SimpleAdapter in onCreate
     * binds to the suggestion row views.
     */
    private ArrayList<Map<String, String>> mKontakList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        Log.d(TAG, "+++ ON CREATE +++");
        context = getApplicationContext();

        dbProduk = DBProduk.getInstance(this);

        // live data
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        // Each observed message replaces mMessage and is parsed right away, so only the latest
        // reply is kept as text.
        viewModel.getPesanChat().observe(this, s -> {
            Log.d("getMessage walet", s);
            mMessage = s;
            setupChat();
        });

        // The settings are read before initView and clickListener run, because clickListener
        // splits nama_game to build the spinner and cekHarga later splits harga_game.
        setBackColor();
        regexSukses = Setup.getSukses(this).getRegexSukses();
        RegexInput cekHarga = Setup.getCekHarga(this);
        regexCek = cekHarga.getRegexCek();
        regexSplit = cekHarga.getRegexSplit();
        hargaSplit = cekHarga.getHargaSplit();

        HargaGame hrg = Setup.getHargaGame(this);
        harga_game = hrg.getHarga_game();
        nama_game = hrg.getNama_game();

        Bundle bundle = getIntent().getExtras();
        // requireNonNull throws if the intent carries no extras. A missing "REMARK" key just
        // leaves mRemark null. It must be read before initView, which shows it.
        mRemark = (String) Objects.requireNonNull(bundle).get("REMARK");

        // Order matters: initView creates rv_lm, setAdapter needs it and creates mAdapter, and
        // clickListener registers a listener on mAdapter.
        initView();
        setAdapter();
        clickListener();

        mKontakList = new ArrayList<>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Contacts are loaded only when the "kontak" preference is on. Otherwise mKontakList stays
        // empty and the destination field offers no suggestions.
        if (sp.getBoolean("kontak", false)) {
            contactsTask();
        }
        // The adapter holds mKontakList itself, so entries that contactsTask has already added are
        // what it suggests.
        SimpleAdapter adapter = new SimpleAdapter(this, mKontakList, R.layout.custcontview, new String[]{"Name", "Phone", "Type"}, new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(adapter);

        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
        produkList.clear();
        // This database snapshot is what regexProduk checks to choose between updating and
        // inserting a product.
        produkList = dbProduk.getAllProduk();
    }

    private void contactsTask() {
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Unlike contactsTask, this opens the system picker for a single phone entry instead of
     * loading every contact.
     */
    private void contactsTask2() {
        if (hasContactsPermissions()) {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // Request code CONTACT_PICKER_REQUEST links this picker to onActivityResult.
            startActivityForResult(contactPickerIntent, CONTACT_PICKER_REQUEST);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    private void KontakList() {
        Cursor cursor = null;
        try {
            Map<String, String> namaNo;
            mKontakList.clear();
            // A null projection and selection return every column of every phone row.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

            while (Objects.requireNonNull(cursor).moveToNext()) {
                // Rows whose HAS_PHONE_NUMBER does not parse to more than 0 are skipped.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String no = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                    if (no.contains("+62")) {
                        no = no.replace("+62", "0");
                    }
                    // Together with the "+62" swap above, "+62 812-3456" becomes "0 812-3456" and
                    // then "08123456".
                    no = no.replaceAll("\\D+", "");
                    namaNo = new HashMap<>();
                    namaNo.put("Name", name);
                    namaNo.put("Phone", no);
                    // The raw TYPE codes 1, 2 and 3 map to Home, Mobile and Work. Any other value
                    // is labelled Other. An exception anywhere in the loop ends the scan, and the
                    // entries added so far are kept.
                    switch (type) {
                        case "3":
                            namaNo.put("Type", "Work");
                            break;
                        case "1":
                            namaNo.put("Type", "Home");
                            break;
                        case "2":
                            namaNo.put("Type", "Mobile");
                            break;
                        default:
                            namaNo.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(namaNo);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The suggestion click handler is only registered when the contact list was loaded. It
        // writes just the cleaned number into the field, not the whole row text.
        tujuan.setOnItemClickListener((parent, view, position, id) -> {
            if (parent.getItemAtPosition(position) instanceof Map) {
                String no = (String) ((Map) parent.getItemAtPosition(position)).get("Phone");
                no = Objects.requireNonNull(no).contains("+62") ? no.replace("+62", "0") : no;
                no = no.replaceAll("\\D+", "");
                tujuan.setText(no);
                hideKeyboard(this);
            }
        });
    }

    private void setAdapter() {
        produk_rv.setLayoutManager(rv_lm);
        // The adapter receives aHarga itself, so later changes to that list show up after a
        // notify.
        mAdapter = new PulsaAdapter(this, aHarga);
        produk_rv.setAdapter(mAdapter);
    }

    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        beli = findViewById(R.id.beli);
        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);
        sp_game = findViewById(R.id.sp_game);
        produk_rv = findViewById(R.id.produk_rv);
        rv_lm = new LinearLayoutManager(this);
        // Buy stays disabled until a row with a positive price is chosen.
        beli.setEnabled(false);

        // hapus drawable
        tujuan.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        remark.setText(mRemark);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        harga = findViewById(R.id.harga);
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
    }

    private void clickListener() {
        back.setOnClickListener(v -> openMain());

        beli.setOnClickListener(v -> {
            Editable e = tujuan.getText();
            mTujuan = Objects.requireNonNull(e).toString();
            // Destinations of four characters or fewer are rejected, so "0812" shows the error and
            // no dialog opens.
            if (mTujuan.length() > 4) {
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_transaksi, null);
                TextView saldo = dialogView.findViewById(R.id.saldo);
                TextView namaproduk = dialogView.findViewById(R.id.nama_produk);
                TextView notujuan = dialogView.findViewById(R.id.no_tujuan);
                TextView harga = dialogView.findViewById(R.id.harga);
                MaterialButton kirim = dialogView.findViewById(R.id.kirim);
                MaterialButton batal = dialogView.findViewById(R.id.batal);

                ElegantNumberButton num_button = dialogView.findViewById(R.id.counter);
                // The quantity is read once when the dialog is built and updated on each click of
                // the number button, so kirim always sees the latest count.
                counter = num_button.getNumber();
                num_button.setOnClickListener((ElegantNumberButton.OnClickListener) view -> counter = num_button.getNumber());

                // bind
                saldo.setText(R.string.rp4);
                saldo.append(Util.getSaldo(this));
                namaproduk.setText(mKodeValue);
                namaproduk.append("-");
                namaproduk.append(mProdukValue);
                notujuan.setText(mTujuan);
                harga.setText(mHargaValue);

                kirim.setOnClickListener(view -> {
                    // The quantity is prefixed to the destination. With counter 2 and destination
                    // 08123, this sends "2.08123". counter starts at this dialog's shown count and
                    // is then set by the number button's click.
                    mTujuan = counter + "." + mTujuan;
                    // With a stored transaction pin, the transaction goes straight to
                    // openTrxKirim. Without one, dialogTrxPin is used instead.
                    if (Util.getPinB(this)) {
                        Pin pin = Util.getPin(this);
                        openTrxKirim(mKodeValue, mTujuan, pin.getPin_trx(), mHargaValue, mProdukValue);
                    } else {
                        dialogTrxPin(mKodeValue, mTujuan, mHargaValue, mProdukValue);
                    }
                    dialog.dismiss();
                });

                batal.setOnClickListener(view -> {
                    hideProgressDialog();
                    dialog.dismiss();
                });
                dialog.setView(dialogView);
                dialog.show();
            } else {
                tujuan.setError("Nomor terlalu pendek");
            }
        });

        mAdapter.setOnRecycleClickListener(position -> {
            // A negative position clears the price and disables buy. A row with an empty code
            // leaves the price and buy state from the previous selection unchanged.
            if (position > -1) {
                Cekharga mItem = aHarga.get(position);
                mKodeValue = mItem.getKode();
                mHargaValue = mItem.getHarga();
                mProdukValue = mItem.getNama();
                if (!mKodeValue.isEmpty()) {
                    int h = 0;
                    try {
                        // The character class strips every non-digit and '+', so "Rp 10.000" gives
                        // 10000. "Gangguan" gives an empty string, and a value past
                        // Integer.MAX_VALUE fails to parse; both leave h at 0, and the buy button
                        // is disabled for that item.
                        h = Integer.parseInt(mHargaValue.replaceAll("[\\D+]", ""));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, String.valueOf(e));
                    }
                    if (h > 0) {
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

        // Spinner
        String[] namaGame = nama_game.split(",");
        List<IconSpinnerItem> gameItems = new ArrayList<>();
        for (String s : namaGame) {
            gameItems.add(new IconSpinnerItem(s, null));
        }
        IconSpinnerAdapter iconSpinnerAdapter = new IconSpinnerAdapter(sp_game);
        sp_game.setSpinnerAdapter(iconSpinnerAdapter);
        sp_game.setItems(gameItems);
        sp_game.setOnSpinnerItemSelectedListener((oldIndex, oldItem, position, item) -> {
            // cekHarga sends the messages first, and the small progress dialog stays up until
            // regexProduk hides it once a reply is parsed.
            cekHarga(position);
            showProgressDialogSmall();
        });
        findViewById(R.id.contact).setOnClickListener(v -> {
            tujuan_lay.setError(null);
            contactsTask2();
        });
    }

    private void cekHarga(int i) {
        hideKeyboard(this);
        // Old results are cleared and buy is disabled before the new request, so a stale price
        // can't be bought while waiting for the reply.
        mAdapter.clearData();
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
        String pin = Util.getPin(this).getPin_trx();
        String[] hg = harga_game.split(",");
        Log.d("Cek nama_game ", harga_game);
        // Every "[pin]" is replaced literally with the stored pin, and the entry is then split on
        // ";" into separate messages sent in order. For example, "A.[pin];B.[pin]" with pin 1234
        // sends "A.1234" and then "B.1234".
        String[] reg = hg[i].replace("[pin]", pin).split(";");
        for (String s : reg) {
            ActivityMain.sendChat(this, s);
        }
    }

    private void regexProduk() {
        try {
            // hargaSplit is used as a regex by String.split, and each resulting segment is matched
            // separately against regexSplit, which must define the groups kode, nama and harga.
            String[] listPesan = produkGet.split(hargaSplit);
            Log.d("getMessage3", Arrays.toString(listPesan));
            for (String data : listPesan) {
                try {
                    MatcherMakbul m = PatternMakbul.compile(regexSplit).matcher(data);
                    while (m.find()) {
                        String kode = m.group("kode"),
                                nama = m.group("nama");
                        String harga = m.group("harga");
                        // "[G]" or "(G)" anywhere in the segment wins over "[K]" or "(K)".
                        // Otherwise the raw group is shown with a prefix, so "10.000" becomes "Rp
                        // 10.000".
                        harga = data.contains("[G]") || data.contains("(G)") ? "Gangguan" : data.contains("[K]") || data.contains("(K)") ? "Kosong" : "Rp " + harga;
                        // The number comes from the raw harga group, not the labelled text. If the
                        // group has no digits, a Gangguan or Kosong row gets 0; any other row makes
                        // parseLong throw before the add, so it is skipped and nothing is written
                        // to the database.
                        String hDigits = m.group("harga").replaceAll("\\D+", "");
                        long h = hDigits.isEmpty() && (harga.equals("Gangguan") || harga.equals("Kosong")) ? 0 : Long.parseLong(hDigits);
                        aHarga.add(new Cekharga(kode, nama, harga, h));
                        // simpan produk ke database
                        if (!produkList.isEmpty()) {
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
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        } else {
                            dbProduk.insertProduk(kode, nama);
                        }
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
            }
            // hapus data berulang
            Set<Cekharga> set = new LinkedHashSet<>(aHarga);
            aHarga.clear();
            aHarga.addAll(set);
            hideProgressDialog();
            // The list is shown only after every segment is processed. The outer catch still hides
            // the progress dialog, so a bad hargaSplit pattern or a null produkGet does not leave
            // it spinning.
            bottom_sheet.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            hideProgressDialog();
            Log.d("getMessage", e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is asked to clear its data on every resume, including the first one right
        // after onCreate.
        mAdapter.clearData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void openMain() {
        finish();
    }

    private void setupChat() {
        // Newlines, carriage returns and tabs are removed so that regexCek sees the reply as one
        // line.
        mMessage = mMessage.replaceAll("\\n", "");
        mMessage = mMessage.replaceAll("\\r", "");
        mMessage = mMessage.replaceAll("\\t", "");
        Log.d("getMessage pulsa", mMessage);
        try {
            // regexCek must define a named group "listcek". Each match sets produkGet and runs
            // regexProduk once, and any exception here is only logged.
            MatcherMakbul m = PatternMakbul.compile(regexCek).matcher(mMessage);
            while (m.find()) {
                produkGet = m.group("listcek");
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
        // Only a successful pick from the CONTACT_PICKER_REQUEST picker is handled. The number gets the same "+62"
        // and non-digit cleanup as the suggestion list.
        if (requestCode == CONTACT_PICKER_REQUEST && resultCode == RESULT_OK) {
            Uri result = data.getData();
            Objects.requireNonNull(result);
            Cursor cursor = getContentResolver().query(result, null, null, null, null);
            // The result of moveToFirst is not checked before the NUMBER column is read. The
            // cursor is closed before the number is cleaned and written to the field.
            Objects.requireNonNull(cursor).moveToFirst();
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            cursor.close();
            Log.e("Number", number);
            number = number.contains("+62") ? number.replace("+62", "0") : number;
            number = number.replaceAll("\\D+", "");
            tujuan.setText(number);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "---ONDESTROY--");
        super.onDestroy();
    }
}
