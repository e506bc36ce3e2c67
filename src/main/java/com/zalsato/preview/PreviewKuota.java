/*
 * Builds and outputs a receipt for a mobile data package sale. onCreate reads the date, product
 * code, destination number, price and SN from the launching Intent, then runs the setup methods in
 * a fixed order. previewData (through regexSn) fills the result fields, the operator name, the
 * package name and the formatted total in rptag, and setTextData copies them into the preview
 * views. Those fields, the section flags and the shared HsBluetoothPrintDriver are then reused by
 * printText, which sends the receipt over Bluetooth, and by sharedImage, which renders llPreview
 * to a bitmap. BluetoothHandler moves driver state messages into the status text and the connect
 * and print buttons.
 */
package com.zalsato.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.BluetoothDeviceDialog;
import com.zalsato.database.DBProduk;
import com.zalsato.driver.Contants;
import com.zalsato.driver.HsBluetoothPrintDriver;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.HargaData;
import com.zalsato.model.HargaPaket;
import com.zalsato.model.StrukLogo;
import com.zalsato.utils.BitmapUtil;
import com.zalsato.utils.DataToko;
import com.zalsato.utils.PreferencesSettings;
import com.zalsato.utils.SaveAndShare;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import driver.BitmapConvertUtil;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

/**
 * Each step of onCreate depends on fields the previous one sets, so the setup methods must run in
 * the order onCreate calls them. The print path reads state that setup leaves behind: the section
 * flags, the result strings and BLUETOOTH_PRINTER.
 */
