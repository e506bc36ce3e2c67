/*
 * Runs an installment-credit bill screen. The user enters a customer number and picks an
 * installment type, and the activity sends a check request as a chat message through ActivityMain,
 * then parses the reply. Replies arrive through the shared PesanViewModel observed in onCreate.
 * setupChat filters them by the entered number and by status keywords, and on a matching reply
 * regexProduk copies named groups into fields that setTxtData sums and shows. The comma lists
 * nama_kredit, harga_kredit and bayar_kredit share one spinner index, and beli can only pay after
 * a check has filled the total.
 */
package com.zalsato.activitymenu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.preference.PreferenceManager;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBHandler;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.KunciTrx;
import com.zalsato.model.RegexInput;
import com.zalsato.model.TagihKredit;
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
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

@SuppressWarnings("deprecation")
public class KreditActivity extends BaseActivity {

    RelativeLayout cekLay;
    private ImageView back;
    private MaterialButton beli;
    AppCompatAutoCompleteTextView tujuan;
    TextInputLayout tujuan_lay;
    TextView tanggal,idpel,nama,jth_tempo,periode,tenor,ref,tag,adm,denda,ttag,harga,remark;
    private RelativeLayout bottom_sheet;
    ScrollView info;
    private static final String TAG = "BpjsActivity";
    
    Context context;
    DBHandler dbHandler;
    /**
     * Name of the selected installment type; cekTagihan replaces this default with the spinner's
     * entry before each check, and beli passes it on with the payment.
     */
    String mProdukValue="ANGSURAN KREDIT";
    private String mTujuan,mHargaValue;

    PesanViewModel viewModel;
    String mMessage;
    /**
     * Raw text slots filled by regexProduk from the reply's named groups and read by setTxtData;
     * produkGet holds the reply being parsed.
     */
    String mRemark,produkGet,tagVal, admVal,dendaVal,ttagVal;
    PowerSpinnerView sp_kredit;
    /**
     * regex_kredit and gagal hold several patterns joined by "//"; harga_kredit, bayar_kredit and
     * nama_kredit are comma lists that must have the same item order, since one index picks from
     * each.
     */
    String regexDobel="",regex_kredit="",
            harga_kredit="",bayar_kredit="",nama_kredit="";
    /**
     * Spinner index of the last checked installment type, used by beli to pick its code from
     * bayar_kredit.
     */
    int kreditPos=0;
    /**
     * Status keywords matched as plain substrings in setupChat; an empty keyword turns its check
     * off.
     */
    String tujuanSalah ="";
    String pinSalah ="";
    String saldoKurang ="";
    String gangguan ="";
    String diproses ="";
    String masihDiproses ="";
    String gagal="";
    String regexSukses="";

