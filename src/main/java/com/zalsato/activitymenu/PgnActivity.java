/*
 * Runs a two-step bill payment screen driven by chat messages. The user types a customer number
 * into tujuan, and once it is longer than five characters the spinner built from nama_pgn is
 * enabled. Picking an entry makes cekTagihan send an inquiry through ActivityMain.sendChat, using
 * the code at the same index of harga_pgn. Replies arrive through the PesanViewModel observer in
 * setupChat, which screens them against keyword strings from Setup, then matches regex_pgn and
 * hands the text to regexProduk and setTxtData to fill in the bill details and total. Only
 * setTxtData enables beli, which pays with the bayar_pgn code at pgnPos, so the three comma lists
 * must stay aligned by index.
 */
package com.zalsato.activitymenu;

import android.Manifest;
import android.app.Activity;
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
import com.zalsato.model.TagihPgn;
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

public class PgnActivity extends BaseActivity {
    private static final String TAG = "PgnActivity";

    /**
     * mMessage holds the latest chat reply and is rewritten in place by setupChat; mRemark comes
     * from the REMARK intent extra and is shown in the remark view.
     */
    String mMessage, mRemark;
    RelativeLayout cekLay;
    ScrollView info;
    TextView remark, ttag, tanggal, idpel, nama, periode, bulan, volume, denda, ref, tag, adm;
    private MaterialButton beli;
    AppCompatAutoCompleteTextView tujuan;
    TextInputLayout tujuan_lay;
    private ImageView back;

    private ArrayList<Map<String, String>> mKontakList;
    Context context;

