/*
 * Builds an on-screen and printable receipt for a prepaid top-up whose date, product code, target
 * number, price and serial arrive as intent extras. onCreate reads the extras and logo settings,
 * previewData and regexSn derive the operator name and amount strings, and setTextData copies them
 * into the views together with optional store header and footer lines. The buttons share a bitmap
 * of the preview layout, pick and connect a Bluetooth printer, or send the receipt to
 * HsBluetoothPrintDriver as tagged text with an optional logo. Driver status messages reach
 * BluetoothHandler, which swaps the connect and print buttons, and a price dialog replaces the
 * total shown and printed.
 */
package com.zalsato.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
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
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

/**
 * Registers itself as the click listener for all four buttons in InitUIControl, so every tap is
 * routed through onClick.
 */
public class PreviewPulsa extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PreviewPulsa";
    ImageView iLogo;
    /**
     * The m-prefixed strings hold the raw intent extras; the result-prefixed ones are the values
     * printed, filled in by regexSn and previewData.
     */
    String mTgl, mKode, mNomor_tujuan, mHarga, mSn, resultId, resultNama, resultTgl, resultNom, resultRef, resultHarga;
    TextView tanggal, idpel, nama, ref, head1, tag, ttag, foot1;
    FloatingActionButton fab_set;
    MaterialButton mBtnPrint, mBtnShared, mBtnConnect;
    TextView txtPrinterStatus;
    LinearLayout llPreview;
    /**
     * nomVal is the number made from the digits of the product code, tagVal is that number times
     * 1000, and ttagVal adds admVal to it. For example, code "S10" gives nomVal 10, tagVal 10000
     * and ttagVal 12000.
     */
    int nomVal, tagVal, ttagVal, admVal;
    /**
     * Formatted amounts shown in the tag and ttag views; either stays null when parsing in
     * previewData fails before it is assigned, and printText then skips that row.
     */
    String rptag, rpttag;
    String awal1Get, awal2Get, akhirGet;
    String regexSnToken;
    LinearLayout awalLay, akhirLay;
    TextView awal1, awal2, akhir1, adm;
    private AlertDialog.Builder alertDlgBuilder;
    /**
     * Groups thousands using the default locale's symbols, so 12000 becomes "12,000" in a US
     * locale.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    Bitmap mBitmap;
    Bitmap mBitmapPrint;
    Context context;
    byte[] bitmapByte;
    /**
     * Switched to false when the product code or the amounts cannot be parsed in previewData.
     */
    Boolean previewPrint = true;
    Uri contentUri;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Prefixes compared against the normalised number in regexSn; five-character AXIS entries are
     * checked first, then the first list that matches gives the operator name.
     */
    ArrayList < String > axis = new ArrayList < String > (Arrays.asList("0838", "0831", "0832", "08591"));
    ArrayList < String > indosat = new ArrayList < String > (Arrays.asList("0814", "0815", "0816", "0855", "0856", "0857", "0858"));
    ArrayList < String > telkomsel = new ArrayList < String > (Arrays.asList("0811", "0812", "0813", "0821", "0822", "0823", "0851", "0852", "0853", "0825"));
    ArrayList < String > three = new ArrayList < String > (Arrays.asList("0899", "0898", "0897", "0896", "0895"));
    ArrayList < String > xl = new ArrayList < String > (Arrays.asList("0817", "0818", "0819", "0859", "0878", "0877"));
    ArrayList < String > smart = new ArrayList < String > (Arrays.asList("0881", "0882", "0883", "0884", "0885", "0886", "0887", "0888", "0889"));
    /**
     * Passed to printImage together with the logo bitmap.
     */
    int type_printer = Contants.TYPE_58;
    byte headbyte1;
    /**
     * Set by setTextTemp to match which header and footer views are visible, and read by printText
     * so the printout holds the same sections as the screen.
     */
    boolean bAwal1, bAwal2, bAkhir, bAwal;
    private String logoUrl;
    /**
     * Compared with "0", "1" and "2": "0" prints no logo, "1" hides the logo in the shared image,
     * and "2" shows and prints a logo only when a logo URL exists.
     */
    private String logoLay;
    /**
     * Printed as the very last line of the receipt when it is not empty.
     */
    private String akhiran;
    /**
     * Pads the label to 12 characters and appends the second argument. For example, "Date" with
     * ":" gives "Date" followed by eight spaces and ":".
     */
    String tabLong = "%-12s%s";
    /**
     * textAdm stays null until the price dialog's Set Harga button assigns "0"; previewData checks
     * it to choose how rpttag is built.
     */
    private String mSpinAdmVal, textAdm;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static so that the static BluetoothHandler can read the chosen device's name when the
     * connected state arrives.
     */
    private static BluetoothDevice bluetoothDevice;
    /**
     * Stays null until initializeBluetoothDevice fetches the driver instance; printChoice and
     * hsPrint depend on it being set.
     */
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    private DecimalFormat formatDecimal = (DecimalFormat) NumberFormat.getInstance(Locale.US);
    /**
     * Created while the activity is constructed on the main thread, so the delayed share task runs
     * on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Tag prefixes chosen in setTextTemp and placed before the advertisement text in printText;
     * both start empty.
     */
    String iklanSize = "";
    String iklanPos = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_pulsa);
        final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(android.content.Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        alertDlgBuilder = new AlertDialog.Builder(this);
        // Throws if the activity is started without extras, and the cast throws if an extra is not
        // a String.
        mTgl = (String) Objects.requireNonNull(getIntent().getExtras()).get("TANGGAL");
        mKode = (String) Objects.requireNonNull(getIntent().getExtras()).get("KODEPRODUK");
        mNomor_tujuan = (String) Objects.requireNonNull(getIntent().getExtras()).get("NOMORTUJUAN");
        mHarga = (String) Objects.requireNonNull(getIntent().getExtras()).get("HARGA");
        mSn = (String) Objects.requireNonNull(getIntent().getExtras()).get("SN");
        StrukLogo strukLogo = Setup.getLogo(this);
        logoLay = strukLogo.getLogoLay();
        akhiran = strukLogo.getAkhiran();
        String mlogoUrl = PreferencesSettings.getLogoStruk(this);
        // A logo URL saved in preferences takes priority; the URL from StrukLogo is used only when
        // the preference is empty.
        if (!TextUtils.isEmpty(mlogoUrl)) {
            logoUrl = mlogoUrl;
        } else {
            logoUrl = strukLogo.getLogoUrl();
        }
        InitUIControl();
        UpdateLay();
        previewData();
        setTextData();
        getgaris();
    }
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
        tag = findViewById(R.id.tag);
        ttag = findViewById(R.id.ttag);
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
     * Runs from onCreate and again from onResume. The null check creates the driver link only
     * once, while the no-Bluetooth toast repeats on every resume.
     */
    private void UpdateLay() {
        iLogo.setVisibility(View.VISIBLE);
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            showToasty("HP anda tidak memiliki Bluetooth", 1);
        }
        if (BLUETOOTH_PRINTER == null)
            initializeBluetoothDevice();
    }
    @Override
    public void onClick(View view) {
        // The ids are distinct, so at most one of these independent checks matches a tap.
        int id = view.getId();
        if (id == R.id.button_print) {
            hsPrint();
        }
        if (id == R.id.shared) {
            // Util.isNotFastClick filters rapid repeat taps, so one burst of clicks does not start
            // several captures.
            if (Util.isNotFastClick())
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
     * Finds the operator from the first digits of the target number. A number starting with "0"
     * uses its first four characters; otherwise "0" is prepended to the first three, so
     * "81234567890" gives "0812". The number needs at least four characters when it starts with
     * "0", or three otherwise; a shorter or empty number makes substring throw.
     */
    private void regexSn(){
        resultRef = mSn;
        resultHarga = mHarga;
        resultId = mNomor_tujuan;
        // With a null number resultNama stays null, and printText then leaves out the operator
        // row.
        if (resultId != null) {
            String awalan;
            if (resultId.substring(0, 1).equals("0")) {
                awalan = resultId.substring(0, 4);
            } else {
                awalan = "0" + resultId.substring(0, 3);
            }
            String awalan5 = (resultId.substring(0, 1).equals("0") ? "" : "0") + resultId;
            // The five-character check runs first so that a number such as "085912345678" matches
            // the "08591" entry in axis before its four-character prefix "0859" can match the xl
            // list.
            if (awalan5.length() >= 5 && axis.contains(awalan5.substring(0, 5))) {
                resultNama = "AXIS";
            } else if (xl.contains(awalan)) {
                resultNama = "XL";
            } else if (axis.contains(awalan)) {
                resultNama = "AXIS";
            } else if (telkomsel.contains(awalan)) {
                resultNama = "TELKOMSEL";
            } else if (three.contains(awalan)) {
                resultNama = "THREE";
            } else if (smart.contains(awalan)) {
                resultNama = "SMART";
            } else if (indosat.contains(awalan)) {
                resultNama = "INDOSAT";
            } else {
                // An unknown prefix gives an empty, non-null name, so printText still prints the
                // operator row with nothing after the colon.
                resultNama = "";
            }
        }
    }
    private void setTextData() {
        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);
        nama.setText(resultNama);
        ref.setText(resultRef);
        tag.setText(rptag);
        ttag.setText(rpttag);
        getLogo();
        setTextTemp();
    }
    /**
     * Shows or hides the store name, address and advertisement according to Util's settings, and
     * records each choice in the b-flags for printText.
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
        // The header container is hidden only when both name and address are off; bAwal also
        // controls whether printText prints a divider under the header.
        if (!Util.getNamaToko(this) && !Util.getAlamatToko(this)) {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        } else {
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;
        }
        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = dataToko.getIklan_toko().replaceAll("\\n", "\n");
            // A size setting of 0 prints the text with the "{s}" prefix and shows it at 10sp; any
            // other value prints it untagged and shows it at 14sp.
            if(Util.getIklanSize(this)==0){
                iklanSize = "{s}";
                akhir1.setTextSize(10F);
            }else{
                iklanSize = "";
                akhir1.setTextSize(14F);
            }
            // Positions 0, 1 and 2 map to a print tag and a matching on-screen gravity; any other
            // value leaves iklanPos at its earlier value and the gravity unchanged.
            switch (Util.getIklanPos(this)){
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
    /**
     * Sets the logo's visibility first and captures the preview 300 ms later, so the capture runs
     * after the visibility change has had time to take effect. The bitmap is taken at llPreview's
     * current width and height and handed to SaveAndShare.save.
     */
    private void sharedImage() {
        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        }else {
            iLogo.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(() -> {
            SaveAndShare.save(this, loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight()), "struk", null, null);
        }, 300);
    }
    /**
     * Works in stages. With Bluetooth off or missing, it asks the system to enable Bluetooth, and
     * onActivityResult continues. With no driver yet, it only creates one. With no connection, it
     * opens the device chooser. While connected, it asks for confirmation, then stops the current
     * link and opens the chooser.
     */
    public void printChoice() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice();
            }else {
                if (BLUETOOTH_PRINTER.IsNoConnection()) {
                    showBluetoothDeviceChooseDialog();
                }else {
                    // The same builder is reused on each tap; setting the title, message and both
                    // buttons again replaces what the previous tap set.
                    alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                    alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                    alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (dialog, which) -> {
                        /* Ok, do nothing.*/
                    });
                    alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (dialog, which) -> {
                        BLUETOOTH_PRINTER.stop();
                        showBluetoothDeviceChooseDialog();
                    });
                    alertDlgBuilder.show();
                }
            }
        }else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Strips every non-digit from the product code, so "S10" becomes "10", nomVal 10 and tagVal
     * 10000. A code with no digits makes parseInt("") throw, leaving the amounts at 0. nomVal
     * above 2147483 makes tagVal overflow int and wrap, and more digits than an int holds throw
     * NumberFormatException.
     */
    private void previewData() {
        regexSn();
        resultTgl = mTgl;
        resultNom = mKode;
        resultNom = resultNom.replaceAll("\\D+", "");
        Log.d("resultNom", resultNom);

        try {
            nomVal = Integer.parseInt(resultNom);
            tagVal = nomVal * 1000;
        } catch (NumberFormatException e) {
            previewPrint = false;
        }

        try {
            formatter.setRoundingMode(RoundingMode.HALF_UP);

            // textAdm is still null on the first run from onCreate, so admVal becomes 2000, and
            // for tagVal 10000 rpttag becomes "12,000". When textAdm is set, rpttag is the raw
            // HARGA extra, without formatting.
            if(textAdm!=null){
                admVal = Integer.parseInt(textAdm);
                rpttag = mHarga;
            }else{
                admVal = Integer.parseInt("2000");
                ttagVal = tagVal + admVal;
                rpttag = formatter.format(ttagVal);
            }
            rptag = formatter.format(tagVal);

        } catch (NumberFormatException | NullPointerException e) {
            previewPrint = false;
        }
    }
    /**
     * With a URL, Glide loads the bitmap asynchronously, tied to this activity's lifecycle, and
     * passes it through BitmapUtil.convertImage before showImage. Without a URL, the launcher icon
     * is used unless logoLay is "2", in which case iLogo keeps its layout content.
     */
    private void getLogo() {
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(this).asBitmap()
                .load(logoUrl)
                .into(new CustomTarget < Bitmap > () {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition < ?super Bitmap > transition) {
                        mBitmap = resource;
                        mBitmap = BitmapUtil.convertImage(mBitmap);
                        showImage(mBitmap);
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
        } else {
            if (!logoLay.equals("2")) {
                mBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);
                mBitmap = BitmapUtil.convertImage(mBitmap);
                showImage(mBitmap);
            }
        }
    }
    /**
     * Produces mBitmapPrint from whatever iLogo currently shows, scaled to 384 pixels wide, or
     * sets it to null when no logo should print. hsPrintBl then chooses its branch by whether it
     * is null.
     */
    private void setLogo() {
        if (logoLay.equals("0")) {
            mBitmapPrint = null;
        } else {
            if (logoLay.equals("2")) {
                if (!logoUrl.isEmpty()){
                    // iLogo should already hold a bitmap set by showImage. The Glide load in getLogo
                    // is asynchronous, so until it finishes the drawable may not be a
                    // BitmapDrawable, and then no logo is printed.
                    mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
                }else{
                    mBitmapPrint = null;
                }
            } else {
                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
            }
        }
    }
    /**
     * The zero-saturation filter makes the ImageView draw the logo in grey; the bitmap's own
     * pixels are not changed. The shared capture draws the view, so it is grey as well.
     */
    private void showImage(Bitmap bitmap) {
        iLogo.setBackground(null);
        iLogo.setImageBitmap(bitmap);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iLogo.setColorFilter(filter);
    }
    /**
     * The progress dialog opens first. setLogo must run before hsPrintBl because hsPrintBl decides
     * by mBitmapPrint whether to print an image. Without a driver the call inside hsPrintBl
     * throws, which is caught there and shown as "Print failed.".
     */
    private void hsPrint() {
        showProgressDialogSmall();
        setLogo();
        hsPrintBl();
    }
    /**
     * Sends the receipt body in a fixed order: optional store lines, head1, the date, number,
     * operator and ref rows, the amounts, foot1, the optional advertisement and akhiran. The
     * alignment is set again before each block because the printer keeps the last mode.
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
        if(bAwal){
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
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.nomor_hp), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
        BLUETOOTH_PRINTER.CR();
        if (resultNama != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.operator), ":"));
            // An operator name longer than tapRem moves to its own line under alignment mode 2;
            // after it the mode returns to 0 for the rows that follow.
            if (resultNama.length() > tapRem) {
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
        if (resultRef != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.ref), ":"));
            // A ref longer than tapRem is cut to tapRem - 1 characters. For example, if tapRem
            // were 18, a 25-character ref would print only its first 17.
            if (resultRef.length() > tapRem) {
                String x = resultRef.substring(0, tapRem - 1);
                BLUETOOTH_PRINTER.printTaggedText(" " + x);
            } else {
                BLUETOOTH_PRINTER.printTaggedText(" " + resultRef);
            }
            BLUETOOTH_PRINTER.CR();
        }
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        if (rptag != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.nilai_pulsa), ":"));
            // The amount is right-aligned in 12 characters, so "10,000" prints as " Rp " followed
            // by six spaces and "10,000".
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rptag));
            BLUETOOTH_PRINTER.CR();
        }
        if (rpttag != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.total_harga), ":"));
            // The total prints the ttag view's text instead of rpttag, so a selling price set in
            // the price dialog is what appears; rpttag only decides whether the row is printed.
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", ttag.getText().toString()));
        }
        // Runs even when the total row was skipped, ending the amount section's line.
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.printTaggedText(foot1.getText().toString());
        BLUETOOTH_PRINTER.CR();
        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
            try {
                // Sends the position tag, size tag, text and "{br}" in one call. If that throws,
                // the plain text is sent followed by CR.
                BLUETOOTH_PRINTER.printTaggedText(iklanPos+iklanSize+akhirGet+"{br}");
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
    /**
     * Begin, LF and SetDefaultSetting run before any content. With a logo, the image is sent first
     * and the text follows on executorService after a 3000 ms pause, so this method returns at
     * once and the background task hides the progress dialog. Without a logo, everything runs
     * here. An interrupted pause still prints the text.
     */
    private void hsPrintBl() {
        try {
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetDefaultSetting();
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
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive; a message that arrives after the activity is gone is ignored.
     */
    static class BluetoothHandler extends Handler {
        private final WeakReference < PreviewPulsa > myWeakReference;
        BluetoothHandler(PreviewPulsa previewPulsa) {
            myWeakReference = new WeakReference < > (previewPulsa);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewPulsa previewPulsa = myWeakReference.get();
            if (previewPulsa != null) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                int result;
                // Driver flags: 32 state change, 33 connection failed, 34 connecting
                switch (bundle.getInt("flag")) {
                    case Contants.FLAG_FAIL_CONNECT:
                        previewPulsa.showToasty("Connection failed.", 1);
                        previewPulsa.mBtnConnect.setVisibility(View.VISIBLE);
                        previewPulsa.mBtnPrint.setVisibility(View.GONE);
                        break;
                    case Contants.FLAG_STATE_CHANGE:
                        result = bundle.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + result);
                        // Driver states: 16 none, 17 connected, 34 connecting
                        switch (result) {
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                previewPulsa.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // If no device was chosen in this process, or reading the name
                                    // throws, the literal "bluetoothDevice" is appended instead.
                                    // The name follows the status word with no space.
                                    previewPulsa.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception exception) {
                                    previewPulsa.txtPrinterStatus.append("bluetoothDevice");
                                    exception.printStackTrace();
                                }
                                previewPulsa.mBtnConnect.setVisibility(View.GONE);
                                previewPulsa.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            case 34:
                                previewPulsa.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            case Contants.UNCONNECTED:
                                previewPulsa.txtPrinterStatus.setText(R.string.no_printer_connected);
                                previewPulsa.mBtnConnect.setVisibility(View.VISIBLE);
                                previewPulsa.mBtnPrint.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    case Contants.FLAG_SUCCESS_CONNECT:
                        previewPulsa.txtPrinterStatus.setText(R.string.title_connecting);
                        previewPulsa.mBtnConnect.setVisibility(View.GONE);
                        previewPulsa.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }
    /**
     * Each call fetches the driver's instance and gives it a new BluetoothHandler bound to this
     * activity, so its status messages are handled by this screen.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
    }
    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog bluetoothDeviceDialog = new BluetoothDeviceDialog();
        bluetoothDeviceDialog.setOnDeviceItemClickListener(device -> {
            bluetoothDevice = device;
            // start runs before connect, and the handler is attached again afterwards for the
            // connection just requested.
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(bluetoothDevice);
            initializeBluetoothDevice();
        });
        bluetoothDeviceDialog.show(getSupportFragmentManager(), null);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + resultCode);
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
     * Shows the purchase price taken from resultHarga next to a field for the selling price, and
     * keeps the difference updated as the user types. Set Harga writes the typed price into the
     * ttag view, which printText prints as the total, and sets textAdm to "0".
     */
    private void dialogPreviewHarga() {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
        TextView harga, selisih;
        TextInputEditText jual;
        View view = getLayoutInflater().inflate(R.layout.dialog_preview_harga, null);
        harga = view.findViewById(R.id.harga);
        jual = view.findViewById(R.id.jual);
        selisih = view.findViewById(R.id.selisih);
        // HARGA without a digit, or past the int range, opens no dialog. For example, "Rp 12.500"
        // becomes 12500.
        String hargaPulsa = resultHarga.replaceAll("[^\\d]", "");
        harga.setText("Rp. ");
        int getBeli;
        try {
            getBeli = Integer.parseInt(hargaPulsa);
        } catch (NumberFormatException e) {
            return;
        }
        harga.append(decimalFormat.format(getBeli));
        jual.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    selisih.setText("0");
                } else {
                    // The listener removes itself before rewriting the text so that its own
                    // setText does not call it again, and adds itself back afterwards.
                    jual.removeTextChangedListener(this);
                    try {
                        // "12000" is rewritten as "12,000" in a US locale, with the cursor moved
                        // to the end. Text without digits, or with more digits than a long holds,
                        // throws NumberFormatException, which is caught as
                        // IllegalArgumentException, and the text stays as typed.
                        Long val = Long.parseLong(s.toString().replaceAll("[^\\d]", ""));
                        decimalFormat.applyPattern("#,###,###,###");
                        String formattedString = decimalFormat.format(val);

                        Objects.requireNonNull(jual.getText()).clear();
                        jual.setText(formattedString);
                        jual.setSelection(Objects.requireNonNull(jual.getText()).length());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    jual.addTextChangedListener(this);
                }
            }
            public void afterTextChanged(Editable editable) {

                try {
                    // Subtracts the purchase price from the typed price. For example, "15,000"
                    // against "Rp. 12,500" shows "2,500", and a lower price shows a negative
                    // value. An empty field makes parseDouble throw, which is caught, so the "0"
                    // set in onTextChanged remains.
                    String hargaJual = Objects.requireNonNull(jual.getText()).toString().replaceAll("[^\\d]", "");
                    String mHarga = harga.getText().toString().replaceAll("[^\\d]", "");

                    double getHarga = Double.parseDouble(hargaJual);
                    double mgetHarga = Double.parseDouble(mHarga);
                    double Tot = getHarga - mgetHarga;
                    decimalFormat.applyPattern("#,###,###,###");
                    selisih.setText(decimalFormat.format(Tot));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        });

        alert.setPositiveButton("Set Harga", null);
        alert.setNeutralButton("BATAL", (dialogInterface, i) -> dialogInterface.dismiss());
        alert.setView(view);
        androidx.appcompat.app.AlertDialog dialogs = alert.create();
        dialogs.show();
        // The click listener is attached after show() and replaces the builder's null one, so an
        // empty field shows an error while the dialog stays open; only a non-empty entry dismisses
        // it.
        dialogs.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(Objects.requireNonNull(jual.getText()).toString())) {
                textAdm = "0";
                ttag.setText(Objects.requireNonNull(jual.getText()).toString());
                dialogs.dismiss();
            }else{
                jual.setError("Empty");
            }
        });
    }
}
