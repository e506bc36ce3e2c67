/*
 * Runs the screen that checks and then pays a TV instalment bill by exchanging short text
 * messages. The user types or picks a customer number, and once it is longer than five characters
 * the product spinner is enabled. Choosing a product sends "code.number.pin" through
 * ActivityMain.sendChat. Each reply delivered by the shared view model observer reaches setupChat,
 * which tests it against configured key phrases, bill patterns and failure patterns. A bill match
 * fills the info panel and enables the buy button, which sends the payment code found at the same
 * spinner position.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.preference.PreferenceManager;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBHandler;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.KunciTrx;
import com.zalsato.model.RegexInput;
import com.zalsato.model.TagihTv;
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
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

public class TvActivity extends BaseActivity {
    private static final String TAG = "BpjsActivity";
    /**
     * Backs the destination autocomplete; each map holds Name, Phone and Type keys, matching the
     * SimpleAdapter from-array built in onCreate.
     */
    private ArrayList<Map<String, String>> mKontakList;
    private RelativeLayout bottom_sheet;
    AppCompatAutoCompleteTextView tujuan;
    PowerSpinnerView sp_tv;
    /**
     * Formatted total text copied from ttag when buying, so it carries the display format rather
     * than a plain number.
     */
    private String mHargaValue;
    private MaterialButton beli;
    /**
     * Whole reply message that matched a bill pattern; regexProduk runs its named groups against
     * this text.
     */
    String produkGet;
    private String mTujuan;
    Context context;
    private static final int CONTACT_PICKER_REQUEST = 991;
    /**
     * Raw captures from the reply's named groups; setTxtData strips every non-digit from them
     * before parsing.
     */
    String tagVal;
    String admVal;
    String dendaVal;
    String ttagVal;
    String mRemark;
    DBHandler dbHandler;
    /**
     * Stays "ANGSURAN TV" until cekTagihan replaces it with the spinner label picked by the user.
     */
    String mProdukValue = "ANGSURAN TV";
    PesanViewModel viewModel;
    String mMessage;
    /**
     * Holds one or more patterns separated by "//"; setupChat and regexProduk overwrite it with
     * single parts, and setupChat puts the full list back afterwards.
     */
    String regex_tv = "";
    String regexSukses = "";
    String regexDobel = "";
    /**
     * harga_tv, bayar_tv and nama_tv are comma lists aligned by index: position x labels spinner
     * item x, harga_tv[x] is its check code and bayar_tv[x] its payment code. A list shorter than
     * the spinner throws ArrayIndexOutOfBoundsException when indexed.
     */
    String harga_tv = "";
    String bayar_tv = "";
    String nama_tv = "";
    /**
     * Last spinner position sent for checking; the buy button reuses it to pick the payment code.
     */
    int tvPos = 0;
    private ImageView back;
    TextView remark, tanggal, idpel, nama, periode, bulan, denda, ref, tag, adm, ttag, harga;
    /**
     * Key phrases searched for in replies; an empty phrase is skipped because setupChat tests
     * isEmpty before contains, and contains("") would match every message.
     */
    String tujuanSalah = "", pinSalah = "", saldoKurang = "", gangguan = "", diproses = "", masihDiproses = "", gagal = "";
    ScrollView info;
    RelativeLayout cekLay;
    TextInputLayout tujuan_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
        Log.d(TAG, "+++ ON CREATE +++");
        context = getApplicationContext();
        dbHandler = new DBHandler(this);
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        // Each message delivered to the observer is kept in mMessage and then handled by
        // setupChat.
        viewModel.getPesanChat().observe(this, message -> {
            Log.d("getMessage walet", message);
            mMessage = message;
            setupChat();
        });
        setBackColor();
        RegexInput regexInput = Setup.getSukses(this);
        regexSukses = regexInput.getRegexSukses();
        regexDobel = regexInput.getRegexDobel();

        TagihTv tagihTv = Setup.getTv(this);
        harga_tv = tagihTv.getHarga_tv();
        bayar_tv = tagihTv.getBayar_tv();
        nama_tv = tagihTv.getNama_tv();
        regex_tv = tagihTv.getRegex_tv();
        KunciTrx kunciTrx = Setup.getKunciTrx(this);
        tujuanSalah = kunciTrx.getTujuanSalah();
        pinSalah = kunciTrx.getPinSalah();
        saldoKurang = kunciTrx.getSaldoKurang();
        gangguan = kunciTrx.getGangguan();
        diproses = kunciTrx.getDiproses();
        masihDiproses = kunciTrx.getMasihDiproses();
        // A TV-specific failure pattern, when present, replaces the general one from KunciTrx.
        if (!TextUtils.isEmpty(tagihTv.getGagal_tv())){
            gagal = tagihTv.getGagal_tv();
        }else{
            gagal = kunciTrx.getGagal();
        }

        Bundle extras = getIntent().getExtras();
        // The activity must be started with extras; a null bundle throws here.
        Objects.requireNonNull(extras);
        // mRemark must be read before initView, which copies it into the remark view.
        mRemark = (String) extras.get("REMARK");
        initView();
        // clickListener needs the views bound by initView and the nama_tv list read above, so it
        // must follow both.
        clickListener();
        mKontakList = new ArrayList<>();
        // The contact list loads only when the "kontak" preference is true; otherwise the
        // autocomplete stays empty, but the picker button still works.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("kontak", false)) {
        contactsTask();}
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, mKontakList, R.layout.custcontview, new String[]{"Name", "Phone", "Type"}, new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(simpleAdapter);

        // Starts in the same state the TextWatcher sets for short input: sheet hidden, price
        // empty, buy button disabled.
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
    }
    /**
     * With permission it fills the contact list right away; without it, only the EasyPermissions
     * request under RC_CONTACT is made and no list is loaded here.
     */
    private void contactsTask() {
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }
    /**
     * Opens the system phone picker; the chosen number comes back in onActivityResult under
     * CONTACT_PICKER_REQUEST.
     */
    private void contactsTask2() {
        if (hasContactsPermissions()) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, CONTACT_PICKER_REQUEST);
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }
    /**
     * Rebuilds mKontakList from every phone row of the contacts provider; clearing first keeps a
     * repeated call from duplicating entries.
     */
    private void KontakList() {
        Cursor phones = null;
        try {
            mKontakList.clear();
            phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    null, null, null);
            while (Objects.requireNonNull(phones).moveToNext()) {
                // HAS_PHONE_NUMBER is parsed as an integer and rows with 0 are skipped.
                if (Integer.parseInt(phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
                    String name = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String numberP = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String mPhoneType = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                    // Normalises to local digits, for example "+62 812-3456" becomes "0 812-3456"
                    // and then "08123456".
                    if (numberP.contains("+62")) {
                        numberP = numberP.replace("+62", "0");
                    }
                    numberP = numberP.replaceAll("\\D+", "");
                    Map<String, String> contact = new HashMap<>();
                    contact.put("Name", name);
                    contact.put("Phone", numberP);
                    // Type codes "1", "2" and "3" get these labels; any other code is shown as
                    // "Other".
                    switch (mPhoneType) {
                        case "3":
                            contact.put("Type", "Work");
                            break;
                        case "1":
                            contact.put("Type", "Home");
                            break;
                        case "2":
                            contact.put("Type", "Mobile");
                            break;
                        default:
                            contact.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(contact);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "KontakList", e);
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        // Registered only when this method runs, so picking a suggestion fills the field with the
        // normalised number and hides the keyboard.
        tujuan.setOnItemClickListener((parent, view, position, id) -> {
            if (parent.getItemAtPosition(position) instanceof Map) {
                String phone = (String) ((Map) parent.getItemAtPosition(position)).get("Phone");
                Objects.requireNonNull(phone);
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
     * Binds every view and hides the info panel and bottom sheet until a bill reply has been
     * parsed.
     */
    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        beli = findViewById(R.id.beli);
        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);

        beli.setEnabled(false);
        tujuan.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        remark.setText(mRemark);
        info = findViewById(R.id.info);
        info.setVisibility(View.GONE);
        sp_tv = findViewById(R.id.sp_tv);
        cekLay = findViewById(R.id.cekLay);
        tanggal = findViewById(R.id.tanggal);
        idpel = findViewById(R.id.idpel);
        nama = findViewById(R.id.nama);
        periode = findViewById(R.id.periode);
        bulan = findViewById(R.id.bulan);
        denda = findViewById(R.id.denda);
        ref = findViewById(R.id.ref);
        tag = findViewById(R.id.tag);
        adm = findViewById(R.id.adm);
        ttag = findViewById(R.id.ttag);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        harga = findViewById(R.id.harga);
        bottom_sheet.setVisibility(View.GONE);

    }
    private void clickListener() {
        back.setOnClickListener(v -> openMain());
        beli.setOnClickListener(v -> {
            // Destination is the checked number shown in idpel. The price is the formatted
            // total text from ttag, not a number.
            mTujuan = idpel.getText().toString();
            mHargaValue = ttag.getText().toString();
            // Picks the payment code at the checked position, for example bayar_tv "P1,P2" with
            // tvPos 1 gives "P2".
            String bayarTv = bayar_tv.split(",")[tvPos];
            // A saved PIN sends the payment straight away; otherwise dialogTrxPin collects the PIN
            // first.
            if (Util.getPinB(this)) {
                Pin pinTrx = Util.getPin(this);
                openTrxKirim(bayarTv, mTujuan, pinTrx.getPin_trx(), mHargaValue, mProdukValue);
            } else {
                dialogTrxPin(bayarTv, mTujuan, mHargaValue, mProdukValue);
            }

        });
        tujuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears any error shown on the field as soon as the text starts to change.
                tujuan_lay.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Abaikan jika input belum valid (Contoh: kurang dari 5 karakter)
                if (cs.length() < 5) {
                    // Hides any earlier bill result so the buy button cannot act on a number that
                    // was since changed.
                    bottom_sheet.setVisibility(View.GONE);
                    harga.setText("");
                    beli.setEnabled(false);
                    beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    cekLay.setVisibility(View.VISIBLE);
                    sp_tv.setEnabled(false);

                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Length exactly 5 meets neither test, so views keep their prior state; going from
                // 4 to 5 characters leaves the spinner disabled until a sixth is typed.
                if (arg0.length() > 5) {
                    cekLay.setVisibility(View.GONE);
                    sp_tv.setEnabled(true);
                }
            }
        });
        // Spinner items come from nama_tv in order, so item positions line up with harga_tv and
        // bayar_tv.
        String[] items = nama_tv.split(",");
        List<IconSpinnerItem> spList = new ArrayList<>();
        for (String item : items) {
            IconSpinnerItem ip = new IconSpinnerItem(item, null);
            spList.add(ip);
        }
        IconSpinnerAdapter spAdapter = new IconSpinnerAdapter(sp_tv);
        sp_tv.setSpinnerAdapter(spAdapter);
        sp_tv.setItems(spList);
        // With a single item it is preselected and a click on the spinner runs the check; with
        // several, a selection change runs it.
        if (spList.size() == 1) {
            sp_tv.selectItemByIndex(0);
            sp_tv.setOnClickListener(view -> {
                tvPos = 0;
                cekTagihan(0);
            });
        } else {
            sp_tv.setOnSpinnerItemSelectedListener((oldIndex, oldItem, position, item) -> {
                tvPos = position;
                cekTagihan(position);
            });
        }
        // Stays disabled until the TextWatcher sees more than five characters.
        sp_tv.setEnabled(false);
        // The contact button clears the field error and opens the picker.
        View v3 = findViewById(R.id.contact);
        v3.setOnClickListener(V -> {
            tujuan_lay.setError(null);
            contactsTask2();
        });

    }
    /**
     * Sends the check request for spinner position x; a negative x shows a toast instead.
     */
    private void cekTagihan(int x) {
        if (x > -1) {
            mProdukValue = nama_tv.split(",")[x];
            // Also stores the number so setTxtData can show it in idpel once the reply arrives.
            mTujuan = Objects.requireNonNull(tujuan.getText()).toString();
            String kode_bill = harga_tv.split(",")[x];

            if (Util.getPinB(this)) {
                showProgressDialogSmall();
                Pin pin = Util.getPin(this);
                // For example, harga_tv "A1,A2", x 1, number "08123" and PIN "1234" give
                // "A2.08123.1234".
                String pesan = kode_bill + "." + mTujuan + "." + pin.getPin_trx();
                ActivityMain.sendChat(this, pesan);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                LayoutInflater inflater = this.getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.dialog_pin, null);
                TextInputEditText pin = dialogLayout.findViewById(R.id.pin);
                MaterialButton kirim = dialogLayout.findViewById(R.id.kirim);
                MaterialButton batal = dialogLayout.findViewById(R.id.batal);

                // The typed PIN goes straight into the message; the progress dialog shows until
                // setupChat hides it.
                kirim.setOnClickListener(view -> {
                    showProgressDialogSmall();
                    String s = Objects.requireNonNull(pin.getText()).toString();
                    String pesan = kode_bill + "." + mTujuan + "." + s;
                    ActivityMain.sendChat(this, pesan);
                    dialog.dismiss();
                });

                batal.setOnClickListener(view -> {
                    hideProgressDialog();
                    dialog.dismiss();
                });
                dialog.setView(dialogLayout);
                dialog.show();
            }
        } else {
            Toast.makeText(this, "Pilih Jenis Angsuran Dahulu", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Reads the bill fields from produkGet using the named groups nama, periode, jml_bulan,
     * tagihan, admin and denda, then shows them through setTxtData.
     */
    private void regexProduk() {
        // Called from setupChat, regex_tv then holds only the part that matched, so the loop
        // normally runs once.
        for (String s : regex_tv.split("//")) {
            regex_tv = s;
            //nama
            try {
                PatternMakbul p = PatternMakbul.compile(regex_tv);
                MatcherMakbul m = p.matcher(produkGet);
                // Every find overwrites the view, so the last occurrence in the message wins; with
                // no match the previous values stay.
                while (m.find()) {
                    nama.setText(m.group("nama"));
                }
            } catch (Exception f) {
                nama.setText("-");
                Log.d("getMessage", f.toString());
            }
            //periode
            try {
                PatternMakbul p = PatternMakbul.compile(regex_tv);
                MatcherMakbul m = p.matcher(produkGet);
                while (m.find()) {
                    periode.setText(m.group("periode"));
                }
            } catch (Exception f) {
                periode.setText("-");
                Log.d("getMessage", f.toString());
            }
            //jml_bulan
            try {
                PatternMakbul p = PatternMakbul.compile(regex_tv);
                MatcherMakbul m = p.matcher(produkGet);
                while (m.find()) {
                    bulan.setText(m.group("jml_bulan"));
                }
            } catch (Exception f) {
                bulan.setText("-");
                Log.d("getMessage", f.toString());
            }

            //tagihan
            try {
                PatternMakbul p = PatternMakbul.compile(regex_tv);
                MatcherMakbul m = p.matcher(produkGet);
                while (m.find()) {
                    tagVal = m.group("tagihan");
                    Log.d("getMessage tagihan", m.group("tagihan"));
                }
            } catch (Exception f) {
                // tagVal and dendaVal fall back to "0" and admVal to "2500" only when the pattern
                // has no such group.
                tagVal = "0";
                Log.d("getMessage", f.toString());
            }
            //admin
            try {
                PatternMakbul p = PatternMakbul.compile(regex_tv);
                MatcherMakbul m = p.matcher(produkGet);
                while (m.find()) {
                    admVal = m.group("admin");
                    Log.d("getMessage admin", m.group("admin"));
                }
            } catch (Exception f) {
                admVal = "2500";
                Log.d("getMessage", f.toString());
            }

            //denda
            try {
                PatternMakbul p = PatternMakbul.compile(regex_tv);
                MatcherMakbul m = p.matcher(produkGet);
                while (m.find()) {
                    dendaVal = m.group("denda");
                }
            } catch (Exception f) {
                dendaVal = "0";
                Log.d("getMessage", f.toString());
            }
        }
        setTxtData();
    }
    /**
     * Shows the bill parts and their sum, and enables the buy button only when a bill amount was
     * captured.
     */
    private void setTxtData() {
        int taghan, dendaI, adminI;
        if (!TextUtils.isEmpty(tagVal)) {
            tagVal = tagVal.replaceAll("\\D+", "");
            // For example, tagVal "Rp 150.000" becomes "150000"; with admVal "2500" and no denda,
            // total is 152500 before formatting with the inherited decimalFormat.
            taghan = Integer.parseInt(tagVal);
            tag.setText(decimalFormat.format(taghan));
            // When admVal is empty the admin amount counts as 0 and the adm view keeps its earlier
            // text.
            if (!TextUtils.isEmpty(admVal)) {
                admVal = admVal.replaceAll("\\D+", "");
                adminI = Integer.parseInt(admVal);
                adm.setText(decimalFormat.format(adminI));
            } else {
                adminI = 0;
            }
            // A missing or digitless denda counts as 0 rather than failing parseInt.
            if (dendaVal == null) dendaVal = "0";
            dendaVal = dendaVal.replaceAll("\\D+", "");
            dendaI = dendaVal.isEmpty() ? 0 : Integer.parseInt(dendaVal);
            denda.setText(decimalFormat.format(dendaI));
            int total = dendaI + adminI + taghan;
            ttagVal = decimalFormat.format(total);
            ttag.setText(ttagVal);
            harga.setText(ttagVal);
            beli.setEnabled(true);
            beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
        }
        // The panel and sheet are shown even when no amount was found, but the buy button then
        // keeps its current state.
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
     * Ends the activity, so the back arrow returns to whatever screen lies below it.
     */
    private void openMain() {
        finish();
    }

    /**
     * Handles one reply: drops messages for other numbers, then tests the key phrases, bill
     * patterns and failure patterns.
     */
    private void setupChat() {
        // Newlines, carriage returns and tabs are removed so patterns can match the reply as one
        // line.
        mMessage = mMessage.replaceAll("\\n", "");
        mMessage = mMessage.replaceAll("\\r", "");
        mMessage = mMessage.replaceAll("\\t", "");
        Log.d("getMessage bpjs", mMessage);
        // Only replies that contain the number currently in the field are handled; all others are
        // ignored.
        if(!mMessage.contains(Objects.requireNonNull(tujuan.getText()).toString())){
            return;
        }
        // The first matching phrase wins; a diproses match does nothing, leaving the progress
        // dialog up, while masihDiproses shows the message without hiding it.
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

        } else if (!masihDiproses.isEmpty() && mMessage.contains(masihDiproses)) {
            showSneaker(this,mMessage);
        } else {
            // Tries each "//"-separated bill pattern against the reply; a parse error inside
            // regexProduk or setTxtData lands in this catch and hides the progress dialog.
            if (!regex_tv.isEmpty()) {
                //tagihan angsuran tv
                String semuaRegex = regex_tv;
                for (String loop : regex_tv.split("//")) {
                    regex_tv = loop;
                    try {
                        PatternMakbul p = PatternMakbul.compile(regex_tv);
                        MatcherMakbul m = p.matcher(mMessage);
                        // Each find runs regexProduk again on the same message, so repeated
                        // matches overwrite the same views.
                        while (m.find()) {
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
                // Restores the full pattern list so the next reply is tested against every part.
                regex_tv = semuaRegex;

            }
            // Failure patterns are tested even after a bill match, and each part may both open the
            // failure dialog and show the message.
            if(!gagal.isEmpty()) {
              // The loop variable shadows the field only inside the body; the split itself still
              // reads the field gagal.
              for (String gagal : gagal.split("//")) {
                //keterangan gagal
                try {
                    PatternMakbul p = PatternMakbul.compile(gagal);
                    MatcherMakbul m = p.matcher(mMessage);
                    while (m.find()) {
                        // Shows the text captured by the keterangan group in the failure dialog.
                        String pesanGagal = m.group("keterangan");
                        dialogGagal(this, pesanGagal);

                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
                //filter gagal
                try {
                    PatternMakbul p = PatternMakbul.compile(gagal);
                    MatcherMakbul m = p.matcher(mMessage);
                    while (m.find()) {
                        // groups are read so a pattern without them falls into the catch
                        m.group("nominal");
                        m.group("tujuan");
                        // Runs only when the pattern defines both nominal and tujuan groups.
                        showSneaker(this,mMessage);
                        hideProgressDialog();

                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
            }
            }

        }
    }
    @Override
    protected void onActivityResult(int reqCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(reqCode, resultCode, data);

        // CONTACT_PICKER_REQUEST ties this result to the picker started in contactsTask2.
        if (reqCode == CONTACT_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                // A successful pick is expected to carry data with a contact URI; the cursor's
                // first row supplies the number.
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(Objects.requireNonNull(uri), null, null, null, null);
                Objects.requireNonNull(cursor).moveToFirst();
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                cursor.close();
                Log.e("Number", number);
                if (number.contains("+62")) {
                    number = number.replace("+62", "0");
                }
                number = number.replaceAll("\\D+", "");
                // Setting the text fires the TextWatcher, which resets any bill result and enables
                // the spinner when the number is longer than five characters.
                tujuan.setText(number);

            }
        }
    }
}
