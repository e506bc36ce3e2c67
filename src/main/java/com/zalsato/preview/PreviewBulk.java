/*
 * Shows a preview of a bulk-payment receipt built from the launching intent's extras and saved
 * settings, then prints it through HsBluetoothPrintDriver or saves an image of the preview.
 * onCreate reads the extras and settings, then runs InitUIControl, UpdateLay, previewData (which
 * calls regexSn), setTextData and getgaris in that order, because setTextData displays
 * resultPaket, resultRef and rptag, which previewData fills in. The print button runs hsPrint,
 * which reads the logo back from iLogo in setLogo and then has hsPrintBl send the image followed
 * by printText. Driver state changes come back through BluetoothHandler, which switches between
 * the connect and print buttons. The bAwal, bAwal1, bAwal2 and bAkhir flags and the iklan tags are
 * set by setTextTemp, and printText reads them so the paper matches the preview.
 */
package com.zalsato.preview;

import android.annotation.SuppressLint;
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
import com.zalsato.model.TagihBulk;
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

import driver.BitmapConvertUtil;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

public class PreviewBulk extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PreviewBulk";
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Shared driver from HsBluetoothPrintDriver.getInstance; it stays null until
     * initializeBluetoothDevice runs, and every print and connect path dereferences it.
     */
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Static, so every instance of this activity sees it; the device picker sets it, and the
     * static BluetoothHandler reads it to show the connected printer's name.
     */
    private static BluetoothDevice bluetoothDevice;
    /**
     * rptag holds the formatted total from previewData and stays null when that total cannot be
     * computed, which suppresses the total line in printText.
     */
    String rptag, rpttag;
    private String textAdm;
    Long jualval;
    TextView paket, head1, foot1, awal1, awal2, akhir1, tanggal, idpel, ref, ttag, txtPrinterStatus;
    LinearLayout awalLay, akhirLay, llPreview;
    private String akhiran;
    ImageView iLogo;
    FloatingActionButton fab_set;
    /**
     * admVal is the admin fee added to the price; tagVal is the rounded price plus that fee.
     */
    int admVal, tagVal;
    String akhirGet, awal1Get, awal2Get, resultId, resultRef;
    private String mSpinAdmVal;
    Context context;
    private String logoUrl;
    Bitmap mBitmap, mBitmapPrint;
    MaterialButton mBtnConnect, mBtnPrint, mBtnShared;
    /**
     * Groups thousands with the default locale's separator, so 15000 is shown as 15,000 under a
     * comma-grouping locale.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    Boolean previewPrint = true;
    int type_printer = Contants.TYPE_58;
    /**
     * Left-justifies a label in 12 columns before the value, so "Tanggal" and ":" become "Tanggal
     * :" and the values on the receipt line up.
     */
    String tabLong = "%-12s%s";
    /**
     * These flags record which optional header and footer blocks setTextTemp made visible, so
     * printText prints the same blocks.
     */
    boolean bAwal, bAkhir, bAwal1, bAwal2;
    private String logoLay;
    private AlertDialog.Builder alertDlgBuilder;
    String jual_ori = "0", resultTgl, resultPaket;
    String mTgl, mKode, mHarga, mSn, mNomor_tujuan, regexSnBulk, resultHarga;
    private DecimalFormat formatDecimal = (DecimalFormat) NumberFormat.getInstance(Locale.US);
    /**
     * Created while the activity is being built, so it posts to the main thread; sharedImage uses
     * it to delay the capture.
     */
    private Handler handler = new Handler();
    /**
     * Printer markup tags put in front of the ad text in printText; setTextTemp fills them from
     * the ad size and position settings.
     */
    String iklanSize = "";
    String iklanPos = "";
    String iklanSizeAwal = "";
    String iklanSizeAkhir = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_bulk);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        alertDlgBuilder = new AlertDialog.Builder(PreviewBulk.this);
        // requireNonNull throws when the activity is started without extras; a missing key only
        // yields null, and previewData needs HARGA to be present.
        mTgl = (String) Objects.requireNonNull(this.getIntent().getExtras()).get("TANGGAL");
        mKode = (String) Objects.requireNonNull(this.getIntent().getExtras()).get("KODEPRODUK");
        mNomor_tujuan = (String) Objects.requireNonNull(this.getIntent().getExtras()).get("NOMORTUJUAN");
        mHarga = (String) Objects.requireNonNull(this.getIntent().getExtras()).get("HARGA");
        mSn = (String) Objects.requireNonNull(this.getIntent().getExtras()).get("SN");

        regexSnBulk = Setup.getRegexSn(this).getRegexSnBulk();
        StrukLogo strukLogo = Setup.getLogo(this);
        logoLay = strukLogo.getLogoLay();
        akhiran = strukLogo.getAkhiran();

        // A logo URL saved in preferences takes precedence over the one from the StrukLogo
        // settings.
        String urlStock = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(urlStock)) {
            logoUrl = urlStock;
        } else {
            logoUrl = strukLogo.getLogoUrl();
        }
        // Views must be bound before the steps that follow, because they set text and visibility
        // on them.
        InitUIControl();
        UpdateLay();
        SpinAdmListener();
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
        paket = findViewById(R.id.paket);
        tanggal = findViewById(R.id.tanggal);
        idpel = findViewById(R.id.idpel);
        ref = findViewById(R.id.ref);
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

    @SuppressLint("SetTextI18n")
    private void UpdateLay() {
        iLogo.setVisibility(View.VISIBLE);
        if (mBluetoothAdapter == null) {
            showToasty("HP anda tidak memiliki Bluetooth", 1);
        }
        if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice(); // initialize first time
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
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
     * Sets resultHarga and resultId from the extras, swaps the product code for a configured
     * display name when one matches, and pulls the reference number out of the serial-number text.
     */
    private void regexSn() {
        resultHarga = mHarga;
        resultId = mNomor_tujuan;
        try {
            TagihBulk bulk = Setup.getBulk(PreviewBulk.this);
            // Removes the first run of digits together with everything after it, provided at least
            // one character follows the digits: "PLNA10" becomes "PLNA", while "BPJS5" stays
            // "BPJS5" because nothing follows the 5.
            String kode_bulk = mKode.replaceAll("\\d+.+", "").toUpperCase();
            String kode = bulk.getKode_bulk();
            String bayar = bulk.getBayar_bulk();

            // Codes are split on commas or semicolons, and each is prefixed with the bayar setting
            // before comparison; with bayar "BYR" and codes "a,b", a stripped code of "BYRB" gives
            // index 1. If more than one code matches, the last match wins.
            String[] kd_bulk = kode.split(",|;");
            int indexKd = -1;
            for (int index = 0; index < kd_bulk.length; index++) {
                String kd_results = bayar + kd_bulk[index].toUpperCase();
                if (kd_results.equals(kode_bulk)) indexKd = index;
            }
            if (indexKd > -1) {
                // The names list is indexed in parallel with the codes list; if it has fewer
                // entries, the exception is caught below and mKode keeps the raw product code.
                String[] nama_bulk = bulk.getNama_bulk().split(",|;");
                mKode = nama_bulk[indexKd];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resultPaket = mKode;
        try {

            // The serial-number regex comes from settings and must define a group named ref. Each
            // match overwrites resultRef, so the last one counts, and resultRef stays null when
            // nothing matches or the pattern fails.
            PatternMakbul pattern = PatternMakbul.compile(regexSnBulk);
            MatcherMakbul matcher = pattern.matcher(mSn);

            while (matcher.find()) {
                resultRef = matcher.group("ref");
                Log.d("getMessage bulk", resultRef);
            }
        } catch (Exception e) {
            Log.d("getMessage bulk", e.toString());
        }

    }

    @SuppressLint("SetTextI18n")
    private void setTextData() {
        paket.setText(resultPaket);
        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);
        ref.setText(resultRef);
        ttag.setText(rptag);
        getLogo();
        setTextTemp();
    }

    @SuppressLint("SetTextI18n")
    private void setTextTemp() {
        DataToko hsDataTokoPreview = Util.getDataToko(PreviewBulk.this);

        if (Util.getNamaToko(this)) {
            awal1.setVisibility(View.VISIBLE);
            awal1Get = hsDataTokoPreview.getNama_toko().replaceAll("\\n", "\n");
            awal1.setText(awal1Get);
            bAwal1 = true;
        } else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }

        if (Util.getAlamatToko(this)) {
            awal2.setVisibility(View.VISIBLE);
            awal2Get = hsDataTokoPreview.getAlamat().replaceAll("\\n", "\n");
            awal2.setText(awal2Get);
            bAwal2 = true;
        } else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }

        // The header container is shown when either the shop name or the address is enabled.
        if (Util.getNamaToko(this) || Util.getAlamatToko(this)) {
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;
        } else {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        }

        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = hsDataTokoPreview.getIklan_toko().replaceAll("\\n", "\n");
            // Size setting 0 selects the small "{s}" printer tag and 11sp on screen; any other
            // value selects no tag and 14sp.
            if (Util.getIklanSize(this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }
            // Positions 0, 1 and 2 map to the left, center and right tags and gravities; any other
            // value leaves iklanPos at its previous value (initially empty) and the view's gravity
            // unchanged.
            switch (Util.getIklanPos(PreviewBulk.this)) {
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

    private void sharedImage() {
        // Logo layout "1" hides the logo from the shared image; all other layouts show it.
        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }
        String date = "struk";
        // The 300 ms delay lets the layout redraw after the visibility change before the preview
        // is captured at its current size and saved under the name "struk".
        handler.postDelayed(() -> {
            SaveAndShare.save(PreviewBulk.this, loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight()), date, null, null);
        }, 300);
    }

    public void printChoice() {
        // check if device has bluetooth or bluetooth is turned on
        if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled())) {
            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice(); // initialize first time
            } else {
                // launch dialog box
                if (BLUETOOTH_PRINTER.IsNoConnection()) {
                    showBluetoothDeviceChooseDialog();
                } else {
                    alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                    alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                    // The builder is reused on each press; setting the buttons again replaces the
                    // earlier listeners, and the negative button just closes the dialog.
                    alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (dialog, which) -> {

                    });
                    alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (dialog, which) -> {
                        BLUETOOTH_PRINTER.stop();
                        showBluetoothDeviceChooseDialog();
                    });
                    alertDlgBuilder.show();
                }

            }
        } else {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    private void previewData() {
        // regexSn must run first because it sets resultHarga, which is overwritten right below
        // with its digits only.
        regexSn();
        resultTgl = mTgl;
        // Keeps digits only, so "Rp 12.345" becomes "12345".
        String mTag = mHarga.replaceAll("\\D+", "");
        resultHarga = mTag;

        String a = resultHarga;
        // Takes the last three digits ("12345" gives "345"); a shorter string is taken whole
        // because of the Math.max guard.
        String lastDigit = a.substring(Math.max(0, a.length() - 3));
        Log.d("resultTag", resultHarga);
        try {
            // price is rounded up to the next thousand unless it already is a multiple of 1000
            if (textAdm != null) {
                admVal = Integer.parseInt(textAdm);
                // A price ending in 000 is used as is: 12000 plus the 2000 fee gives 14000.
                // Otherwise it is rounded up to the next thousand: 12345 gives 12000 + 1000 =
                // 13000, plus 2000 gives 15000.
                if ((Integer.parseInt(lastDigit)) <= 0) {
                    tagVal = admVal + Integer.parseInt(resultHarga);
                } else {
                    tagVal = admVal + ((Integer.parseInt(resultHarga) / 1000) * 1000 + 1000);
                }
            } else {
                // With no fee set, 2000 is stored in textAdm, so later calls take the first branch
                // with the same value.
                textAdm = "2000";
                admVal = Integer.parseInt(textAdm);
                if ((Integer.parseInt(lastDigit)) <= 0) {
                    tagVal = admVal + Integer.parseInt(resultHarga);
                } else {
                    tagVal = admVal + ((Integer.parseInt(resultHarga) / 1000) * 1000 + 1000);
                }
            }
            rptag = formatter.format(tagVal);
        } catch (NumberFormatException | NullPointerException e) {
            previewPrint = false;
        }
    }

    private void getLogo() {
        // Glide delivers the bitmap later through onResourceReady; clearing the target does
        // nothing to the view. Without a URL, layout "2" shows no logo and every other layout
        // shows the launcher icon.
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(this).asBitmap().load(logoUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    mBitmap = bitmap;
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

    @SuppressLint("ResourceAsColor")
    private void setLogo() {
        // Layout "0" never prints a logo, and layout "2" prints none when there is no URL.
        // Otherwise the bitmap is read back from iLogo when it holds a BitmapDrawable set by
        // showImage; until then no logo is printed.
        if (logoLay.equals("0")) {
            mBitmapPrint = null;
        } else {
            if (logoLay.equals("2") && logoUrl.isEmpty()) {
                mBitmapPrint = null;
            } else {
                // Scales the drawable currently in iLogo to a width of 384 for the printer; this
                // is the image that getLogo placed there through showImage.
                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
            }
        }
    }

    private void showImage(Bitmap bitmap) {
        // Clears the placeholder background, and the zero-saturation matrix shows the logo in
        // grayscale on screen.
        iLogo.setBackground(null);
        iLogo.setImageBitmap(bitmap);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
                matrix);
        iLogo.setColorFilter(filter);
    }

    private void hsPrint() {
            // The progress dialog shown here is hidden on each path through hsPrintBl, including
            // its error path.
            showProgressDialogSmall();
            setLogo();
            hsPrintBl();

    }

    private void printText() {
        // The order here fixes the receipt layout: shop name and address, a rule, the header and
        // package name, a rule, the date, number and total rows, a rule, the reference, the
        // footer, the optional ad, and the trailing text.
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
        // The package line is printed only when regexSn produced a name or code.
        if (resultPaket != null) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.printTaggedText(paket.getText().toString());
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();

        // Each row prints the 12-column label and colon first, then the value on the same line.
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);

        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.nomor_hp), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);

        BLUETOOTH_PRINTER.CR();
        // The total row depends on rptag, but it prints the ttag view's text, which the
        // selling-price dialog may have replaced.
        if (rptag != null) {

            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.total_harga), ":"));
            // The amount is right-justified in 12 columns after "Rp": "15,000" prints as " Rp
            // 15,000".
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", ttag.getText().toString()));

        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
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
        BLUETOOTH_PRINTER.printTaggedText(foot1.getText().toString());
        BLUETOOTH_PRINTER.CR();
        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
            try {
                // The position and size tags are sent with the ad text and a "{br}" line break; if
                // tagged printing throws, the plain text is printed with a CR instead.
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");
            } catch (Exception ignore) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }
        }
        // Trailing text from the logo settings is printed left-aligned when it is non-empty.
        if (!TextUtils.isEmpty(akhiran)) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(akhiran);
            BLUETOOTH_PRINTER.CR();
        }
    }

    private void hsPrintBl() {
        // Requires BLUETOOTH_PRINTER to be non-null. Without it, or if a driver call throws, the
        // catch hides the progress dialog and shows the failure toast.
        try {
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetDefaultSetting();
            if (mBitmapPrint != null) {
                // After the image, the text waits 3 seconds on executorService so the main thread
                // is not blocked; the outer catch covers only the part that runs before the task
                // is queued.
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                // give the printer time to finish the image before the text follows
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
                // Without a logo, the text is printed at once on the calling thread, and two CRs
                // feed paper past the last line.
                printText();
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.CR();
                hideProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDialog();
            showToasty("Gagal mencetak", 1);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs UpdateLay again on every resume, which creates the driver if it does not exist yet,
        // for example after returning from the Bluetooth enable screen.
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

    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");

        // Initialize the BluetoothPrintDriver to perform bluetooth connections
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(PreviewBulk.this));
    }

    /**
     * Static, and holds the activity through a WeakReference, so the driver keeping the handler
     * does not keep a finished activity in memory; messages are dropped once the activity is gone.
     */
    static class BluetoothHandler extends Handler {

        private final WeakReference<PreviewBulk> myWeakReference;

        BluetoothHandler(PreviewBulk previewBulk) {
            myWeakReference = new WeakReference<>(previewBulk);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewBulk previewBulk = myWeakReference.get();
            if (previewBulk != null) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // Each message carries a "flag" int in its data bundle; state-change messages also
                // carry a "state" int.
                int flag = bundle.getInt("flag");
                switch (flag) {
                    case Contants.FLAG_STATE_CHANGE: // state change
                        int state = bundle.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            case Contants.CONNECTED_BY_BLUETOOTH: // connected
                                previewBulk.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // Appends the chosen device's name; if that fails, for example
                                    // because no device has been chosen, the literal
                                    // "bluetoothDevice" is appended instead.
                                    previewBulk.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception e) {
                                    previewBulk.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                // Connected shows the print button and hides the connect button;
                                // the no-connection and failed-connect cases do the reverse.
                                previewBulk.mBtnConnect.setVisibility(View.GONE);
                                previewBulk.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            case 34: // connecting
                                previewBulk.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            case Contants.UNCONNECTED: // no connection
                                previewBulk.txtPrinterStatus.setText(R.string.no_printer_connected);
                                previewBulk.mBtnConnect.setVisibility(View.VISIBLE);
                                previewBulk.mBtnPrint.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    case Contants.FLAG_SUCCESS_CONNECT:
                        previewBulk.txtPrinterStatus.setText(R.string.title_connecting);
                        previewBulk.mBtnConnect.setVisibility(View.GONE);
                        previewBulk.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                    case Contants.FLAG_FAIL_CONNECT: // 无法连接设备
                        previewBulk.showToasty("Connection failed.", 1);
                        previewBulk.mBtnConnect.setVisibility(View.VISIBLE);
                        previewBulk.mBtnPrint.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog dialog = new BluetoothDeviceDialog();
        // The chosen device is stored in the static field for the handler to read, then the driver
        // is started and connected, and a new handler is registered.
        dialog.setOnDeviceItemClickListener(device -> {
            bluetoothDevice = device;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(device);
            initializeBluetoothDevice();
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + resultCode);

        // Only the enable-Bluetooth request is handled. On success the driver is set up and the
        // picker opens at once, so the user does not have to press connect again.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    // Initialize the BluetoothService to perform bluetooth
                    // connections
                    initializeBluetoothDevice();
                    showBluetoothDeviceChooseDialog();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showToasty("Connect Bluetooth canceled", 4);
                } else {
                    Log.d(TAG, "BT not enabled");
                    showToasty(getString(R.string.bt_not_enabled_leaving), 4);
                }
        }
        // A negative request code shows the same not-enabled message.
        if (requestCode < 0) {
            showToasty(getString(R.string.bt_not_enabled_leaving), 4);
        }
    }

    /**
     * Lets the user type a selling price, shows its difference from the base price, and on "Set
     * Harga" replaces the total shown in ttag, which is what printText prints.
     */
    private void dialogPreviewHarga() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PreviewBulk.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_preview_harga, null);
        TextView harga = dialogView.findViewById(R.id.harga);
        TextInputEditText jual = dialogView.findViewById(R.id.jual);
        TextView selisih = dialogView.findViewById(R.id.selisih);

        // Uses the digits of resultHarga as the base price; if there are none, parsing fails and
        // the method returns without showing the dialog.
        String val = resultHarga.replaceAll("[^\\d]", "");
        harga.setText("Rp. ");
        try {
            harga.append(decimalFormat.format(Long.parseLong(val)));
        } catch (NumberFormatException e) {
            return;
        }

        // addTextChangeListener for Calculate your Jual Harga.
        jual.addTextChangedListener(new TextWatcher() {

            // The difference is computed from the digits of both fields: typing 20,000 against
            // "Rp. 15,000" gives 20000 − 15000 = 5000, shown as "5,000"; an empty or unparsable
            // field leaves the difference unchanged.
            public void afterTextChanged(Editable s) {
                try {
                    String priceJual_ = jual.getText().toString().replaceAll("[^\\d]", "");
                    String priceHarga_ = harga.getText().toString().replaceAll("[^\\d]",
                            "");

                    Double selisihHarga = Double.parseDouble(priceJual_) - Double.parseDouble(priceHarga_);

                    decimalFormat.applyPattern("#,###,###,###");
                    String fmt = decimalFormat.format(selisihHarga);
                    selisih.setText(fmt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field resets the difference to "0". Otherwise the input is regrouped,
                // for example "20000" becomes "20,000".
                if (s.length() == 0) {
                    selisih.setText("0");
                } else {
                    // The listener is removed while the field is rewritten, because setText would
                    // otherwise trigger this callback again without end; the cursor is then moved
                    // to the end.
                    jual.removeTextChangedListener(this);
                    try {
                        String replaceablePrice = s.toString().replaceAll("\\D+", "");
                        Long priceInLong = Long.parseLong(replaceablePrice);

                        decimalFormat.applyPattern("#,###,###,###");
                        String newPrice = decimalFormat.format(priceInLong);
                        Objects.requireNonNull(jual.getText()).clear();
                        jual.setText(newPrice);
                        jual.setSelection(jual.getText().length());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    jual.addTextChangedListener(this);
                }
            }
        });

        // The positive button gets its click listener only after the dialog is shown, so pressing
        // it with an empty field shows the error and keeps the dialog open instead of closing it.
        builder.setPositiveButton("Set Harga", null);

        builder.setNeutralButton("BATAL", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        builder.setView(dialogView);
        androidx.appcompat.app.AlertDialog ad = builder.create();
        ad.show();
        ad.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(Objects.requireNonNull(jual.getText()).toString())) {
                ttag.setText(Objects.requireNonNull(jual.getText()).toString());
                ad.dismiss();
            } else
                jual.setError("Empty");
        });
    }

    private void SpinAdmListener() {
    }


}
