/*
 * Runs a bulk bill check-and-pay screen. The user enters a customer number, picks a product
 * (optionally grouped by type), and sends a check command through ActivityMain.sendChat. The reply
 * comes back through the shared view model into setupChat. There, regexProduk pulls the name, bill
 * and admin fee, and setTxtData shows the total and enables the pay button. The spinner listeners
 * set kode_bulkSet and nama_produkSet, cekHarga sets mTujuan, and setTxtData sets ttagVal, so
 * paying depends on a check that earlier produced a non-empty bill amount.
 */
package com.zalsato.activitymenu;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.preference.PreferenceManager;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBHandler;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.KunciTrx;
import com.zalsato.model.TagihBulk;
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
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class BulkActivity extends BaseActivity {
    private static final String TAG = "PulsaActivity";

    private RelativeLayout bottom_sheet;
    private MaterialButton beli, cek;
    PowerSpinnerView sp_bulk, sp_bulk_sub;

    /**
     * Destination number field; it also serves as an autocomplete backed by the phone-contact
     * list.
     */
    AppCompatAutoCompleteTextView tujuan;
    String contact;

    /**
     * Backing list for the SimpleAdapter on tujuan; each map holds the keys Name, Phone and Type
     * that the adapter binds.
     */
    private ArrayList<Map<String, String>> mKontakList;
    private ImageView back;
    TextView remark, harga, idpel, nama, tag, adm, ttag, ref;
    ScrollView list;
    LinearLayout tgllay, refll;
    private String mProdukValue, mTujuan, mHargaValue, mKodeValue;
    String mMessage, mRemark;
    /**
     * Parallel arrays for the current type, so kodeBulk[i] is the command code for the product
     * shown as namaBulk[i].
     */
    String[] kodeBulk, namaBulk;
    String produkGet, mCekFormat, regexSukses = "";
    String tagVal, admVal, ttagVal;
    /**
     * Product configuration read once from Setup.getBulk; the kode and nama strings must split
     * into lists of the same shape.
     */
    private String jenis_bulk, kode_bulk = "", kode_bulkSet = "", nama_bulk = "", nama_produkSet, bayar_bulk, cek_bulk;

    DBHandler dbHandler;

    TextInputLayout tujuan_lay;
    /**
     * Reply keywords matched by substring in setupChat; an empty keyword disables its check.
     */
    String tujuanSalah = "", pinSalah = "", saldoKurang = "", gangguan = "", diproses = "", masihDiproses = "",
            gagal = "";
    Context context;
    PesanViewModel viewModel;
    List<IconSpinnerItem> listNama = new ArrayList<>();
    List<IconSpinnerItem> listJenis = new ArrayList<>();
    private String regexCekBulk;
    /**
     * Index of the chosen product type, or -1 when no types are configured and all products form
     * one flat list.
     */
    int sp_jenis_pos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk);

        Log.d(TAG, "+++ ON CREATE +++");

        context = getApplicationContext();

        dbHandler = new DBHandler(this);
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        // Each chat message pushed to the view model is handled here, including replies to the
        // check command sent by cekHarga.
        viewModel.getPesanChat().observe(this, message -> {
            Log.d("getMessage walet", message);
            mMessage = message;
            setupChat();
        });

        setBackColor();


        regexSukses = Setup.getCekHarga(this).getRegexSukses();
        TagihBulk bulk = Setup.getBulk(this);
        cek_bulk = bulk.getCek_bulk();
        bayar_bulk = bulk.getBayar_bulk();
        kode_bulk = bulk.getKode_bulk();
        nama_bulk = bulk.getNama_bulk();
        jenis_bulk = bulk.getJenis_bulk();
        regexCekBulk = bulk.getRegexCekBulk();

        KunciTrx kunciTrx = Setup.getKunciTrx(this);
        tujuanSalah = kunciTrx.getTujuanSalah();
        pinSalah = kunciTrx.getPinSalah();
        saldoKurang = kunciTrx.getSaldoKurang();
        gangguan = kunciTrx.getGangguan();
        diproses = kunciTrx.getDiproses();
        masihDiproses = kunciTrx.getMasihDiproses();
        // A bulk-specific failure pattern takes precedence; otherwise the general transaction
        // failure pattern is used.
        if(!TextUtils.isEmpty(bulk.getGagal_bulk()))
            gagal = bulk.getGagal_bulk();
        else
            gagal = kunciTrx.getGagal();

        Bundle extras = getIntent().getExtras();
        assert extras != null;
        // The REMARK extra is read without a null check, so callers must always pass it.
        mRemark = (String) extras.get("REMARK");

        initView();
        clickListener();

        //////////////// Contact ///////////////////
        mKontakList = new ArrayList<>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Contacts are loaded only when the "kontak" preference is on; otherwise the autocomplete
        // list stays empty.
        boolean kontak = sp.getBoolean("kontak", false);
        if (kontak)
            contactsTask();

        // The adapter wraps mKontakList itself, so rows that KontakList adds earlier in onCreate
        // are what the dropdown shows.
        SimpleAdapter adapter = new SimpleAdapter(this, mKontakList, R.layout.custcontview,
                new String[]{"Name", "Phone", "Type"}, new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(adapter);

        // Starts with the result panel hidden and the pay button disabled until a check reply
        // yields a bill amount.
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
    }

    /**
     * Handles the contact task
     */
    private void contactsTask() {
        // With permission, the contact list is filled at once; otherwise a permission request is
        // raised with RC_CONTACT.
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    private void contactsTask2() {
        ///// cek Permission kontak //////
        if (hasContactsPermissions()) {
            // Opens the system phone picker; the chosen number arrives in onActivityResult under
            // CONTACT_PICKER_REQUEST.
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI),CONTACT_PICKER_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Rebuilds mKontakList from every phone row and attaches the click handler that copies a
     * chosen suggestion into tujuan.
     */
    private void KontakList() {
        Cursor cursor = null;
        try {
            // Clearing first keeps repeated loads from duplicating entries.
            mKontakList.clear();
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null, null);
            assert cursor != null;
            while (cursor.moveToNext()) {
                // Only rows flagged as having a phone number are kept.
                if (Integer.parseInt(cursor.getString(
                        cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {

                    String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String no = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));

                    // Normalises to a local number: for example "+62 812-3456-7890" becomes "0
                    // 812-3456-7890", then digit stripping leaves "081234567890".
                    if (no.contains("+62")) {
                        no = no.replace("+62", "0");
                    }
                    String phone = no.replaceAll("\\D+", "");

                    Map<String, String> map = new HashMap<>();
                    map.put("Name", name);
                    map.put("Phone", phone);

                    // Phone.TYPE holds the platform constants 1 (home), 2 (mobile) and 3 (work);
                    // any other value is shown as Other.
                    switch (type) {
                        case "1":
                            map.put("Type", "Home");
                            break;
                        case "2":
                            map.put("Type", "Mobile");
                            break;
                        case "3":
                            map.put("Type", "Work");
                            break;
                        default:
                            map.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(map);
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan; the rows added before it stay in the list.
            e.getStackTrace();
        } finally {
            // The cursor is closed on both success and failure.
            if (cursor != null) cursor.close();
        }

        tujuan.setOnItemClickListener((adapterView, view, position, l) -> {
            if (adapterView.getItemAtPosition(position) instanceof Map) {

                // The suggestion row is a map built above; its Phone value is normalised again the
                // same way before being placed in the field.
                String phoneNumber = (String) ((Map<?, ?>) adapterView.getItemAtPosition(position)).get("Phone");
                assert phoneNumber != null;
                if (phoneNumber.contains("+62")) {
                    phoneNumber = phoneNumber.replace("+62", "0");
                }
                String phone = phoneNumber.replaceAll("\\D+", "");
                tujuan.setText(phone);
                hideKeyboard(BulkActivity.this);
            }
        });

    }

    /////////////// END //////////////////////

    private void initView() {

        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        beli = findViewById(R.id.beli);
        cek = findViewById(R.id.cek);
        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);
        beli.setEnabled(false);
        remark.setText(mRemark);

        bottom_sheet = findViewById(R.id.bottom_sheet);
        harga = findViewById(R.id.harga);
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");

        sp_bulk = findViewById(R.id.sp_bulk);
        sp_bulk_sub = findViewById(R.id.sp_bulk_sub);

        ///// view info /////
        idpel = findViewById(R.id.idpel);
        nama = findViewById(R.id.nama);
        tag = findViewById(R.id.tag);
        adm = findViewById(R.id.adm);
        ttag = findViewById(R.id.ttag);
        list = findViewById(R.id.info);
        list.setVisibility(View.GONE);
        tgllay = findViewById(R.id.tgllay);
        refll = findViewById(R.id.refll);
        tgllay.setVisibility(View.GONE);
        refll.setVisibility(View.GONE);
        ref = findViewById(R.id.ref);

    }

    /**
     * Asks for the PIN and sends the pay command. When the bayar_ppob template contains a dot, the
     * resolved code is split at dots. For example, "PAY.PLN" with PIN "1234" sends kode "PAY" and
     * print "PLN.1234", and only the first two parts are used. An empty PIN marks the field and
     * leaves the dialog open.
     */
    public void dialogTrxPin1(String kode, String no, String rp, String produk) {
        final AlertDialog dialogPin = new AlertDialog.Builder(this).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_pin, null);
        TextInputEditText pin_ed = dialogView.findViewById(R.id.pin);
        MaterialButton btnSend = dialogView.findViewById(R.id.kirim);
        MaterialButton btnClose = dialogView.findViewById(R.id.batal);
        btnSend.setOnClickListener(v -> {
            String mKodeValue = kode;
            String pin = pin_ed.getText().toString();
            if (!TextUtils.isEmpty(pin)) {
                String mPrint;
                if (getResources().getString(R.string.bayar_ppob).contains(".")) {
                    mPrint = mKodeValue.split("\\.")[1] + "." + pin;
                    mKodeValue = mKodeValue.split("\\.")[0];
                } else
                    mPrint = pin;
                openTrxKirim(mKodeValue, no, mPrint, rp, produk);
                dialogPin.dismiss();
            } else {
                pin_ed.setError("Empty");
            }
        });
        btnClose.setOnClickListener(v -> dialogPin.dismiss());
        dialogPin.setView(dialogView);
        dialogPin.show();
    }

    private void clickListener() {

        // Back only finishes this activity.
        back.setOnClickListener(v -> openMain());

        beli.setOnClickListener(v -> {
            // The customer number comes from idpel, the number shown after the last check, not
            // from whatever is now typed in tujuan.
            mTujuan = idpel.getText().toString();
            // ttagVal is the formatted total from setTxtData, so it is passed with separators
            // rather than as a raw number.
            mHargaValue = ttagVal;
            mKodeValue = getResources().getString(R.string.bayar_ppob);
            mKodeValue = mKodeValue.replace("[bayar]", bayar_bulk);
            mKodeValue = mKodeValue.replace("[kode]", kode_bulkSet);
            mProdukValue = nama_produkSet;
            // With a stored PIN, the pay command is sent without a dialog, using the same
            // dot-split rule as dialogTrxPin1.
            if (Util.getPinB(this)) {
                String pin = Util.getPin(this).getPin_trx();
                String mPrint;
                String kode;
                if (getResources().getString(R.string.bayar_ppob).contains(".")) {
                    mPrint = mKodeValue.split("\\.")[1] + "." + pin;
                    kode = mKodeValue.split("\\.")[0];
                } else {
                    mPrint = pin;
                    kode = mKodeValue;
                }
                openTrxKirim(kode, mTujuan, mPrint, mHargaValue, mProdukValue);
            } else {
                dialogTrxPin1(mKodeValue, mTujuan, mHargaValue, mProdukValue);
            }
        });

        cek.setOnClickListener(v -> {
            // Numbers shorter than 10 characters are rejected before any command is sent.
            if (tujuan.getText().toString().length() < 10) {
                tujuan_lay.setError("Nomor terlalu pendek, minimal 10 karakter");
                return;
            }
            list.setVisibility(View.GONE);
            cekHarga();
            bottom_sheet.setVisibility(View.VISIBLE);
        });

        tujuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tujuan_lay.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
                // Dropping below 6 characters clears the old result and disables pay, so a stale
                // check cannot be paid for a different number.
                if (s.length() < 6) {
                    bottom_sheet.setVisibility(View.GONE);
                    harga.setText("");
                    beli.setEnabled(false);
                    beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    list.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.contact).setOnClickListener(v -> {
            tujuan_lay.setError(null);
            contactsTask2();
        });

        // jenis_bulk is a comma-separated list of product types; when it is empty, the sub spinner
        // is hidden and products are not grouped.
        String[] bulk = jenis_bulk.split(",");

        if (!jenis_bulk.isEmpty()) {
            listJenis.clear();
            sp_bulk_sub.setVisibility(View.VISIBLE);
            for (String s : bulk) {
                listJenis.add(new IconSpinnerItem(s, null));
            }
            IconSpinnerAdapter adapter = new IconSpinnerAdapter(sp_bulk_sub);
            sp_bulk_sub.setSpinnerAdapter(adapter);
            sp_bulk_sub.setItems(listJenis);
            // Choosing a type records its index and rebuilds the product spinner for that type.
            sp_bulk_sub.setOnSpinnerItemSelectedListener((oldIndex, oldItem, position, item) -> {
                sp_jenis_pos = position;
                sp_set();
            });
            // Selects the first type by default so the screen opens with a type in place.
            sp_bulk_sub.selectItemByIndex(0);
        } else {
            sp_bulk_sub.setVisibility(View.GONE);
            // No types: sp_set runs with sp_jenis_pos still -1, building one flat list.
            sp_set();
        }
    }

    /**
     * Refills the product spinner for the current type and resets the chosen product to the first
     * entry. With types, nama_bulk and kode_bulk are split by ";" per type, then by "," per
     * product. For example, names "A1,A2;B1" and codes "a1,a2;b1" with type 1 give names [B1] and
     * codes [b1].
     */
    private void sp_set() {
        listNama.clear();
        sp_bulk.clearSelectedItem();

        if(sp_jenis_pos>-1){
            String[] nama_jenis = nama_bulk.split(";");
            String[] kode_jenis = kode_bulk.split(";");
            namaBulk = nama_jenis[sp_jenis_pos].split(",");
            for (String s : namaBulk) {
                listNama.add(new IconSpinnerItem(s, null));
            }
            // The code group is picked with the sub spinner's selected index, which must match
            // sp_jenis_pos for codes and names to line up.
            kodeBulk = kode_jenis[sp_bulk_sub.getSelectedIndex()].split(",");
        }else{
            namaBulk = nama_bulk.split(",");
            kodeBulk = kode_bulk.split(",");
            for (String s : namaBulk) {
                listNama.add(new IconSpinnerItem(s, null));
            }
        }

        Log.d("sp_bulk", ""+sp_bulk.getMeasuredHeight());
        Log.d("sp_bulk1", ""+sp_bulk.getSpinnerRecyclerView().getMeasuredHeight());
        IconSpinnerAdapter adapter = new IconSpinnerAdapter(sp_bulk);
        sp_bulk.setSpinnerAdapter(adapter);
        sp_bulk.setItems(listNama);

        if(sp_jenis_pos>-1){
            Log.d("sp_bulk2", ""+sp_bulk.getMeasuredHeight());
            Log.d("sp_bulk3", ""+sp_bulk.getSpinnerRecyclerView().getMeasuredHeight());
            // Once the popup list has been measured, its height is sized to the item count. For
            // example, 5 items with a spinner height of 54 give 5 × 40 = 200.
            if(sp_bulk.getSpinnerRecyclerView().getMeasuredHeight()>0)
                sp_bulk.setSpinnerPopupHeight(listNama.size() * (sp_bulk.getMeasuredHeight()-14));
        }
        adapter.notifyDataSetChanged();
        Log.d("sp_bulk4", ""+sp_bulk.getSpinnerRecyclerView().getMeasuredHeight());
        sp_bulk.selectItemByIndex(0);

        // Sets the code and name for index 0 directly so a check can be sent even before the user
        // touches the product spinner.
        kode_bulkSet = kodeBulk[sp_bulk.getSelectedIndex()];
        nama_produkSet = namaBulk[sp_bulk.getSelectedIndex()];

        sp_bulk.setOnSpinnerItemSelectedListener((int oldIndex, IconSpinnerItem oldItem, int position, IconSpinnerItem item) -> {
            nama_produkSet = item.getText().toString();
            // The code is looked up by position, which relies on kodeBulk having at least as many
            // entries as namaBulk.
            kode_bulkSet = kodeBulk[position];
        });

        sp_bulk.setSpinnerOutsideTouchListener((view, motionEvent) -> sp_bulk.dismiss());
    }

    /**
     * Fills the cek_ppob template's [cek], [kode], [tujuan] and [pin] placeholders and sends it as
     * a chat message; the reply is handled in setupChat.
     */
    private void cekHarga() {
        mCekFormat = getResources().getString(R.string.cek_ppob);
        mTujuan = tujuan.getText().toString();

        // With a stored PIN, the command goes out at once; otherwise a PIN dialog collects it
        // first.
        if (Util.getPinB(this)) {
            Pin pin = Util.getPin(this);
            mCekFormat = mCekFormat.replace("[cek]", cek_bulk);
            mCekFormat = mCekFormat.replace("[kode]", kode_bulkSet);
            mCekFormat = mCekFormat.replace("[tujuan]", mTujuan);
            mCekFormat = mCekFormat.replace("[pin]", pin.getPin_trx());
            ActivityMain.sendChat(this, mCekFormat);

        } else {
            final AlertDialog dialogPin = new AlertDialog.Builder(this).create();
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_pin, null);
            TextInputEditText pin_ed = dialogView.findViewById(R.id.pin);
            MaterialButton btnSend = dialogView.findViewById(R.id.kirim);
            MaterialButton btnClose = dialogView.findViewById(R.id.batal);
            btnSend.setOnClickListener(v -> {
                // The progress dialog shown here is hidden by setupChat when a reply arrives, or
                // by the cancel button.
                showProgressDialogSmall();
                String pin = pin_ed.getText().toString();
                mCekFormat = mCekFormat.replace("[cek]", cek_bulk);
                mCekFormat = mCekFormat.replace("[kode]", kode_bulkSet);
                mCekFormat = mCekFormat.replace("[tujuan]", mTujuan);
                mCekFormat = mCekFormat.replace("[pin]", pin);
                ActivityMain.sendChat(this, mCekFormat);
                dialogPin.dismiss();
            });
            btnClose.setOnClickListener(v -> {
                hideProgressDialog();
                dialogPin.dismiss();
            });
            dialogPin.setView(dialogView);
            dialogPin.show();
        }
    }

    /**
     * Tries each "//"-separated pattern against the reply, reading the named groups nama, tagihan
     * and admin. Within a pattern, the last match wins, and a later pattern that matches
     * overwrites an earlier one. When nothing matches, tagVal and admVal keep their earlier
     * values.
     */
    private void regexProduk() {
        String[] split = regexCekBulk.split("//");
        for (String regexCekBulk : split) {
            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexCekBulk).matcher(produkGet);
                while (matcher.find()) {
                    nama.setText(matcher.group("nama"));
                }
            } catch (Exception err) {
                // If the pattern or the nama lookup throws, the chosen product name is shown
                // instead, even when an earlier pattern found a name.
                nama.setText(nama_produkSet);
                Log.d("getMessage", err.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexCekBulk).matcher(produkGet);
                while (matcher.find()) {
                    tagVal = matcher.group("tagihan");
                }
            } catch (Exception err) {
                Log.d("getMessage", err.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexCekBulk).matcher(produkGet);
                while (matcher.find()) {
                    admVal = matcher.group("admin");
                    Log.d("getMessage admin", matcher.group("admin"));
                }
            } catch (Exception err) {
                // An exception here sets the admin fee to zero.
                admVal = "0";
                Log.d("getMessage", err.toString());
            }

        }
        setTxtData();
    }

    /**
     * Turns the captured strings into a total: digits are kept and the numbers added. For example,
     * a bill of "Rp 150.000" and an admin fee of "2.500" give 150000 + 2500 = 152500, formatted
     * with decimalFormat. Pay is enabled only when a bill amount was found.
     */
    private void setTxtData() {
        int ttagInt = 0;
        int admInt = 0;
        if (!TextUtils.isEmpty(tagVal)) {
            tagVal = tagVal.replaceAll("\\D+", "");
            ttagInt = Integer.parseInt(tagVal);
            tag.setText(decimalFormat.format(ttagInt));
            if (!TextUtils.isEmpty(admVal)) {
                admVal = admVal.replaceAll("\\D+", "");
                admInt = Integer.parseInt(admVal);
                adm.setText(decimalFormat.format(admInt));
            }
            ttagInt = ttagInt + admInt;
            ttagVal = decimalFormat.format(ttagInt);
            ttag.setText(ttagVal);
            harga.setText(ttagVal);
            beli.setEnabled(true);

            beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
            list.setVisibility(View.VISIBLE);
        }

        // The checked number is always copied to idpel, which is what the pay button sends.
        idpel.setText(mTujuan);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // openMain finishes the activity before the default back handling runs.
        openMain();
        super.onBackPressed();
    }

    private void openMain() {
        finish();
    }

    /**
     * Classifies a chat reply by keyword, in a fixed order. PIN, destination, balance and outage
     * errors hide progress and show the message. An "in process" reply is ignored and leaves
     * progress showing. "Still in process" shows the message without hiding progress. Any other
     * reply is parsed as a check result and then tested against the failure patterns.
     */
    private void setupChat() {
        Log.d("getMessage Bulk", mMessage);

        if (!pinSalah.isEmpty() && mMessage.contains(pinSalah)) {
            hideProgressDialog();
            showSneaker(this,mMessage);
        } else if (!tujuanSalah.isEmpty() && mMessage.contains(tujuanSalah)) {
            hideProgressDialog();
            showSneaker(this,mMessage);
        } else if (!saldoKurang.isEmpty() && mMessage.contains(saldoKurang)) {
            hideProgressDialog();
            showSneaker(this,mMessage);
        } else if (!gangguan.isEmpty() && mMessage.contains(gangguan)) {
            hideProgressDialog();
            showSneaker(this,mMessage);
        } else if (!diproses.isEmpty() && mMessage.contains(diproses)) {
            return;
        } else if (!masihDiproses.isEmpty() && mMessage.contains(masihDiproses)) {
            showSneaker(this,mMessage);
        } else {
            try {
                // Newlines, carriage returns and tabs are removed so single-line patterns can
                // match across the reply.
                mMessage = mMessage.replaceAll("\\n", "");
                mMessage = mMessage.replaceAll("\\r", "");
                mMessage = mMessage.replaceAll("\\t", "");
                produkGet = mMessage;
                regexProduk();
                hideProgressDialog();
            } catch (Exception err) {
                hideProgressDialog();
                Log.d("getMessage", err.toString());
            }
            // gagal may hold several "//"-separated patterns; each is tried on the cleaned reply
            // after the check parse has already run.
            if (!gagal.isEmpty()) {
                String[] split = gagal.split("//");

                for (String gagal : split) {
                    try {
                        MatcherMakbul matcher = PatternMakbul.compile(gagal).matcher(mMessage);
                        while (matcher.find()) {
                            // Each match with a keterangan group opens a failure dialog with that
                            // text.
                            dialogGagal(this, matcher.group("keterangan"));
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }
                    try {
                        MatcherMakbul matcher = PatternMakbul.compile(gagal).matcher(mMessage);
                        while (matcher.find()) {
                            // The nominal and tujuan groups are only looked up; a match that has
                            // them shows the whole reply and hides progress.
                            matcher.group("nominal");
                            matcher.group("tujuan");
                            showSneaker(this,mMessage);
                            hideProgressDialog();
                        }
                    } catch (Exception err) {
                        Log.d("getMessage", err.toString());
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Handles only the contact picker; other request codes fall through to the base class.
        if (reqCode == CONTACT_PICKER_REQUEST)
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                ContentResolver cr = getContentResolver();
                Cursor cursor = cr.query(contactData, null,
                        null, null, null);
                assert cursor != null;
                // Reads the NUMBER column of the first row of the picked phone entry.
                cursor.moveToFirst();
                contact = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                cursor.close();
                Log.e("Number", contact);

                // Uses the same +62-to-0 and digits-only normalisation as the contact list;
                // setting the text also runs the tujuan TextWatcher.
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
