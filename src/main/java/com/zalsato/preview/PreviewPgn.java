/*
 * Shows a receipt preview for one bill payment, built from intent extras, and can share it as an
 * image or print it on a Bluetooth printer. The flow runs onCreate, then previewData, which calls
 * regexSn to pull named fields out of the SN text and then derives the amounts, then setTextData,
 * which fills the views and the header and footer. The result fields, the formatted amounts and
 * the flags that setTextTemp sets are shared state: the views, the admin dialog and printText all
 * read them. Printing runs hsPrint, which calls setLogo before hsPrintBl, and the driver reports
 * connection changes back through BluetoothHandler. Picking an admin fee in the dialog stores it
 * and reruns previewData and setTextData, so the total is computed again.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.BluetoothDeviceDialog;
import com.zalsato.driver.Contants;
import com.zalsato.driver.HsBluetoothPrintDriver;
import com.zalsato.model.StrukLogo;
import com.zalsato.model.TagihPgn;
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

/**
 * Keeps every parsed and formatted receipt value in fields, so the preview, the admin dialog and
 * the print routine all read the same state.
 */
public class PreviewPgn extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PreviewPgn";

    /**
     * Holds the configured pattern list, with pieces separated by "//". regexSn overwrites it with
     * each piece in turn, so after a run it holds only the last piece, and that is what a later
     * run splits.
     */
    String regexSnPgn;
    String mTgl;
    String mKode;
    String mNomor_tujuan;
    String mHarga;
    /**
     * Raw SN text from the intent that every pattern is matched against.
     */
    String mSn;
    /**
     * The result fields hold raw group captures and stay null when no pattern supplies the group;
     * printText skips rows whose value is null.
     */
    String resultPaket;
    String resultTgl;
    String resultId;
    String resultNama;
    String resultPeriode;
    String resultBulan;
    String resultVolume;
    String resultRef;
    String resultTag;
    String resultAdmin;
    String resultDenda;
    /**
     * Admin amount, taken from textAdm when that is set, otherwise parsed from the admin group.
     */
    int admVal;
    int tagVal;
    /**
     * Sum of bill, admin and penalty, computed in previewData.
     */
    int ttagVal;
    int nomVal;
    @NonNull
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Formatted amounts; they stay null until previewData succeeds once, and a null value hides
     * its print row.
     */
    String rptag, rpadm, rpttag, rpdenda;

    Context context;

    LinearLayout llPreview;

    ImageView iLogo;
    LinearLayout awalLay;
    TextView awal1, awal2, akhir1;
    LinearLayout akhirLay;
    TextView pst, tanggal, idpel, nama, periode, bulan, volume, ref, tag, adm, denda, ttag;
    TextView head1, foot1;
    MaterialButton mBtnPrint, mBtnShared, mBtnConnect;
    TextView txtPrinterStatus;
    Uri contentUri;
    Bitmap mBitmap, mBitmapPrint;
    private String logoUrl, logoLay, akhiran;

    /**
     * Set to false when previewData cannot parse the amounts.
     */
    Boolean previewPrint = true;
    /**
     * Align mode passed to the driver just before the footer text is printed.
     */
    byte headbyte1 = 1;
    /**
     * Paper width type passed to printImage with the logo.
     */
    int type_printer = Contants.TYPE_58;
    /**
     * Left-justifies the label in 12 columns and then appends the second argument; a 7-character
     * label gets 5 spaces before the colon, and a label longer than 12 is not cut.
     */
    String tabLong = "%-12s%s";

    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    @Nullable
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static, so that the static BluetoothHandler can read the chosen device's name.
     */
    private static BluetoothDevice bluetoothDevice;

    @Nullable
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    private AlertDialog.Builder alertDlgBuilder;

    /**
     * Created on the main thread when the activity is built, so tasks posted to it run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    FloatingActionButton fab_set;
    /**
     * Index of the picked admin item; -1 means nothing has been picked yet, and onClick replaces
     * it with 4 before the first dialog opens.
     */
    int admSelect = -1;
    private String mSpinAdmVal;
    /**
     * Text of the spinner item that is currently selected.
     */
    String spin_admVal;
    /**
     * When not null, replaces the parsed admin amount in previewData; only the Set Admin button
     * sets it.
     */
    private String textAdm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_pgn);

        final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // The Bluetooth adapter may be null on a device without Bluetooth; UpdateLay and
        // printChoice both check for that.
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        alertDlgBuilder = new AlertDialog.Builder(this);

        regexSnPgn = Setup.getRegexSn(this).getRegexSnPgn();

        // Each extra is cast to String. requireNonNull throws if the intent carries no extras at
        // all, while a missing key yields null.
        mTgl = (String) Objects.requireNonNull(getIntent().getExtras()).get("TANGGAL");
        mKode = (String) Objects.requireNonNull(getIntent().getExtras()).get("KODEPRODUK");
        mNomor_tujuan = (String) Objects.requireNonNull(getIntent().getExtras()).get("NOMORTUJUAN");
        mHarga = (String) Objects.requireNonNull(getIntent().getExtras()).get("HARGA");
        mSn = (String) Objects.requireNonNull(getIntent().getExtras()).get("SN");

        StrukLogo data = Setup.getLogo(this);
        logoLay = data.getLogoLay();
        akhiran = data.getAkhiran();

        // A logo saved in preferences takes priority over the one from Setup.
        String logoPref = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(logoPref)) {
            logoUrl = logoPref;
        } else
            logoUrl = data.getLogoUrl();

        // The order matters: views must be bound before UpdateLay and setTextData touch them, and
        // previewData must fill the result fields before setTextData copies them into views.
        InitUIControl();

        UpdateLay();

        previewData();
        setTextData();
        getgaris();
    }

    /**
     * Binds the views; all four clickable controls route to onClick.
     */
    private void InitUIControl() {
        llPreview = findViewById(R.id.previewPrint);

        iLogo = findViewById(R.id.logo_input);
        awalLay = findViewById(R.id.awal);
        awal1 = findViewById(R.id.awal1);
        awal2 = findViewById(R.id.awal2);
        akhirLay = findViewById(R.id.akhir);
        akhir1 = findViewById(R.id.akhir1);
        pst = findViewById(R.id.pst);
        tanggal = findViewById(R.id.tanggal);
        idpel = findViewById(R.id.idpel);
        nama = findViewById(R.id.nama);
        periode = findViewById(R.id.periode);
        bulan = findViewById(R.id.bulan);
        volume = findViewById(R.id.volume);
        ref = findViewById(R.id.ref);
        tag = findViewById(R.id.tag);
        adm = findViewById(R.id.adm);
        denda = findViewById(R.id.denda);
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
     * Runs from onCreate and again from onResume. It creates the driver only when none exists yet,
     * so resuming keeps the current handler.
     */
    private void UpdateLay() {
        iLogo.setVisibility(View.VISIBLE);

        if (mBluetoothAdapter == null)
            showToasty("HP anda tidak memiliki Bluetooth", 1);

        if (BLUETOOTH_PRINTER == null)
            initializeBluetoothDevice();
    }

    @Override
    public void onClick(View v) {
        // Each id is checked on its own; a single view id matches at most one branch.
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
            // On the first open the dialog preselects index 4 of ADMIN_BANK; later opens reuse the
            // last index the spinner reported.
            if (admSelect == -1)
                admSelect = 4;

            dialogPreviewAdmin();
        }
    }

    /**
     * First maps the product code to a display name through the parallel lists in TagihPgn, then
     * runs each "//" piece of the pattern list against the SN. Each named group gets its own
     * compile, find loop and try block, so a piece that lacks one group loses only that field.
     * Later pieces overwrite earlier captures, and any default set in a catch block also
     * overwrites them, except the one for denda.
     */
    private void regexSn() {
        try {
            TagihPgn data = Setup.getPgn(this);
            // Strips from a digit that has at least one more character after it to the end, then
            // uppercases. "abc10" becomes "ABC", but "pgn5" stays "PGN5", because the ".+" needs a
            // character after the digit.
            String k = mKode.replaceAll("\\d+.+", "").toUpperCase();
            // The payment codes and the names are comma lists that share indexes. When a code
            // appears twice, the loop keeps the last index.
            String[] l = data.getBayar_pgn().split(",");

            int i = -1;
            for (int j = 0; j < l.length; j++) {
                if (l[j].toUpperCase().equals(k)) {
                    i = j;
                }
            }
            if (i > -1) {
                // If the name list is shorter than the index, the exception is caught below and
                // mKode keeps its stripped form.
                mKode = data.getNama_pgn().split(",")[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The product line shows either the mapped name or the stripped code.
        resultPaket = mKode;

        String[] regexSnPgnSplit = regexSnPgn.split("//");
        for (String s : regexSnPgnSplit) {
            // The field is reassigned to the current piece, so the compile calls below use that
            // piece.
            regexSnPgn = s;

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnPgn);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    // Inside the find loop, the capture from the last match wins.
                    resultNama = matcher.group("nama");
                }
            } catch (Exception e) {
                String errorMessageSn = e.toString();
                Log.d("getMessage", errorMessageSn);
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnPgn);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultPeriode = matcher.group("periode");
                }
            } catch (Exception e) {
                String errorMessageSn = e.toString();
                Log.d("getMessage", errorMessageSn);
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnPgn);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultBulan = matcher.group("jml_bulan");
                }
            } catch (Exception e) {
                // A fallback of "-" for a failed lookup, and it replaces any value an earlier
                // piece captured.
                resultBulan = "-";
                String errorMessageSn = e.toString();
                Log.d("getMessage", errorMessageSn);
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnPgn);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultVolume = matcher.group("volume");
                }
            } catch (Exception e) {
                resultVolume = "-";
                String errorMessageSn = e.toString();
                Log.d("getMessage", errorMessageSn);
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnPgn);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultTag = matcher.group("tagihan");
                }
            } catch (Exception e) {
                String errorMessageSn = e.toString();
                Log.d("getMessage", errorMessageSn);
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnPgn);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultAdmin = matcher.group("admin");
                }
            } catch (Exception e) {
                // A failed admin lookup falls back to 3000, which previewData then parses as the
                // admin amount.
                resultAdmin = "3000";
                String errorMessageSn = e.toString();
                Log.d("getMessage", errorMessageSn);
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnPgn);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultDenda = matcher.group("denda");
                }
            } catch (Exception e) {
                // Unlike the other fallbacks, this one keeps a penalty that an earlier piece
                // already captured.
                if (resultDenda == null) {
                    resultDenda = "0";
                }
                String errorMessageSn = e.toString();
                Log.d("getMessage", errorMessageSn);
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnPgn);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultRef = matcher.group("ref");
                }
            } catch (Exception e) {
                String errorMessageSn = e.toString();
                Log.d("getMessage", errorMessageSn);
            }
        }
    }

    /**
     * Copies the current result and amount fields into the views, then loads the logo and sets up
     * the header and footer. The Set Admin button calls it again after previewData, so the amounts
     * shown are refreshed.
     */
    private void setTextData() {
        pst.setText(resultPaket);
        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);
        nama.setText(resultNama);
        periode.setText(resultPeriode);
        bulan.setText(resultBulan);
        volume.setText(resultVolume);
        ref.setText(resultRef);
        tag.setText(rptag);
        adm.setText(rpadm);
        denda.setText(rpdenda);
        ttag.setText(rpttag);

        getLogo();
        setTextTemp();
    }

    boolean bAwal1, bAwal2, bAwal, bAkhir;

    String awal1Get, awal2Get, akhirGet;

    /**
     * Sets the visibility of the header and footer and records flags and texts that printText
     * reads later; it must run before printing.
     */
    private void setTextTemp() {
        DataToko data = Util.getDataToko(this);

        if (Util.getNamaToko(this)) {
            awal1.setVisibility(View.VISIBLE);
            awal1Get = data.getNama_toko().replaceAll("\\n", "\n");
            awal1.setText(awal1Get);
            bAwal1 = true;
        } else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }

        if (Util.getAlamatToko(this)) {
            awal2.setVisibility(View.VISIBLE);
            awal2Get = data.getAlamat().replaceAll("\\n", "\n");
            awal2.setText(awal2Get);
            bAwal2 = true;
        } else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }

        // The header container shows when either header line is enabled, and bAwal makes printText
        // print a separator after the header.
        if (Util.getNamaToko(this) ||
                Util.getAlamatToko(this)) {
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;
        } else {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        }

        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = data.getIklan_toko().replaceAll("\\n", "\n");

            // Size setting 0 gives small on-screen text and a "{s}" prefix for the printed ad; any
            // other value gives no prefix.
            if (Util.getIklanSize(this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }

            // Positions 0 to 2 choose an alignment tag and gravity. Any other value leaves
            // iklanPos at its previous value, which starts as "", and leaves the gravity
            // unchanged.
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
     * Hides the logo in the shared image when logoLay is "1" and shows it otherwise, then captures
     * the preview layout at its current size and saves it under the name "struk".
     */
    private void sharedImage() {
        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }

        // give the layout time to redraw before capturing it
        handler.postDelayed(() -> {
            Bitmap bitmap = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
            SaveAndShare.save(this, bitmap, "struk", null, null);
        }, 300);
    }


    /**
     * Works through the steps in order. If Bluetooth is missing or off, it asks to enable it and
     * continues in onActivityResult. If there is no driver, it creates one. If the driver is not
     * connected, it opens the device chooser. If it is already connected, it asks whether to drop
     * the connection and pick another printer.
     */
    public void printChoice() {
        if (mBluetoothAdapter == null
                || !mBluetoothAdapter.isEnabled())
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        else if (BLUETOOTH_PRINTER == null)
            initializeBluetoothDevice();
        else if (BLUETOOTH_PRINTER.IsNoConnection()) {
            showBluetoothDeviceChooseDialog();
        } else {
            alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
            alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));

            // The negative button does nothing beyond closing the dialog.
            alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (dialog1, which) -> {
            });

            alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (dialog12, which) -> {
                // Stops the current connection before a new device is chosen.
                BLUETOOTH_PRINTER.stop();
                showBluetoothDeviceChooseDialog();
            });
            alertDlgBuilder.show();
        }
    }

    private void previewData() {
        regexSn();

        resultTgl = mTgl;
        resultId = mNomor_tujuan;

        try {
            // Non-digits are removed, so "Rp 125.000" becomes "125000". A null bill throws
            // NullPointerException here, and the catch below handles it.
            resultTag = resultTag.replaceAll("\\D+", "");
            resultAdmin = resultAdmin == null ? null : resultAdmin.replaceAll("\\D+", "");
            resultDenda = resultDenda.replaceAll("\\D+", "");

            if (textAdm != null) {
                // A value from the dialog that still contains separators or letters fails here and
                // falls into the catch.
                admVal = Integer.parseInt(textAdm);
            } else {
                admVal = Integer.parseInt(resultAdmin);
            }

            int dendaVal = Integer.parseInt(resultDenda);

            tagVal = Integer.parseInt(resultTag);
            // For example, bill 125000, admin 2500 and penalty 1000 give a total of 128500,
            // formatted as "128,500".
            ttagVal = tagVal + admVal + dendaVal;

            formatter.setRoundingMode(RoundingMode.HALF_UP);
            rptag = formatter.format(tagVal);
            rpadm = formatter.format(admVal);
            rpdenda = formatter.format(dendaVal);
            rpttag = formatter.format(ttagVal);
        } catch (NumberFormatException | NullPointerException nfe) {
            previewPrint = false;
        }
    }

    /**
     * Loads a URL logo asynchronously with Glide and shows it when it is ready. With no URL, and
     * logoLay other than "2", it shows the app icon instead; when logoLay is "2" and there is no
     * URL, nothing is set.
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

                        // Nothing is cleared here, so mBitmap and the image view keep the last
                        // logo.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {
            if (!logoLay.equals("2")) {
                mBitmap = BitmapFactory.decodeResource(
                        getApplicationContext().getResources(),
                        R.drawable.ic_launcher);
                mBitmap = BitmapUtil.convertImage(mBitmap);
                showImage(mBitmap);
            }
        }
    }

    /**
     * logoLay "0" never prints a logo, and "2" prints none when there is no URL.
     */
    private void setLogo() {
        if (logoLay.equals("0"))
            mBitmapPrint = null;
        else if (logoLay.equals("2") && logoUrl.isEmpty())
            mBitmapPrint = null;
        else {
            // Uses the bitmap drawable that showImage sets, scaled to a 384-pixel width before
            // printing; until it is set no logo is printed.
            mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
        }
    }

    /**
     * Shows the bitmap and draws it in greyscale through a zero-saturation color filter on the
     * view.
     */
    private void showImage(Bitmap bm) {
        iLogo.setBackground(null);
        iLogo.setImageBitmap(bm);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iLogo.setColorFilter(filter);
    }


    /**
     * Shows the progress dialog, refreshes the logo bitmap from the image view, then sends the
     * print job; hsPrintBl hides the dialog on each of its paths.
     */
    private void hsPrint() {
        showProgressDialogSmall();
        setLogo();
        hsPrintBl();
    }

    /**
     * Sends the receipt in this order: store header, product heading, detail rows, amounts,
     * footer, ad text and closing text. Sections depend on the flags from setTextTemp and on which
     * fields are non-null.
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

        // The product line is printed only when regexSn produced a product value.
        if (resultPaket != null) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.printTaggedText(pst.getText().toString());
        }

        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();

        //tanggal
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();

        //id pel
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.idpel), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
        BLUETOOTH_PRINTER.CR();

        if (resultNama != null) {
            //nama pelanggan
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
            // A name longer than 20 characters goes on its own line with a different align mode,
            // and the mode is reset to 0 afterwards; for example, a 25-character name is printed
            // under the label.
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
            //periode
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.bl_th), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultPeriode);
            BLUETOOTH_PRINTER.CR();
        }

        if (resultBulan != null) {
            //bulan
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.bulan), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultBulan);
            BLUETOOTH_PRINTER.CR();
        }

        if (resultVolume != null) {
            //volume
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.volume), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultVolume);
            BLUETOOTH_PRINTER.CR();
        }

        if (resultRef != null) {
            //ref
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.ref), ":"));
            // A long reference gets the same treatment as a long name, but with align mode 1.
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

        if (rptag != null) {
            //tagihan
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tagihan), ":"));
            // The amount is right-aligned in 12 columns, so "127,500" gets five leading spaces.
            // The CR after each block runs even when the row is skipped, which leaves an empty
            // line.
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rptag));
        }
        BLUETOOTH_PRINTER.CR();

        if (rpdenda != null) {
            //denda
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.denda), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rpdenda));
        }
        BLUETOOTH_PRINTER.CR();

        if (rpadm != null) {
            //adm bank
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.admin_bank), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rpadm));
        }
        BLUETOOTH_PRINTER.CR();

        if (rpttag != null) {
            //total tagihan
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.total_tag), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rpttag));
        }
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.LF();
        BLUETOOTH_PRINTER.SetAlignMode(headbyte1);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(foot1.getText().toString());
        BLUETOOTH_PRINTER.CR();

        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();

            // The alignment and size tags are prefixed to the ad text; if the tagged print throws,
            // the plain ad text is sent instead.
            try {
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");
            } catch (Exception e) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }
        }

        // Closing text from the logo settings, printed last and only when it is set.
        if (!TextUtils.isEmpty(akhiran)) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(akhiran);
            BLUETOOTH_PRINTER.CR();
        }
    }

    /**
     * Tag prefixes that setTextTemp chooses and printText puts before the ad text.
     */
    String iklanSize = "", iklanPos = "";

    /**
     * Resets the printer first. With a logo, the image is sent and the text follows on
     * executorService after a 3-second pause, so this method returns before the text prints and
     * the progress dialog is hidden from that background task. The catch covers only the part that
     * runs before this method returns.
     */
    private void hsPrintBl() {
        try {
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetDefaultSetting();

            if (mBitmapPrint != null) {
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);//logo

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
        // Re-checks Bluetooth support and makes sure a driver exists each time the activity
        // returns to the foreground.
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
        // getInstance gives a shared driver, and each call replaces its handler with one that
        // reports to this activity.
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
    }

    /**
     * Stores the picked device statically so the handler can show its name, starts the driver,
     * connects, and then registers this activity's handler again.
     */
    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog dialog = new BluetoothDeviceDialog();
        dialog.setOnDeviceItemClickListener(bluetoothDevice -> {
            PreviewPgn.bluetoothDevice = bluetoothDevice;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(PreviewPgn.bluetoothDevice);

            initializeBluetoothDevice();
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + resultCode);
        // RESULT_OK goes straight on to creating the driver and choosing a device; a cancel and
        // any other result show different messages.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) { // Bluetooth is now Enabled
                initializeBluetoothDevice();
                showBluetoothDeviceChooseDialog();
            } else if (resultCode == Activity.RESULT_CANCELED) { // User did not enable Bluetooth
                showToasty("Connect Bluetooth canceled", 4);
            } else {
                Log.d(TAG, "BT not enabled");
                showToasty(getString(R.string.bt_not_enabled_leaving), 4);
            }
        }

        // A negative request code shows the same message as the last case above.
        if (requestCode < 0) {
            showToasty(getString(R.string.bt_not_enabled_leaving), 4);
        }
    }


    /**
     * Static, and it holds the activity only weakly, so a pending driver message does not keep a
     * closed activity alive; messages that arrive after the activity is collected are ignored.
     */
    static class BluetoothHandler extends Handler {
        private final WeakReference<PreviewPgn> myWeakReference;

        BluetoothHandler(PreviewPgn activity) {
            myWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            PreviewPgn activity = myWeakReference.get();
            if (activity != null) {
                super.handleMessage(msg);
                Bundle b = msg.getData();
                // The message bundle carries a "flag" that gives the event type, plus a "state"
                // for connection changes. Each case updates the status text and toggles between
                // the connect and print buttons.
                switch (b.getInt("flag")) {
                    // connection state changed
                    case Contants.FLAG_STATE_CHANGE:
                        int state = b.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            // connected
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                activity.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // The device name is appended straight after the status text.
                                    // If bluetoothDevice is null or getName throws, a fixed text
                                    // is appended instead.
                                    activity.txtPrinterStatus.append((bluetoothDevice).getName());
                                } catch (Exception e) {
                                    activity.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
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
                    // A failed connection shows the connect button again and hides the print
                    // button.
                    case Contants.FLAG_FAIL_CONNECT:
                        activity.showToasty("Connection failed.", 1);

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

//============preview Admin============

    public void dialogPreviewAdmin() {
        decimalFormat.applyPattern("#,###,###,###");

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_preview_admin, null);

        TextView harga = view.findViewById(R.id.harga);

        PowerSpinnerView spin_adm = view.findViewById(R.id.spin_adm);
        harga.setText(rptag);

        List<IconSpinnerItem> admBank = new ArrayList<>();
        for (String s : ADMIN_BANK) {
            admBank.add(new IconSpinnerItem(s, null));
        }

        spin_adm.setSpinnerAdapter(new IconSpinnerAdapter(spin_adm));
        spin_adm.setItems(admBank);

        // spin_admVal follows the selected item, including the one preselected below.
        spin_adm.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<IconSpinnerItem>) (oldIndex, oldItem, position, item) -> {
            spin_admVal = item.getText().toString();
            admSelect = position;
        });
        spin_adm.selectItemByIndex(admSelect);

        builder.setPositiveButton("Set Admin", (dialog, which) -> {
            // spin_admVal stays null if the spinner never reports a selection; previewData then
            // falls back to the parsed admin amount.
            textAdm = spin_admVal;
            // Runs the SN parsing again before computing the amounts, so the parsed fields are
            // also refreshed.
            previewData();
            setTextData();

            dialog.dismiss();
        });

        builder.setNeutralButton("BATAL", (dialog, which) -> dialog.dismiss());

        builder.setView(view);
        builder.create().show();
    }
}
