/*
 * Shows and prints a receipt for a TV bill payment whose date, product code, customer number,
 * price and SN text arrive as intent extras. onCreate reads the extras and logo settings, then
 * binds views, prepares the Bluetooth print driver, runs previewData (which calls regexSn to pull
 * named groups out of the SN) and fills the views with setTextData. The parsed result* fields and
 * formatted rp* amounts are shared by the screen, the admin-fee dialog, the shared image and the
 * print path hsPrint → setLogo → hsPrintBl → printText. Printer connection state comes back
 * through BluetoothHandler, which switches between the connect and print buttons.
 */
package com.zalsato.preview;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.BluetoothDeviceDialog;
import com.zalsato.driver.Contants;
import com.zalsato.driver.HsBluetoothPrintDriver;
import com.zalsato.model.StrukLogo;
import com.zalsato.model.TagihTv;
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
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import driver.BitmapConvertUtil;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PreviewTv extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreviewTv";
    Context context;
    LinearLayout llPreview, awalLay, akhirLay;
    ImageView iLogo;
    TextView awal1, awal2, akhir1, paket, tanggal, idpel, nama, periode,
            bulan, ref, tag, adm, denda, ttag,
            head1, foot1;

    /**
     * Raw extras (m*), values pulled out of the SN by regexSn (result*), and their grouped display
     * forms (rp*). The rp* strings are all assigned together at the end of previewData's try
     * block, so they stay null until one parse fully succeeds.
     */
    String mTgl, mKode, mNomor_tujuan, mHarga,
            mSn, resultId, resultNama, rpadm,
            resultTgl, resultAdmin, resultPaket,
            resultPeriode, resultBulan, resultTag, resultDenda,
            rpdenda, rpttag, rptag, resultRef, regexSnTv;

    /**
     * Set by setTextTemp to record which store header parts are shown; printText reads them so the
     * printed receipt matches the preview.
     */
    boolean bAwal1, bAwal2, bAwal;
    /**
     * Groups digits in threes using the default locale's grouping symbol, so 152500 becomes
     * "152,500" where that symbol is a comma.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    /**
     * ttagVal is the sum tagVal + admVal + the denda value, computed in previewData.
     */
    int tagVal, admVal, nomVal, ttagVal;
    /**
     * mBitmap holds the logo after BitmapUtil.convertImage for display; mBitmapPrint is the scaled
     * bitmap setLogo builds just before printing, null when no logo is to be printed.
     */
    Bitmap mBitmap, mBitmapPrint;

    boolean bAkhir;
    String akhirGet, awal1Get, awal2Get;
    Boolean previewPrint = true;
    byte headbyte1 = 0x01;
    int type_printer = Contants.TYPE_58;
    /**
     * Left-justifies a label in 12 columns before the colon, so a label "ID" prints as "ID", ten
     * spaces, then ":", keeping every value column aligned.
     */
    String tabLong = "%-12s%s";
    FloatingActionButton fab_set;

    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Created in initializeBluetoothDevice; printChoice, hsPrintBl and printText dereference it
     * without a null check.
     */
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    /**
     * Static so the static nested BluetoothHandler can read the chosen device's name; it is set
     * when the user picks a device in the chooser dialog.
     */
    private static BluetoothDevice bluetoothDevice;
    /**
     * Created during activity construction on the main thread and used only to delay the snapshot
     * in sharedImage.
     */
    private Handler handler = new Handler();
    private AlertDialog.Builder alertDlgBuilder;

    /**
     * logoLay selects logo handling: "0" prints no logo, "1" hides the logo in the shared image,
     * "2" shows and prints a logo only when logoUrl is set. akhiran is text printed at the very
     * end. textAdm, when non-null, replaces the admin fee read from the SN.
     */
    private String logoLay, logoUrl, akhiran, textAdm;
    String spin_admVal;
    /**
     * Index of the admin item in the dialog; -1 means nothing chosen yet, and onClick turns it
     * into 4 before the dialog first opens.
     */
    int admSelect = -1;

    MaterialButton mBtnConnect, mBtnPrint, mBtnShared;
    TextView txtPrinterStatus;
    Uri contentUri;
    /**
     * Printer tags chosen in setTextTemp from the ad settings and prefixed to the ad text in
     * printText; an empty string adds no tag.
     */
    String iklanSize = "", iklanPos = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview_tv);
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        alertDlgBuilder = new AlertDialog.Builder(this);

        // A "//"-separated list of SN patterns; regexSn tries each one in turn.
        regexSnTv = Setup.getRegexSn(this).getRegexSnTv();
        Bundle bundle = getIntent().getExtras();
        // Launching this screen without extras throws here.
        Objects.requireNonNull(bundle);
        // Each extra is cast to String, so a non-String value stored under one of these keys
        // throws ClassCastException here.
        mTgl = (String) bundle.get("TANGGAL");
        mKode = (String) bundle.get("KODEPRODUK");
        mNomor_tujuan = (String) bundle.get("NOMORTUJUAN");
        mHarga = (String) bundle.get("HARGA");
        mSn = (String) bundle.get("SN");

        final StrukLogo strukLogo = Setup.getLogo(this);
        logoLay = strukLogo.getLogoLay();
        akhiran = strukLogo.getAkhiran();

        // A logo saved in preferences wins over the one from the StrukLogo setup; a null or empty
        // preference falls back to it.
        String logoVal = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(logoVal)) {
            logoUrl = logoVal;
        } else {
            logoUrl = strukLogo.getLogoUrl();
        }

        // The order matters: views must be bound before UpdateLay touches iLogo, and previewData
        // must fill the result and rp fields before setTextData copies them into the views.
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
        paket = findViewById(R.id.paket);
        tanggal = findViewById(R.id.tanggal);
        idpel = findViewById(R.id.idpel);
        nama = findViewById(R.id.nama);
        periode = findViewById(R.id.periode);
        bulan = findViewById(R.id.bulan);
        ref = findViewById(R.id.ref);
        tag = findViewById(R.id.tag);
        adm = findViewById(R.id.adm);
        denda = findViewById(R.id.denda);
        ttag = findViewById(R.id.ttag);
        fab_set = findViewById(R.id.fab_set);


        mBtnPrint = findViewById(R.id.button_print);
        mBtnShared  = findViewById(R.id.shared);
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
     * Runs from onCreate and again from every onResume; the driver is created only when
     * BLUETOOTH_PRINTER is still null, while the missing-adapter toast repeats on each call.
     */
    private void UpdateLay() {
        iLogo.setVisibility(View.VISIBLE);
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            showToasty("HP anda tidak memiliki Bluetooth", Toast.LENGTH_LONG);
        }
        if (BLUETOOTH_PRINTER == null) {
            /** Init printer **/
            this.initializeBluetoothDevice();

        }
    }

    /**
     * The on-click listener for the print, share, connect and admin buttons
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.button_print){
            hsPrint();
        }

        if (id == R.id.shared){
            sharedChoice();
        }
        if (id == R.id.button_connect) {
            printChoice();
        }

        if (id == R.id.fab_set) {
            // The first opening of the admin dialog preselects item 4; later openings keep the
            // user's last pick.
            if (admSelect == -1) {
                admSelect = 4;
            }
            dialogPreviewAdmin();
        }
    }

    /**
     * Maps the product code to a display name, then runs each SN pattern and copies named groups
     * into the result fields. For the mapping, everything from the first digit run that has at
     * least one character after it is cut and the rest uppercased: "tva50" becomes "TVA", while
     * "TVA5" stays "TVA5" because nothing follows the digit. The last equal entry in getBayar_tv's
     * comma list picks the name at the same index in getNama_tv.
     */
    private void regexSn() {
        try {
            TagihTv tagihTv = Setup.getTv(this);
            String bill = mKode.replaceAll("\\d+.+", "").toUpperCase();
            int selectName = -1;
            String billAll = tagihTv.getBayar_tv();
            String[] itemNameAll = billAll.split(",");
            int itemLength = itemNameAll.length;

            for (int i = 0; i < itemLength; i++) {
                if (itemNameAll[i].toUpperCase().equals(bill)) {
                    selectName = i;
                }
            }

            // A null mKode or config value, or a getNama_tv list shorter than the matched index,
            // throws inside this try and leaves mKode unchanged.
            if (selectName > -1) {
                String namePrint = tagihTv.getNama_tv();
                String[] namePrintAll = namePrint.split(",");
                mKode = namePrintAll[selectName];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // resultPaket is the mapped name when an entry matched, otherwise the raw product code.
        resultPaket = mKode;
        // Each pattern is written back into regexSnTv, so after this method the field holds only
        // the last pattern; a second call, such as the one made after the admin dialog, runs just
        // that pattern.
        String[] regexArray = regexSnTv.split("//");
        int lengthArray = regexArray.length;

        // Every pattern is tried, not just the first that matches: a later pattern that finds a
        // group overwrites the value from an earlier one, and within one pattern the last match
        // wins because of the while loop. A pattern with no match leaves the field as it was.
        for (int i = 0; i < lengthArray; i++) {
            regexSnTv = regexArray[i];

            try {
                PatternMakbul pattern = PatternMakbul
                        .compile(regexSnTv);
                MatcherMakbul matcher = pattern.matcher(mSn);

                while (matcher.find()) {
                    resultNama = matcher.group("nama");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul
                        .compile(regexSnTv);
                MatcherMakbul matcher = pattern.matcher(mSn);

                while (matcher.find()) {
                    resultPeriode = matcher.group("periode");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul
                        .compile(regexSnTv);
                MatcherMakbul matcher = pattern.matcher(mSn);

                while (matcher.find()) {
                    resultBulan = matcher.group("jml_bulan");
                }
            } catch (Exception e) {
                // An exception here sets the month count to "-" so the line still has a value to
                // print.
                resultBulan = "-";
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul
                        .compile(regexSnTv);
                MatcherMakbul matcher = pattern.matcher(mSn);

                while (matcher.find()) {
                    resultTag = matcher.group("tagihan");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul
                        .compile(regexSnTv);
                MatcherMakbul matcher = pattern.matcher(mSn);

                while (matcher.find()) {
                    resultAdmin = matcher.group("admin");
                }
            } catch (Exception e) {
                // Any exception for this group sets the fee to "3000", replacing a value found by
                // an earlier pattern.
                resultAdmin = "3000";
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul
                        .compile(regexSnTv);
                MatcherMakbul matcher = pattern.matcher(mSn);

                while (matcher.find()) {
                    resultDenda = matcher.group("denda");
                }
            } catch (Exception e) {
                // Unlike the admin fee, a value from an earlier pattern is kept here; "0" is used
                // only when nothing has been found yet.
                if (resultDenda == null) {
                    resultDenda = "0";
                }
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul
                        .compile(regexSnTv);
                MatcherMakbul matcher = pattern.matcher(mSn);

                while (matcher.find()) {
                    resultRef = matcher.group("ref");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }
        }
    }

    /**
     * Copies the parsed fields into the preview views, then loads the logo and builds the store
     * header and ad. It runs again after the admin dialog, which also starts another logo load.
     */
    private void setTextData() {
        paket.setText(resultPaket);
        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);
        nama.setText(resultNama);
        periode.setText(resultPeriode);
        bulan.setText(resultBulan);
        ref.setText(resultRef);
        tag.setText(rptag);
        adm.setText(rpadm);
        denda.setText(rpdenda);
        ttag.setText(rpttag);

        getLogo();
        setTextTemp();
    }

    /**
     * Builds the optional store name, address and ad sections from DataToko according to the
     * switches read through Util, and records each choice in a flag for printText.
     */
    private void setTextTemp() {
        final DataToko dataToko = Util.getDataToko(this);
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

        // The header block stays visible when either the name or the address is switched on.
        if (Util.getNamaToko(this) || Util.getAlamatToko(this)) {
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;
        }
        else {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        }

        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = dataToko.getIklan_toko().replaceAll("\\n", "\n");

            // Size 0 selects the "{s}" tag for the printer and 11sp text on screen; any other
            // value prints without a size tag and shows 14sp text.
            if (Util.getIklanSize(this) == 0) {
                //small
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            } else {
                //large
                iklanSize = "";
                akhir1.setTextSize(14);
            }

            // A position outside 0 to 2 leaves iklanPos and the ad's gravity as they were.
            switch (Util.getIklanPos(this)) {
                case 0:
                    //left
                    iklanPos = "{left}";
                    akhir1.setGravity(Gravity.START);
                    break;

                case 1:
                    //center
                    iklanPos = "{center}";
                    akhir1.setGravity(Gravity.CENTER);
                    break;

                case 2:
                    //right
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
     * With logoLay "1" the logo is hidden before the snapshot and stays hidden until UpdateLay
     * runs again on resume. The 300 ms delay lets the visibility change be laid out before
     * llPreview is drawn into a bitmap at its current width and height.
     */
    private void sharedImage() {

        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(() -> {
            Bitmap b = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
            SaveAndShare.save(this, b, "struk", null, null);
        }, 300);

    }

    /**
     * Moves the connection one step per tap: request Bluetooth, create the driver, choose a
     * device, or, when already connected, ask for confirmation before stopping the link and
     * choosing again. A null adapter also leads to the enable request.
     */
    public void printChoice() {
        // If BT is not on, request that it be enabled.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (BLUETOOTH_PRINTER == null) {
                this.initializeBluetoothDevice();
            } else {
                if (BLUETOOTH_PRINTER.IsNoConnection()) {
                    this.showBluetoothDeviceChooseDialog();
                } else {
                    alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                    alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                    alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (dialog, which) -> {

                    });
                    alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (dialog, which) -> {
                        BLUETOOTH_PRINTER.stop();
                        PreviewTv.this.showBluetoothDeviceChooseDialog();
                    });
                    alertDlgBuilder.show();
                }
            }
        }
    }

    /**
     * Parses the SN, then turns the amounts into integers and grouped strings. Non-digits are
     * stripped first, so "Rp 150.000" becomes 150000; with an admin fee of "2.500" and a denda of
     * "0" the total is 152500, shown as "152,500" under a comma-grouping locale. A null or
     * unparsable amount, including digit strings beyond int range, jumps to the catch:
     * previewPrint becomes false and the rp strings keep their earlier values, null on the first
     * run.
     */
    private void previewData() {
        regexSn();
        resultTgl = mTgl;
        resultId = mNomor_tujuan;

        try {
            resultTag = resultTag.replaceAll("\\D+", "");
            resultAdmin = resultAdmin == null ? null : resultAdmin.replaceAll("\\D+", "");
            resultDenda = resultDenda.replaceAll("\\D+", "");

            if (textAdm != null) {
                admVal = Integer.parseInt(textAdm);
            } else {
                admVal = Integer.parseInt(resultAdmin);
            }
            int dendaVal = Integer.parseInt(resultDenda);
            tagVal = Integer.parseInt(resultTag);
            ttagVal = tagVal + admVal + dendaVal;

            formatter.setRoundingMode(RoundingMode.HALF_UP);
            rptag = formatter.format(tagVal);
            rpadm = formatter.format(admVal);
            rpdenda = formatter.format(dendaVal);
            rpttag = formatter.format(ttagVal);
        } catch (NumberFormatException | NullPointerException e) {
            previewPrint = false;
        }
    }

    /**
     * Glide delivers the bitmap later through onResourceReady, so the view fills in after onCreate
     * returns. Without a URL, every layout except "2" shows the app launcher icon instead.
     */
    private void getLogo() {
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(this)
                    .asBitmap()
                    .load(logoUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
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
                mBitmap = BitmapFactory.decodeResource(getApplicationContext()
                        .getResources(), R.drawable.ic_launcher);
                mBitmap = BitmapUtil.convertImage(mBitmap);
                showImage(mBitmap);
            }
        }
    }

    /**
     * Layout "0" never prints a logo, and layout "2" prints none without a URL. Otherwise the
     * on-screen drawable is used when it is a BitmapDrawable; if the logo has not loaded yet, the
     * receipt prints without it.
     */
    private void setLogo() {
        if (logoLay.equals("0")) {
            mBitmapPrint = null;
        } else {
            if (logoLay.equals("2") && logoUrl.isEmpty()) {
                mBitmapPrint = null;
            } else {
                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
            }
        }
    }

    /**
     * The saturation-0 matrix draws the logo in grayscale; the filter is set on the ImageView, and
     * mBitmap itself is not changed.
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
     * setLogo must run before hsPrintBl, because hsPrintBl decides from mBitmapPrint whether to
     * print an image.
     */
    private void hsPrint() {
        showProgressDialogSmall();
        setLogo();

        hsPrintBl();
    }

    /**
     * Sends the receipt in the same order as the preview: store header, head1 and the package
     * name, customer details, amounts, footer, ad and akhiran. Label lines use tabLong, and
     * amounts use " %s %12s", which right-aligns the value in 12 columns, so "152,500" gets five
     * spaces of padding after "Rp ".
     */
    private void printText() {
        if (bAwal1){
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.printTaggedText(awal1Get);
            BLUETOOTH_PRINTER.CR();
        }

        if (bAwal2){
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.printTaggedText(awal2Get);
            BLUETOOTH_PRINTER.CR();
        }

        if (bAwal){
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
        }

        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.printTaggedText(head1.getText().toString());

        if (resultPaket != null) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.printTaggedText(paket.getText().toString());
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();


        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.idpel), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
        BLUETOOTH_PRINTER.CR();

        if (resultNama != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
            // Names over 20 characters go on the next line under the label, with align mode 2;
            // shorter ones follow the colon on the same line.
            if (resultNama.length() > 20) {
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                BLUETOOTH_PRINTER.printTaggedText(resultNama);
            } else {
                BLUETOOTH_PRINTER.printTaggedText(" " + resultNama);
            }
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }

        if (resultPeriode != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.bl_th), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultPeriode);
            BLUETOOTH_PRINTER.CR();
        }

        if (resultBulan != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.bulan), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultBulan);
            BLUETOOTH_PRINTER.CR();
        }
        if (resultRef != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.ref), ":"));
            // References over 20 characters are likewise moved to their own line, with align mode
            // 1.
            if (resultRef.length() > 20) {
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                BLUETOOTH_PRINTER.printTaggedText(resultRef);
            } else {
                BLUETOOTH_PRINTER.printTaggedText(" " + resultRef);
            }
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }

        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.LF();

        // Each amount line is skipped when its rp string is null, but the CR after it always runs,
        // so a missing amount leaves an empty line.
        if (rptag != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tagihan), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rptag));
        }

        BLUETOOTH_PRINTER.CR();
        if (rpdenda != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.denda), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rpdenda));
        }

        BLUETOOTH_PRINTER.CR();
        if (rpadm != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.admin_bank), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rpadm));
        }

        BLUETOOTH_PRINTER.CR();
        if (rpttag != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.total_tag), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rpttag));
        }

        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.LF();

        // headbyte1 sets the align mode for the footer.
        BLUETOOTH_PRINTER.SetAlignMode(headbyte1);
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.printTaggedText(foot1.getText().toString());
        BLUETOOTH_PRINTER.CR();

        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();

            // The ad is sent with the position and size tags from setTextTemp and a closing "{br}"
            // tag; if that throws, it is sent again as plain text followed by CR.
            try {
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");
            } catch (Exception e) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }

        }

        // akhiran from the StrukLogo setup is printed last, and only when it is not empty.
        if (!TextUtils.isEmpty(akhiran)) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(akhiran);
            BLUETOOTH_PRINTER.CR();
        }

    }

    /**
     * An exception caught here is logged and reported, and the progress dialog is hidden.
     */
    private void hsPrintBl() {
        try {
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetDefaultSetting();
            // With a logo, the text is sent from a task on executorService after a 3000 ms sleep,
            // and hideProgressDialog runs inside that task when it finishes. Because execute
            // returns at once, exceptions thrown inside the task are outside this try and never
            // reach the toast below.
            if (mBitmapPrint != null) {
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                executorService.execute(() -> {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    this.printText();

                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.CR();

                    hideProgressDialog();
                });

            } else {
                // Without a logo the text is sent right away on the calling thread.
                this.printText();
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
     * Takes the driver from HsBluetoothPrintDriver.getInstance and attaches a new BluetoothHandler
     * bound to this activity on every call, so status messages update this screen.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");

        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();

        // Set up the Bluetooth object to send and receive output
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
    }

    /**
     * When a device is picked it is stored in the static field, the driver is started and
     * connected, and the handler is attached again; progress then arrives as messages to
     * BluetoothHandler.
     */
    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog dialog = new BluetoothDeviceDialog();
        dialog.setOnDeviceItemClickListener(device -> {
            PreviewTv.bluetoothDevice = device;

            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(PreviewTv.bluetoothDevice);

            initializeBluetoothDevice();
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult " + resultCode);
        // Only REQUEST_ENABLE_BT is handled; on success the code goes straight on to creating the
        // driver and showing the device chooser.
        switch (requestCode) {

            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == RESULT_OK) {
                    // Bluetooth is now enabled
                    this.initializeBluetoothDevice();
                    this.showBluetoothDeviceChooseDialog();
                } else if (resultCode == RESULT_CANCELED) {
                    // Bluetooth not enabled
                    showToasty("Connect Bluetooth canceled", 4);
                } else {
                    // Bluetooth not enabled
                    Log.d(TAG, "BT not enabled");
                    showToasty(getResources().getString(R.string.bt_not_enabled_leaving), 4);
                }
                break;
            default:
                break;
        }

        if (requestCode < 0) {
            showToasty(getResources().getString(R.string.bt_not_enabled_leaving), 4);
        }
    }

    /**
     * Holds the activity through a WeakReference so a pending message does not keep a finished
     * PreviewTv in memory; once the activity is collected, messages are dropped. The no-argument
     * Handler constructor binds to the looper of the creating thread, which is the main thread
     * here, so the handler may update views.
     */
    static class BluetoothHandler extends Handler {

        private final WeakReference<PreviewTv> myWeakReference;

        BluetoothHandler(PreviewTv activity) {
            myWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewTv activity = myWeakReference.get();
            if (activity != null) {
                super.handleMessage(msg);

                Bundle bundle = msg.getData();

                // flag 32: state change, 33: connection failed, 34: connecting
                switch (bundle.getInt("flag")) {
                    case Contants.FLAG_STATE_CHANGE:
                        int state = bundle.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        // The connected state sets the label and then appends the device name; a
                        // null device throws inside the try, and the literal text
                        // "bluetoothDevice" is appended instead. Only the connected and
                        // unconnected states switch between the connect and print buttons.
                        switch (state) {
                            case 34:
                                activity.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                activity.txtPrinterStatus.setText("Tersambung");
                                try {
                                    activity.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception e) {
                                    activity.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                activity.mBtnConnect.setVisibility(View.GONE);
                                activity.mBtnPrint.setVisibility(View.VISIBLE);
                                break;

                            case Contants.UNCONNECTED:
                                activity.txtPrinterStatus.setText(R.string.no_printer_connected);
                                activity.mBtnConnect.setVisibility(View.VISIBLE);
                                activity.mBtnPrint.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    // A failed connection shows the connect button again so the user can retry.
                    case Contants.FLAG_FAIL_CONNECT:
                        activity.showToasty("Connection failed.", Toast.LENGTH_LONG);
                        activity.mBtnConnect.setVisibility(View.VISIBLE);
                        activity.mBtnPrint.setVisibility(View.GONE);
                        break;
                    case Contants.FLAG_SUCCESS_CONNECT:
                        activity.txtPrinterStatus.setText(R.string.title_connecting);
                        activity.mBtnConnect.setVisibility(View.GONE);
                        activity.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Lets the user pick an admin fee from ADMIN_BANK. On "Set Admin" it stores the pick in
     * textAdm, reruns previewData (which parses the SN again) and refreshes the views so the new
     * total shows. textAdm is parsed as-is, without the digit stripping applied to the SN fee, so
     * text that is not a plain integer ends in previewData's catch and the old amounts stay.
     */
    public void dialogPreviewAdmin() {
        decimalFormat.applyPattern("#,###,###,###");

        final androidx.appcompat.app.AlertDialog.Builder mBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_preview_admin, null);

        TextView harga = mView.findViewById(R.id.harga);
        PowerSpinnerView spin_adm = mView.findViewById(R.id.spin_adm);

        // Shows the current bill amount, which is null until a parse in previewData has succeeded.
        harga.setText(rptag);

        List<IconSpinnerItem> admItemList = new ArrayList<>();
        for (String s : ADMIN_BANK) {
            admItemList.add(new IconSpinnerItem(s, null));
        }

        spin_adm.setSpinnerAdapter(new IconSpinnerAdapter(spin_adm));
        spin_adm.setItems(admItemList);
        spin_adm.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<IconSpinnerItem>) (oldIndex, oldItem, i, iconSpinnerItem) -> {
            spin_admVal = iconSpinnerItem.getText().toString();
            admSelect = i;
        });
        // Presets the spinner to admSelect, which is 4 on first use.
        spin_adm.selectItemByIndex(admSelect);

        // spin_admVal holds the item preselected above, or the one the user picked afterwards.
        mBuilder.setPositiveButton("Set Admin", (dialogInterface, i) -> {
            textAdm = spin_admVal;
            previewData();
            setTextData();
            dialogInterface.dismiss();
        });

        mBuilder.setNeutralButton("BATAL", (dialogInterface, i) -> dialogInterface.dismiss());

        mBuilder.setView(mView);
        final androidx.appcompat.app.AlertDialog dialog = mBuilder.create();
        dialog.show();
    }
}
