/*
 * Shows a preview of a bill receipt built from a transaction serial string and prints it on a
 * Bluetooth receipt printer or shares it as an image. onCreate reads the intent extras.
 * previewData then runs regexSn, which pulls named groups such as name, tariff, period, bill,
 * admin fee, fine and reference out of the serial string with configurable patterns, and turns the
 * amounts into formatted text. setTextData puts these fields into the layout and adds the store
 * header, the ad footer and the logo. The same fields are read again by printText when the user
 * prints. An admin fee picked in the dialog replaces the parsed one, and the preview is then
 * rebuilt.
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
 * One click listener serves the print, share, connect and admin buttons. All preview and print
 * state lives in instance fields that previewData, setTextTemp and setLogo must fill before
 * printText reads them.
 */
public class PreviewPasca extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag; the static BluetoothHandler also uses it.
     */
    private static final String TAG = "PreviewPasca";
    /**
     * Pads a label on the right to 12 columns, then adds the second string. For example, "Ref"
     * with ":" gives "Ref" plus 9 spaces and the colon, so the values line up. Labels longer than
     * 12 characters are not cut, which pushes their colon to the right.
     */
    String tab_long = "%-12s%s";

    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code passed to startActivityForResult in printChoice and matched in
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    TextView nama, periode, bulan, ref, ttag, tag, adm, denda;
    /**
     * Parsed amounts set by previewData; ttagVal is the bill plus the admin fee plus the fine.
     */
    int tagVal, ttagVal, admVal, nomVal;
    TextView idpel, tanggal;
    LinearLayout llPreview;
    /**
     * The m fields come from intent extras, the result fields from regex groups, and the rp fields
     * hold the formatted amounts that are shown and printed.
     */
    String mTgl, mKode, mNomor_tujuan, mHarga, mSn, resultAdmin, resultSm, resultBulan,
            resultRef, resultId, resultTgl, rptag, resultTag, resultDenda,
            rpttag, rpadm, rpdenda, resultTrf, resultPeriode, resultNama, regexSnPasca;
    /**
     * Store name, address and ad text kept by setTextTemp so printText can send the same text.
     */
    String akhirGet, awal1Get, awal2Get;
    /**
     * Set by setTextTemp; printText sends the store header, the separator under it and the ad
     * footer only when these are true.
     */
    boolean bAwal, bAwal1, bAwal2, bAkhir;
    MaterialButton mBtnPrint, mBtnShared, mBtnConnect;
    FloatingActionButton fab_set;
    TextView stand_meter, tarif, head1, foot1, awal1, awal2, akhir1, txtPrinterStatus;
    LinearLayout awalLay, akhirLay;
    ImageView iLogo;
    Context context;
    /**
     * logoLay selects the logo mode: "0" prints no logo, "2" with an empty URL prints none, and
     * "1" hides the logo in the shared image. akhiran is printed last when it is not empty.
     */
    private String logoLay, akhiran, logoUrl;
    // Logo
    Bitmap mBitmap, mBitmapPrint;
    /**
     * mBitmap is the logo shown on screen; mBitmapPrint is the scaled copy for the printer, or
     * null for no printed logo.
     */
    byte[] bitmapByte;
    Uri contentUri;
    /**
     * Set to false when previewData cannot parse the amounts.
     */
    Boolean previewPrint = true;
    /**
     * Groups digits by thousands, so 127500 becomes 127,500 with the default locale's grouping
     * separator.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");

    /**
     * Created in onCreate on the main thread; it delays the screenshot taken for sharing.
     */
    private android.os.Handler handler;
    String spin_admVal;
    /**
     * Spinner index of the chosen admin fee. It is -1 until the dialog is first opened, and index
     * 4 is preselected then.
     */
    int admSelect;
    /**
     * Printer tags set by setTextTemp and put in front of the ad text; empty means the tag is left
     * out.
     */
    String iklanSize = "";
    String iklanPos = "";
    private AlertDialog.Builder alertDlgBuilder;
    /**
     * Admin fee text picked in the dialog; when it is not null, previewData uses it instead of the
     * parsed admin value.
     */
    private String textAdm;
    private String mSpinAdmVal;

    // HS Printer
    byte headbyte1 = 0x01;
    /**
     * Printer type passed to printImage with the logo.
     */
    int type_printer = Contants.TYPE_58;


    // Bluetooth
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static so the static BluetoothHandler can read the chosen device's name when the connected
     * state arrives.
     */
    private static BluetoothDevice bluetoothDevice;
    /**
     * Driver taken from HsBluetoothPrintDriver.getInstance; it stays null until
     * initializeBluetoothDevice runs.
     */
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_pascabayar);
        // getAdapter returns null on a device without Bluetooth; UpdateLay warns about that, and
        // printChoice then goes to the enable request.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        handler = new Handler();

        // Creating Alert Dialog Window
        alertDlgBuilder = new AlertDialog.Builder(PreviewPasca.this);
        // -1 marks that no admin fee has been picked yet.
        admSelect = -1;

        // The setting may hold several patterns separated by "//"; regexSn applies them one after
        // another.
        regexSnPasca = Setup.getRegexSn(PreviewPasca.this).getRegexSnPasca();

        // requireNonNull throws if the activity was started without extras. A missing key gives
        // null, and an extra that is not a String makes the cast throw.
        mTgl = (String) Objects.requireNonNull(getIntent().getExtras()).get("TANGGAL");
        mKode = (String) Objects.requireNonNull(getIntent().getExtras()).get("KODEPRODUK");
        mNomor_tujuan = (String) Objects.requireNonNull(getIntent().getExtras()).get("NOMORTUJUAN");
        mHarga = (String) Objects.requireNonNull(getIntent().getExtras()).get("HARGA");
        mSn = (String) Objects.requireNonNull(getIntent().getExtras()).get("SN");

        // INIT LOGO
        StrukLogo strukLogo = Setup.getLogo(PreviewPasca.this);
        logoLay = strukLogo.getLogoLay();
        akhiran = strukLogo.getAkhiran();
        // A store-specific logo URL takes precedence over the URL from the logo settings.
        String urlByStore = PreferencesSettings.getLogoStruk(PreviewPasca.this);
        if (!TextUtils.isEmpty(urlByStore)) {
            logoUrl = urlByStore;
        } else {
            logoUrl = strukLogo.getLogoUrl();
        }

        // Views must be bound first, because UpdateLay, setTextData and getLogo all use them.
        InitUIControl();

        UpdateLay();

        // previewData must run before setTextData, because it fills the result and rp fields that
        // setTextData shows.
        previewData();
        setTextData();
        getgaris();

    }

    /**
     * Binds every preview view and sends all four buttons to onClick. It must run before any
     * method that touches a view.
     */
    private void InitUIControl() {
        llPreview = this.findViewById(R.id.previewPrint);
        iLogo = this.findViewById(R.id.logo_input);
        awalLay = this.findViewById(R.id.awal);
        awal1 = this.findViewById(R.id.awal1);
        awal2 = this.findViewById(R.id.awal2);
        akhirLay = this.findViewById(R.id.akhir);
        akhir1 = this.findViewById(R.id.akhir1);
        tanggal = this.findViewById(R.id.tanggal);
        idpel = this.findViewById(R.id.idpel);
        nama = this.findViewById(R.id.nama);
        tarif = this.findViewById(R.id.tarif);
        periode = this.findViewById(R.id.periode);
        bulan = this.findViewById(R.id.bulan);
        stand_meter = this.findViewById(R.id.stand_meter);
        ref = this.findViewById(R.id.ref);
        tag = this.findViewById(R.id.tag);
        adm = this.findViewById(R.id.adm);
        denda = this.findViewById(R.id.denda);
        ttag = this.findViewById(R.id.ttag);

        fab_set = this.findViewById(R.id.fab_set);
        mBtnPrint = this.findViewById(R.id.button_print);
        mBtnShared = this.findViewById(R.id.shared);
        mBtnConnect = this.findViewById(R.id.button_connect);
        mBtnShared.setOnClickListener(this);
        mBtnPrint.setOnClickListener(this);
        mBtnConnect.setOnClickListener(this);
        fab_set.setOnClickListener(this);

        head1 = this.findViewById(R.id.head1);
        foot1 = this.findViewById(R.id.foot1);
        txtPrinterStatus = this.findViewById(R.id.txtPrinterStatus);
    }

    /**
     * Runs from onCreate and from onResume. The driver is set up only while BLUETOOTH_PRINTER is
     * null, so a resume keeps the driver it already has.
     */
    private void UpdateLay() {
        iLogo.setVisibility(View.VISIBLE);

        // Warn when the device has no Bluetooth adapter
        if (mBluetoothAdapter == null) {
            showToasty("HP anda tidak memiliki Bluetooth", 1);
        }

        if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();
        }
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, not else-ifs; a view has one id, so only one branch runs
        // per click.
        int id = v.getId();
        if (id == R.id.button_print) {
            hsPrint();
        } if (id == R.id.shared) {
            sharedChoice();
        } if (id == R.id.button_connect) {
            printChoice();
        } if (id == R.id.fab_set) {
            // The first time the dialog opens, spinner index 4 is preselected; later openings keep
            // the last pick.
            if (admSelect == -1) admSelect = 4;
            dialogPreviewAdmin();
        }
    }


    //    region partnerTrx String Preview
    private void regexSn() {
        // Each "//" piece is used as a separate pattern on the serial string, and a later piece
        // overwrites a group value set by an earlier one. The loop stores each piece back into
        // regexSnPasca, so after one run the field holds only the last piece. When previewData
        // runs again from the admin dialog, only that piece is applied.
        String[] pecahInRegex = regexSnPasca.split("//");
        for (String piRegex : pecahInRegex) {
            regexSnPasca = piRegex;

            try {
                // Each group is read in its own try block, so an exception while reading one group
                // leaves the other fields as they are.
                PatternMakbul p = PatternMakbul.compile(regexSnPasca);
                MatcherMakbul m = p.matcher(mSn);
                // With several matches, the group value from the last match wins; with no match,
                // the field keeps its earlier value.
                while (m.find()) {
                    resultNama = m.group("nama");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPasca);
                MatcherMakbul m = p.matcher(mSn);
                while (m.find()) {
                    resultTrf = m.group("tarif");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPasca);
                MatcherMakbul m = p.matcher(mSn);
                while (m.find()) {
                    resultSm = m.group("stand_meter");
                }
            } catch (Exception e) {
                // On an exception, stand meter, period and month count fall back to "-", and they
                // are then printed as "-".
                resultSm = "-";
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPasca);
                MatcherMakbul m = p.matcher(mSn);
                while (m.find()) {
                    resultPeriode = m.group("periode");
                }
            } catch (Exception e) {
                resultPeriode = "-";
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPasca);
                MatcherMakbul m = p.matcher(mSn);
                while (m.find()) {
                    resultBulan = m.group("jml_bulan");
                }
            } catch (Exception e) {
                resultBulan = "-";
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPasca);
                MatcherMakbul m = p.matcher(mSn);
                while (m.find()) {
                    resultTag = m.group("tagihan");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPasca);
                MatcherMakbul m = p.matcher(mSn);
                while (m.find()) {
                    resultAdmin = m.group("admin");
                }
            } catch (Exception e) {
                // On an exception, the admin fee falls back to 3000 and replaces any value found
                // by an earlier piece.
                resultAdmin = "3000";
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPasca);
                MatcherMakbul m = p.matcher(mSn);
                while (m.find()) {
                    resultDenda = m.group("denda");
                }
            } catch (Exception e) {
                // The fine falls back to "0" only when no earlier piece set it.
                if (resultDenda == null) {
                    resultDenda = "0";
                }
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPasca);
                MatcherMakbul m = p.matcher(mSn);
                while (m.find()) {
                    resultRef = m.group("ref");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }
        }
    }

    /**
     * Copies the parsed and formatted fields into the preview views; a null field shows as empty
     * text. It then loads the logo and sets up the store header and ad footer.
     */
    private void setTextData() {
        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);
        nama.setText(resultNama);
        tarif.setText(resultTrf);
        stand_meter.setText(resultSm);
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
     * Shows or hides the store name, the address and the ad according to the store settings, and
     * records the choice in the b flags that printText reads.
     */
    private void setTextTemp() {
        DataToko dataToko = Util.getDataToko(PreviewPasca.this);
        if (Util.getNamaToko(PreviewPasca.this)) {
            awal1.setVisibility(View.VISIBLE);
            awal1Get = dataToko.getNama_toko().replaceAll("\\n", "\n");
            awal1.setText(awal1Get);
            bAwal1 = true;
        } else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }
        if (Util.getAlamatToko(PreviewPasca.this)) {
            awal2.setVisibility(View.VISIBLE);
            awal2Get = dataToko.getAlamat().replaceAll("\\n", "\n");
            awal2.setText(awal2Get);
            bAwal2 = true;
        } else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }

        // The header block is visible when at least one of name or address is on; bAwal then also
        // adds a separator after it on the printout.
        if (Util.getNamaToko(PreviewPasca.this) || Util.getAlamatToko(PreviewPasca.this)) {
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;
        } else {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        }

        if (Util.getIklanToko(PreviewPasca.this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = dataToko.getIklan_toko().replaceAll("\\n", "\n");

            // Size setting 0 means the small "{s}" tag on the printout and 11sp on screen; any
            // other value means no tag and 14sp.
            if (Util.getIklanSize(PreviewPasca.this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }

            // Positions 0, 1 and 2 map to the left, center and right tags and gravity. Any other
            // value leaves iklanPos as it was, which is "" at first, and leaves the gravity
            // unchanged.
            switch (Util.getIklanPos(PreviewPasca.this)) {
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

//    endregion

    //    region SHARED

    public void sharedChoice() {
        sharedImage();
    }

    /**
     * Logo mode "1" hides the logo before the capture; any other mode shows it.
     */
    private void sharedImage() {
        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }
        // The 300 ms delay gives the layout time to redraw after the visibility change before
        // llPreview is captured at its current size and saved as "struk".
        handler.postDelayed(() -> {
            final Bitmap storeBitmap = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
            SaveAndShare.save(PreviewPasca.this, storeBitmap, "struk", null, null);
        }, 300);
    }
//    endregion

    //region Printing
    public void printChoice() {
        // If BT is not on, request that it be enabled.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // When there is no driver yet, this click only creates it; the device chooser opens on
            // the next click.
            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice();
            } else if (BLUETOOTH_PRINTER.IsNoConnection()) {
                //show the connect choose dialog
                showBluetoothDeviceChooseDialog();
            } else {
                // The printer is already connected: the shared builder gets its title, message and
                // buttons set again, and confirming stops the current connection and opens the
                // chooser.
                alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (dialog, which) -> {
                });
                alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (dialog, which) -> {
                    BLUETOOTH_PRINTER.stop();
                    showBluetoothDeviceChooseDialog();
                });
                alertDlgBuilder.show();
            }
        } else {
            // mostra dialogo android per abilitare bluetooth.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer arrives in onActivityResult with REQUEST_ENABLE_BT.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    private void previewData() {

        // Runs the patterns again before parsing, so the result fields are refilled on each call.
        regexSn();
        resultTgl = mTgl;
        resultId = mNomor_tujuan;
        try {
            // Keeps only the digits, so "Rp 125.000" becomes "125000". A null bill or fine throws
            // NullPointerException, which the catch below handles.
            resultTag = resultTag.replaceAll("\\D+", ""); // replace apapun selain 0-9
            resultAdmin = resultAdmin == null ? null : resultAdmin.replaceAll("\\D+","");
            resultDenda = resultDenda.replaceAll("\\D+","");

            // textAdm is parsed as it is, without stripping non-digits; any other character in it
            // makes parseInt throw.
            if (textAdm != null) {
                admVal = Integer.parseInt(textAdm);
            } else {
                admVal = Integer.parseInt(resultAdmin);
            }
            int dendaVal = Integer.parseInt(resultDenda);

            tagVal = Integer.parseInt(resultTag);
            // Example: bill 125000, admin 2500 and fine 0 give 127500, which is formatted as
            // 127,500. Each part must fit in an int, or parseInt throws.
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
     * With a URL, Glide loads the logo in the background and shows it when it is ready; no failure
     * callback is overridden, so a failed load leaves the view as it is. Without a URL, the
     * launcher icon is shown unless the mode is "2".
     */
    private void getLogo() {
        // Set Logo if available
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(this)
                    .asBitmap()
                    .load(logoUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    // convertImage is applied before the logo is shown, so setLogo later prints
                    // this converted bitmap.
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
                mBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.ic_launcher);
                mBitmap = BitmapUtil.convertImage(mBitmap);
                showImage(mBitmap);
            }
        }
    }

    private void setLogo() {

        // Mode "0" never prints a logo, even though one may be shown on screen.
        if (logoLay.equals("0")) {
            mBitmapPrint = null;
        } else if (logoLay.equals("2") && logoUrl.isEmpty()) {
            mBitmapPrint = null;
        } else {
            // Uses the BitmapDrawable set by showImage, or prints no logo before it is set. The
            // printed bitmap is the drawable's own bitmap, so the grayscale filter on the ImageView
            // does not apply to it. The bitmap is scaled to a width of 384 before printing.
            mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
        }

    }

    /**
     * Only the on-screen view is turned gray: saturation 0 removes color through a filter, and the
     * bitmap itself is left as it was.
     */
    private void showImage(Bitmap bitmap) {
        iLogo.setBackground(null);
        iLogo.setImageBitmap(bitmap);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iLogo.setColorFilter(filter);
    }

    private void hsPrint() {
        // setLogo must run before hsPrintBl so that mBitmapPrint matches the logo shown at this
        // moment.
        showProgressDialogSmall();
        setLogo();
        hsPrintBl();
    }

    private void printText() {
        // Dont forget send printer.CR() to print that text in print head.
        // Align modes: 0 = left, 1 = center, 2 = right
        if (bAwal1) {
            // Store name and address are centered, and a left-aligned separator follows when
            // either one is present.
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
        // Each row is the padded label plus ":", then a space and the value on the same line,
        // ended by CR.
        BLUETOOTH_PRINTER.printTaggedText(String.format(tab_long, getResources().getString(R.string.tanggal), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(String.format(tab_long, getResources().getString(R.string.idpel), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
        BLUETOOTH_PRINTER.CR();
        if (resultNama != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tab_long, getResources().getString(R.string.nama_pelanggan), ":"));
            // A name longer than tapRem goes on its own line, right-aligned. The align mode goes
            // back to left after the CR so the following rows start at the left.
            if (resultNama.length() > tapRem) {
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                BLUETOOTH_PRINTER.printTaggedText(resultNama);
            } else
                BLUETOOTH_PRINTER.printTaggedText(" " + resultNama);
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }
        if (resultTrf != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tab_long, getResources().getString(R.string.tarif_daya), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultTrf);
            BLUETOOTH_PRINTER.CR();
        }
        if (resultPeriode != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tab_long, getResources().getString(R.string.bl_th), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultPeriode);
            BLUETOOTH_PRINTER.CR();
        }
        if (resultBulan != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tab_long, getResources().getString(R.string.bulan), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultBulan);
            BLUETOOTH_PRINTER.CR();
        }
        if (resultSm != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tab_long, getResources().getString(R.string.stand_meter), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultSm);
            BLUETOOTH_PRINTER.CR();
        }
        if (resultRef != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tab_long, getResources().getString(R.string.ref), ":"));
            // A long reference keeps its first tapRem-1 characters on the label row. The rest goes
            // on the next row behind an empty 12-column label and two spaces, so it lines up under
            // the value.
            if (resultRef.length() > tapRem) {
                String refFirst = resultRef.substring(0, tapRem - 1);
                String refLast = resultRef.substring(tapRem - 1);
                BLUETOOTH_PRINTER.printTaggedText(" " + refFirst);
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.printTaggedText(String.format(tab_long, "", "  " + refLast));
            } else
                BLUETOOTH_PRINTER.printTaggedText(" " + resultRef);
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }

        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        if (rptag != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tab_long, getResources().getString(R.string.tagihan), ":"));
            // " %s %12s" right-aligns the amount in 12 columns after "Rp", so "127,500" gets 5
            // spaces in front and all amounts end in the same column.
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rptag));
        }
        // CR sits outside the null check, so a skipped amount still sends a line feed.
        BLUETOOTH_PRINTER.CR();
        if (rpdenda != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tab_long, getResources().getString(R.string.denda), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rpdenda));
        }
        BLUETOOTH_PRINTER.CR();
        if (rpadm != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tab_long, getResources().getString(R.string.admin_bank), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rpadm));
        }
        BLUETOOTH_PRINTER.CR();
        if (rpttag != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tab_long, getResources().getString(R.string.total_tag), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rpttag));
        }
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        // The footer text is taken from the footer view on screen, centered, followed by three
        // fixed text resources.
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
                // The position and size tags come before the ad text, and "{br}" ends the line. If
                // this throws, the plain ad text is sent with a CR.
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");
            } catch (Exception e) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }

        }

        // akhiran is printed last, left-aligned, after an extra CR.
        if (!TextUtils.isEmpty(akhiran)) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(akhiran);
            BLUETOOTH_PRINTER.CR();
        }
    }

    //    endregion

    //    region HS
    private void hsPrintBl() {
        try {
            // Begin, LF and SetDefaultSetting run before any content on each print. A null driver
            // throws here, and the catch shows "Print failed.".
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetDefaultSetting();


            if (mBitmapPrint != null) {
                // With a logo, the text is sent from executorService after a 3000 ms pause, and
                // the progress dialog is hidden from there. The catch below covers only the calls
                // made on this thread.
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);

                // Give the printer time to finish the logo before sending the text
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
                // Without a logo, the text and two feeds are sent right away on this thread.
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
//    endregion

    @Override
    public void onResume() {
        super.onResume();
        // Runs UpdateLay on each resume; the driver is created only if it is still null.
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
     * Receives the driver's connection messages, reading the "flag" key and, for state changes,
     * the "state" key. It updates the status text and switches between the connect and print
     * buttons.
     */
    static class BluetoothHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a closed activity alive.
         */
        private final WeakReference<PreviewPasca> myWeakReference;

        BluetoothHandler(PreviewPasca activity) {
            myWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewPasca activity = myWeakReference.get();
            // Once the activity is gone, messages are dropped.
            if (activity != null) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                int flag = bundle.getInt("flag");
                switch (flag) {
                    case Contants.FLAG_STATE_CHANGE: // state change
                        int state = bundle.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            case 34: // connecting
                                activity.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            // Connected: the device name is appended right after the status text.
                            // If bluetoothDevice is null, getName throws and the literal
                            // "bluetoothDevice" is appended instead.
                            case Contants.CONNECTED_BY_BLUETOOTH: // connected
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
                            // Not connected: only the connect button is shown.
                            case Contants.UNCONNECTED: // no connection
                                activity.txtPrinterStatus.setText(R.string.no_printer_connected);
                                activity.mBtnConnect.setVisibility(View.VISIBLE);
                                activity.mBtnPrint.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                        break;
                    // A failed connection also switches back to the connect button.
                    case Contants.FLAG_FAIL_CONNECT: // unable to connect
                        activity.showToasty("Connection failed.", 1);
                        activity.mBtnConnect.setVisibility(View.VISIBLE);
                        activity.mBtnPrint.setVisibility(View.GONE);
                        break;
                    // This flag shows the connecting title but already shows the print button.
                    case Contants.FLAG_SUCCESS_CONNECT: // connecting
                        activity.txtPrinterStatus.setText(R.string.title_connecting);
                        activity.mBtnConnect.setVisibility(View.GONE);
                        activity.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                    default: {
                    }
                }
            }
        }
    }

    /**
     * Initialize the HS Bluetooth printer driver and attach the
     * handler that receives its connection state messages.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");
        // Each call attaches a new BluetoothHandler for this activity to the driver returned by
        // getInstance.
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(PreviewPasca.this));
    }

    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog dialog = new BluetoothDeviceDialog();
        // When a device is picked, it is stored in the static field the handler reads. The driver
        // is started and connected to it, and a handler for this activity is attached again.
        dialog.setOnDeviceItemClickListener(device -> {
            bluetoothDevice = device;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(bluetoothDevice);
            initializeBluetoothDevice();
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Handles the result of the request to enable Bluetooth.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + resultCode);
        // If Bluetooth was enabled, the driver is set up and the device chooser opens right away;
        // a cancel or any other result only shows a toast.
        if (requestCode == REQUEST_ENABLE_BT) {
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
        // A negative request code also shows the not-enabled message.
        if (requestCode < 0) {
            showToasty(getString(R.string.bt_not_enabled_leaving), 4);
        }
    }

    /**
     * Lets the user override the admin fee. The dialog shows the formatted bill and a spinner of
     * ADMIN_BANK entries preselected at admSelect.
     */
    public void dialogPreviewAdmin() {
        decimalFormat.applyPattern("#,###,###,###");
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_preview_admin, null);
        TextView tharga = view.findViewById(R.id.harga);
        PowerSpinnerView spinadmin = view.findViewById(R.id.spin_adm);

        tharga.setText(rptag);
        List<IconSpinnerItem> iconSpinnerItems = new ArrayList<>();
        for (String item : ADMIN_BANK) {
            iconSpinnerItems.add(new IconSpinnerItem(item, null));
        }

        spinadmin.setSpinnerAdapter(new IconSpinnerAdapter(spinadmin));
        spinadmin.setItems(iconSpinnerItems);
        // Each selection records the item text and index; the text only takes effect when "Set
        // Admin" is pressed.
        spinadmin.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<IconSpinnerItem>) (oldIndex, oldItem, newIndex, newItem) -> {
            spin_admVal = newItem.getText().toString();
            admSelect = newIndex;
        });
        spinadmin.selectItemByIndex(admSelect);
        builder.setPositiveButton("Set Admin", (dialog, which) -> {
            // If no item was selected, spin_admVal is null and previewData falls back to the
            // parsed admin fee. previewData runs regexSn again and recalculates the total, then
            // setTextData refreshes the views and reloads the logo.
            textAdm = spin_admVal;
            previewData();
            setTextData();
            dialog.dismiss();
        });
        // Cancel closes the dialog and keeps the current fee and admSelect.
        builder.setNeutralButton("BATAL", (dialog, which) -> dialog.dismiss());
        builder.setView(view);
        builder.create().show();
    }

    //endregion
}
