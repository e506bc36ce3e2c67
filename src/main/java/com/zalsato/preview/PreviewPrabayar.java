/*
 * Builds a receipt for a prepaid token purchase (meter number, kWh and a 20-digit token) from
 * intent extras, shows it as an on-screen preview, and either prints it over Bluetooth or saves it
 * as an image. onCreate reads the extras. previewData then runs regexSn, which pulls the named
 * groups "nama", "tarif", "daya", "kwh" and "token" out of mSn, and works out the token price,
 * admin fee and total. setTextData copies those fields and the shop header and footer into the
 * views. Printing runs hsPrint → setLogo → hsPrintBl → printText, and BluetoothHandler switches
 * the connect and print buttons as the driver reports connection states. The admin-fee dialog
 * stores textAdm and reruns previewData and setTextData.
 */
package com.zalsato.preview;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.BluetoothDeviceDialog;
import com.zalsato.driver.Contants;
import com.zalsato.driver.HsBluetoothPrintDriver;
import com.zalsato.model.StrukLogo;
import com.zalsato.regexjava.MatcherMakbul;
import com.zalsato.regexjava.PatternMakbul;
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
import com.google.android.material.textfield.TextInputLayout;

import driver.BitmapConvertUtil;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts as the click listener for all four buttons. Its state lives in fields that previewData
 * fills and that setTextData, printText and the admin dialog read, so previewData has to run
 * before any of them.
 */