    /**
     * Rows for the number field's suggestions, each keyed "Phone", "Name" and "Type" to match the
     * SimpleAdapter mapping below.
     */
    private ArrayList<Map<String, String>> mKontakList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kredit);
        Log.d(TAG, "+++ ON CREATE +++");

        // Get the application context
        context = getApplicationContext();

        dbHandler = new DBHandler(this);

        viewModel = ActivityMain.getViewModel();
        // hapus is called on the shared model before this screen starts observing it.
        viewModel.hapus();
        // The lambda parameter shadows the field, so it is copied into this.mMessage first,
        // because setupChat reads the field.
        viewModel.getPesanChat().observe(this, mMessage -> {
            Log.d("getMessage walet", mMessage);
            this.mMessage = mMessage;
            setupChat();
        });

        setBackColor();

        RegexInput sukses = Setup.getSukses(this);
        regexSukses = sukses.getRegexSukses();
        regexDobel = sukses.getRegexDobel();

        TagihKredit kredit = Setup.getKredit(this);
        harga_kredit = kredit.getHarga_kredit();
        bayar_kredit = kredit.getBayar_kredit();
        nama_kredit = kredit.getNama_kredit();
        regex_kredit = kredit.getRegex_kredit();

        KunciTrx kunci = Setup.getKunciTrx(this);
        tujuanSalah = kunci.getTujuanSalah();
        pinSalah = kunci.getPinSalah();
        saldoKurang = kunci.getSaldoKurang();
        gangguan = kunci.getGangguan();
        diproses = kunci.getDiproses();
        masihDiproses = kunci.getMasihDiproses();
        // A product-specific failure pattern list wins; the general one from KunciTrx is used only
        // when the kredit one is empty.
        if (TextUtils.isEmpty(kredit.getGagal_kredit())){
            gagal = kunci.getGagal();
        }else {
            gagal = kredit.getGagal_kredit();
        }

        Bundle b = getIntent().getExtras();
        // The launching intent must carry extras with "REMARK"; with no extras at all,
        // requireNonNull throws and the screen fails to open.
        mRemark = (String) Objects.requireNonNull(b).get("REMARK");
        
        // initView must run before clickListener, whose listeners attach to the views it looks up,
        // and after mRemark is read, since it shows that text.
        initView();
        clickListener();

        mKontakList = new ArrayList<>();
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Suggestions are loaded only when the "kontak" preference is on; the default is off,
        // which leaves the list empty.
        if (mPreferences.getBoolean("kontak", false)){
            contactsTask();
        }
        String[] from = {"Phone", "Name", "Type"};
        int[] to = {R.id.ccontNo, R.id.ccontName, R.id.ccontType};
        // The adapter wraps the same list instance that KontakList fills, so the rows it added
        // above show up as suggestions.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, mKontakList, R.layout.custcontview, from,
                to);
        tujuan.setAdapter(simpleAdapter);
        
        // Starting state: no price and a disabled buy button until setTxtData handles a successful
        // check.
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);

    }

    //start contact task
    private void contactsTask() {
        String[] perms = {Manifest.permission.READ_CONTACTS};
        if (hasContactsPermissions()) {

            //do contact stuff
            KontakList();

        } else {
            // Both contact paths use request code RC_CONTACT for the permission. The picker result
            // arrives under CONTACT_PICKER_REQUEST, which onActivityResult checks.
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT, perms);
        }
    }
    //start contact task
    private void contactsTask2() {
        String[] perms = {Manifest.permission.READ_CONTACTS};
        if (hasContactsPermissions()) {
            @SuppressLint("IntentReset") Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // The result is handled in onActivityResult under request code CONTACT_PICKER_REQUEST.
            startActivityForResult(intent,CONTACT_PICKER_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT, perms);
        }
    }
    
    /**
     * Reads every phone row from the contacts provider and keeps rows whose HAS_PHONE_NUMBER is
     * above zero. Each number is normalized by turning "+62" into "0" and then dropping all
     * non-digits, so "+62 812-345" becomes "0812345". Any exception, including a null cursor from
     * requireNonNull, is logged and the list keeps the rows added before it.
     */
    private void KontakList() {
        mKontakList.clear();
        try (@SuppressLint("Recycle") Cursor phones = getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)) {
            while (Objects.requireNonNull(phones).moveToNext()) {
                if (Integer.parseInt(phones.getString(phones
                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
                    String number;
                    String name = phones.getString(phones
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    number = phones.getString(
                            phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String type = phones.getString(
                            phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));

                    if (number.contains("+62")){
                        number = number.replace("+62","0");
                    }

                    String no = number.replaceAll("\\D+", "");

                    Map<String, String> namaKontak = new HashMap<>();
                    namaKontak.put("Name", name);
                    namaKontak.put("Phone", no);
                    // TYPE values 1, 2 and 3 are the ContactsContract Phone type codes for home,
                    // mobile and work; every other code is shown as "Other".
                    switch (type) {
                        case "3":
                            namaKontak.put("Type", "Work");
                            break;
                        case "1":
                            namaKontak.put("Type", "Home");
                            break;
                        case "2":
                            namaKontak.put("Type", "Mobile");
                            break;
                        default:
                            namaKontak.put("Type", "Other");
                            break;

                    }
                    mKontakList.add(namaKontak);
                }
            }
            phones.close();
        } catch (Exception e) {
            Log.e(TAG, "KontakList", e);
        }

        // The pick handler is installed only here, so it exists only after contacts were read. It
        // normalizes the chosen "Phone" value the same way before it writes it into the field.
        tujuan.setOnItemClickListener((parent, arg1, position, arg3) -> {
            if (parent.getItemAtPosition(position) instanceof Map) {
                String phone = (String) ((Map<?, ?>) parent.getItemAtPosition(position)).get("Phone");
                Objects.requireNonNull(phone);
                if (phone.contains("+62")){
                    phone = phone.replace("+62","0");
                }
                String no = phone.replaceAll("\\D+", "");
                tujuan.setText(no);
                hideKeyboard(this);
            }
        });

    }

    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        beli = findViewById(R.id.beli);
        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);

        beli.setEnabled(false);
        // Clears any drawables the layout set on the number field.
        tujuan.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        remark.setText(mRemark);

        info = findViewById(R.id.info);
        info.setVisibility(View.GONE);
        sp_kredit = findViewById(R.id.sp_kredit);

        cekLay = findViewById(R.id.cekLay);
        tanggal = findViewById(R.id.tanggal);
        idpel = findViewById(R.id.idpel);
        nama = findViewById(R.id.nama);
        jth_tempo = findViewById(R.id.jth_tempo);
        periode = findViewById(R.id.periode);
        tenor = findViewById(R.id.tenor);
        ref = findViewById(R.id.ref);
        tag = findViewById(R.id.tag);
        adm = findViewById(R.id.adm);
        denda = findViewById(R.id.denda);
        ttag = findViewById(R.id.ttag);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        harga = findViewById(R.id.harga);
        bottom_sheet.setVisibility(View.GONE);
        
    }

    private void clickListener() {
        back.setOnClickListener(v -> openMain());
        beli.setOnClickListener(v -> {
            // The number and amount come from the summary views that setTxtData filled, not from
            // the input field, so they match the last checked bill.
            mTujuan = idpel.getText().toString();
            mHargaValue = ttag.getText().toString();
            // Payment codes come from bayar_kredit at the checked index; with "A1,B1" and
            // kreditPos 1 the code is "B1".
            String kode_produk = bayar_kredit.split(",")[kreditPos];
            // With a saved PIN the payment goes straight to openTrxKirim; otherwise dialogTrxPin
            // is given the same values without a PIN.
            if (Util.getPinB(this)){
                Pin pin = Util.getPin(this);
                openTrxKirim(kode_produk, mTujuan, pin.getPin_trx(), mHargaValue, mProdukValue);
            } else {
                dialogTrxPin(kode_produk, mTujuan, mHargaValue, mProdukValue);
            }
        });
        tujuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                tujuan_lay.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Fewer than 5 characters resets the price, disables buying and the spinner, and
                // shows cekLay. The spinner is re-enabled only above 5, so exactly 5 changes
                // nothing: typing the fifth character keeps it disabled, and deleting from 6 to 5
                // keeps it enabled.
                if (s.length() < 5){
                    harga.setText("");
                    beli.setEnabled(false);
                    beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);

                    cekLay.setVisibility(View.VISIBLE);
                    sp_kredit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 5){
                    cekLay.setVisibility(View.GONE);
                    sp_kredit.setEnabled(true);
                }
            }
        });

        // One spinner entry per name in nama_kredit, in list order, so entry i lines up with the
        // i-th codes in harga_kredit and bayar_kredit.
        String[] kredit = nama_kredit.split(",");
        List<IconSpinnerItem> itemList = new ArrayList<>();
        for (String bayar : kredit) {
            itemList.add(new IconSpinnerItem(bayar, null));
        }
        IconSpinnerAdapter iconSpinnerAdapter = new IconSpinnerAdapter(sp_kredit);
        sp_kredit.setSpinnerAdapter(iconSpinnerAdapter);
        sp_kredit.setItems(itemList);
        // With a single type it is preselected and a tap on the spinner runs the check for index
        // 0; with several, each selection runs the check for that index.
        if (itemList.size() == 1){
            sp_kredit.selectItemByIndex(0);
            sp_kredit.setOnClickListener(v -> {
                kreditPos = 0;
                cekTagihan(0);
            });
        } else {
            sp_kredit.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<IconSpinnerItem>) (oldIndex, oldItem, i, item) -> {
                kreditPos = i;
                cekTagihan(i);
            });
        }
        // Stays disabled until the number field holds more than 5 characters.
        sp_kredit.setEnabled(false);
        
        findViewById(R.id.contact).setOnClickListener(v -> {
            tujuan_lay.setError(null);
            contactsTask2();
        });
    }
    
    /**
     * Sends the check as "code.number.pin", with the code taken from harga_kredit at index i. For
     * example, with "K1,K2", i = 1, number 123456 and PIN 1234 it sends "K2.123456.1234". A
     * negative index only shows a toast. The progress dialog shown here is closed by setupChat
     * when a reply matches.
     */
    private void cekTagihan(int i) {
        if (i>-1){
            mProdukValue = nama_kredit.split(",")[i];
            Editable tujuan_v = tujuan.getText();
            mTujuan = Objects.requireNonNull(tujuan_v).toString();
            String kode_produk = harga_kredit.split(",")[i];
            if (Util.getPinB(this)){
                showProgressDialogSmall();
                Pin pin = Util.getPin(this);
                ActivityMain.sendChat(this,kode_produk + "." + mTujuan + "." + pin.getPin_trx());
            } else {
                // Without a saved PIN, a dialog asks for it on each check; the typed PIN goes only
                // into that message.
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.dialog_pin, null);

                TextInputEditText pin_trx = dialogLayout.findViewById(R.id.pin);
                // Tapping the dialog's kirim button sends the check with the PIN as typed.
                MaterialButton kirim = dialogLayout.findViewById(R.id.kirim);
                MaterialButton batal = dialogLayout.findViewById(R.id.batal);

                kirim.setOnClickListener(v -> {
                    showProgressDialogSmall();
                    Editable pin_v = pin_trx.getText();
                    Objects.requireNonNull(pin_v);

                    String pinus = pin_v.toString();
                    ActivityMain.sendChat(this,kode_produk + "." + mTujuan + "." + pinus);

                    dialog.dismiss();
                });

                batal.setOnClickListener(v -> dialog.dismiss());
                dialog.setView(dialogLayout);
                dialog.show();
            }
        } else {
            Toast.makeText(this, "Pilih Jenis Angsuran Dahulu", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tries each "//"-separated pattern against produkGet and compiles it again for every field,
     * so a throw while reading one group does not stop the others. On a throw the slot gets its
     * fallback: "-" for text, "0" for tagihan and denda, "2500" for admin. When a pattern finds
     * nothing, the slot keeps its earlier value. Across several finds or patterns the last match
     * wins.
     */
    private void regexProduk(){
        String[] regex =regex_kredit.split("//");
        for (String regex_kredit : regex) {
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_kredit);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    nama.setText(matcher.group("nama"));
                }
            } catch (Exception e) {
                nama.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_kredit);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    jth_tempo.setText(matcher.group("jth_tempo"));
                }
            } catch (Exception e) {
                jth_tempo.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_kredit);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    periode.setText(matcher.group("periode"));
                }
            } catch (Exception e) {
                periode.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_kredit);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    tenor.setText(matcher.group("tenor"));
                }
            } catch (Exception e) {
                tenor.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_kredit);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    tagVal = matcher.group("tagihan");
                    Log.d("getMessage tagihan", matcher.group("tagihan"));
                }
            } catch (Exception e) {
                tagVal = "0";
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_kredit);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    admVal = matcher.group("admin");
                    Log.d("getMessage admin", matcher.group("admin"));
                }
            } catch (Exception e) {
                admVal = "2500";
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regex_kredit);
                MatcherMakbul matcher = pattern.matcher(produkGet);
                while (matcher.find()) {
                    dendaVal = matcher.group("denda");
                }
            } catch (Exception e) {
                dendaVal = "0";
                Log.d("getMessage", e.toString());
            }

        }
        // Runs once after every pattern has been tried, so the totals use the final values of the
        // slots.
        setTxtData();
    }

    /**
     * Totals are computed only when tagVal is non-empty. Non-digits are stripped before parsing,
     * so "Rp 1.250.000" becomes 1250000; with admin "2.500" and no denda the total is 1252500,
     * which is formatted and used as both ttag and harga. A slot that is left empty after
     * stripping, or that holds a value too large for an int, makes parseInt throw, and setupChat's
     * catch logs it. When tagVal is empty the summary is still shown but buying stays disabled.
     */
    private void setTxtData(){
        int total = 0,adm=0,denda=0;
        int tagihan = 0;
        if (!TextUtils.isEmpty(tagVal)) {
            tagVal = tagVal.replaceAll("\\D+","");
            tagihan = Integer.parseInt(tagVal);
            tag.setText(decimalFormat.format(tagihan));
            if (!TextUtils.isEmpty(admVal)) {
                admVal = admVal.replaceAll("\\D+", "");
                adm = Integer.parseInt(admVal);
                this.adm.setText(decimalFormat.format(adm));
            }
            // A null or digit-free denda counts as 0, but an empty admin value leaves adm at 0 and
            // its view keeps its previous text.
            dendaVal = dendaVal == null ? "" : dendaVal.replaceAll("\\D+","");
            denda = dendaVal.isEmpty() ? 0 : Integer.parseInt(dendaVal);
            this.denda.setText(decimalFormat.format(denda));
            total = tagihan + adm + denda;
            ttagVal = decimalFormat.format(total);
            this.ttag.setText(ttagVal);
            harga.setText(ttagVal);
            beli.setEnabled(true);
            beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
        }
        tanggal.setVisibility(View.GONE);
        idpel.setText(mTujuan);
        info.setVisibility(View.VISIBLE);
        bottom_sheet.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "---ONDESTROY--");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Goes back by closing this screen.
     */
    private void openMain() {
        finish();
    }

    /**
     * Handles each reply in a fixed order. The first matching error keyword (PIN, number, balance,
     * outage) closes the progress dialog, shows the message and stops. A processing keyword stops
     * silently, and a still-processing one shows the message; both leave the dialog open. Then the
     * bill patterns run, followed by the failure patterns, which run even after a bill match.
     */
    private void setupChat() {
        // Line breaks and tabs are removed before any keyword or pattern is tried against the
        // reply.
        mMessage = mMessage.replaceAll("\\n","");
        mMessage = mMessage.replaceAll("\\r","");
        mMessage = mMessage.replaceAll("\\t","");
        Log.d("getMessage bpjs", mMessage);

        // Replies that do not contain the current input are ignored; an empty field passes every
        // reply, since every string contains "".
        if (!mMessage.contains(Objects.requireNonNull(tujuan.getText()).toString()))
            return;

        //pesan gangguan
        if (!pinSalah.isEmpty() && mMessage.contains(pinSalah)) {
            hideProgressDialog();
            showSneaker(this, mMessage);
            return;
        }

        //pesan gangguan
        if (!tujuanSalah.isEmpty() && mMessage.contains(tujuanSalah)) {
            hideProgressDialog();
            showSneaker(this, mMessage);
            return;
        }

        //pesan gangguan
        if (!saldoKurang.isEmpty() && mMessage.contains(saldoKurang)) {
            hideProgressDialog();
            showSneaker(this, mMessage);
            return;
        }

        //pesan gangguan
        if (!gangguan.isEmpty() && mMessage.contains(gangguan)) {
            hideProgressDialog();
            showSneaker(this, mMessage);
            return;
        }

        //pesan sukses
        if (!diproses.isEmpty() && mMessage.contains(diproses)) {
            return;
        }

        //pesan sukses
        if (!masihDiproses.isEmpty() && mMessage.contains(masihDiproses)) {
            showSneaker(this, mMessage);
            return;
        }

        //pesan sukses
        if (!regex_kredit.isEmpty()) {
            // Each find on the whole reply parses it again through regexProduk and closes the
            // progress dialog; a compile or parse error is logged and also closes the dialog.
            String[] regexType = regex_kredit.split("//");
            for (String type: regexType) {
                String regex_kredit = type;
                try {
                    PatternMakbul pattern = PatternMakbul.compile(regex_kredit);
                    MatcherMakbul matcher = pattern.matcher(mMessage);

                    while (matcher.find()) {
                        produkGet = mMessage;
                        Log.d("getMessage2", produkGet);
                        regexProduk();
                        hideProgressDialog();
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                    hideProgressDialog();
                }
            }
        }
        //pesan gagal
        if (!gagal.isEmpty()) {
            String[] regexType = gagal.split("//");
            for (String type: regexType) {
                String gagal = type;

                try {
                    // First pass: each match opens dialogGagal with its "keterangan" group; if
                    // that group throws, the catch skips the dialog.
                    PatternMakbul p = PatternMakbul.compile(gagal);
                    MatcherMakbul m = p.matcher(mMessage);
                    while (m.find()) {
                        dialogGagal(this, m.group("keterangan"));
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
                try {
                    // Second pass: reading "nominal" and "tujuan" works as a check, because if
                    // either throws, the message is not shown and the dialog is not closed.
                    PatternMakbul p = PatternMakbul.compile(gagal);
                    MatcherMakbul m = p.matcher(mMessage);
                    while (m.find()) {
                        m.group("nominal");
                        m.group("tujuan");
                        showSneaker(this, mMessage);
                        hideProgressDialog();
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the picker started in contactsTask2 is handled.
        if (requestCode == CONTACT_PICKER_REQUEST && resultCode == Activity.RESULT_OK){
            Uri ContactData = data.getData();
            ContentResolver contentResolver = getContentResolver();
            Objects.requireNonNull(ContactData);
            @SuppressLint("Recycle") Cursor cursor = contentResolver.query(ContactData, null, null, null, null);
            Objects.requireNonNull(cursor);
            // The picker returns a single phone row, so only the first row's NUMBER is read; it is
            // normalized the same way as in KontakList before it fills the number field.
            cursor.moveToFirst();
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            cursor.close();
            Log.e("Number", number);
            if (number.contains("+62")){
                number = number.replace("+62","0");
            }
            String no = number.replaceAll("\\D+", "");
            tujuan.setText(no);
        }
    }
}