    /**
     * Replaced in cekTagihan by the nama_pgn entry for the chosen index, so the payment carries
     * the name of the checked bill type.
     */
    String mProdukValue = "TAGIHAN PGN";
    private String mTujuan, mHargaValue;
    /**
     * harga_pgn, bayar_pgn and nama_pgn are comma-separated lists read by index, while regex_pgn
     * is a list of patterns separated by "//".
     */
    String regex_pgn = "", regexDobel = "", harga_pgn = "", bayar_pgn = "", nama_pgn = "";
    String produkGet;
    private RelativeLayout bottom_sheet;
    TextView harga;
    /**
     * Index of the selected bill type, set by the spinner callbacks and read by beli to pick the
     * bayar_pgn code.
     */
    int pgnPos = 0;
    /**
     * Reply keywords matched with contains in setupChat. An empty keyword is skipped there,
     * because every string contains the empty string.
     */
    String tujuanSalah = "", pinSalah = "", saldoKurang = "", gangguan = "", diproses = "", masihDiproses = "", gagal = "", regexSukses = "";
    PesanViewModel viewModel;
    PowerSpinnerView sp_pgn;
    DBHandler dbHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pgn);

        Log.d(TAG, "+++ ON CREATE +++");
        context = getApplicationContext();
        dbHandler = new DBHandler(PgnActivity.this);

        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        // Every reply posted to the view model runs setupChat with it as mMessage.
        viewModel.getPesanChat().observe(this, s -> {
            Log.d("getMessage walet", s);
            mMessage = s;
            setupChat();
        });

        setBackColor();

        RegexInput regexInput = Setup.getSukses(this);
        regexSukses = regexInput.getRegexSukses();
        regexDobel = regexInput.getRegexDobel();

        TagihPgn tagihPgn = Setup.getPgn(this);
        harga_pgn = tagihPgn.getHarga_pgn();
        bayar_pgn = tagihPgn.getBayar_pgn();
        nama_pgn = tagihPgn.getNama_pgn();
        regex_pgn = tagihPgn.getRegex_pgn();

        KunciTrx kunci = Setup.getKunciTrx(this);
        tujuanSalah = kunci.getTujuanSalah();
        pinSalah = kunci.getPinSalah();
        saldoKurang = kunci.getSaldoKurang();
        gangguan = kunci.getGangguan();
        diproses = kunci.getDiproses();
        masihDiproses = kunci.getMasihDiproses();
        // A failure pattern set for this bill type takes priority over the general one from
        // KunciTrx.
        if (!TextUtils.isEmpty(tagihPgn.getGagal_pgn()))
            gagal = tagihPgn.getGagal_pgn();
        else
            gagal = kunci.getGagal();

        Bundle extras = getIntent().getExtras();
        // The activity throws at start when launched without extras, so callers must pass REMARK.
        Objects.requireNonNull(extras);
        mRemark = (String) extras.get("REMARK");

        initView();
        clickListener();
        mKontakList = new ArrayList<>();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Contacts are preloaded only when the "kontak" preference is on. Otherwise the
        // autocomplete adapter gets an empty list.
        if (pref.getBoolean("kontak", false)) {
            contactsTask();
        }
        // The adapter wraps the same mKontakList instance. When permission is already held,
        // KontakList has filled it before this line runs.
        SimpleAdapter adapter = new SimpleAdapter(this, mKontakList, R.layout.custcontview, new String[]{"Name", "Phone", "Type"}, new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(adapter);
        // Starting state: no price sheet, empty price and a disabled buy button until a bill has
        // been checked.
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
    }

    /**
     * Used at startup to fill the autocomplete list. contactsTask2 instead opens the system picker
     * for a single number.
     */
    private void contactsTask() {
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            // Request code RC_CONTACT is used for the permission request. The contact pick itself uses
            // CONTACT_PICKER_REQUEST, which onActivityResult checks.
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    private void contactsTask2() {
        if (hasContactsPermissions()) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, CONTACT_PICKER_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Loads every phone row from the contacts provider into mKontakList and attaches the selection
     * handler to tujuan. Any exception ends the loop, rows read so far stay in the list, and the
     * finally block still closes the cursor.
     */
    private void KontakList() {
        Cursor c = null;
        try {
            mKontakList.clear();
            c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            while (c.moveToNext()) {
                if (c.getInt(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER)) > 0) {
                    String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String no = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String phoneType = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));

                    // Normalizes a number, for example "+62 812-34" becomes "0 812-34" and then
                    // "081234" once every non-digit run is removed.
                    if (no.contains("+62"))
                        no = no.replace("+62", "0");
                    String cleanNo = no.replaceAll("\\D+", "");

                    Map<String, String> datanum = new HashMap<>();
                    datanum.put("Name", name);
                    datanum.put("Phone", cleanNo);
                    // The codes 1, 2 and 3 are the Phone.TYPE values for home, mobile and work.
                    // Any other value, including null read as "null", maps to Other.
                    switch (String.valueOf(phoneType)) {
                        case "3":
                            datanum.put("Type", "Work");
                            break;
                        case "1":
                            datanum.put("Type", "Home");
                            break;
                        case "2":
                            datanum.put("Type", "Mobile");
                            break;
                        default:
                            datanum.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(datanum);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (c != null) c.close();
        }
        // The selection handler is attached only when KontakList runs. Selected entries are
        // normalized again before they fill tujuan.
        tujuan.setOnItemClickListener((parent, view, position, id) -> {
            if (parent.getItemAtPosition(position) instanceof Map) {
                String no = (String) ((Map) parent.getItemAtPosition(position)).get("Phone");
                if (no.contains("+62"))
                    no = no.replace("+62", "0");
                String cleanNo = no.replaceAll("\\D+", "");
                tujuan.setText(cleanNo);
                hideKeyboard(PgnActivity.this);
            }
        });
    }

    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        beli = findViewById(R.id.beli);
        tujuan = findViewById(R.id.tujuan);
        tujuan_lay = findViewById(R.id.tujuan_lay);
        // Keeps the buy button disabled until setTxtData has a total.
        beli.setEnabled(false);
        tujuan.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        remark.setText(mRemark);
        info = findViewById(R.id.info);
        info.setVisibility(View.GONE);
        sp_pgn = findViewById(R.id.sp_pgn);
        cekLay = findViewById(R.id.cekLay);
        tanggal = findViewById(R.id.tanggal);
        idpel = findViewById(R.id.idpel);
        nama = findViewById(R.id.nama);
        periode = findViewById(R.id.periode);
        bulan = findViewById(R.id.bulan);
        volume = findViewById(R.id.volume);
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

        // Pays for the checked bill. The amount sent is the formatted total shown in ttag, and the
        // code is the bayar_pgn entry at pgnPos. For example, "A,B" with pgnPos 1 gives "B".
        beli.setOnClickListener(v -> {
            mTujuan = tujuan.getText().toString();
            mHargaValue = ttag.getText().toString();
            String trxCode = bayar_pgn.split(",")[pgnPos];
            // With a stored PIN the transaction goes straight out; otherwise dialogTrxPin asks for
            // it.
            if (Util.getPinB(this)) {
                Pin pin = Util.getPin(this);
                openTrxKirim(trxCode, mTujuan, pin.getPin_trx(), mHargaValue, mProdukValue);
            } else {
                dialogTrxPin(trxCode, mTujuan, mHargaValue, mProdukValue);
            }
        });

        tujuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tujuan_lay.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit invalidates a previous check, so buying stays off until a new reply is
                // parsed.
                beli.setEnabled(false);
                beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                // Below five characters the bill sheet hides and the spinner is disabled.
                if (s.length() < 5) {
                    bottom_sheet.setVisibility(View.GONE);
                    harga.setText("");
                    beli.setEnabled(false);
                    beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    cekLay.setVisibility(View.VISIBLE);
                    sp_pgn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than five characters enables the spinner. At exactly five neither branch
                // runs, so going from 6 to 5 characters leaves the spinner enabled, while going
                // from 4 to 5 leaves it disabled.
                if (s.length() > 5) {
                    cekLay.setVisibility(View.GONE);
                    sp_pgn.setEnabled(true);
                }
            }
        });

        // Spinner labels come from nama_pgn, so position n lines up with entry n of harga_pgn and
        // bayar_pgn.
        String[] txt = nama_pgn.split(",");
        List<IconSpinnerItem> list = new ArrayList<>();

        for (String st : txt)
            list.add(new IconSpinnerItem(st, null));

        IconSpinnerAdapter iconSpinnerAdapter = new IconSpinnerAdapter(sp_pgn);
        sp_pgn.setSpinnerAdapter(iconSpinnerAdapter);
        sp_pgn.setItems(list);

        sp_pgn.selectItemByIndex(pgnPos);

        // With a single entry, a click on the spinner runs the check for index 0 directly rather
        // than waiting for the item-selected callback.
        if (list.size() == 1) {
            sp_pgn.selectItemByIndex(0);
            sp_pgn.setOnClickListener(v -> {
                pgnPos = 0;
                cekTagihan(0);
            });
        } else {
            sp_pgn.setOnSpinnerItemSelectedListener((oldIndex, oldItem, position, charSequence) -> {
                pgnPos = position;
                cekTagihan(position);
            });
        }

        // The spinner starts disabled until afterTextChanged sees a long enough number.
        sp_pgn.setEnabled(false);

        findViewById(R.id.contact).setOnClickListener(view -> {
            tujuan_lay.setError(null);
            contactsTask2();
        });
    }

    /**
     * Sends the inquiry as code.number.pin. For example, harga_pgn "X1,X2", index 1, number
     * "1234567" and PIN "1111" give "X2.1234567.1111". A negative index only shows a toast.
     */
    private void cekTagihan(int index) {
        if (index > -1) {
            mProdukValue = nama_pgn.split(",")[index];
            mTujuan = tujuan.getText().toString();
            String hargaCek = harga_pgn.split(",")[index];
            if (Util.getPinB(this)) {
                // The progress dialog stays up until setupChat hides it on a matching or error
                // reply.
                showProgressDialogSmall();
                Pin pin = Util.getPin(this);
                ActivityMain.sendChat(PgnActivity.this, hargaCek + "." + mTujuan + "." + pin.getPin_trx());
            } else {
                AlertDialog dl = new AlertDialog.Builder(this).create();
                View vs = getLayoutInflater().inflate(R.layout.dialog_pin, null);
                TextInputEditText pin = vs.findViewById(R.id.pin);
                MaterialButton kirim = vs.findViewById(R.id.kirim);
                MaterialButton batal = vs.findViewById(R.id.batal);
                kirim.setOnClickListener(v -> {
                    showProgressDialogSmall();
                    String pint = pin.getText().toString();
                    ActivityMain.sendChat(PgnActivity.this, hargaCek + "." + mTujuan + "." + pint);
                    dl.dismiss();
                });
                // Cancelling hides the progress dialog and sends nothing.
                batal.setOnClickListener(v -> {
                    hideProgressDialog();
                    dl.dismiss();
                });
                dl.setView(vs);
                dl.show();
            }
        } else {
            Toast.makeText(this, "Pilih Jenis Tagihan Dahulu", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Filled by regexProduk from the reply and turned into numbers and the total by setTxtData.
     */
    String tagVal, admVal, dendaVal, ttagVal;

    /**
     * Extracts the named groups nama, periode, jml_bulan, volume, tagihan, admin and denda from
     * produkGet. Each piece of regex_pgn is compiled again for each group. Within a piece the last
     * find wins, later pieces overwrite earlier ones, and any step that throws sets that field's
     * default ("-", "0" or "2500").
     */
    private void regexProduk() {
        String[] separator = regex_pgn.split("//");
        for (String regex_pgn : separator) {
            try {
                PatternMakbul p = PatternMakbul.compile(regex_pgn);
                MatcherMakbul m = p.matcher(produkGet);
                while (m.find())
                    nama.setText(m.group("nama"));
            } catch (Exception e) {
                nama.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul p = PatternMakbul.compile(regex_pgn);
                MatcherMakbul m = p.matcher(produkGet);
                while (m.find())
                    periode.setText(m.group("periode"));
            } catch (Exception e) {
                periode.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul p = PatternMakbul.compile(regex_pgn);
                MatcherMakbul m = p.matcher(produkGet);
                while (m.find())
                    bulan.setText(m.group("jml_bulan"));
            } catch (Exception e) {
                bulan.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul p = PatternMakbul.compile(regex_pgn);
                MatcherMakbul m = p.matcher(produkGet);
                while (m.find())
                    volume.setText(m.group("volume"));
            } catch (Exception e) {
                volume.setText("-");
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul p = PatternMakbul.compile(regex_pgn);
                MatcherMakbul m = p.matcher(produkGet);
                while (m.find()) {
                    tagVal = m.group("tagihan");
                    Log.d("getMessage tagihan", m.group("tagihan"));
                }
            } catch (Exception e) {
                tagVal = "0";
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul p = PatternMakbul.compile(regex_pgn);
                MatcherMakbul m = p.matcher(produkGet);
                while (m.find()) {
                    admVal = m.group("admin");
                    Log.d("getMessage admin", m.group("admin"));
                }
            } catch (Exception e) {
                admVal = "2500";
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul p = PatternMakbul.compile(regex_pgn);
                MatcherMakbul m = p.matcher(produkGet);
                while (m.find())
                    dendaVal = m.group("denda");
            } catch (Exception e) {
                dendaVal = "0";
                Log.d("getMessage", e.toString());
            }
        }
        // Runs once after all pieces have been tried, so the last values kept are the ones shown.
        setTxtData();
    }

    /**
     * The total is tagihan + admin + denda after removing non-digits. For example, "Rp 150.000" +
     * "2.500" + "0" gives 150000 + 2500 + 0 = 152500. Integer.parseInt throws if a value is left
     * with no digits or is above Integer.MAX_VALUE; a denda left with no digits counts as 0.
     */
    private void setTxtData() {
        int sub = 0;
        // With no tagihan value no totals are computed and beli stays disabled, but the sheet
        // below is still shown.
        if (!TextUtils.isEmpty(tagVal)) {
            tagVal = tagVal.replaceAll("\\D+", "");
            sub = sub + Integer.parseInt(tagVal);
            tag.setText(decimalFormat.format(Integer.parseInt(tagVal)));
            if (!TextUtils.isEmpty(admVal)) {
                admVal = admVal.replaceAll("\\D+", "");
                sub = sub + Integer.parseInt(admVal);
                adm.setText(decimalFormat.format(Integer.parseInt(admVal)));
            }
            // dendaVal is parsed only when it is not empty, like admVal.
            if (!TextUtils.isEmpty(dendaVal)) {
                dendaVal = dendaVal.replaceAll("\\D+", "");
                if (dendaVal.isEmpty()) dendaVal = "0";
                sub = sub + Integer.parseInt(dendaVal);
                denda.setText(decimalFormat.format(Integer.parseInt(dendaVal)));
            }

            ttagVal = decimalFormat.format(sub);
            ttag.setText(ttagVal);
            harga.setText(ttagVal);
            beli.setEnabled(true);
            beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
        }

        tanggal.setVisibility(View.GONE);
        // Shows the number captured when the check was sent, not any later edit of tujuan.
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
     * Used by the back icon; it only closes this screen.
     */
    private void openMain() {
        finish();
    }

    private void setupChat() {
        // Line breaks and tabs are removed before matching, so patterns must expect the reply as
        // one line.
        mMessage = mMessage.replaceAll("\\n", "");
        mMessage = mMessage.replaceAll("\\r", "");
        mMessage = mMessage.replaceAll("\\t", "");
        // Replies that do not mention the number now in tujuan are ignored. An empty tujuan
        // matches every reply.
        if (!mMessage.contains(tujuan.getText().toString()))
            return;

        // The error checks run in a fixed order, and the first keyword found shows the reply and
        // stops further parsing.
        if (!pinSalah.isEmpty() && mMessage.contains(pinSalah)) {
            hideProgressDialog();
            showSneaker(PgnActivity.this, mMessage);
            return;
        }
        if (!tujuanSalah.isEmpty() && mMessage.contains(tujuanSalah)) {
            hideProgressDialog();
            showSneaker(PgnActivity.this, mMessage);
            return;
        }
        if (!saldoKurang.isEmpty() && mMessage.contains(saldoKurang)) {
            hideProgressDialog();
            showSneaker(PgnActivity.this, mMessage);
            return;
        }
        if (!gangguan.isEmpty() && mMessage.contains(gangguan)) {
            hideProgressDialog();
            showSneaker(PgnActivity.this, mMessage);
            return;
        }
        // A "being processed" reply ends handling silently, so the progress dialog stays up for
        // the next reply.
        if (!diproses.isEmpty() && mMessage.contains(diproses)) {
            return;
        }
        // Unlike the error cases above, this shows the reply without hiding the progress dialog.
        if (!masihDiproses.isEmpty() && mMessage.contains(masihDiproses)) {
            showSneaker(PgnActivity.this, mMessage);
            return;
        }

        // regex_pgn may hold several patterns joined by "//". Each piece is tried in turn, and the
        // field keeps the whole list for later replies.
        if (!regex_pgn.isEmpty()) {
            String[] separator = regex_pgn.split("//");
            for (String regex_pgn : separator) {
                try {
                    PatternMakbul p = PatternMakbul.compile(regex_pgn);
                    MatcherMakbul m1 = p.matcher(mMessage);
                    // Each match reparses the whole reply through regexProduk, which again tries
                    // every pattern piece.
                    while (m1.find()) {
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

        // The failure patterns are also "//"-separated and tried in the same way. A
        // missing "keterangan", "nominal" or "tujuan" group throws, and the exception is only
        // logged.
        if (!gagal.isEmpty()) {
            String[] separatorGagal = gagal.split("//");
            for (String gagal : separatorGagal) {
                try {
                    PatternMakbul pGagal = PatternMakbul.compile(gagal);
                    MatcherMakbul mGagal = pGagal.matcher(mMessage);
                    // Each match opens one failure dialog with the keterangan group as its text.
                    while (mGagal.find())
                        dialogGagal(PgnActivity.this, mGagal.group("keterangan"));
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
                try {
                    PatternMakbul pGagal = PatternMakbul.compile(gagal);
                    MatcherMakbul mGagal = pGagal.matcher(mMessage);
                    while (mGagal.find()) {
                        // Both groups are read before the notice, so a pattern without them skips
                        // showSneaker and hideProgressDialog.
                        String getNominal = mGagal.group("nominal");
                        String getTujuan = mGagal.group("tujuan");
                        showSneaker(PgnActivity.this, mMessage);
                        hideProgressDialog();
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CONTACT_PICKER_REQUEST matches the pick request from contactsTask2. The number is cleaned the same way as
        // autocomplete entries.
        if (requestCode == CONTACT_PICKER_REQUEST && resultCode == Activity.RESULT_OK) {
            Cursor cursor = null;
            Uri uri = data.getData();
            Objects.requireNonNull(uri);
            cursor = getContentResolver().query(uri, null, null, null, null);
            Objects.requireNonNull(cursor);
            // Only the first row of the picked contact URI is read, and its NUMBER column is taken
            // as the destination.
            cursor.moveToFirst();

            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = cursor.getString(phoneIndex);
            cursor.close();
            Log.e("Number", number);

            if (number.contains("+62"))
                number = number.replace("+62", "0");
            String cleanNumber = number.replaceAll("\\D+", "");
            tujuan.setText(cleanNumber);
        }
    }
}