public class PreviewPrabayar extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PreviewPrabayar";
    // intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * The only request code the switch in onActivityResult handles; printChoice sends it when it
     * asks the user to turn Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Grouping pattern for the token price, admin fee and total, using the default locale's
     * symbols. With comma grouping, 23000 becomes "23,000". previewData sets HALF_UP rounding on
     * it before formatting.
     */
    private final DecimalFormat formatter = new DecimalFormat("#,###,###");
    /**
     * regexSnToken is the configured pattern applied to mSn. resultNama stays null unless a "nama"
     * group is read, and printText then leaves out the name row.
     */
    String regexSnToken, resultNama;
    /**
     * These start as "" rather than null so that previewData's isEmpty checks can run when regexSn
     * reads no "tarif" or "daya" value.
     */
    String resultTrf = "", resultDaya = "";
    /**
     * previewData clears this when the nominal or the admin fee fails to parse.
     */
    Boolean previewPrint = true;
    int type_printer = Contants.TYPE_58;
    /**
     * Raw extras from the launching intent. mKode supplies the nominal and mSn supplies the text
     * that regexSn parses.
     */
    String mTgl, mKode, mHarga, mSn, mNomor_tujuan;
    /**
     * Strings that previewData and regexSn derive. rptag, admin and rpttag are formatted amounts,
     * and printText skips any row whose value is null.
     */
    String rptag, rpttag, admin, resultTgl, resultId, resultNom, resultkwh, resultToken, tarif;
    /**
     * Integer amounts: tagVal is nomVal × 1000, admVal is the fee, and ttagVal is their sum.
     */
    int nomVal, tagVal, admVal, ttagVal;
    ImageView iLogo;
    /**
     * mBitmap is the logo shown in iLogo. mBitmapPrint is the copy that setLogo scales for
     * printing, or null when no logo is printed.
     */
    Bitmap mBitmap, mBitmapPrint;
    LinearLayout llPreview;
    LinearLayout awalLay, akhirLay;
    TextView awal1, awal2, akhir1, tanggal, idpel, nama, tarifDaya, kwh, tag, adm, ttag, tokenvalue;
    TextView head1, foot1;
    FloatingActionButton fab_set;
    MaterialButton mBtnPrint, mBtnShared, mBtnConnect;
    /**
     * Kept so that printText sends the same header and footer strings that setTextTemp put on
     * screen.
     */
    String awal1Get, awal2Get, akhirGet;
    /**
     * A logo URL from preferences takes priority over the StrukLogo URL. When this is empty,
     * getLogo loads no remote image.
     */
    private String logoUrl;
    /**
     * Digits-only admin fee entered in the dialog. It stays null until the user sets one, and
     * previewData then uses 3000.
     */
    private String textAdm;
    /**
     * logoLay is compared with "0", "1" and "2" in getLogo, setLogo and sharedImage. akhiran is
     * printed at the very end when it is not empty.
     */
    private String logoLay, akhiran;
    // printer area
    private AlertDialog.Builder alertDlgBuilder;
    // bluetooth
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static, because the static BluetoothHandler reads it directly when the connected state
     * arrives. It is null until a device is picked in the chooser.
     */
    private static BluetoothDevice bluetoothDevice = null;
    /**
     * initializeBluetoothDevice creates this, called from UpdateLay; the print and chooser paths
     * use it without a null check.
     */
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    private DecimalFormat formatDecimal = (DecimalFormat) NumberFormat.getInstance(Locale.US);
    /**
     * Bound to the looper of the thread that creates the activity, which is the main thread;
     * sharedImage uses it to delay the capture.
     */
    private Handler handler = new Handler();
    TextView txtPrinterStatus;
    /**
     * Left-justifies the label in 12 characters and then appends the next argument. A 7-character
     * label therefore gets 5 spaces before the colon.
     */
    String tabLong = "%-12s%s";

    /**
     * Tagged-text prefixes for the footer ad. setTextTemp sets them and printText puts them in
     * front of akhirGet.
     */
    String iklanSize = "", iklanPos = "";
    String iklanSizeAwal = "", iklanSizeAkhir = "";
    /**
     * Record which header and footer parts setTextTemp made visible, so that printText prints the
     * same parts.
     */
    boolean bAkhir, bAwal, bAwal1, bAwal2;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_prabayar);

        // getAdapter can return null on hardware without Bluetooth; UpdateLay and printChoice both
        // check for that.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        alertDlgBuilder = new AlertDialog.Builder(this);

        // The pattern has to define the named groups that regexSn reads. A pattern without one of
        // them only leaves that field unset.
        regexSnToken = Setup.getRegexSn(this).getRegexSnToken();

        // requireNonNull throws if the activity starts without extras. Each value is cast to
        // String and can still be null.
        Bundle mbl = getIntent().getExtras();
        mTgl = (String) Objects.requireNonNull(mbl).get("TANGGAL");
        mKode = (String) mbl.get("KODEPRODUK");
        mNomor_tujuan = (String) mbl.get("NOMORTUJUAN");
        mHarga = (String) mbl.get("HARGA");
        mSn = (String) mbl.get("SN");

        StrukLogo strukLogo = Setup.getLogo(this);
        logoLay = strukLogo.getLogoLay();
        akhiran = strukLogo.getAkhiran();
        String logoPref = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(logoPref)) {
            logoUrl = logoPref;
        } else {
            logoUrl = strukLogo.getLogoUrl();
        }

        //initialize UI Stuff
        InitUIControl();

        // Runs after InitUIControl because it touches iLogo; it also creates the print driver.
        UpdateLay();

        // previewData fills the derived fields that setTextData then copies to the views, so the
        // two must run in this order.
        previewData();
        setTextData();
        getgaris();
    }

    /**
     * Looks up every view and routes the four buttons to onClick. It has to run before any method
     * that reads these fields.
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
        tarifDaya = findViewById(R.id.tarifDaya);
        kwh = findViewById(R.id.kwh);
        tag = findViewById(R.id.tag);
        adm = findViewById(R.id.adm);
        ttag = findViewById(R.id.ttag);
        tokenvalue = findViewById(R.id.tokenvalue);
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
     * Called from onCreate and onResume. The driver is created only while BLUETOOTH_PRINTER is
     * still null, so a resume keeps the existing driver and handler.
     */
    private void UpdateLay() {
        //logo
        iLogo.setVisibility(View.VISIBLE);

        // Only shows a toast and carries on. printChoice later handles the null adapter by
        // requesting that Bluetooth be enabled.
        if (mBluetoothAdapter == null) {
            showToasty("HP anda tidak memiliki Bluetooth", 1);
        }
        if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();
        }
    }

    @Override
    public void onClick(View v) {

        // The ids are distinct, so at most one branch runs per click.
        int i = v.getId();
        if (i == R.id.button_print) {
            hsPrint();

        }

        if (i == R.id.shared) {
            sharedChoice();

        }

        if (i == R.id.button_connect) {
            printChoice();

        }

        if (i == R.id.fab_set) {
            dialogPreviewHarga();

        }
    }

    /**
     * Each block compiles regexSnToken, scans all of mSn and keeps the named group from the last
     * match. Any exception from compiling, matching or reading a group lands in the catch, which
     * only logs it. The target field then keeps its earlier value: null, or "" for resultTrf and
     * resultDaya.
     */
    private void regexSn() {
        try {
            PatternMakbul makbulPattern1 = PatternMakbul.compile(regexSnToken);
            MatcherMakbul matcher1 = makbulPattern1.matcher(mSn);

            while (matcher1.find()) {

                resultNama = matcher1.group("nama");

            }
        } catch (Exception ex) {
            Log.d("getMessage", ex.toString());
        }

        try {
            PatternMakbul makbulPattern1;
            MatcherMakbul matcher1;
            makbulPattern1 = PatternMakbul.compile(regexSnToken);
            matcher1 = makbulPattern1.matcher(mSn);

            while (matcher1.find()) {
                resultTrf = matcher1.group("tarif");

            }
        } catch (Exception ex) {
            Log.d("getMessage", ex.toString());
        }

        try {
            PatternMakbul makbulPattern1 = PatternMakbul.compile(regexSnToken);
            MatcherMakbul matcher1 = makbulPattern1.matcher(mSn);

            while (matcher1.find()) {
                resultDaya = matcher1.group("daya");
            }
        } catch (Exception ex) {
            Log.d("getMessage", ex.toString());
        }


        try {
            PatternMakbul makbulPattern1 = PatternMakbul.compile(regexSnToken);
            MatcherMakbul matcher1 = makbulPattern1.matcher(mSn);

            while (matcher1.find()) {

                resultkwh = matcher1.group("kwh");

            }
        } catch (Exception ex) {
            Log.d("getMessage", ex.toString());
        }
        try {
            PatternMakbul makbulPattern1 = PatternMakbul.compile(regexSnToken);
            MatcherMakbul matcher1 = makbulPattern1.matcher(mSn);

            while (matcher1.find()) {
                String s = matcher1.group("token");
                // Removes every non-digit, so spaces or separators in the SN text do not matter.
                s = s.replaceAll("\\D+","");
                // Regroups the first 20 digits into five blocks of four, so "12345678901234567890"
                // becomes "1234-5678-9012-3456-7890". With fewer than 20 digits, substring throws
                // and resultToken is left unchanged.
                resultToken = s.substring(0, 4) + "-" + s.substring(4, 8) + "-" + s.substring(8, 12) + "-" + s.substring(12, 16) + "-" + s.substring(16, 20);
            }
        } catch (Exception ex) {
            Log.d("getMessage", ex.toString());
        }
    }

    /**
     * Copies previewData's results into the preview, where a null value shows as blank text. It
     * also starts the logo load and the header and footer setup, and the admin dialog calls it
     * again after a new fee is set.
     */
    private void setTextData() {
        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);
        nama.setText(resultNama);
        tarifDaya.setText(tarif);
        kwh.setText(resultkwh);
        tag.setText(rptag);
        adm.setText(admin);
        ttag.setText(rpttag);
        tokenvalue.setText(resultToken);

        getLogo();
        setTextTemp();
    }

    /**
     * Shows or hides each header and footer view according to the shop settings, and mirrors each
     * choice in the b* flags that printText reads.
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

        // The header container is shown when either the name line or the address line is enabled.
        if (Util.getNamaToko(this) || Util.getAlamatToko(this)) {
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;

        } else {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        }

        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = dataToko.getIklan_toko().replaceAll("\\n", "\n");

            // Size 0 adds the "{s}" tag for printing and uses 11 sp on screen. Any other value
            // adds no size tag and uses 14 sp.
            if (Util.getIklanSize(this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }

            // Values other than 0, 1 or 2 leave iklanPos and the gravity as they were.
            switch (Util.getIklanPos(this)) {
                case 0: {
                    iklanPos = "{left}";
                    akhir1.setGravity(Gravity.START);
                    break;
                }
                case 1: {
                    iklanPos = "{center}";
                    akhir1.setGravity(Gravity.CENTER);
                    break;
                }
                case 2: {
                    iklanPos = "{right}";
                    akhir1.setGravity(Gravity.END);
                    break;
                }
            }

            akhir1.setText(akhirGet);
            bAkhir = true;
        } else {
            akhirLay.setVisibility(View.GONE);
            bAkhir = false;
        }
    }

    public void sharedChoice() {
        sharedImage();
    }

    //save and share the preview as an image
    private void sharedImage() {

        // Only logoLay "1" hides the logo in the shared image. The view stays hidden until
        // UpdateLay makes it visible again on resume.
        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }

        // The 300 ms delay gives the visibility change a layout pass before llPreview is drawn
        // into a bitmap at its current size and handed to SaveAndShare.save.
        handler.postDelayed(() -> {
            final Bitmap bitmap = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
            SaveAndShare.save(PreviewPrabayar.this, bitmap, "struk", null, null);
        }, 300);
    }

    /**
     * Handles three cases. If Bluetooth is missing or off, it asks the system to enable it and
     * onActivityResult handles the reply. If there is no driver yet, it creates one. Otherwise it
     * opens the chooser when the driver is idle, or asks for confirmation before stopping the
     * connection and choosing again.
     */
    public void printChoice() {
        // bluetooth missing or disabled, ask the user to enable it
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();
        } else {
            // try to connect to the printer
            if (BLUETOOTH_PRINTER.IsNoConnection()) {
                // launch the bluetooth chooser
                showBluetoothDeviceChooseDialog();
            } else {
                // disconnect from the printer
                alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (dialog, which) -> {
                });
                alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (dialog, which) -> {
                    BLUETOOTH_PRINTER.stop();
                    // launch the bluetooth chooser
                    showBluetoothDeviceChooseDialog();
                });
                alertDlgBuilder.show();
            }
        }
    }

    /**
     * Recomputes every derived field from mSn, mKode and textAdm; the admin dialog calls it again
     * after changing textAdm.
     */
    private void previewData() {
        regexSn();
        resultTgl = mTgl;
        resultId = mNomor_tujuan;

        //get NomPulsa prepaid
        try {
            // A digit followed by a digit from 1 to 9 anywhere in mKode sets the nominal to "0";
            // otherwise all digits of mKode form the nominal. For example, "PLN20" has no such
            // pair and gives "20", while "PLN25" contains "25" and gives "0".
            PatternMakbul makbulPattern1 = PatternMakbul.compile("\\d[1-9]");
            MatcherMakbul matcher1 = makbulPattern1.matcher(mKode);

            if (matcher1.find()) {
                resultNom = "0";
                Log.d("resultNom1", resultNom);
            } else {
                resultNom = mKode;
                resultNom = resultNom.replaceAll("\\D+", "");
            }
        } catch (Exception ex) {
            Log.d("resultNom2", resultNom);
        }

        try {

            //convert to int and mul price
            if (resultNom.isEmpty()) {
                tagVal = 0;
            } else if (!resultNom.isEmpty()) {
                // The nominal is read in thousands, so "20" gives tagVal 20000. An unparsable or
                // out-of-range nominal sets previewPrint to false and leaves tagVal as it was.
                nomVal = Integer.parseInt(resultNom);
                tagVal = nomVal * 1000;
            }

        } catch (NumberFormatException e) {
            previewPrint = false;
        }


        //get Admin prepaid
        try {
            // Without a value from the dialog, the fee defaults to 3000. For example, tagVal 20000
            // and admVal 3000 give ttagVal 23000, formatted as "20,000", "3,000" and "23,000".
            if (textAdm != null) {
                admVal = Integer.parseInt(textAdm);
            } else {
                admVal = Integer.parseInt("3000");
            }

            ttagVal = admVal + tagVal;
            formatter.setRoundingMode(RoundingMode.HALF_UP);
            rptag = formatter.format(tagVal);
            admin = formatter.format(admVal);
            rpttag = formatter.format(ttagVal);

        } catch (NumberFormatException | NullPointerException e) {
            previewPrint = false;
        }


        Log.d("resultTrf", resultTrf + " " + resultDaya);
        // Combines the two groups. With "R1" and "1300" both present the result is "R1/1300"; with
        // only one present, it is that value alone; with neither, it is null and printText skips
        // the row.
        if (!resultTrf.isEmpty() && resultDaya.isEmpty()) {
            tarif = resultTrf;
        }
        if (resultTrf.isEmpty() && !resultDaya.isEmpty()) {
            tarif = resultDaya;
        }
        if (!resultTrf.isEmpty() && !resultDaya.isEmpty()) {
            tarif = resultTrf + "/" + resultDaya;
        }
        if (resultTrf.isEmpty() && resultDaya.isEmpty()) {
            tarif = null;
        }
    }

    /**
     * When logoUrl is set, Glide loads it asynchronously. Otherwise the bundled launcher icon is
     * shown, unless logoLay is "2", in which case nothing is shown. Either way the bitmap passes
     * through BitmapUtil.convertImage and then showImage.
     */
    private void getLogo() {
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(this)
                    .asBitmap()
                    .load(logoUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            mBitmap = resource;
                            mBitmap = BitmapUtil.convertImage(mBitmap);
                            showImage(mBitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else if (!logoLay.equals("2")) {
            mBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);
            mBitmap = BitmapUtil.convertImage(mBitmap);
            showImage(mBitmap);
        }
    }

    /**
     * Decides the printed logo. There is none for logoLay "0", or for "2" with an empty URL;
     * otherwise it is whatever iLogo currently displays, scaled to width 384.
     */
    private void setLogo() {
        if (logoLay.equals("0")) {
            mBitmapPrint = null;

        } else if (logoLay.equals("2") && logoUrl.isEmpty()) {
            mBitmapPrint = null;
        } else {
            mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
        }
    }

    /**
     * A saturation of 0 makes the colour filter show the logo in grayscale.
     */
    private void showImage(Bitmap bitmap) {
        iLogo.setBackground(null);
        iLogo.setImageBitmap(bitmap);

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        iLogo.setColorFilter(colorFilter);
    }

    /**
     * Shows the progress dialog and fixes mBitmapPrint from the current logo before sending the
     * job. hsPrintBl hides the dialog when it finishes or fails.
     */
    private void hsPrint() {
        showProgressDialogSmall();
        setLogo();
        hsPrintBl();

    }

    /**
     * Sends the receipt body in the same order as the preview. The order is the optional shop
     * header, head1, the transaction rows, the amounts and the enlarged token. Then come foot1,
     * three string resources, the optional ad and akhiran, with garisText lines between sections.
     */
    private void printText() {
        if (bAwal1) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.printTaggedText(awal1Get);
            BLUETOOTH_PRINTER.CR();
        }

        if (bAwal2) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.printTaggedText(awal2Get);
            BLUETOOTH_PRINTER.CR();
        }

        if (bAwal) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
        }

        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.printTaggedText(head1.getText().toString());
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();

        String tgl = getResources().getString(R.string.tanggal);
        String nometer = getResources().getString(R.string.no_meter);
        String nama = getResources().getString(R.string.nama_pelanggan);
        String tarifStr = getResources().getString(R.string.tarif_daya);
        String kwh = getResources().getString(R.string.jml_kwh);
        String rpToken = getResources().getString(R.string.rp_token);
        String adminBank = getResources().getString(R.string.admin_bank);
        String totalHarga = getResources().getString(R.string.total_harga);


        // Each row sends the padded label and colon, then the value after a space, then CR.
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, tgl, ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, nometer, ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
        BLUETOOTH_PRINTER.CR();
        if (resultNama != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, nama, ":"));
            // A name longer than 17 characters goes on its own line with align mode 2, and align
            // mode is set back to 0 after the row.
            if (resultNama.length() > 17) {
                BLUETOOTH_PRINTER.printTaggedText(" ");
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                BLUETOOTH_PRINTER.printTaggedText(resultNama);

            } else {
                BLUETOOTH_PRINTER.printTaggedText(" " + resultNama);
            }
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }
        if (tarif != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, tarifStr, ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + tarif);
            BLUETOOTH_PRINTER.CR();
        }
        if (resultkwh != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, kwh, ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultkwh);
            BLUETOOTH_PRINTER.CR();
        }
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        if (rptag != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, rpToken, ":"));
            // Right-aligns the amount in 12 characters after "Rp", so "23,000" gets six leading
            // spaces.
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rptag));
            BLUETOOTH_PRINTER.CR();
        }
        if (admin != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, adminBank, ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", admin));
            BLUETOOTH_PRINTER.CR();
        }
        if (rpttag != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, totalHarga, ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rpttag));
        }
        // This CR sits outside the total's if, so a line break is sent even when rpttag is null.
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.token));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x11);
        BLUETOOTH_PRINTER.SetBold((byte) 1);

        // resultToken has 24 characters, such as "1234-5678-9012-3456-7890". The first 14 give
        // "1234-5678-9012" and index 15 onward gives "3456-7890", so the dash at index 14 is
        // dropped and the token prints enlarged on two lines.
        if (resultToken != null) {
            String s0 = resultToken.substring(0, 14);
            String s1 = resultToken.substring(15);
            BLUETOOTH_PRINTER.printTaggedText(s0);
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.printTaggedText(s1);
            BLUETOOTH_PRINTER.CR();
        }
        // Sets enlarge, bold and align mode back to 0 so the footer prints in the default style.
        BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0);
        BLUETOOTH_PRINTER.SetBold((byte) 0);
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        // foot1 and the three string resources are printed with align mode 1, in this order.
        BLUETOOTH_PRINTER.printTaggedText(foot1.getText().toString());
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.rincian));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.web));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.informasi));
        BLUETOOTH_PRINTER.CR();


        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
            try {
                // Sends the position and size tags with the ad text and a "{br}" tag. If the
                // tagged call throws, the plain text is sent followed by CR instead.
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");
            } catch (Exception e) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }

        }

        if (!TextUtils.isEmpty(akhiran)) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(akhiran);
            BLUETOOTH_PRINTER.CR();
        }

    }

    private void hsPrintBl() {

        try {
            // Begin, LF and the default settings are sent before the image or text. Any exception
            // from the driver stops the job, is logged and is reported to the user.
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetDefaultSetting();

            // With a logo, the image is sent here and the text is sent on executorService after a
            // 3-second pause, so this method returns before the text goes out. Exceptions thrown
            // inside that task do not reach the catch below. Without a logo, the text is sent on
            // this thread.
            if (mBitmapPrint != null) {
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                executorService.execute(() -> {

                    try {
                        Thread.sleep(3000);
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
        // Runs UpdateLay again, which makes the logo view visible after sharedImage hid it and
        // creates the driver if it is missing.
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
     * Gets the driver from HsBluetoothPrintDriver.getInstance and registers a new BluetoothHandler
     * for this activity; that handler receives the connection-state messages.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");

        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));

    }

    /*
     * The Handler that gets information back from the HsBluetoothPrintDriver
     */
    static class BluetoothHandler extends Handler {

        // Prevent possible memory leaks by using WeakReferences
        private final WeakReference<PreviewPrabayar> myWeakReference;

        /**
         * Holds the activity only weakly. A message that arrives after the activity has been
         * collected is ignored.
         */
        BluetoothHandler(PreviewPrabayar parent) {
            myWeakReference = new WeakReference<>(parent);
        }


        @Override
        public void handleMessage(Message msg) {
            PreviewPrabayar activity = myWeakReference.get();
            if (activity != null) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // Reads "flag", and for state changes also "state", from the message bundle. A
                // missing key reads as 0 and matches no case.
                int flag = bundle.getInt("flag");
                switch (flag) {
                    // connection state changed
                    case Contants.FLAG_STATE_CHANGE:
                        int state = bundle.getInt("state");

                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);

                        switch (state) {
                            // connected
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                activity.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // bluetoothDevice is static and set by the chooser. If it is
                                    // null, or if getName throws, the literal text
                                    // "bluetoothDevice" is appended instead.
                                    activity.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception e) {
                                    activity.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }

                                // When connected, the connect button is hidden and the print
                                // button shown; UNCONNECTED and FLAG_FAIL_CONNECT reverse this.
                                activity.mBtnConnect.setVisibility(View.GONE);
                                activity.mBtnPrint.setVisibility(View.VISIBLE);
                                break;

                            // connecting
                            case 34:
                                activity.txtPrinterStatus.setText("Menyambungkan");
                                break;

                            // not connected
                            case Contants.UNCONNECTED:
                                activity.txtPrinterStatus.setText(R.string.no_printer_connected);

                                activity.mBtnConnect.setVisibility(View.VISIBLE);
                                activity.mBtnPrint.setVisibility(View.GONE);
                                break;
                        }
                        break;

                    // unable to connect
                    case Contants.FLAG_FAIL_CONNECT:
                        // A failed connection shows a toast and swaps the buttons back, while
                        // txtPrinterStatus keeps its last text.
                        activity.showToasty("Connection failed.", 1);
                        activity.mBtnConnect.setVisibility(View.VISIBLE);
                        activity.mBtnPrint.setVisibility(View.GONE);

                        break;

                    // connecting
                    case Contants.FLAG_SUCCESS_CONNECT:
                        // Shows the print button just as CONNECTED_BY_BLUETOOTH does, but the
                        // status text is title_connecting.
                        activity.txtPrinterStatus.setText(R.string.title_connecting);
                        activity.mBtnConnect.setVisibility(View.GONE);
                        activity.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Opens the device list. Picking an item stores it in the static bluetoothDevice and calls
     * start and then connect; the outcome arrives later through BluetoothHandler.
     */
    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog mBluetoothDeviceDialog = new BluetoothDeviceDialog();
        mBluetoothDeviceDialog.setOnDeviceItemClickListener(item -> {

            // remember the chosen device
            bluetoothDevice = item;

            // attempt to connect to the device
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(bluetoothDevice);

        });
        mBluetoothDeviceDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult " + resultCode);

        // The switch handles only REQUEST_ENABLE_BT. On RESULT_OK the driver is created and the
        // chooser opens at once; any other result just shows a toast.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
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

    /**
     * Dialog for overriding the admin fee. It shows the current token price taken from the tag
     * view, plus a field that regroups digits as the user types.
     */
    private void dialogPreviewHarga() {
        androidx.appcompat.app.AlertDialog.Builder dialogPreviewHarga = new androidx.appcompat.app.AlertDialog.Builder(this);
        View viewDetail = getLayoutInflater().inflate(R.layout.dialog_preview_harga, null);
        TextView hargaPel = viewDetail.findViewById(R.id.harga);
        TextInputLayout itlPel = viewDetail.findViewById(R.id.til_harga);
        LinearLayout llTfPel = viewDetail.findViewById(R.id.til_selisih);
        TextInputEditText itPel = viewDetail.findViewById(R.id.jual);

        String hj = tag.getText().toString();

        hargaPel.setText("Rp. ");
        hargaPel.append(hj);

        itlPel.setHint("Set Admin");
        llTfPel.setVisibility(View.GONE);

        itPel.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field is left alone, so clearing it never tries to parse an empty
                // string.
                if (s.length() == 0)
                    return;

                // The listener is detached while the text is rewritten, because setText would fire
                // onTextChanged again and recurse. It is reattached at the end, even after a parse
                // error.
                itPel.removeTextChangedListener(this);

                try {

                    String originalString = s.toString();

                    Long longval;
                    // Strips the grouping added on earlier passes. Typing 0 after "2,500" gives
                    // "2,5000", which becomes "25000" and then "25,000", with the cursor moved to
                    // the end.
                    originalString = originalString.replaceAll("[^\\d]", "");
                    // Long.parseLong throws NumberFormatException, caught below as
                    // IllegalArgumentException, when no digits remain or the number exceeds a
                    // long; the text is then left as typed.
                    longval = Long.parseLong(originalString);

                    decimalFormat.applyPattern("#,###,###,###");
                    String formattedString = decimalFormat.format(longval);

                    Objects.requireNonNull(itPel.getText()).clear();
                    itPel.setText(formattedString);
                    itPel.setSelection(itPel.getText().length());

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                itPel.addTextChangedListener(this);
            }

        });

        // The listener is null here and the real one is attached after show(), so clicking with an
        // empty field keeps the dialog open instead of it being dismissed by default. getButton
        // returns the button only once the dialog is shown.
        dialogPreviewHarga.setPositiveButton("Set Admin", null);

        dialogPreviewHarga.setNeutralButton("BATAL", (dialog, id) -> dialog.dismiss());

        dialogPreviewHarga.setView(viewDetail);
        androidx.appcompat.app.AlertDialog alertDialogPreviewHarga = dialogPreviewHarga.create();
        alertDialogPreviewHarga.show();
        alertDialogPreviewHarga.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {

            if (!TextUtils.isEmpty(Objects.requireNonNull(itPel.getText()).toString())) {

                String edit = Objects.requireNonNull(itPel.getText()).toString();
                // Stores digits only, so "5,000" becomes "5000". previewData then parses it
                // (rerunning regexSn as well) and setTextData refreshes the preview.
                textAdm = edit.replaceAll("[^\\d]", "");

                previewData();
                setTextData();
                alertDialogPreviewHarga.dismiss();
            } else {
                itPel.setError("Empty");
            }

        });
    }

}
