/*
 * Lets the user look up a postpaid telephone bill by customer number and then pay it, by sending
 * coded text commands through the shared chat channel of ActivityMain and reading the text replies
 * back. onCreate loads the command codes, reply patterns and error keywords from Setup, and
 * subscribes to the shared view model so that every incoming reply goes through setupChat.
 * Choosing a bill type in the spinner sends a check command; a reply that matches a configured
 * pattern is parsed by regexProduk, and setTxtData totals the amounts and enables the buy button.
 * The buy button then sends the pay code for the same spinner index, using the customer number and
 * total shown on screen. The customer number can be typed, picked from an autocomplete list of
 * phone contacts, or chosen in the system contact picker.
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
import com.zalsato.model.KodeTagihan;
import com.zalsato.model.KunciTrx;
import com.zalsato.model.RegexInput;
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

public class TelkomActivity extends BaseActivity {

    private static final String TAG = "TelkomActivity";


    TextView remark;
    TextInputLayout tujuan_lay;
    AppCompatAutoCompleteTextView tujuan;
    private MaterialButton beli;
    /**
     * Shared with ActivityMain; onCreate clears it before observing, so replies from earlier
     * screens are not replayed here.
     */
    PesanViewModel viewModel;
    Context context;
    private ImageView back;


    String mRemark;
    /**
     * Default product name, replaced in cekTagihan by the spinner name at the chosen index before
     * any payment is sent.
     */
    String mProdukValue = "TELKOM PASCA";
    private String mTujuan, mHargaValue;
    String mMessage;
    String produkGet;


    /**
     * Several reply patterns may be packed into this string, separated by "//"; the name,
     * check-code and pay-code strings are comma lists whose positions must line up with the
     * spinner index.
     */
    String regex_telkom = "";
    String regexDobel = "";
    String kodeCekTelkom = "";
    String kodeBayarTelkom = "";
    String namaTelkom;

    /**
     * Index of the last chosen bill type; the buy button reads the pay code at this same index, so
     * it must match the item whose bill was checked.
     */
    int telkomPos = 0;
    TextView tag, ttag, adm, denda;
    TextView nama, periode, bulan, ref;
    /**
     * Raw group texts from the last parsed reply; they keep their values across replies until a
     * later match or exception overwrites them.
     */
    String tagVal, ttagVal, admVal, dendaVal;
    ScrollView info;
    TextView tanggal, idpel;
    TextView harga;
    private RelativeLayout bottom_sheet;



    RelativeLayout cekLay;
    PowerSpinnerView sp_telkom;


    DBHandler dbHandler;
    /**
     * Keywords that mark reply types in setupChat; an empty keyword turns its check off.
     */
    String tujuanSalah = "", pinSalah = "", saldoKurang = "", gangguan = "", diproses = "", masihDiproses = "", gagal = "";
    String regexSukses = "";



    // KONTAK
    private ArrayList<Map<String, String>> mKontakList;
    /**
     * Request code that lets onActivityResult tell a contact picker result from other results.
     */
    private static final int CONTACT_PICKER_REQUEST = 991;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telkom);
        Log.d(TAG, "+++ ON CREATE +++");
        context = getApplicationContext();
        dbHandler = new DBHandler(this);

        // The activity depends on ActivityMain having created this view model first; each posted
        // string is stored in mMessage and handled at once by setupChat.
        viewModel = ActivityMain.getViewModel();
        viewModel.hapus();
        viewModel.getPesanChat().observe(this, s -> {
            Log.d("getMessage walet", s);
            mMessage = s;
            setupChat();
        });


        setBackColor();

        RegexInput regexInput = Setup.getSukses(this);
        regexSukses = regexInput.getRegexSukses();
        regexDobel = regexInput.getRegexDobel();


        KodeTagihan kodeTelkom = Setup.getTelkom(this);
        kodeCekTelkom = kodeTelkom.getKodeCekTelkom();
        kodeBayarTelkom = kodeTelkom.getKodeBayarTelkom();
        regex_telkom = kodeTelkom.getRegex_telkom();
        namaTelkom = kodeTelkom.getNamaTelkom();

        KunciTrx kunciTrx = Setup.getKunciTrx(this);
        tujuanSalah = kunciTrx.getTujuanSalah();
        pinSalah = kunciTrx.getPinSalah();
        saldoKurang = kunciTrx.getSaldoKurang();
        gangguan = kunciTrx.getGangguan();
        diproses = kunciTrx.getDiproses();
        masihDiproses = kunciTrx.getMasihDiproses();
        // A failure pattern set for this bill type takes priority; the general failure keyword
        // from KunciTrx is only the fallback when that pattern is empty.
        if (!TextUtils.isEmpty(kodeTelkom.getGagal_telkom())){
            gagal = kodeTelkom.getGagal_telkom();
        } else {
            gagal = kunciTrx.getGagal();
        }


        Bundle bundle = getIntent().getExtras();
        // The activity needs extras to start: with none, this line or the next one fails.
        assert bundle != null;
        mRemark = (String) bundle.get("REMARK");


        initView();
        clickListener();


        mKontakList = new ArrayList<>();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The contact autocomplete list is filled only when the "kontak" preference is on; it
        // defaults to off, and the adapter is then bound to an empty list.
        boolean kontak = sharedPreferences.getBoolean("kontak", false);
        if (kontak) {
            contactsTask();
        }

        // Each contact map's "Name", "Phone" and "Type" values fill the three text views of one
        // suggestion row.
        SimpleAdapter adapter = new SimpleAdapter(this, mKontakList, R.layout.custcontview,
                new String[] {"Name", "Phone", "Type"}, new int[] {R.id.ccontName, R.id.ccontNo, R.id.ccontType});
        tujuan.setAdapter(adapter);


        // The bill sheet stays hidden and the buy button disabled until a bill reply has been
        // parsed.
        bottom_sheet.setVisibility(View.GONE);
        harga.setText("");
        beli.setEnabled(false);
        beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);


    }




    private void contactsTask() {
        if (hasContactsPermissions()) {
            KontakList();
        } else {
            // Without READ_CONTACTS permission, a request is made with code RC_CONTACT and no contacts
            // are loaded at this point.
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Unlike contactsTask, this opens the system picker for phone rows; the chosen number comes
     * back in onActivityResult under CONTACT_PICKER_REQUEST.
     */
    private void contactsTask2() {
        if (hasContactsPermissions()) {
            Intent pickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(pickerIntent, CONTACT_PICKER_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk membaca DAFTAR KONTAK",
                    RC_CONTACT, Manifest.permission.READ_CONTACTS);
        }
    }

    private void KontakList() {
        Cursor cursor = null;
        try {
            // Clearing first keeps repeated loads from adding duplicate rows.
            mKontakList.clear();
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null, null);
            assert cursor != null;
            while (cursor.moveToNext()) {
                // Only rows whose HAS_PHONE_NUMBER value parses above zero are kept.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds
                            .Phone.DISPLAY_NAME));
                    String phoneNum = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds
                            .Phone.NUMBER));
                    String phoneType = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds
                            .Phone.TYPE));
                    // Cleanup the phone number
                    if (phoneNum.contains("+62")) {
                        // Example: "+62 812-3456" becomes "0 812-3456" here, and the next line
                        // strips every non-digit to give "08123456".
                        phoneNum = phoneNum.replace("+62", "0");
                    }
                    phoneNum = phoneNum.replaceAll("\\D+", "");
                    Map<String, String> contacts = new HashMap<>();
                    contacts.put("Name", name);
                    contacts.put("Phone", phoneNum);
                    // The codes 1, 2 and 3 are the Android Phone.TYPE values for home, mobile and
                    // work; every other type, custom labels included, is shown as "Other".
                    switch (phoneType) {
                        case "1":
                            contacts.put("Type", "Home");
                            break;
                        case "2":
                            contacts.put("Type", "Mobile");
                            break;
                        case "3":
                            contacts.put("Type", "Work");
                            break;
                        default:
                            contacts.put("Type", "Other");
                            break;
                    }
                    mKontakList.add(contacts);
                }
            }
        } catch (Exception exp) {
            // A failure while reading stops the loop but keeps the rows added so far; the cursor
            // is still closed in finally.
            Log.e(TAG, "KontakList", exp);
        } finally {
            if (cursor != null) cursor.close();
        }
        // This listener is attached only when the list is loaded, so selecting a suggestion puts
        // the cleaned digits into the field.
        tujuan.setOnItemClickListener((parent, view, position, id) -> {
            if (parent.getItemAtPosition(position) instanceof Map<?, ?>) {
                String phone = ((Map<String, String>) parent.getItemAtPosition(position)).get("Phone");
                assert phone != null;
                if (phone.contains("+62")) {
                    phone = phone.replace("+62", "0");
                }
                phone = phone.replaceAll("\\D+", "");
                tujuan.setText(phone);
                hideKeyboard(TelkomActivity.this);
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
        tujuan.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        remark.setText(mRemark);

        info = findViewById(R.id.info);
        // The bill details stay hidden until setTxtData shows them.
        info.setVisibility(View.GONE);

        sp_telkom = findViewById(R.id.sp_telkom);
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
            // The customer number and amount come from the parsed bill view, not from the input
            // field, so the payment uses the values of the last parsed bill.
            mTujuan = idpel.getText().toString();
            mHargaValue = ttag.getText().toString();
            // Example: with pay codes "PAYA,PAYB" and telkomPos 1, the code sent is "PAYB".
            String kodeBayar = kodeBayarTelkom.split(",")[telkomPos];
            // When a stored PIN is enabled it is used directly; otherwise dialogTrxPin collects a
            // PIN before sending.
            if (Util.getPinB(this)) {
                Pin pin = Util.getPin(this);
                openTrxKirim(kodeBayar, mTujuan, pin.getPin_trx(), mHargaValue, mProdukValue);
            } else {
                dialogTrxPin(kodeBayar, mTujuan, mHargaValue, mProdukValue);
            }
        });

        tujuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tujuan_lay.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fewer than five characters resets the screen: sheet hidden, total cleared, buy
                // disabled, and the spinner locked behind cekLay.
                if (s.length() < 5) {
                    bottom_sheet.setVisibility(View.GONE);
                    harga.setText("");
                    beli.setEnabled(false);
                    beli.setBackgroundResource(R.drawable.rounded_rectangle_primary);

                    cekLay.setVisibility(View.VISIBLE);
                    sp_telkom.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The spinner unlocks only above five characters. At exactly five neither branch
                // runs, so the state stays as it was: going from 4 to 5 characters keeps it
                // locked, and going from 6 to 5 keeps it open.
                if (s.length() > 5) {
                    cekLay.setVisibility(View.GONE);
                    sp_telkom.setEnabled(true);
                }
            }
        });

        // Spinner labels come from the comma list of names, in the same order as the check and pay
        // code lists.
        String[] namaArr = namaTelkom.split(",");
        List<IconSpinnerItem> items = new ArrayList<>();
        for (String value : namaArr) {
            IconSpinnerItem item = new IconSpinnerItem(value, null);
            items.add(item);
        }
        IconSpinnerAdapter iconSpinnerAdapter = new IconSpinnerAdapter(sp_telkom);

        sp_telkom.setSpinnerAdapter(iconSpinnerAdapter);
        sp_telkom.setItems(items);
		sp_telkom.selectItemByIndex(telkomPos);

		// With a single bill type, a tap on the spinner runs the check for index 0; with several
		// types, each selection records its index in telkomPos and runs the check for it.
		if (items.size() == 1) {
			sp_telkom.selectItemByIndex(0);
			sp_telkom.setOnClickListener(v -> {
				telkomPos = 0;
				cekTagihan(0);
			});
		} else {
			sp_telkom.setOnSpinnerItemSelectedListener((oldIndex, oldItem, position, item) -> {
				telkomPos = position;
				cekTagihan(position);
			});
		}
        
        findViewById(R.id.contact).setOnClickListener(v -> {
            tujuan_lay.setError(null);
            contactsTask2();
        });
    }

    private void cekTagihan(int pos) {
		// A negative index means no item is selected, so nothing is sent and the user is asked to
		// choose a bill type.
		if (pos > -1) {
            mProdukValue = namaTelkom.split(",")[pos];
            mTujuan = Objects.requireNonNull(tujuan.getText()).toString();
            // The check code at the same index as the chosen name is used.
            String kodeTagihan = kodeCekTelkom.split(",")[pos];
            if (Util.getPinB(this)) {
                showProgressDialogSmall();
                Pin pin = Util.getPin(this);
                // The command is the check code, customer number and PIN joined by dots, for
                // example "CEK.0211234567.1234"; the progress dialog stays up until setupChat
                // handles a matching reply.
                ActivityMain.sendChat(this, kodeTagihan + "." + mTujuan + "." + pin.getPin_trx());
            } else {
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                View mView = getLayoutInflater().inflate(R.layout.dialog_pin, null);

                final TextInputEditText pin = mView.findViewById(R.id.pin);
                MaterialButton kirim = mView.findViewById(R.id.kirim);
                MaterialButton batal = mView.findViewById(R.id.batal);
                kirim.setOnClickListener(v -> {
                    showProgressDialogSmall();
                    String mPin = Objects.requireNonNull(pin.getText()).toString();
                    // The progress dialog is shown before sending and is hidden later by
                    // setupChat; cancelling instead hides it and sends nothing.
                    ActivityMain.sendChat(
                            this, kodeTagihan + "." + mTujuan + "." + mPin);
                    alertDialog.dismiss();
                });

                batal.setOnClickListener(v -> {
                    hideProgressDialog();
                    alertDialog.dismiss();
                });

                alertDialog.setView(mView);
                alertDialog.show();
            }
        } else {
            Toast.makeText(this, "Pilih Jenis Tagihan Dahulu", Toast.LENGTH_LONG).show();
        }
		
	}


    // Reads the bill details from the reply through the named groups of each configured pattern
    private void regexProduk() {
        // Every pattern is tried in turn, so a later pattern that matches overwrites values set by
        // an earlier one.
        String[] regexArr = regex_telkom.split("//");

        for (String regex_telkom : regexArr) {
            try {
                MatcherMakbul m = PatternMakbul.compile(regex_telkom).matcher(produkGet);
                // Within one pattern the last match wins, because each find overwrites the view or
                // field.
                while (m.find()) {
                    nama.setText(m.group("nama"));
                }
            } catch (Exception e) {
                // Any exception while compiling or reading this group, such as a pattern without a
                // "nama" group, shows "-"; a pattern that simply finds no match leaves the
                // previous text.
                nama.setText("-");
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul m = PatternMakbul.compile(regex_telkom).matcher(produkGet);
                while (m.find()) {
                    periode.setText(m.group("periode"));
                }
            } catch (Exception e) {
                periode.setText("-");
                Log.d("getMessage", e.toString());
            }


            try {
                MatcherMakbul m = PatternMakbul.compile(regex_telkom).matcher(produkGet);
                while (m.find()) {
                    bulan.setText(m.group("jml_bulan"));
                }
            } catch (Exception e) {
                bulan.setText("-");
                Log.d("getMessage", e.toString());
            }


            try {
                MatcherMakbul m = PatternMakbul.compile(regex_telkom).matcher(produkGet);
                while (m.find()) {
                    tagVal = m.group("tagihan");
                    Log.d("getMessage tagihan", m.group("tagihan"));
                }
            } catch (Exception e) {
                // A failed read sets the bill to "0", which setTxtData still treats as a bill with
                // amount zero.
                tagVal = "0";
                Log.d("getMessage", e.toString());
            }


            try {
                MatcherMakbul m = PatternMakbul.compile(regex_telkom).matcher(produkGet);
                while (m.find()) {
                    admVal = m.group("admin");
                    Log.d("getMessage admin", m.group("admin"));
                }
            } catch (Exception e) {
                // When the admin group cannot be read, a fixed fee of 2500 is assumed.
                admVal = "2500";
                Log.d("getMessage", e.toString());
            }


            try {
                MatcherMakbul m = PatternMakbul.compile(regex_telkom).matcher(produkGet);
                while (m.find()) {
                    dendaVal = m.group("denda");
                }
            } catch (Exception e) {
                dendaVal = "0";
                Log.d("getMessage", e.toString());
            }

        }

        // Runs once after all patterns, so the amounts come from the last values written.
        setTxtData();

    }


    private void setTxtData() {

        // Amounts are added only when a bill amount was read; the sheet and details are shown
        // either way.
        if (!TextUtils.isEmpty(tagVal)) {
            // Separators and currency text are stripped before parsing, for example "Rp 150.000"
            // becomes "150000".
            tagVal = tagVal.replaceAll("\\D+", "");
            int ittag = Integer.parseInt(tagVal);
            tag.setText(decimalFormat.format(ittag));


            // The admin fee counts as zero when absent; its view is then left unchanged.
            int itadm = 0;
            if (!TextUtils.isEmpty(admVal)) {
                admVal = admVal.replaceAll("\\D+", "");
                 itadm = Integer.parseInt(admVal);
                adm.setText(decimalFormat.format(itadm));
            }

            // A missing fine, or one with no digits, counts as zero.
            if (dendaVal == null) dendaVal = "0";
            dendaVal = dendaVal.replaceAll("\\D+", "");
            int itdenda = dendaVal.isEmpty() ? 0 : Integer.parseInt(dendaVal);
            denda.setText(decimalFormat.format(itdenda));



            // Example: bill 150000, admin 2500 and fine 0 give 152500; this formatted text is what
            // the buy button later sends as the price.
            ttagVal = decimalFormat.format(ittag+itadm+itdenda);
            ttag.setText(ttagVal);

            harga.setText(ttagVal);
            beli.setEnabled(true);
            beli.setBackgroundResource(R.drawable.rounded_rectangle_accent);
        }

        tanggal.setVisibility(View.GONE);
        // The buy button reads the customer number back from this view.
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

    private void openMain() {
        // The back arrow just closes this screen.
        finish();
    }


    private void setupChat() {
        // Line breaks and tabs are removed so patterns can match across a multi-line reply as one
        // string.
        mMessage = mMessage.replaceAll("\\n", "");
        mMessage = mMessage.replaceAll("\\r", "");
        mMessage = mMessage.replaceAll("\\t", "");
        Log.d("getMessage bpjs", mMessage);
        // Only handle replies that mention the current customer number
        if (!mMessage.contains(Objects.requireNonNull(tujuan.getText()).toString())) {
            return;
        }
        // Error keywords are checked in a fixed order: wrong PIN, wrong number, low balance, then
        // outage; the first hit hides the progress dialog, shows the reply and stops. Each check
        // is skipped when its keyword is empty, because every string contains the empty string.
        if (!pinSalah.isEmpty() && mMessage.contains(pinSalah)) {
            hideProgressDialog();

            showSneaker(this, mMessage);
            return;
        }
        if (!tujuanSalah.isEmpty() && mMessage.contains(tujuanSalah)) {
            hideProgressDialog();

            showSneaker(this, mMessage);
            return;
        }
        if (!saldoKurang.isEmpty() && mMessage.contains(saldoKurang)) {
            hideProgressDialog();

            showSneaker(this, mMessage);
            return;
        }
        if (!gangguan.isEmpty() && mMessage.contains(gangguan)) {
            hideProgressDialog();

            showSneaker(this, mMessage);
            return;
        }
        // A "being processed" reply is ignored silently and the progress dialog stays up to wait
        // for the final reply.
        if (!diproses.isEmpty() && mMessage.contains(diproses)) {
            return;
        }
        // A "still processing" reply is shown, but the progress dialog is kept.
        if (!masihDiproses.isEmpty() && mMessage.contains(masihDiproses)) {
            showSneaker(this, mMessage);
            return;
        }


        // Each pattern that finds a match stores the whole reply and reparses it with every
        // pattern through regexProduk, so the bill view is rebuilt once per matching pattern.
        if (!regex_telkom.isEmpty()) {

            String[] regexArr = regex_telkom.split("//");

            for (String regex_telkom : regexArr) {
                try {
                    MatcherMakbul m = PatternMakbul.compile(regex_telkom).matcher(mMessage);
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
        }


        // The failure patterns are tried even after a successful parse of the same reply.
        if (!gagal.isEmpty()) {
            String[] gagalArr = gagal.split("//");
            for (String gagal : gagalArr) {
                try {
                    MatcherMakbul m = PatternMakbul.compile(gagal).matcher(mMessage);
                    while (m.find()) {
                        // Each match with a "keterangan" group opens a failure dialog with that
                        // text; a pattern without that group only logs the exception.
                        dialogGagal(this, (m.group("keterangan")));
                    }
                } catch (Exception e) {
                    Log.d("getMessage", e.toString());
                }


                try {
                    MatcherMakbul m = PatternMakbul.compile(gagal).matcher(mMessage);
                    while (m.find()) {
                        // These group reads only check that both groups exist; if either is
                        // missing, the exception skips the message and the progress dialog stays
                        // up.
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
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only a successful contact picker result is handled; cancelling leaves the field
        // unchanged.
        if (reqCode == CONTACT_PICKER_REQUEST && resultCode == RESULT_OK) {
            Uri contactPicked = data.getData();
            Cursor cursor = getContentResolver().query(Objects.requireNonNull(contactPicked),
                    null, null, null, null);
            Objects.requireNonNull(cursor).moveToFirst();
            // For a phone data row, DATA1 holds the number; it is cleaned the same way as the
            // autocomplete entries, with "+62" turned into "0" and every non-digit removed.
            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
            String phone = cursor.getString(column);
            cursor.close();
            Log.e("Number", phone);
            if (phone.contains("+62")) {
                phone = phone.replace("+62", "0");
            }
            phone = phone.replaceAll("\\D+", "");
            // Setting the text runs the text watcher, so a picked number longer than five digits
            // unlocks the spinner.
            tujuan.setText(phone);

        }
    }



}
