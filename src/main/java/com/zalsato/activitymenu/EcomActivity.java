/*
 * Runs an inquiry-then-pay screen for bills whose products come from three comma-separated lists
 * loaded by Setup.getEcom (nama_ecom for display, harga_ecom for inquiry codes and bayar_ecom for
 * payment codes), which are aligned by the index kept in ecomPos. Once more than five characters
 * are typed into tujuan, choosing a spinner entry makes cekTagihan send "code.tujuan.pin" through
 * ActivityMain.sendChat. Replies arrive through the PesanViewModel observer into setupChat, which
 * checks them against status keywords and then against the "//"-separated patterns in regex_ecom
 * and gagal. A matching reply is parsed by regexProduk into name, bill and admin values, and
 * setTxtData shows them and enables the buy button. The beli click then sends the payment code
 * with the displayed customer number and total through openTrxKirim or dialogTrxPin. onCreate must
 * load every configuration string before clickListener runs, because clickListener splits
 * nama_ecom to build the spinner.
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

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.preference.PreferenceManager;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBHandler;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.KunciTrx;
import com.zalsato.model.RegexInput;
import com.zalsato.model.TagihEcom;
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

@SuppressWarnings({"Java8CollectionRemoveIf", "MismatchedQueryAndUpdateOfCollection"})
public class EcomActivity extends BaseActivity {
    private static final String TAG = "EcomActivity";
    Context context;
    TextInputLayout tujuan_lay;
    AppCompatAutoCompleteTextView tujuan;
    RelativeLayout cekLay;
    ScrollView info;
    // Result views filled by setTxtData; idpel and ttag double as the source of the number and the
    // total that the beli click sends.
    TextView tanggal, idpel, nama, periode, tag, adm, ttag, ref, remark, harga;
    private MaterialButton beli;
    PowerSpinnerView sp_ecom;
    private String mHargaValue;
    String mProdukValue = "TAGIHAN ECOMMERCE";
    private String mTujuan;
    private ArrayList<Map<String, String>> mKontakList;
    private RelativeLayout bottom_sheet;
    private ImageView back;
    // Raw amount strings from reply groups; setTxtData strips non-digits from tagVal and admVal in
    // place before parsing.
    String tagVal, admVal, ttagVal;
    DBHandler dbHandler;
    // nama_ecom, harga_ecom and bayar_ecom are read as comma-separated lists indexed by the same
    // position, while regex_ecom holds patterns separated by "//"; produkGet holds the last reply
    // matched by a regex_ecom pattern.
    String produkGet, regex_ecom = "", regexDobel = "", harga_ecom = "", bayar_ecom = "", nama_ecom = "";
    // Index of the chosen spinner entry, later used to pick the payment code from bayar_ecom.
    int ecomPos = 0;
    // Keywords searched as plain substrings of each reply in setupChat; an empty keyword is
    // skipped there.
    String tujuanSalah = "", pinSalah = "", saldoKurang = "", gangguan = "", diproses = "", masihDiproses = "", gagal = "", regexSukses = "";
    PesanViewModel viewModel;
    // mMessage is the latest reply from the view model; mRemark is the "REMARK" extra shown in the
    // remark view.
    String mMessage, mRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecom);
        Log.d(TAG, "+++ ON CREATE +++");
        context = getApplicationContext();
        dbHandler = new DBHandler(this);

        RegexInput rs = Setup.getSukses(this);

        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        // Every posted message runs setupChat, so replies to both the inquiry and later messages
        // pass through the same checks.
        viewModel.getPesanChat().observe(this, s -> {
            Log.d("getMessage walet", s);
            mMessage = s;
            setupChat();
        });

        setBackColor();

        // regexSukses and regexDobel are read from the shared RegexInput here.
        regexSukses = rs.getRegexSukses();
        regexDobel = rs.getRegexDobel();
        TagihEcom tagihEcom = Setup.getEcom(this);
        harga_ecom = tagihEcom.getHarga_ecom();
        bayar_ecom = tagihEcom.getBayar_ecom();
        nama_ecom = tagihEcom.getNama_ecom();
        regex_ecom = tagihEcom.getRegex_ecom();

        final KunciTrx kt = Setup.getKunciTrx(this);
        tujuanSalah = kt.getTujuanSalah();
        pinSalah = kt.getPinSalah();
        saldoKurang = kt.getSaldoKurang();
        gangguan = kt.getGangguan();
        diproses = kt.getDiproses();
        masihDiproses = kt.getMasihDiproses();
        // A failure pattern set for these products takes precedence over the general one from
        // KunciTrx.
        if (!TextUtils.isEmpty(tagihEcom.getGagal_ecom()))
            gagal = tagihEcom.getGagal_ecom();
        else
            gagal = kt.getGagal();
        // The launching Intent must carry extras, or requireNonNull throws before any view is set
        // up.
        mRemark = (String) Objects.requireNonNull(getIntent().getExtras()).get("REMARK");

        initView();
        clickListener();

        mKontakList = new ArrayList<>();
        SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(this);
        // Contacts are read only when the "kontak" preference is true; otherwise the suggestion
        // list stays empty.
        if (pr.getBoolean("kontak", false))
            contactsTask();

        // The adapter wraps the same list object that KontakList fills, with each Map's Name,
        // Phone and Type keys shown in the three row views.
        SimpleAdapter adapter = new SimpleAdapter(this, mKontakList, R.layout.custcontview, new String[]{"Name", "Phone", "Type"}, new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(adapter);

        // Starts with the result panel hidden and the buy button disabled until a bill reply has
        // been parsed.
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
    }

    // Fills the suggestion list if READ_CONTACTS is granted, otherwise asks for it under
    // RC_CONTACT.
    private void contactsTask() {
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    // Opens the system phone picker when the permission is held; the chosen row comes back in
    // onActivityResult.
    private void contactsTask2() {
        if (hasContactsPermissions()) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // Request code CONTACT_PICKER_REQUEST must match the check in onActivityResult.
            startActivityForResult(intent, CONTACT_PICKER_REQUEST);
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK", RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    // Reads every phone row into mKontakList, normalizing numbers so they can be typed into tujuan
    // directly.
    private void KontakList() {
        Cursor cursor = null;
        try {
            // Cleared first so a repeated call does not duplicate entries.
            mKontakList.clear();

            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

            String name, phoneNumber = "", phoneType = "";
            while (Objects.requireNonNull(cursor).moveToNext()) {
                // Rows whose HAS_PHONE_NUMBER value is 0 are skipped.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phoneType = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));

                    // A "+62" prefix becomes a leading 0 and then every non-digit is removed, for
                    // example "+62 812-3456" becomes "0 812-3456" and then "08123456".
                    if (phoneNumber.contains("+62"))
                        phoneNumber = phoneNumber.replace("+62", "0");

                    phoneNumber = phoneNumber.replaceAll("\\D+", "");
                    Map<String, String> hm = new HashMap<>();
                    hm.put("Name", name);
                    hm.put("Phone", phoneNumber);

                    // ContactsContract phone types 1, 2 and 3 are Home, Mobile and Work; every
                    // other code is labelled Other.
                    switch (phoneType) {
                        case "3":
                            hm.put("Type", "Work");
                            break;
                        case "1":
                            hm.put("Type", "Home");
                            break;
                        case "2":
                            hm.put("Type", "Mobile");
                            break;
                        default:
                            hm.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(hm);
                }
            }
        } catch (Exception e) {
            // Any failure while reading stops the loop but keeps the entries already added.
            Log.e(TAG, "Gagal memuat daftar kontak", e);
        } finally {
            if (cursor != null) cursor.close();
        }

        // Registered after loading even when reading failed; a picked suggestion is normalized
        // again and written as the destination number.
        tujuan.setOnItemClickListener((adapterView, view, position, l) -> {
            if (adapterView.getItemAtPosition(position) instanceof Map) {
                String p = Objects.requireNonNull((Map<String, String>) adapterView.getItemAtPosition(position)).get("Phone");
                if (Objects.requireNonNull(p).contains("+62"))
                    p = p.replace("+62", "0");
                p = p.replaceAll("\\D+", "");
                tujuan.setText(p);
                hideKeyboard(this);
            }
        });
    }

    // Binds the views and sets their initial states; mRemark must already be read because it is
    // written into remark here.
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
        sp_ecom = findViewById(R.id.sp_ecom);
        cekLay = findViewById(R.id.cekLay);
        tanggal = findViewById(R.id.tanggal);
        idpel = findViewById(R.id.idpel);
        nama = findViewById(R.id.nama);
        periode = findViewById(R.id.periode);
        ref = findViewById(R.id.ref);
        tag = findViewById(R.id.tag);
        adm = findViewById(R.id.adm);
        ttag = findViewById(R.id.ttag);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        harga = findViewById(R.id.harga);
        bottom_sheet.setVisibility(View.GONE);
    }

    private void clickListener() {
        // The back icon closes this screen through openMain.
        back.setOnClickListener(v -> openMain());

        beli.setOnClickListener(v -> {
            // The number and total come from the views that setTxtData filled, so the total is the
            // formatted string rather than a raw number.
            mTujuan = idpel.getText().toString();
            mHargaValue = ttag.getText().toString();
            // bayar_ecom needs at least ecomPos + 1 entries, otherwise the split index throws.
            String kodeBayar = bayar_ecom.split(",")[ecomPos];

            // With a saved PIN the payment goes out directly; without one dialogTrxPin collects it
            // first.
            if (Util.getPinB(this)) {
                Pin pi = Util.getPin(this);
                openTrxKirim(kodeBayar, mTujuan, pi.getPin_trx(), mHargaValue, mProdukValue);
            } else
                dialogTrxPin(kodeBayar, mTujuan, mHargaValue, mProdukValue);
        });

        tujuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tujuan_lay.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Below five characters the result panel is hidden, the buy button is disabled,
                // the check layout is shown and the spinner is locked.
                if (charSequence.length() < 5) {
                    bottom_sheet.setVisibility(View.GONE);
                    harga.setText("");
                    beli.setEnabled(false);
                    beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);
                    cekLay.setVisibility(View.VISIBLE);
                    sp_ecom.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The spinner is unlocked only above five characters, so at exactly five neither
                // branch runs and the views keep their earlier state.
                if (editable.length() > 5) {
                    cekLay.setVisibility(View.GONE);
                    sp_ecom.setEnabled(true);
                }
            }
        });

        // One spinner entry for each comma-separated name, in the same order as harga_ecom and
        // bayar_ecom.
        String[] ecomN = nama_ecom.split(",");

        List<IconSpinnerItem> iconSpinnerItems = new ArrayList<>();
        for (String hg : ecomN) {
            iconSpinnerItems.add(new IconSpinnerItem(hg, null));
        }

        IconSpinnerAdapter adapter = new IconSpinnerAdapter(sp_ecom);
        sp_ecom.setSpinnerAdapter(adapter);

        sp_ecom.setItems(iconSpinnerItems);

        // With a single entry it is preselected, and a click on the spinner sends the inquiry
        // directly instead of waiting for a selection.
        if (iconSpinnerItems.size() == 1) {
            sp_ecom.selectItemByIndex(0);
            sp_ecom.setOnClickListener(v -> {
                ecomPos = 0;
                cekTagihan(0);
            });
        } else {
            sp_ecom.setOnSpinnerItemSelectedListener((oldIndex, oldItem, position, item) -> {
                ecomPos = position;
                cekTagihan(position);
            });
        }
        // Locked until afterTextChanged sees more than five characters in tujuan.
        sp_ecom.setEnabled(false);

        findViewById(R.id.contact).setOnClickListener(v -> {
            tujuan_lay.setError(null);
            contactsTask2();
        });
    }

    // Sends the bill inquiry for entry pos, for example with harga_ecom "A,B" and pos 1 the
    // message is "B.<tujuan>.<pin>".
    private void cekTagihan(int pos) {
        if (pos > -1) {
            String[] ecomN = nama_ecom.split(",");
            // The chosen name becomes the product value that the beli click later passes on.
            mProdukValue = ecomN[pos];

            mTujuan = Objects.requireNonNull(tujuan.getText()).toString();
            String ecom = harga_ecom.split(",")[pos];
            if (Util.getPinB(this)) {
                // The progress dialog stays open until setupChat gets a reply that ends the
                // request.
                showProgressDialogSmall();

                Pin pi = Util.getPin(this);
                ActivityMain.sendChat(this, ecom + "." + mTujuan + "." + pi.getPin_trx());
            } else {
                // Without a saved PIN it is asked for in a dialog; cancelling hides the progress
                // dialog and sends nothing.
                AlertDialog pinD = new AlertDialog.Builder(this).create();
                View promptView = getLayoutInflater().inflate(R.layout.dialog_pin, null);
                TextInputEditText pin = promptView.findViewById(R.id.pin);
                MaterialButton kirim = promptView.findViewById(R.id.kirim);
                MaterialButton batal = promptView.findViewById(R.id.batal);
                kirim.setOnClickListener(v -> {
                    showProgressDialogSmall();

                    String p = Objects.requireNonNull(pin.getText()).toString();
                    ActivityMain.sendChat(this, ecom + "." + mTujuan + "." + p);
                    pinD.dismiss();
                });
                batal.setOnClickListener(v -> {
                    hideProgressDialog();
                    pinD.dismiss();
                });
                pinD.setView(promptView);
                pinD.show();
            }
        } else
            Toast.makeText(this, "Pilih Jenis Angsuran Dahulu", Toast.LENGTH_LONG).show();
    }

    // Reads groups named "nama", "tagihan" and "admin" from produkGet, using "-", "0" and "2500"
    // when a pattern fails to compile or lacks the group.
    @SuppressWarnings("RegExpRedundantEscape")
    private void regexProduk() {
        // The field holds several patterns joined by "//", and each one is tried in turn. The
        // field itself keeps all patterns, so later splits of regex_ecom see every one.
        String str[] = regex_ecom.split("//");
        // Every pattern is tried in order, so a later pattern that matches overwrites the values,
        // and one that throws replaces them with the fallbacks.
        for (String regex_ecom : str) {
            try {
                PatternMakbul p = PatternMakbul.compile(regex_ecom);
                MatcherMakbul m = p.matcher(produkGet);
                // With several matches in one reply, the last match sets the value.
                while (m.find()) {
                    nama.setText(m.group("nama"));
                }
            } catch (Exception e) {
                nama.setText("-");
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p = PatternMakbul.compile(regex_ecom);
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
                PatternMakbul p = PatternMakbul.compile(regex_ecom);
                MatcherMakbul m = p.matcher(produkGet);
                while (m.find()) {
                    admVal = m.group("admin");
                    Log.d("getMessage admin", m.group("admin"));
                }
            } catch (Exception e) {
                admVal = "2500";
                Log.d("getMessage", e.toString());
            }
        }

        setTxtData();
    }

    // Shows the bill and, if tagVal has digits, the bill plus admin total, for example "150.000"
    // and "2.500" parse to 150000 and 2500 for a total of 152500 formatted by decimalFormat.
    private void setTxtData() {
        if (!TextUtils.isEmpty(tagVal)) {
            tagVal = tagVal.replaceAll("\\D+", "");
            // Amounts must fit in an int, and a value that has no digits left after stripping
            // throws NumberFormatException, which is not caught here.
            int t = Integer.parseInt(tagVal);
            tag.setText(decimalFormat.format(t));

            // An empty admin value counts as zero and leaves the adm view unchanged.
            int a = 0;
            if (!TextUtils.isEmpty(admVal)) {
                admVal = admVal.replaceAll("\\D+", "");
                a = Integer.parseInt(admVal);
                adm.setText(decimalFormat.format(a));
            }

            int tt = t + a;
            ttagVal = decimalFormat.format(tt);
            ttag.setText(ttagVal);
            harga.setText(ttagVal);
            // The buy button is enabled only here, once a bill amount has been parsed.
            beli.setEnabled(true);
            beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
        }
        // The panel is shown even when no bill amount was found, with idpel set to the number sent
        // in the inquiry.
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

    // Leaves the screen by finishing the activity.
    private void openMain() {
        finish();
    }

    // Sorts each reply into a known failure, pending, bill or generic failure, stopping at the
    // first keyword found.
    private void setupChat() {
        // Line breaks and tabs are removed so that patterns and keywords see the reply as a single
        // line.
        mMessage = mMessage.replaceAll("\\n", "");
        mMessage = mMessage.replaceAll("\\r", "");
        mMessage = mMessage.replaceAll("\\t", "");
        Log.d("getMessage bpjs", mMessage);
        // Replies that do not contain the number currently in tujuan are ignored, so messages
        // about other numbers leave this screen unchanged.
        if (!mMessage.contains(Objects.requireNonNull(tujuan.getText()).toString())) return;

        /* ++++++++++++++++++++++ SETUP REGEX ++++++++++++++++++++++ */
        if (!pinSalah.isEmpty()) {
            // A known failure closes the progress dialog and shows the reply; the four failure
            // keywords are checked in the order PIN, destination, balance, disruption.
            if (mMessage.contains(pinSalah)) {
                hideProgressDialog();
                showSneaker(this, mMessage);
                return;
            }
        }
        if (!tujuanSalah.isEmpty()) {
            if (mMessage.contains(tujuanSalah)) {
                hideProgressDialog();
                showSneaker(this, mMessage);
                return;
            }
        }
        if (!saldoKurang.isEmpty()) {
            if (mMessage.contains(saldoKurang)) {
                hideProgressDialog();
                showSneaker(this, mMessage);
                return;
            }
        }
        if (!gangguan.isEmpty()) {
            if (mMessage.contains(gangguan)) {
                hideProgressDialog();
                showSneaker(this, mMessage);
                return;
            }
        }

        if (!diproses.isEmpty()) {
            // A "being processed" reply returns without touching the progress dialog, which keeps
            // waiting for the final reply.
            if (mMessage.contains(diproses))
                return;
        }

        if (!masihDiproses.isEmpty()) {
            // A "still processing" reply is shown, but the progress dialog stays open.
            if (mMessage.contains(masihDiproses)) {
                showSneaker(this, mMessage);
                return;
            }
        }

        // Each pattern that finds a match stores the reply and runs regexProduk, which applies all
        // patterns again to extract the values.
        if (!regex_ecom.isEmpty()) {
            String str[] = regex_ecom.split("//");
            for (String regex_ecom : str) {
                try {
                    PatternMakbul pProduk = PatternMakbul.compile(regex_ecom);
                    MatcherMakbul mProduk = pProduk.matcher(mMessage);
                    while (mProduk.find()) {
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

        if (!gagal.isEmpty()) {
            // Like regex_ecom, each "//" part of gagal is tried in turn, and the field keeps all
            // parts afterwards.
            String str[] = gagal.split("//");
            for (String gagal : str) {
                try {
                    PatternMakbul pGagal = PatternMakbul.compile(gagal);
                    MatcherMakbul mGagal = pGagal.matcher(mMessage);
                    while (mGagal.find()) {
                        // The "keterangan" group of a failure reply is shown in the ref view at a
                        // larger text size.
                        String keterangan = mGagal.group("keterangan");
                        ref.setText(keterangan);
                        ref.setTextSize(16);
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }

                try {
                    PatternMakbul pGagal = PatternMakbul.compile(gagal);
                    MatcherMakbul mGagal = pGagal.matcher(mMessage);
                    while (mGagal.find()) {
                        // Both groups must exist in the pattern before the failure is shown
                        mGagal.group("nominal");
                        mGagal.group("tujuan");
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

        // Handles only the picker started by contactsTask2 and only when a row was chosen.
        String phone = "";
        if (requestCode == CONTACT_PICKER_REQUEST && resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            Cursor c = getContentResolver().query(Objects.requireNonNull(contactData), null, null, null, null);
            Objects.requireNonNull(c).moveToFirst();
            // Phone.NUMBER is the column that holds the number for a phone row.
            String nomor = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            c.close();
            Log.e("Number", nomor);
            if (nomor.contains("+62"))
                nomor = nomor.replace("+62", "0");
            phone = nomor.replaceAll("\\D+", "");
            tujuan.setText(phone);
        }
    }
}