public class PreviewKuota extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreviewKuota";

    private static final String[] ADMIN_BANK = {"1000", "1500",
            "2000", "2500", "3000", "3500","4000", "4500",
            "5000", "5500", "6000", "6500", "7000", "7500", "8000","9500", "10000"};

    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Static so that the static BluetoothHandler can read the chosen device's name. It is set only
     * when the user picks a device in the chooser dialog, and stays null until then.
     */
    private static BluetoothDevice bluetoothDevice;
    /**
     * Groups thousands in the receipt total. With a comma grouping locale, 15000 formats as
     * "15,000".
     */
    private final DecimalFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Set to false when previewData cannot parse the price into a total. In that case rptag stays
     * null.
     */
    Boolean previewPrint = true;
    Bitmap mBitmap;
    Bitmap mBitmapPrint;
    MaterialButton mBtnConnect;
    MaterialButton mBtnPrint;
    MaterialButton mBtnShared;
    FloatingActionButton fab_set;
    PesanViewModel viewModel;
    String resultTgl, rptag;
    TextView tanggal, idpel, nama, ref, ttag, paket;
    ImageView iLogo;
    LinearLayout llPreview;
    TextView awal1, awal2, akhir1;
    LinearLayout awalLay, akhirLay;
    TextView head1, foot1, txtPrinterStatus;
    String mTgl, mNomor_tujuan, mHarga, mPaket, mMessage, mSn, mNama;
    private String mSpinAdmVal, textAdm;
    int admVal, tagVal;
    /**
     * Prefix lists used by regexSn to name the operator. axis is the only list that also holds a
     * five-character prefix, "08591", and regexSn checks that prefix before any four-character
     * one.
     */
    ArrayList<String> axis = new ArrayList<String>(Arrays.asList("0838", "0831", "0832", "08591"));
    ArrayList<String> indosat = new ArrayList<String>(Arrays.asList("0814", "0815", "0816", "0855", "0856", "0857", "0858"));
    ArrayList<String> telkomsel = new ArrayList<String>(Arrays.asList("0811", "0812", "0813", "0821", "0822", "0823", "0851", "0852", "0853", "0825"));
    ArrayList<String> three = new ArrayList<String>(Arrays.asList("0899", "0898", "0897", "0896", "0895"));
    ArrayList<String> xl = new ArrayList<String>(Arrays.asList("0817", "0818", "0819", "0859", "0878", "0877"));
    ArrayList<String> smart = new ArrayList<String>(Arrays.asList("0881", "0882", "0883", "0884", "0885", "0886", "0887", "0888", "0889"));
    /**
     * Passed to printImage together with the scaled logo bitmap.
     */
    int type_printer = Contants.TYPE_58;
    /**
     * Left-justifies a label in 12 columns and then appends the second argument, so the colons
     * line up. For example, a 3-letter label plus ":" becomes the label, 9 spaces and ":".
     */
    String tabLong = "%-12s%s";
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Null until initializeBluetoothDevice assigns the instance from
     * HsBluetoothPrintDriver.getInstance(). hsPrintBl and printText call it without a null check.
     * A null here surfaces as the "Print failed." toast in hsPrintBl.
     */
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    private AlertDialog.Builder alertDlgBuilder;
    DBProduk dbProduk;
    String regexCek = "", hargaSplit = "", regexSplit = "";
    String resultRef, resultHarga, resultId, resultNama, resultPaket;
    String cekHarga, produkGet;
    String jual_ori = "0";
    Long jualval;
    Uri contentUri;
    /**
     * setTextTemp sets these flags and printText reads them. They make the printout include only
     * the header, the separator and the advert sections that are visible in the preview.
     */
    boolean bAwal1, bAwal2, bAkhir, bAwal;
    String awal1Get, awal2Get, akhirGet;
    private DecimalFormat formatDecimal = (DecimalFormat) NumberFormat.getInstance(Locale.US);
    /**
     * Created while the activity's fields are initialised, so it posts to that thread's looper.
     * sharedImage uses it to delay the view capture.
     */
    private Handler handler = new Handler();
    /**
     * printTaggedText receives these markup tags as prefixes to the advert text. setTextTemp fills
     * them from the advert size and position settings, and they stay "" when those settings don't
     * match a case.
     */
    String iklanSize = "", iklanPos = "", iklanSizeAwal = "", iklanSizeAkhir = "";
    String rpttag;
    private String logoUrl, logoLay, akhiran;

    /**
     * requireNonNull throws if the Intent carries no extras at all. A missing single key only
     * leaves that field null. previewData must run before setTextData, because setTextData shows
     * resultNama, mPaket and rptag, which previewData and regexSn compute.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_kuota);
        dbProduk = DBProduk.getInstance(this);
        BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        alertDlgBuilder = new AlertDialog.Builder(this);

        mTgl = (String) Objects.requireNonNull(getIntent().getExtras()).get("TANGGAL");
        mPaket = (String) Objects.requireNonNull(getIntent().getExtras()).get("KODEPRODUK");
        mNomor_tujuan = (String) Objects.requireNonNull(getIntent().getExtras()).get("NOMORTUJUAN");
        mHarga = (String) Objects.requireNonNull(getIntent().getExtras()).get("HARGA");
        mSn = (String) Objects.requireNonNull(getIntent().getExtras()).get("SN");

        // logoLay and akhiran come from StrukLogo. A non-empty logo URL saved in the preferences
        // overrides the one from StrukLogo, and getLogo loads whichever URL wins.
        StrukLogo strukLogo = Setup.getLogo(this);
        logoLay = strukLogo.getLogoLay();
        akhiran = strukLogo.getAkhiran();
        String logoSt = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(logoSt)) {
            logoUrl = logoSt;
        } else {
            logoUrl = strukLogo.getLogoUrl();
        }

        // InitUIControl binds every view the later steps write to, so it has to come first.
        InitUIControl();
        UpdateLay();
        SpinAdmListener();
        previewData();
        setTextData();
        getgaris();
    }

    /**
     * Binds the preview views and routes the print, share, connect and fab_set buttons to onClick.
     */
    private void InitUIControl() {
        llPreview = findViewById(R.id.previewPrint);
        iLogo = findViewById(R.id.logo_input);
        awalLay = findViewById(R.id.awal);
        awal1 = findViewById(R.id.awal1);
        awal2 = findViewById(R.id.awal2);
        akhirLay = findViewById(R.id.akhir);
        akhir1 = findViewById(R.id.akhir1);
        tanggal = findViewById(R.id.tanggal);
        idpel = findViewById(R.id.idpel);
        nama = findViewById(R.id.nama);
        ref = findViewById(R.id.ref);
        ttag = findViewById(R.id.ttag);
        paket = findViewById(R.id.paket);
        fab_set = findViewById(R.id.fab_set);
        mBtnPrint = findViewById(R.id.button_print);
        mBtnShared = findViewById(R.id.shared);
        mBtnConnect = findViewById(R.id.button_connect);

        mBtnShared.setOnClickListener(this);
        mBtnPrint.setOnClickListener(this);
        mBtnConnect.setOnClickListener(this);
        fab_set.setOnClickListener(this);
        head1 = findViewById(R.id.head1);
        foot1 = findViewById(R.id.foot1);
        txtPrinterStatus = findViewById(R.id.txtPrinterStatus);
    }

    /**
     * Runs from onCreate and again on each onResume. It makes the logo visible again, which undoes
     * the hiding that sharedImage does when logoLay is "1". It creates the printer driver only
     * while BLUETOOTH_PRINTER is still null.
     */
    private void UpdateLay() {
        iLogo.setVisibility(View.VISIBLE);
        if (mBluetoothAdapter == null) {
            showToasty("HP anda tidak memiliki Bluetooth", 1);
        }

        if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();
        }

    }

    /**
     * Each button id goes to one action: print sends to the printer, shared captures an image,
     * connect manages the Bluetooth link, and fab_set opens the selling price dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_print) {
            hsPrint();
        }
        if (id == R.id.shared) {
            sharedChoice();
        }
        if (id == R.id.button_connect) {
            printChoice();
        }
        if (id == R.id.fab_set) {
            dialogPreviewHarga();
        }

    }

    /**
     * Fills resultRef, resultHarga and resultId from the extras, picks the operator from the
     * number's prefix and then replaces or extends mPaket with a readable package name. Any
     * exception in the lookup is caught at the end, so mPaket keeps whatever value it had before
     * the failing step.
     */
    private void regexSn() {
        resultRef = mSn;
        resultHarga = mHarga;

        resultId = mNomor_tujuan;
        // With no destination number, resultNama stays unset. The later switch on it then throws
        // inside the try, and mPaket is left as the raw product code.
        if(resultId!=null){
            String nomorHp;
            // Normalises the number to a four-character prefix with a leading zero. "0812345"
            // gives "0812", and "812345" gives "0" + "812" = "0812".
            if (resultId.substring(0, 1).equals("0")) {
                nomorHp = resultId.substring(0, 4);
            } else {
                nomorHp = "0" + resultId.substring(0, 3);
            }

            // Adds the same leading zero to the whole number so that the five-character prefix can
            // be tested. "0859123" gives "08591", which matches AXIS here before XL's "0859" is
            // ever tried.
            String nomorHp5 = (resultId.substring(0, 1).equals("0") ? "" : "0") + resultId;
            if (nomorHp5.length() >= 5 && axis.contains(nomorHp5.substring(0, 5)))
                resultNama = "AXIS";
            else if (xl.contains(nomorHp))
                resultNama = "XL";
            else if (axis.contains(nomorHp))
                resultNama = "AXIS";
            else if (telkomsel.contains(nomorHp))
                resultNama = "TELKOMSEL";
            else if (three.contains(nomorHp))
                resultNama = "THREE";
            else if (smart.contains(nomorHp))
                resultNama = "SMART";
            else if (indosat.contains(nomorHp))
                resultNama = "INDOSAT";
            else
                resultNama = "";
        }

        try{
            HargaData hargaData = Setup.getHargaData(this);
            HargaPaket hargaPaket = Setup.getHargaPaket(this);
            // Reduces the product code to its letter prefix. The first regex removes a digit run
            // plus everything after it, and the second removes a trailing digit run it could not
            // reach. "tsel10k" becomes "TSEL", and "xd5" becomes "XD".
            String prod = mPaket.replaceAll("\\d+.+", "").replaceAll("\\d+", "").toUpperCase();
            Log.d("Test", resultNama);
            switch (resultNama) {
                // hargaData's list is comma-separated groups of semicolon-separated entries, and
                // each entry is compared on its text after the first dot. The loop does not stop
                // at a match, so the last matching group wins. An entry without a dot throws and
                // ends the lookup through the outer catch.
                case "AXIS":
                    //ambil Data Seluler
                    String[] axisD = hargaData.getAxisData().split(",");
                    int indexAxisData = -1;
                    for (int i = 0; i < axisD.length; i++) {
                        String[] a = axisD[i].split(";");
                        for (String b : a) {
                            if (b.split("\\.")[1].toUpperCase().equals(prod))
                                indexAxisData = i;
                        }
                    }

                    //ambil Data Paket
                    String[] axisP = null;
                    int indexAxisPaket = -1;
                    // The package list is searched only when the data list had no match. That
                    // keeps the two indices exclusive, and both stay -1 if neither list matches.
                    if (indexAxisData < 0) {
                        axisP = hargaPaket.getAxisPaket().split(",");
                        Log.d("Test", "" + axisP.length);
                        for (int i = 0; i < axisP.length; i++) {
                            String[] a = axisP[i].split(";");
                            for (String b : a) {
                                if (b.split("\\.")[1].toUpperCase().equals(prod))
                                    indexAxisPaket = i;
                            }
                        }
                    }

                    // A non-empty name from DBProduk replaces mPaket outright. Otherwise "-" and
                    // the name at the same group index from the parallel comma-separated name list
                    // are appended. A database exception uses the same name-list fallback.
                    if(indexAxisData>-1){
                        try {
                            String namePro = dbProduk.getProdukNama(mPaket);
                            if(!TextUtils.isEmpty(namePro)){
                                mPaket = namePro;
                            }else{
                                String[] axisDNama = hargaData.getAxisNama().split(",");
                                mPaket += "-" + axisDNama[indexAxisData];
                            }
                        }catch (Exception e){
                            // With an index of -1, this fallback throws again. The exception
                            // reaches the outer catch, and mPaket stays unchanged.
                            String[] axisDNama = hargaData.getAxisNama().split(",");
                            mPaket += "-" + axisDNama[indexAxisData];
                        }

                    }else {
                        try {
                            String namePro = dbProduk.getProdukNama(mPaket);
                            if(!TextUtils.isEmpty(namePro)){
                                mPaket = namePro;
                            }else{
                                String[] axisPNama = hargaPaket.getAxisNama().split(",");
                                mPaket += "-" + axisPNama[indexAxisPaket];
                            }
                        }catch (Exception e){
                            String[] axisPNama = hargaPaket.getAxisNama().split(",");
                            mPaket += "-" + axisPNama[indexAxisPaket];
                        }
                    }

                    break;

                // Same two-stage lookup and naming as AXIS, using the XL lists from hargaData and
                // hargaPaket.
                case "XL":
                    //ambil Data Seluler
                    String[] xlD = hargaData.getXlData().split(",");
                    int indexXlData = -1;
                    for (int i = 0; i < xlD.length; i++) {
                        String[] a = xlD[i].split(";");
                        for (String b : a) {
                            if (b.split("\\.")[1].toUpperCase().equals(prod))
                                indexXlData = i;
                        }
                    }

                    //ambil Data Paket
                    String[] xlP = null;
                    int indexXlPaket = -1;
                    if (indexXlData < 0) {
                        xlP = hargaPaket.getXlPaket().split(",");
                        Log.d("Test", "" + xlP.length);
                        for (int i = 0; i < xlP.length; i++) {
                            String[] a = xlP[i].split(";");
                            for (String b : a) {
                                if (b.split("\\.")[1].toUpperCase().equals(prod))
                                    indexXlPaket = i;
                            }
                        }
                    }

                    if(indexXlData>-1){
                        try {
                            String namePro = dbProduk.getProdukNama(mPaket);
                            if(!TextUtils.isEmpty(namePro)){
                                mPaket = namePro;
                            }else{
                                String[] xlDNama = hargaData.getXlNama().split(",");
                                mPaket += "-" + xlDNama[indexXlData];
                            }
                        }catch (Exception e){
                            String[] xlDNama = hargaData.getXlNama().split(",");
                            mPaket += "-" + xlDNama[indexXlData];
                        }
                    }else {
                        try {
                            String namePro = dbProduk.getProdukNama(mPaket);
                            if(!TextUtils.isEmpty(namePro)){
                                mPaket = namePro;
                            }else{
                                String[] xlPNama = hargaPaket.getXlNama().split(",");
                                mPaket += "-" + xlPNama[indexXlPaket];
                            }
                        }catch (Exception e){
                            String[] xlPNama = hargaPaket.getXlNama().split(",");
                            mPaket += "-" + xlPNama[indexXlPaket];
                        }
                    }
                    break;

                // Same two-stage lookup and naming as AXIS, using the TELKOMSEL lists.
                case "TELKOMSEL":
                    String[] telkomselD = hargaData.getTelkomselData().split(",");

                    Log.d("Test", ""+telkomselD.length);

                    int indexTelkomselData = -1;
                    for (int i = 0; i < telkomselD.length; i++) {
                        String[] a = telkomselD[i].split(";");
                        for (String b : a) {
                            if (b.split("\\.")[1].toUpperCase().equals(prod))
                                indexTelkomselData = i;
                        }
                    }

                    int indexTelkomselPaket = -1;
                    if (indexTelkomselData < 0) {
                        String[] telkomselP = hargaPaket.getTelkomselPaket().split(",");
                        Log.d("Test", "paket1"+telkomselP.length);
                        Log.d("Test", prod);
                        for (int i = 0; i < telkomselP.length; i++) {
                            String[] a = telkomselP[i].split(";");
                            for (String b : a) {
                                if (b.split("\\.")[1].toUpperCase().equals(prod))
                                    indexTelkomselPaket = i;
                            }
                        }
                    }
                    Log.d("Test", indexTelkomselData+" "+indexTelkomselPaket);

                    if(indexTelkomselData>-1){
                        try {
                            String namePro = dbProduk.getProdukNama(mPaket);
                            if(!TextUtils.isEmpty(namePro)){
                                mPaket = namePro;
                            }else {
                                String[] telkomselDNama = hargaData.getTelkomselNama().split(",");
                                mPaket += "-" + telkomselDNama[indexTelkomselData];
                            }
                        }catch (Exception e){
                            String[] telkomselDNama = hargaData.getTelkomselNama().split(",");
                            mPaket += "-" + telkomselDNama[indexTelkomselData];
                        }

                    }else {
                        try {
                            String namePro = dbProduk.getProdukNama(mPaket);
                            if(!TextUtils.isEmpty(namePro)){
                                mPaket = namePro;
                            }else {
                                String[] telkomselPNama = hargaPaket.getTelkomselNama().split(",");
                                mPaket += "-" + telkomselPNama[indexTelkomselPaket];
                            }
                        }catch (Exception e){
                            String[] telkomselPNama = hargaPaket.getTelkomselNama().split(",");
                            mPaket += "-" + telkomselPNama[indexTelkomselPaket];
                        }
                    }
                    break;

                // Same two-stage lookup and naming as AXIS, using the THREE lists.
                case "THREE":
                    //ambil Data Seluler
                    String[] threeD = hargaData.getThreeData().split(",");
                    int indexThreeData = -1;
                    for (int i = 0; i < threeD.length; i++) {
                        String[] a = threeD[i].split(";");
                        for (String b : a) {
                            if (b.split("\\.")[1].toUpperCase().equals(prod))
                                indexThreeData = i;
                        }
                    }

                    //ambil Data Paket
                    String[] threeP = null;
                    int indexThreePaket = -1;
                    if (indexThreeData < 0) {
                        threeP = hargaPaket.getThreePaket().split(",");
                        Log.d("Test", "" + threeP.length);
                        for (int i = 0; i < threeP.length; i++) {
                            String[] a = threeP[i].split(";");
                            for (String b : a) {
                                if (b.split("\\.")[1].toUpperCase().equals(prod))
                                    indexThreePaket = i;
                            }
                        }
                    }

                    if(indexThreeData>-1){
                        try {
                            String namePro = dbProduk.getProdukNama(mPaket);
                            if(!TextUtils.isEmpty(namePro)){
                                mPaket = namePro;
                            }else{
                                String[] threeDNama = hargaData.getThreeNama().split(",");
                                mPaket += "-" + threeDNama[indexThreeData];
                            }
                        }catch (Exception e){
                            String[] threeDNama = hargaData.getThreeNama().split(",");
                            mPaket += "-" + threeDNama[indexThreeData];
                        }
                    }else {
                        try {
                            String namePro = dbProduk.getProdukNama(mPaket);
                            if(!TextUtils.isEmpty(namePro)){
                                mPaket = namePro;
                            }else{
                                String[] threePNama = hargaPaket.getThreeNama().split(",");
                                mPaket += "-" + threePNama[indexThreePaket];
                            }
                        }catch (Exception e){
                            String[] threePNama = hargaPaket.getThreeNama().split(",");
                            mPaket += "-" + threePNama[indexThreePaket];
                        }
                    }
                    break;

                // Same two-stage lookup and naming as AXIS, using the SMART lists.
                case "SMART":
                    //ambil Data Seluler
                    String[] smartD = hargaData.getSmartData().split(",");
                    int indexSmartData = -1;
                    for (int i = 0; i < smartD.length; i++) {
                        String[] a = smartD[i].split(";");
                        for (String b : a) {
                            if (b.split("\\.")[1].toUpperCase().equals(prod))
                                indexSmartData = i;
                        }
                    }

                    //ambil Data Paket
                    String[] smartP = null;
                    int indexSmartPaket = -1;
                    if (indexSmartData < 0) {
                        smartP = hargaPaket.getSmartPaket().split(",");
                        Log.d("Test", "" + smartP.length);
                        for (int i = 0; i < smartP.length; i++) {
                            String[] a = smartP[i].split(";");
                            for (String b : a) {
                                if (b.split("\\.")[1].toUpperCase().equals(prod))
                                    indexSmartPaket = i;
                            }
                        }
                    }

                    if(indexSmartData>-1){
                        try {
                            String namePro = dbProduk.getProdukNama(mPaket);
                            if(!TextUtils.isEmpty(namePro)){
                                mPaket = namePro;
                            }else{
                                String[] smartDNama = hargaData.getSmartNama().split(",");
                                mPaket += "-" + smartDNama[indexSmartData];
                            }
                        }catch (Exception e){
                            String[] smartDNama = hargaData.getSmartNama().split(",");
                            mPaket += "-" + smartDNama[indexSmartData];
                        }
                    }else {
                        try {
                            String namePro = dbProduk.getProdukNama(mPaket);
                            if(!TextUtils.isEmpty(namePro)){
                                mPaket = namePro;
                            }else{
                                String[] smartPNama = hargaPaket.getSmartNama().split(",");
                                mPaket += "-" + smartPNama[indexSmartPaket];
                            }
                        }catch (Exception e){
                            String[] smartPNama = hargaPaket.getSmartNama().split(",");
                            mPaket += "-" + smartPNama[indexSmartPaket];
                        }
                    }
                    break;

                // Same two-stage lookup and naming as AXIS, using the INDOSAT lists.
                case "INDOSAT":
                    //ambil Data Seluler
                    String[] indosatD = hargaData.getIndosatData().split(",");
                    int indexIndosatData = -1;
                    for (int i = 0; i < indosatD.length; i++) {
                        String[] a = indosatD[i].split(";");
                        for (String b : a) {
                            if (b.split("\\.")[1].toUpperCase().equals(prod))
                                indexIndosatData = i;
                        }
                    }

                    //ambil Data Paket
                    String[] indosatP = null;
                    int indexIndosatPaket = -1;
                    if (indexIndosatData < 0) {
                        indosatP= hargaPaket.getIndosatPaket().split(",");
                        Log.d("Test", "" + indosatP.length);
                        for (int i = 0; i < indosatP.length; i++) {
                            String[] a = indosatP[i].split(";");
                            for (String b : a) {
                                if (b.split("\\.")[1].toUpperCase().equals(prod))
                                    indexIndosatPaket = i;
                            }
                        }
                    }

                    if(indexIndosatData>-1){
                        try {
                            String namePro = dbProduk.getProdukNama(mPaket);
                            if(!TextUtils.isEmpty(namePro)){
                                mPaket = namePro;
                            }else{
                                String[] indosatDNama = hargaData.getIndosatNama().split(",");
                                mPaket += "-" + indosatDNama[indexIndosatData];
                            }
                        }catch (Exception e){
                            String[] indosatDNama = hargaData.getIndosatNama().split(",");
                            mPaket += "-" + indosatDNama[indexIndosatData];
                        }

                    }else {
                        try {
                            String namePro = dbProduk.getProdukNama(mPaket);
                            if(!TextUtils.isEmpty(namePro)){
                                mPaket = namePro;
                            }else{
                                String[] indosatPNama = hargaPaket.getIndosatNama().split(",");
                                mPaket += "-" + indosatPNama[indexIndosatPaket];
                            }
                        }catch (Exception e){
                            String[] indosatPNama = hargaPaket.getIndosatNama().split(",");
                            mPaket += "-" + indosatPNama[indexIndosatPaket];
                        }
                    }
                    break;

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Copied after the try, so it holds the resolved name or the unchanged product code,
        // whichever the lookup left.
        resultPaket = mPaket;
    }

    /**
     * ttag shows rptag, which is null when previewData could not compute a total. The selling
     * price dialog may later overwrite this text.
     */
    private void setTextData() {
        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);
        nama.setText(resultNama);
        ref.setText(resultRef);
        paket.setText(mPaket);
        ttag.setText(rptag);
        // getLogo may finish asynchronously through Glide. The logo can therefore appear after the
        // text views are already filled.
        getLogo();
        setTextTemp();

    }

    /**
     * Applies the store settings from Util. The store name and address fill the header, the header
     * block shows if either one is enabled, and the advert fills the footer. The flags set here
     * decide which of these sections printText sends.
     */
    private void setTextTemp() {
        DataToko dataToko = Util.getDataToko(this);

        if (Util.getNamaToko(this)) {
            awal1.setVisibility(View.VISIBLE);
            awal1Get = dataToko.getNama_toko().replaceAll("\\n", "\n");
            awal1.setText(awal1Get);
            bAwal1 = true;
        } else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }

        if (Util.getAlamatToko(this)) {
            awal2.setVisibility(View.VISIBLE);
            awal2Get = dataToko.getAlamat().replaceAll("\\n", "\n");
            awal2.setText(awal2Get);
            bAwal2 = true;
        } else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }

        if (Util.getNamaToko(this) || Util.getAlamatToko(this)) {
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;
        } else {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        }

        // An advert size setting of 0 selects the "{s}" tag and 11sp preview text. Any other value
        // prints untagged text and previews it at 14sp.
        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = dataToko.getIklan_toko().replaceAll("\\n", "\n");
            if (Util.getIklanSize(this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11F);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14F);
            }
            // Positions 0, 1 and 2 map to the left, center and right tags and gravities. Any other
            // value leaves iklanPos at its previous value and the gravity unchanged.
            switch (Util.getIklanPos(this)) {
                case 0:
                    iklanPos = "{left}";
                    akhir1.setGravity(Gravity.START);
                    break;
                case 1:
                    iklanPos = "{center}";
                    akhir1.setGravity(Gravity.CENTER);
                    break;
                case 2:
                    iklanPos = "{right}";
                    akhir1.setGravity(Gravity.END);
                    break;
            }
            akhir1.setText(this.akhirGet);

            bAkhir = true;
        } else {
            akhirLay.setVisibility(View.GONE);
            bAkhir = false;
        }
    }

    public void sharedChoice() {
        sharedImage();
    }

    /**
     * With logoLay "1", the logo is hidden so that it is left out of the shared image.
     */
    private void sharedImage() {
        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }

        // The 300 ms delay gives the layout time to reflect the visibility change before llPreview
        // is drawn to a bitmap at its current size. The bitmap is then passed to SaveAndShare.save
        // with the name "struk".
        handler.postDelayed(() -> {
            Bitmap b =
                    loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
            SaveAndShare.save(this, b, "struk", null, null);
        }, 300);
    }

    /**
     * Steps through the connection states. With Bluetooth off or no adapter, it asks to enable
     * Bluetooth, and onActivityResult continues the flow. With no driver yet, it only creates the
     * driver, so a second press is needed. With no connection, it opens the device chooser. When
     * already connected, it asks for confirmation before stopping the link and choosing another
     * device.
     */
    public void printChoice() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice();
            } else {
                if (BLUETOOTH_PRINTER.IsNoConnection()) {
                    showBluetoothDeviceChooseDialog();
                } else {
                    // The builder is a single instance kept in a field. Each call overwrites its
                    // title, message and buttons before show().
                    alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                    alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));

                    alertDlgBuilder.setNegativeButton(
                            getResources().getString(R.string.alert_btn_negative),
                            (dialog, which) -> { });

                    alertDlgBuilder.setPositiveButton(
                            getResources().getString(R.string.alert_btn_positive),
                            (dialog, which) -> {
                                BLUETOOTH_PRINTER.stop();
                                showBluetoothDeviceChooseDialog();
                            });
                    alertDlgBuilder.show();
                }
            }
        }
    }

    /**
     * Calls regexSn, then derives the total. The price is stripped to its digits, and if its last
     * three digits are non-zero it is rounded up to the next thousand before the admin fee is
     * added. For example, "Rp 12.500" becomes 12500, which rounds to 13000, plus 2000 gives 15000,
     * shown as "15,000". "12000" ends in "000" and gives 14000.
     */
    private void previewData() {
        regexSn();
        resultTgl = mTgl;
        resultHarga = mHarga.replaceAll("\\D+", "");
        // tmp is only written to the log, and the total does not use it.
        int tmp = resultHarga.isEmpty() ? 0 : (int) Math.round((Double.parseDouble(resultHarga) / 1000) * 1000);
        String str1 = resultHarga;
        // The last three digits decide whether the price is rounded up. A shorter price is taken
        // whole.
        String lastThree = str1.substring(Math.max(0, str1.length() - 3));

        Log.d("resultTag", this.resultHarga);
        Log.d("resultTag", String.valueOf(tmp));
        // A non-numeric or empty digit string, or more than ten digits, makes parseInt throw. That
        // lands in the catch, which clears previewPrint and leaves rptag null.
        try {
            if (this.textAdm != null) {
                this.admVal = Integer.parseInt(this.textAdm);
                // Integer division drops the remainder, and the fixed +1000 replaces it. 12500 /
                // 1000 * 1000 = 12000, and 12000 + 1000 gives 13000, the same as the ceil branch
                // below.
                if (Integer.parseInt(lastThree) > 0) {
                    this.tagVal = (Integer.parseInt(this.resultHarga) / 1000 * 1000) + 1000 + this.admVal;
                    this.rptag = formatter.format(this.tagVal);
                } else {
                    this.tagVal = Integer.parseInt(this.resultHarga) + this.admVal;
                    this.rptag = formatter.format(this.tagVal);
                }
            } else {
                // With no admin value chosen yet, the default of "2000" is stored and used.
                this.textAdm = "2000";
                this.admVal = Integer.parseInt("2000");
                if (Integer.parseInt(lastThree) > 0) {

                    Log.d("resultTag", String.valueOf(Integer.parseInt(this.resultHarga)));
                    Log.d("resultTag", String.valueOf(Integer.parseInt(this.resultHarga) / 1000));

                    int hargaBulat = (int) Math.ceil(Integer.parseInt(this.resultHarga) / 1000.0) * 1000;

                    Log.d("resultTag", String.valueOf(hargaBulat));


                    this.tagVal = hargaBulat + this.admVal;
                    this.rptag = formatter.format(this.tagVal);
                } else {
                    this.tagVal = Integer.parseInt(this.resultHarga) + this.admVal;
                    this.rptag = formatter.format(this.tagVal);
                }
            }
        } catch (NumberFormatException | NullPointerException e) {
            this.previewPrint = false;
        }
    }

    /**
     * A logo URL is loaded asynchronously with Glide, converted with BitmapUtil and shown. Without
     * a URL, the launcher icon is used unless logoLay is "2". In that case no image is set, and
     * setLogo prints no logo.
     */
    private void getLogo() {
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(this)
                    .asBitmap()
                    .load(logoUrl)
                    .into(
                            new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource,
                                        Transition<? super Bitmap> transition) {
                                    mBitmap = resource;
                                    mBitmap = BitmapUtil.convertImage(mBitmap);
                                    showImage(mBitmap);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });
        } else {
            if (!logoLay.equals("2")) {
                mBitmap = BitmapFactory.decodeResource(
                        getApplicationContext().getResources(), R.drawable.ic_launcher);
                mBitmap = BitmapUtil.convertImage(mBitmap);
                showImage(mBitmap);
            }
        }
    }

    private void setLogo() {
        // These conditions mirror getLogo. "0" never prints a logo, and "2" with no URL has had
        // nothing loaded. Every other case prints the BitmapDrawable that showImage set, or no
        // logo before it is set.
        if (logoLay.equals("0")) {
            mBitmapPrint = null;
        } else if (logoLay.equals("2") && logoUrl.isEmpty()) {
            mBitmapPrint = null;
        } else {
            mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
        }
    }

    /**
     * The greyscale filter (saturation 0) changes only how iLogo draws the logo. The bitmap itself
     * is unchanged, and setLogo later scales the drawable for printing.
     */
    private void showImage(Bitmap mBitmap) {
        iLogo.setBackground(null);
        iLogo.setImageBitmap(mBitmap);

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        iLogo.setColorFilter(filter);
    }

    /**
     * setLogo must run before hsPrintBl, because mBitmapPrint decides whether an image is printed
     * and whether the text is sent after a delay.
     */
    private void hsPrint() {
        showProgressDialogSmall();
        setLogo();

        hsPrintBl();
    }

    /**
     * Sends the receipt in preview order: optional store name and address, then head1, the date,
     * number and operator lines aligned with tabLong, the total, the package in bold, the SN
     * reference and foot1, then the optional advert and akhiran. The garisText line is printed
     * between sections.
     */
    private void printText() {
        if (bAwal1) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.printTaggedText(this.awal1Get);
            BLUETOOTH_PRINTER.CR();
        }
        if (bAwal2) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.printTaggedText(this.awal2Get);
            BLUETOOTH_PRINTER.CR();
        }
        // The separator under the store header is printed only if at least one header line was
        // shown.
        if (bAwal) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
        }
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.printTaggedText(this.head1.getText().toString());
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.printTaggedText(
                String.format(
                        tabLong, getResources().getString(R.string.tanggal), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.printTaggedText(
                String.format(
                        tabLong, getResources().getString(R.string.nomor_hp), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.printTaggedText(
                String.format(
                        tabLong, getResources().getString(R.string.operator), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultNama);
        BLUETOOTH_PRINTER.CR();

        // The printed total is ttag's current text, not rptag. If the selling price dialog has set
        // a price, that price is printed instead of the computed total. The CR after this block
        // runs even when no total line was printed.
        if (rptag != null) {
            BLUETOOTH_PRINTER.printTaggedText(
                    String.format(
                            tabLong, getResources().getString(R.string.total_harga), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", ttag.getText().toString()));
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.paket));
        BLUETOOTH_PRINTER.CR();

        // Bold is switched on only for the package line and reset straight after, so the later
        // lines print in normal weight.
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.SetBold((byte) 1);
        BLUETOOTH_PRINTER.printTaggedText(" " + paket.getText().toString());
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.SetBold((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.ref));
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.printTaggedText(resultRef);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.printTaggedText(this.foot1.getText().toString());
        BLUETOOTH_PRINTER.CR();
        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
            // The advert goes out with its position and size tags in front and a "{br}" tag at the
            // end. If that call throws, the plain advert text and a CR are sent instead.
            try {
                BLUETOOTH_PRINTER.printTaggedText(
                        iklanPos + (iklanSize) + (akhirGet) + "{br}");
            } catch (Exception e) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }
        }
        // akhiran from StrukLogo is printed last, and only when it is non-empty.
        if (!TextUtils.isEmpty(akhiran)) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(this.akhiran);
            BLUETOOTH_PRINTER.CR();
        }
    }

    /* BLUETOOTH Print */
    private void hsPrintBl() {
        // Resets the printer and then sends the logo image if there is one. The text is sent after
        // a 3000 ms pause on executorService, which keeps the wait off the UI thread. Without a
        // logo, the text is sent at once. This catch covers only the synchronous part, so
        // exceptions thrown inside the background task do not reach it.
        try {
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetDefaultSetting();

            if (mBitmapPrint != null) {
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);

                executorService.execute(() -> {
                    try {

                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    printText();
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.CR();
                    hideProgressDialog();
                });
            } else {
                printText();

                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.CR();

                hideProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDialog();
            showToasty("Print failed.", 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UpdateLay();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Takes the driver instance from HsBluetoothPrintDriver.getInstance() and attaches a new
     * BluetoothHandler tied to this activity. The status messages that follow therefore update
     * this screen.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
    }

    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog bluetoothDeviceDialog = new BluetoothDeviceDialog();

        // Stores the chosen device in the static field, which the handler reads for the device
        // name, then starts the driver and connects. After connecting, it registers the handler
        // again.
        bluetoothDeviceDialog.setOnDeviceItemClickListener((BluetoothDevice device) -> {
            PreviewKuota.bluetoothDevice = device;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(PreviewKuota.bluetoothDevice);
            initializeBluetoothDevice();
        });

        bluetoothDeviceDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Handles only the enable-Bluetooth request. Acceptance creates the driver and opens the
     * device chooser straight away, and a cancel shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult " + resultCode);

        /* Request to enable Bluetooth */
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                /* Initialize Bluetooth Object (again) when user has enable Bluetooth */
                initializeBluetoothDevice();
                showBluetoothDeviceChooseDialog();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                showToasty("Connect Bluetooth canceled", 4);
            } else {
                Log.d(TAG, "BT not enabled");
                showToasty(getString(R.string.bt_not_enabled_leaving), 4);
            }
        }
        if (requestCode < 0) {
            showToasty(getString(R.string.bt_not_enabled_leaving), 4);
        }
    }

    private void SpinAdmListener() {
    }

    /**
     * Static, and holds the activity only through a WeakReference, so a queued message does not
     * keep a finished activity alive. Messages that arrive after the activity is collected are
     * ignored.
     */
    static class BluetoothHandler extends Handler {

        private final WeakReference<PreviewKuota> myWeakReference;

        BluetoothHandler(PreviewKuota activity) {
            myWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            PreviewKuota activity = myWeakReference.get();
            if (activity != null) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // The driver puts a "flag" int in the message bundle. FLAG_STATE_CHANGE also
                // carries a "state" int. Each handled case shows either the connect button or the
                // print button, but not both.
                switch (bundle.getInt("flag")) {
                    // printer state changed
                    case Contants.FLAG_STATE_CHANGE:
                        int state = bundle.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            // connecting
                            case 34:
                                activity.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            // connected
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                // The device name is appended to the "Tersambung" status text. If
                                // the static device is null, getName throws, and the literal
                                // "bluetoothDevice" is appended instead.
                                activity.txtPrinterStatus.setText("Tersambung");
                                try {
                                    activity.txtPrinterStatus.append(bluetoothDevice.getName());
                                }catch (Exception e) {
                                    activity.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                activity.mBtnConnect.setVisibility(View.GONE);
                                activity.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            // not connected
                            case Contants.UNCONNECTED:
                                activity.txtPrinterStatus.setText(R.string.no_printer_connected);
                                activity.mBtnConnect.setVisibility(View.VISIBLE);
                                activity.mBtnPrint.setVisibility(View.GONE);
                                break;
                        }
                        break;

                    // connection failed
                    case Contants.FLAG_FAIL_CONNECT:
                        activity.showToasty("Connection failed.", 1);
                        activity.mBtnConnect.setVisibility(View.VISIBLE);
                        activity.mBtnPrint.setVisibility(View.GONE);
                        break;

                    // connecting
                    case Contants.FLAG_SUCCESS_CONNECT:
                        // This case shows the title_connecting text but switches to the print
                        // button as the CONNECTED state does.
                        activity.txtPrinterStatus.setText(R.string.title_connecting);
                        activity.mBtnConnect.setVisibility(View.GONE);
                        activity.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Shows the cost price from resultHarga and a selling price field, with the difference updated
     * as the user types. If resultHarga has no parsable digits, it returns before building the
     * dialog. "Set Harga" puts the entered price into ttag, which printText then prints as the
     * total.
     */
    private void dialogPreviewHarga(){
        androidx.appcompat.app.AlertDialog.Builder previewHarga = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater layoutInflaterPreview = getLayoutInflater();
        View viewPreviewHarga = layoutInflaterPreview.inflate(R.layout.dialog_preview_harga, null);
        TextView harga = viewPreviewHarga.findViewById(R.id.harga);
        TextInputEditText jual = viewPreviewHarga.findViewById(R.id.jual);
        TextView selisih = viewPreviewHarga.findViewById(R.id.selisih);
        String res = resultHarga.replaceAll("[^\\d]", "");
        harga.setText("Rp. ");
        try {
            harga.append(decimalFormat.format(Integer.parseInt(res)));
        } catch (NumberFormatException e) {
            return;
        }
        jual.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) selisih.setText("0");
                else {
                    // The listener is removed while the reformatted text is written back and added
                    // again afterwards. Without that, setText would fire this callback again on
                    // its own change. The cursor then moves to the end of the text.
                    jual.removeTextChangedListener(this);
                    try {
                        Long longval = Long.parseLong(s.toString().replaceAll("[^\\d]", ""));
                        decimalFormat.applyPattern("#,###,###,###");
                        String formattedString = decimalFormat.format(longval);
                        //setting text after format to EditText
                        Objects.requireNonNull(jual.getText()).clear();
                        jual.setText(formattedString);
                        // to place the cursor at the end of text
                        jual.setSelection(jual.getText().length());
                    } catch (IllegalArgumentException nfe) {
                        nfe.printStackTrace();
                    }

                    jual.addTextChangedListener(this);
                }
            }

            // Reads both fields as digits only. For example, a selling price of "15,000" against
            // "Rp. 12,500" gives 15000 - 12500 = 2500, shown as "2,500". An empty field makes
            // parseDouble throw, so selisih keeps the "0" set in onTextChanged.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String jualGet = Objects.requireNonNull(jual.getText()).toString().replaceAll("[^\\d]", "");
                    String hrgGet = harga.getText().toString().replaceAll("[^\\d]", "");
                    double tempJual = Double.parseDouble(jualGet);
                    double tempHrg = Double.parseDouble(hrgGet);

                    double selisie = tempJual - tempHrg;
                    decimalFormat.applyPattern("#,###,###,###");
                    selisih.setText(decimalFormat.format(selisie));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The button is created with a null listener and given its real one after show().
        // getButton returns the button only once the dialog is shown, and the dialog then stays
        // open when the input is empty.
        previewHarga.setPositiveButton("Set Harga", null);

        previewHarga.setNeutralButton("BATAL", (dialogInterface, i) -> dialogInterface.dismiss());

        previewHarga.setView(viewPreviewHarga);
        androidx.appcompat.app.AlertDialog dialogs = previewHarga.create();
        dialogs.show();
        dialogs.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // A valid entry sets textAdm to "0" and replaces the displayed total in ttag. rptag
            // keeps the computed value.
            if (!TextUtils.isEmpty(Objects.requireNonNull(jual.getText()).toString())) {
                textAdm = "0";
                ttag.setText(Objects.requireNonNull(jual.getText()).toString());
                dialogs.dismiss();
            }else {
                jual.setError("Empty");
            }
        });
    }
}
