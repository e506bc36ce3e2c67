/*
 * Shows a bill-payment receipt built from the transaction extras in the launching Intent, and lets
 * the user change the admin fee, share the receipt as an image, or print it on a Bluetooth
 * printer. onCreate reads the extras, regexSn pulls named fields out of the SN text, previewData
 * turns the amounts into formatted strings, and setTextData copies everything into the views and
 * loads the logo. The admin dialog reruns the last two steps with the chosen fee. Printing goes
 * through the driver held in BLUETOOTH_PRINTER, whose state messages reach the static
 * BluetoothHandler, which swaps the connect and print buttons. printText builds the printed
 * receipt from the same result and rp fields the preview shows, so those must be filled before
 * printing.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.skydoves.powerspinner.PowerSpinnerView;

import driver.BitmapConvertUtil;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PreviewTelkom extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PreviewTelkom";
    //===============================BLUETOOTH===================================
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Admin fee choices offered by dialogPreviewAdmin, kept as digit-only strings so the chosen
     * text can go straight to Integer.parseInt in previewData. Index 4 is "3000", the entry
     * onClick preselects the first time the dialog opens.
     */
    private static final String[] ADMIN_BANK = {"1000", "1500", "2000", "2500", "3000", "3500", "4000", "4500", "5000", "5500", "6000", "6500", "7000", "7500", "8000", "9500", "10000"};
    /**
     * Static so the static BluetoothHandler can read the chosen device's name. It is set when a
     * device is picked in showBluetoothDeviceChooseDialog and is shared by every instance of this
     * activity.
     */
    private static BluetoothDevice bluetoothDevice;

    LinearLayout awalLay, akhirLay;
    TextView txtPrinterStatus, head1, foot1, awal1, awal2, akhir1, tanggal, idpel, nama, periode, bulan, ref, tag, adm, denda, ttag;
    FloatingActionButton fab_set;
    /**
     * Whole-rupiah amounts computed by previewData. ttagVal is tagVal plus admVal plus the denda
     * value parsed in the same run.
     */
    int admVal, tagVal, ttagVal, nomVal;
    ImageView iLogo;
    Context context;
    String mTgl, mKode, mNomor_tujuan, mHarga, mSn;
    LinearLayout llPreview;
    MaterialButton mBtnPrint, mBtnShared, mBtnConnect;
    String regexSnTelkom;
    /**
     * The result strings come from the SN through regexSn, except resultTgl and resultId, which
     * are copied from the extras. The rp strings hold the same amounts after previewData formats
     * them, and they stay null until a parse succeeds.
     */
    String resultTgl, resultId, resultNama, resultPeriode, resultBulan, resultTag, resultAdmin, resultDenda, resultRef, rpadm, rpdenda, rptag, rpttag;
    private String logoUrl, logoLay, akhiran;

    String awal1Get, awal2Get, akhirGet;
    /**
     * Mirror the header and ad visibility chosen in setTextTemp, so printText prints the same
     * sections the preview shows.
     */
    boolean bAwal1, bAwal2, bAwal, bAkhir;
    /**
     * spin_admVal tracks the spinner's current pick. textAdm only takes that value when Set Admin
     * is pressed, and once it is non-null it overrides the admin value parsed from the SN.
     */
    String spin_admVal;
    private String textAdm;
    Uri contentUri;
    /**
     * Groups thousands using the default locale's separator, so 127500 becomes 127,500 where that
     * separator is a comma.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    Bitmap mBitmap, mBitmapPrint;
    /**
     * Set to false by previewData when an amount cannot be parsed.
     */
    Boolean previewPrint = true;
    //===============================BLUETOOTH===================================
    byte headbyte1 = 1;
    int type_printer = Contants.TYPE_58;
    /**
     * Left-justifies the label in 12 columns and then appends the second argument. For example,
     * ("Tanggal", ":") gives "Tanggal     :", so the values that follow line up.
     */
    String tabLong = "%-12s%s";
    private BluetoothAdapter mBluetoothAdapter = null;
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    /**
     * Created on the main thread, and used to delay the share capture in sharedImage.
     */
    private Handler handler = new Handler();
    private AlertDialog.Builder alertDlgBuilder;

    /**
     * -1 means no fee has been picked yet. onClick replaces it with 4 before the first dialog, and
     * the spinner listener then keeps it at the latest picked index.
     */
    int admSelect = -1;
    /**
     * Printer tag prefixes that setTextTemp builds for the ad text. They stay empty when no size
     * or position tag applies.
     */
    String iklanSize = "", iklanPos = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_telkom);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        alertDlgBuilder = new AlertDialog.Builder(this);

        regexSnTelkom = Setup.getRegexSn(this).getRegexSnTelkom();

        // requireNonNull makes a launch without extras fail here with a NullPointerException. Each
        // extra is cast to String, so an extra of another type would throw ClassCastException.
        mTgl = (String) Objects.requireNonNull(getIntent().getExtras()).get("TANGGAL");
        mKode = (String) Objects.requireNonNull(getIntent().getExtras()).get("KODEPRODUK");
        mNomor_tujuan = (String) Objects.requireNonNull(getIntent().getExtras()).get("NOMORTUJUAN");
        mHarga = (String) Objects.requireNonNull(getIntent().getExtras()).get("HARGA");
        mSn = (String) Objects.requireNonNull(getIntent().getExtras()).get("SN");

        StrukLogo strukLogo = Setup.getLogo(PreviewTelkom.this);
        logoLay = strukLogo.getLogoLay();
        akhiran = strukLogo.getAkhiran();
        // A logo URL saved in preferences takes precedence over the URL from the StrukLogo
        // settings.
        if (!TextUtils.isEmpty(PreferencesSettings.getLogoStruk(this))) {
            logoUrl = PreferencesSettings.getLogoStruk(this);
        } else {
            logoUrl = strukLogo.getLogoUrl();
        }

        // Order matters here. Views must be bound before UpdateLay touches iLogo, and previewData
        // must fill the rp strings before setTextData copies them into the views.
        InitUIControl();
        UpdateLay();
        previewData();
        setTextData();
        getgaris();

    }

    /**
     * Binds every view field and routes the four buttons to onClick. It must run before any method
     * that reads a view field.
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
        periode = findViewById(R.id.periode);
        bulan = findViewById(R.id.bulan);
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
     * Runs from onCreate and again on every onResume. As a result, the logo is made visible again
     * after sharedImage hid it, and the no-Bluetooth toast repeats on each resume. The driver is
     * only set up while BLUETOOTH_PRINTER is still null.
     */
    private void UpdateLay() {
        iLogo.setVisibility(View.VISIBLE);

        //check bluetooth device
        if (mBluetoothAdapter == null) {
            showToasty("HP anda tidak memiliki Bluetooth", 1);
        }
        if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();
        }

    }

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
        // The first opening preselects index 4, "3000", which matches the admin fallback regexSn
        // uses when the admin group fails.
        if (id == R.id.fab_set) {
            if (admSelect == -1)
                admSelect = 4;
            dialogPreviewAdmin();
        }
    }

    /**
     * Splits the configured pattern text on "//" and runs each piece against the SN once per named
     * group, so one piece may supply some fields and a later piece others. Within a piece, the
     * last match of a group wins. A piece that finds no match leaves earlier values in place, and
     * fields that are never found stay null.
     */
    private void regexSn() {
        String[] regexSnLines = regexSnTelkom.split("//");
        for (String line : regexSnLines) {

            regexSnTelkom = line;
            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnTelkom);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultNama = matcher.group("nama");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnTelkom);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultPeriode = matcher.group("periode");

                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnTelkom);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultBulan = matcher.group("jml_bulan");

                }
            } catch (Exception e) {
                // Any failure on any piece sets "-", even when an earlier piece already found the
                // month count.
                resultBulan = "-";
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnTelkom);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultTag = matcher.group("tagihan");

                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnTelkom);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultAdmin = matcher.group("admin");

                }
            } catch (Exception e) {
                // As with the month count, a failure forces the 3000 fallback whatever an earlier
                // piece found.
                resultAdmin = "3000";
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnTelkom);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultDenda = matcher.group("denda");
                }
            } catch (Exception e) {
                // Unlike the other fallbacks, denda only defaults to "0" when no earlier piece
                // filled it.
                if (resultDenda == null) {
                    resultDenda = "0";
                }
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnTelkom);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultRef = matcher.group("ref");

                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }
            //regex end
        }

    }

    /**
     * Copies the extras and the parsed and formatted fields into the preview, where a null field
     * shows as empty. It also reloads the logo and rebuilds the header and ad blocks, so calling
     * it again after the admin dialog refreshes the whole receipt.
     */
    private void setTextData() {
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
     * Reads the store settings to show or hide the name, address and ad blocks. Each choice is
     * recorded in the b flags that printText checks.
     */
    private void setTextTemp() {

        DataToko dataToko = Util.getDataToko(this);
        //awal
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
        // The header container is hidden only when both name and address are off. bAwal then also
        // stops printText from printing the separator under the header.
        if (!Util.getNamaToko(this) && !Util.getAlamatToko(this)) {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        } else {
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;
        }

        //akhir
        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = dataToko.getIklan_toko().replaceAll("\\n", "\n");
            // Size setting 0 selects the small variant, which is 11sp on screen and the {s} tag
            // for the printer. Any other value uses 14sp and no tag.
            if (Util.getIklanSize(this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }
            // A position other than 0, 1 or 2 leaves iklanPos and the gravity as they were.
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

    /**
     * SHARED
     */

    public void sharedChoice() {
        sharedImage();
    }

    /**
     * Layout mode "1" hides the logo from the shared image. The 300 ms delay lets that visibility
     * change be laid out before llPreview is drawn into a bitmap at its current width and height.
     */
    private void sharedImage() {
        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(() -> SaveAndShare.save(PreviewTelkom.this, loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight()), "struk", null, null), 300);
    }

    /**
     * PRINT
     */

    public void printChoice() {
        // Each tap moves one stage toward a usable printer: enable Bluetooth, create the driver,
        // then pick a device. When a connection already exists, it asks before stopping that link
        // and choosing another device. The shared builder is reconfigured every time, so its
        // buttons carry the current callbacks.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();
        } else if (BLUETOOTH_PRINTER.IsNoConnection()) {
            showBluetoothDeviceChooseDialog();
        } else {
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
    }

    /**
     * Reruns regexSn, strips everything except digits from each amount, and sums them. For
     * example, tagihan "Rp 125.000", admin "2.500" and no denda give 125000 + 2500 + 0 = 127500. A
     * null or non-numeric amount throws, is caught, and leaves the rp strings from the previous
     * run in place (null on the first run).
     */
    private void previewData() {
        regexSn();
        resultTgl = mTgl;
        resultId = mNomor_tujuan;

        try {
            resultTag = resultTag.replaceAll("\\D+", "");

            // A null admin value is tolerated at this point because textAdm may supply the fee
            // instead.
            if (resultAdmin != null)
                resultAdmin = resultAdmin.replaceAll("\\D+", "");

            resultDenda = resultDenda == null ? "0" : resultDenda.replaceAll("\\D+", "");

            // A fee picked in the dialog takes priority over the admin value found in the SN.
            if (textAdm != null)
                admVal = Integer.parseInt(textAdm);
            else
                admVal = Integer.parseInt(resultAdmin);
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
     * A logo URL is loaded asynchronously through Glide, so the logo can appear after the rest of
     * the preview. Without a URL, the launcher icon is used unless the layout mode is "2". Either
     * bitmap passes through BitmapUtil.convertImage and then showImage.
     */
    private void getLogo() {
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(this).asBitmap().load(logoUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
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
                mBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);
                mBitmap = BitmapUtil.convertImage(mBitmap);
                showImage(mBitmap);
            }
        }
    }

    /**
     * Decides what printImage receives. Layout "0" never prints a logo, and layout "2" prints none
     * when there is no URL.
     */
    private void setLogo() {
        if (logoLay.equals("0")) {
            mBitmapPrint = null;
        } else if (logoLay.equals("2") && logoUrl.isEmpty()) {
            mBitmapPrint = null;
        } else {
            // Takes whatever bitmap iLogo is showing when printing starts; a logo still loading
            // through Glide is not printed. The grayscale filter from showImage is not part of this
            // bitmap. The result is scaled to 384 px wide.
            mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
        }

    }

    private void showImage(Bitmap bitmap) {
        iLogo.setBackground(null);
        // display the bitmap in grayscale
        iLogo.setImageBitmap(bitmap);
        // Saturation 0 reduces every colour to its gray level, but only in how iLogo draws.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        iLogo.setColorFilter(filter);
    }

    /**
     * The progress dialog opens before setLogo captures the bitmap, and hsPrintBl closes it on
     * each of its paths.
     */
    private void hsPrint() {
        showProgressDialogSmall();
        setLogo();
        hsPrintBl();
    }

    /**
     * Sends the receipt to the connected driver as a sequence of align-mode, tagged-text and CR
     * calls, in the same order as the on-screen preview, with garisText as the separator line.
     * Optional rows are skipped when their field is null.
     */
    private void printText() {

        //head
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

        // Each row is the padded label from tabLong, then a space, then the value.
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));

        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.no_jastel), ":"));

        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
        BLUETOOTH_PRINTER.CR();

        if (resultNama != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
            // A name longer than 20 characters moves to its own line in align mode 2 instead of
            // following the label. The mode is then reset to 0, the mode the other rows use.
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
            // A long reference gets the same treatment as a long name, but uses align mode 1.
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
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tagihan), ":"));
            // Right-justifies the amount in 12 columns after "Rp", so "127,500" becomes " Rp
            // 127,500" and the four amounts line up.
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rptag));
        }
        // The CR sits outside the if, so a null amount still leaves an empty line.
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
        BLUETOOTH_PRINTER.SetAlignMode(headbyte1);

        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(foot1.getText().toString());
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.informasi_telkom));
        BLUETOOTH_PRINTER.CR();

        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
            try {
                // The ad text is sent with the position and size tags from setTextTemp. If that
                // call throws, the text is sent again as plain text followed by a CR.
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");
            } catch (Exception e) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }
        }
        // The akhiran text from the StrukLogo settings is printed last, and only when it is not
        // empty.
        if (!TextUtils.isEmpty(akhiran)) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(akhiran);
            BLUETOOTH_PRINTER.CR();
        }

    }

    /**
     * A null BLUETOOTH_PRINTER, or any driver failure before the hand-off to executorService,
     * lands in the catch. The catch closes the progress dialog and shows "Print failed.".
     */
    private void hsPrintBl() {
        try {
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetDefaultSetting();

            if (mBitmapPrint != null) {
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);

                // give the printer time to finish the image before the text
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

    @SuppressLint("SetTextI18n")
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

    //===================================================BLUETOOTH===============================================================

    private void initializeBluetoothDevice() {
        // Points BLUETOOTH_PRINTER at the instance getInstance returns and gives it a new
        // BluetoothHandler for this activity, so state messages update these views. It is called
        // again after each connect.
        Log.d(TAG, "setupChat()");
        // Initialize the HsBluetoothPrintDriver to perform bluetooth connections
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
    }

    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog bluetoothDeviceDialog = new BluetoothDeviceDialog();
        // The picked device is stored before connect runs, because BluetoothHandler reads its name
        // when the connected state arrives.
        bluetoothDeviceDialog.setOnDeviceItemClickListener(device -> {
            PreviewTelkom.bluetoothDevice = device;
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

        // Only the Bluetooth-enable request is handled. RESULT_OK goes straight on to driver setup
        // and device selection.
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

                break;
        }


        if (requestCode < 0) {
            showToasty(getString(R.string.bt_not_enabled_leaving), 4);
        }
    }

    /**
     * Static, with a WeakReference, so a pending message does not keep a finished activity alive.
     * Messages that arrive after the activity has been collected are ignored.
     */
    @SuppressLint("HandlerLeak")
    static class BluetoothHandler extends Handler {

        private final WeakReference<PreviewTelkom> myWeakReference;

        BluetoothHandler(PreviewTelkom mActivity) {
            myWeakReference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewTelkom theActivity = myWeakReference.get();
            if (theActivity != null) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // The driver's messages carry a "flag" for the event kind and, for state changes,
                // a "state" value. A missing key reads as 0.
                int flag = bundle.getInt("flag");
                switch (flag) {
                    case Contants.FLAG_STATE_CHANGE: // state change
                        int state = bundle.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            case Contants.CONNECTED_BY_BLUETOOTH: // connected
                                theActivity.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // The device name is appended directly after the status text.
                                    // If bluetoothDevice is null, the call throws and the literal
                                    // "bluetoothDevice" is appended instead.
                                    theActivity.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception e) {
                                    theActivity.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                // Connected states swap the connect button for the print button,
                                // and the not-connected and connection-failure cases swap them
                                // back.
                                theActivity.mBtnConnect.setVisibility(View.GONE);
                                theActivity.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            case 34: // connecting
                                theActivity.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            case Contants.UNCONNECTED: // not connected
                                theActivity.txtPrinterStatus.setText(R.string.no_printer_connected);
                                theActivity.mBtnConnect.setVisibility(View.VISIBLE);
                                theActivity.mBtnPrint.setVisibility(View.GONE);
                                break;

                        }
                        break;
                    case Contants.FLAG_FAIL_CONNECT: // unable to connect
                        theActivity.showToasty("Connection failed.", 1);
                        theActivity.mBtnConnect.setVisibility(View.VISIBLE);
                        theActivity.mBtnPrint.setVisibility(View.GONE);
                        break;
                    case Contants.FLAG_SUCCESS_CONNECT: // connecting
                        theActivity.txtPrinterStatus.setText(R.string.title_connecting);
                        theActivity.mBtnConnect.setVisibility(View.GONE);
                        theActivity.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                }

            }
        }

    }

    /**
     * Shows the bill amount and a spinner of ADMIN_BANK fees. Picking an item updates spin_admVal
     * and admSelect at once, even if the dialog is later cancelled, so the next opening preselects
     * the last pick. Only Set Admin copies the pick into textAdm and rebuilds the preview.
     */
    public void dialogPreviewAdmin() {
        decimalFormat.applyPattern("#,###,###,###");
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_preview_admin, null);

        TextView tvHarga = view.findViewById(R.id.harga);
        PowerSpinnerView spinAdm = view.findViewById(R.id.spin_adm);

        tvHarga.setText(rptag);

        List<IconSpinnerItem> list = new ArrayList<>();
        for (String s : ADMIN_BANK) {
            list.add(new IconSpinnerItem(s, null));
        }

        spinAdm.setSpinnerAdapter(new IconSpinnerAdapter(spinAdm));
        spinAdm.setItems(list);

        spinAdm.setOnSpinnerItemSelectedListener((int oldIndex, IconSpinnerItem oldItem, int position, IconSpinnerItem item) -> {
            spin_admVal = item.getText().toString();
            admSelect = position;
        });
        // The listener is attached before this call, so the preselected entry reaches spin_admVal
        // and admSelect.
        spinAdm.selectItemByIndex(admSelect);

        builder.setPositiveButton("Set Admin", (dialog, which) -> {
            // spin_admVal holds the last selection the spinner listener delivered, including the
            // entry preselected when the dialog opened.
            textAdm = spin_admVal;
            // previewData must run before setTextData so the views receive the recomputed totals.
            previewData();
            setTextData();
            dialog.dismiss();
        });

        builder.setNeutralButton("BATAL", (dialog, which) -> dialog.dismiss());

        builder.setView(view);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

}
