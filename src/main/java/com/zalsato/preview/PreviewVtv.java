/*
 * Shows a printable receipt for a voucher purchase passed in through the intent extras, then lets
 * the user share it as an image or print it on a Bluetooth printer. onCreate reads the extras and
 * logo settings, binds the views, makes sure a print driver exists, and derives the receipt fields
 * (previewData via regexSn), before setTextData fills the preview. Those result fields and the
 * b-flags set while filling the preview are shared state that printText later reads to rebuild the
 * same receipt line by line. Printing goes hsPrint → setLogo → hsPrintBl → printText, and
 * BluetoothHandler switches the Connect and Print buttons as the driver reports connection
 * changes.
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
import com.zalsato.database.DBProduk;
import com.zalsato.driver.Contants;
import com.zalsato.driver.HsBluetoothPrintDriver;
import com.zalsato.model.HargaVtv;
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
import java.util.Locale;
import java.util.Objects;

public class PreviewVtv extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code for the system enable-Bluetooth prompt started in printChoice and answered in
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private static final String TAG = "PreviewVtv";

    /**
     * Static so the static BluetoothHandler can read the chosen device's name when a connection is
     * reported.
     */
    private static BluetoothDevice bluetoothDevice = null;
    TextView tanggal, idpel, nama, ref, ttag, paket;
    FloatingActionButton fab_set;
    MaterialButton mBtnPrint, mBtnShared, mBtnConnect;
    ImageView iLogo;
    TextView awal1, awal2, akhir1, txtPrinterStatus;
    LinearLayout awalLay, akhirLay, llPreview;
    String awal1Get, awal2Get, akhirGet, cekHarga;
    /**
     * Formats the computed total into rptag with the default locale's grouping separator, e.g.
     * 13000 → "13,000" in an English locale.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Set to false by previewData when the price or admin fee cannot be parsed.
     */
    Boolean previewPrint = true;
    /**
     * admVal is the admin fee and tagVal the total in whole rupiah; type_printer is the
     * paper-width type passed to printImage.
     */
    int admVal, tagVal, type_printer = Contants.TYPE_58;
    /**
     * Left-justifies a label in 12 columns before appending the colon, e.g. "Date" becomes "Date"
     * plus eight spaces and then ":", so the values line up.
     */
    String tabLong = "%-12s%s";
    Bitmap mBitmapPrint, mBitmap;
    private BluetoothAdapter mBluetoothAdapter = null;
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    /**
     * rptag holds the formatted total and stays null when previewData fails, which hides the total
     * line in printText.
     */
    String rptag, mNomor_tujuan, mSn, mKode, mHarga, mTgl, mNama, mMessage;
    String regexCek = "";
    Uri contentUri;
    String hargaSplit = "", regexSplit = "";
    String resultTgl, resultId, resultNama, resultRef, resultHarga, resultPaket, produkGet;
    TextView head1, foot1;
    DBProduk dbProduk;
    private String logoUrl;
    private String logoLay;
    private String akhiran;
    private String textAdm;
    private AlertDialog.Builder alertDlgBuilder;
    private DecimalFormat formatDecimal = (DecimalFormat) NumberFormat.getInstance(Locale.US);
    private Handler handler = new Handler();
    /**
     * Inline print tags chosen in setTextTemp and put in front of the advertisement text when it
     * is printed.
     */
    String iklanSize = "", iklanPos = "";

    /**
     * Record which header and footer blocks are visible in the preview so that printText prints
     * the same blocks.
     */
    boolean bAwal, bAwal1, bAwal2, bAkhir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_vtv);

        dbProduk = DBProduk.getInstance(this);
        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        alertDlgBuilder = new AlertDialog.Builder(this);

        // requireNonNull throws if the intent carries no extras at all; a missing key only yields
        // null, and a non-String value fails the cast.
        mTgl = (String) Objects.requireNonNull(getIntent().getExtras()).get("TANGGAL");
        mKode = (String) Objects.requireNonNull(getIntent().getExtras()).get("KODEPRODUK");
        mNomor_tujuan = (String) Objects.requireNonNull(getIntent().getExtras()).get("NOMORTUJUAN");
        mHarga = (String) Objects.requireNonNull(getIntent().getExtras()).get("HARGA");
        mSn = (String) Objects.requireNonNull(getIntent().getExtras()).get("SN");

        StrukLogo logo = Setup.getLogo(this);
        logoLay = logo.getLogoLay();
        akhiran = logo.getAkhiran();

        // A logo saved in preferences takes precedence over the one from the StrukLogo setup.
        String logoStruk = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(logoStruk)) {
            logoUrl = logoStruk;
        } else {
            logoUrl = logo.getLogoUrl();
        }

        // Order matters: previewData must fill the result fields and rptag before setTextData
        // copies them into the views.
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

    @SuppressLint("SetTextI18n")
    private void UpdateLay() {
        iLogo.setVisibility(View.VISIBLE);
        // Only warns; printChoice still falls through to the enable-Bluetooth request when there
        // is no adapter.
        if (mBluetoothAdapter == null) {
            showToasty("HP anda tidak memiliki Bluetooth", 1);
        }
        // Runs again from onResume, but the driver is set up only when none is held yet.
        if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();
        }
    }

    @Override
    public void onClick(View view) {
        // Each id is checked on its own, so one click runs at most one of the four actions.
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
     * Fills resultRef, resultHarga and resultId straight from the extras and resolves a display
     * name for the product into resultPaket. Any failure while reading the price table leaves
     * resultPaket as the raw product code.
     */
    private void regexSn() {
        resultRef = mSn;
        resultHarga = mHarga;
        resultId = mNomor_tujuan;
        try {
            HargaVtv hargaVtv = Setup.getHargaVtv(this);
            // Drops everything from the first run of digits that is followed by more text, then
            // any remaining digits, and uppercases what is left, e.g. "vtv12abc" → "VTV" and
            // "abc5" → "ABC".
            String mKodeSplit = mKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "").toUpperCase();
            String[] hargaArrays = hargaVtv.getHarga_vtv().split(",");
            String[] namaArrays = hargaVtv.getNama_vtv().split(",");
            int position = -1;

            // Each comma-separated entry is matched on the part after its first dot, e.g. "x.VTV"
            // matches "VTV". The last matching entry wins, and an entry with no dot throws, which
            // the outer catch absorbs.
            for (int i = 0; i < hargaArrays.length; i++) {
                String[] splits = hargaArrays[i].split("\\.");
                String hargaArray = splits[1].toUpperCase();
                if (hargaArray.equals(mKodeSplit)) {
                    position = i;
                }
            }
            // The name stored in the database for the full code comes first; the parallel entry in
            // the name list is the fallback, and if that index is out of range the outer catch
            // keeps the raw code.
            if (position > -1) {
                try {
                    String name = dbProduk.getProdukNama(mKode);
                    if (!TextUtils.isEmpty(name)) {
                        mKode = name;
                    } else {
                        mKode = namaArrays[position];
                    }
                } catch (Exception e) {
                    mKode = namaArrays[position];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, so resultPaket always ends up holding whatever mKode holds
        // at this point.
        resultPaket = mKode;
    }

    private void setTextData() {
        tanggal.setText(mTgl);
        idpel.setText(resultId);
        nama.setText(resultNama);
        ref.setText(resultRef);
        paket.setText(resultPaket);
        ttag.setText(rptag);
        getLogo();
        setTextTemp();
    }

    /**
     * Shows or hides the store name, address and advertisement from the store settings, and
     * records the matching b-flags and print tags for printText. The outer header block is hidden
     * only when both the name and the address are off.
     */
    @SuppressLint("SetTextI18n")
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
            // A size setting of 0 selects the small "{s}" print tag and 11sp in the preview; any
            // other value prints without a size tag and shows 14sp.
            if (Util.getIklanSize(this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }

            // A position outside 0–2 keeps the preview's current gravity and the previous
            // iklanPos, which is "" on first use.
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

    /**
     * With logo layout "1" the logo is hidden before capture. The 300 ms delay gives the layout
     * time to apply that change before llPreview is drawn into the bitmap that is saved as
     * "struk".
     */
    private void sharedImage() {
        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(() -> SaveAndShare.save(PreviewVtv.this, loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight()), "struk", null, null), 300);
    }

    public void printChoice() {
        // With no adapter or Bluetooth switched off, the enable prompt is shown and the rest
        // continues in onActivityResult.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice();
            } else {
                // With no connection the device picker opens straight away; with a live connection
                // the user must first confirm dropping it.
                if (BLUETOOTH_PRINTER.IsNoConnection()) {
                    showBluetoothDeviceChooseDialog();
                } else {
                    alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                    alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                    alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (dialog, which) -> {
                    });
                    // The shared builder is filled again on each call, so these buttons replace
                    // any set by an earlier call.
                    alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (dialog, which) -> {
                        BLUETOOTH_PRINTER.stop();
                        showBluetoothDeviceChooseDialog();
                    });
                    alertDlgBuilder.show();
                }
            }
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Computes the customer total from the price and admin fee into tagVal and rptag. A fee of
     * 2000 is used when textAdm is still unset, and it is stored back into textAdm.
     */
    private void previewData() {
        regexSn();
        resultTgl = mTgl;
        // Keeps only the digits, e.g. "Rp 10.500" → "10500", so lastThree is "500"; for a short
        // price such as "500" lastThree is the whole string.
        resultHarga = mHarga.replaceAll("\\D+", "");
        String lastThree = resultHarga.substring(Math.max(0, resultHarga.length() - 3));
        Log.d("resultTag", resultHarga);
        // a price with a non-zero remainder below a thousand is rounded up to the next thousand before the admin fee
        try {
            // Worked through: 10500 has remainder 500, so 10000 + 1000 + 2000 = 13000 → "13,000";
            // 10000 has remainder 000, so 10000 + 2000 = 12000.
            if (textAdm != null) {
                admVal = Integer.parseInt(textAdm);
                if ((Integer.parseInt(lastThree)) > 0) {
                    tagVal = (Integer.parseInt(resultHarga) / 1000) * 1000 + 1000 + admVal;
                    rptag = formatter.format(tagVal);
                } else {
                    tagVal = Integer.parseInt(resultHarga) + admVal;
                    rptag = formatter.format(tagVal);
                }
            } else {
                textAdm = "2000";
                admVal = Integer.parseInt("2000");
                if ((Integer.parseInt(lastThree)) > 0) {
                    tagVal = (Integer.parseInt(resultHarga) / 1000) * 1000 + 1000 + admVal;
                    rptag = formatter.format(tagVal);
                } else {
                    tagVal = Integer.parseInt(resultHarga) + admVal;
                    rptag = formatter.format(tagVal);
                }
            }
        } catch (NumberFormatException | NullPointerException ignored) {
            previewPrint = false;
        }
    }

    private void getLogo() {
        // Glide loads the logo asynchronously, so showImage runs later, when the bitmap is ready.
        // Without a logo URL the launcher icon is used unless the layout is "2".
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
                mBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.ic_launcher);
                mBitmap = BitmapUtil.convertImage(mBitmap);
                showImage(mBitmap);
            }
        }
    }

    /**
     * Picks the bitmap that will be printed. Layout "0", or layout "2" with an empty logo URL,
     * prints no logo.
     */
    private void setLogo() {
        if (logoLay.equals("0")) {
            mBitmapPrint = null;
        } else if (logoLay.equals("2") && logoUrl.isEmpty()) {
            mBitmapPrint = null;
        } else {
            // Uses the BitmapDrawable that showImage set, scaled to 384 px wide for the printer;
            // until it is set no logo is printed.
            mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
        }
    }

    private void showImage(Bitmap bmp) {
        iLogo.setBackground(null);
        iLogo.setImageBitmap(bmp);
        ColorMatrix matrix = new ColorMatrix();
        // Zero saturation makes the ImageView draw the logo in grayscale, which matches the
        // monochrome printout.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iLogo.setColorFilter(filter);
    }

    /**
     * setLogo has to run before hsPrintBl, which reads mBitmapPrint.
     */
    private void hsPrint() {
        showProgressDialogSmall();
        setLogo();
        hsPrintBl();
    }

    /**
     * Sends the receipt to the printer in preview order: store header, head1 title, transaction
     * rows, the voucher code in large bold type, foot1, the advertisement, and the akhiran text.
     * Each line is followed by CR, and alignment mode 1 or 0 is set before each block.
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

        // Each row prints the padded label and then the value as a second piece of text on the
        // same line, before CR ends it.
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.idpel), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.nama_produk), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultPaket);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + (resultNama != null ? resultNama : ""));
        BLUETOOTH_PRINTER.CR();


        // The amount is taken from the ttag view rather than from rptag, so a selling price set in
        // dialogPreviewHarga is what gets printed. It is right-aligned in 12 columns after "Rp".
        if (rptag != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.total_harga), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", ttag.getText().toString()));
        }

        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.voucher));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        // Enlarged and bold are switched back to 0 right after the voucher code so that later
        // lines print at normal size.
        BLUETOOTH_PRINTER.SetFontEnlarge((byte) 1);
        BLUETOOTH_PRINTER.SetBold((byte) 1);
        BLUETOOTH_PRINTER.printTaggedText(resultRef);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0);
        BLUETOOTH_PRINTER.SetBold((byte) 0);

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
                // Produces tagged text such as "{center}{s}text{br}". If the tagged print throws,
                // the plain text is printed with a CR instead.
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");
            } catch (Exception e) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }
        }

        // The akhiran text from the StrukLogo setup is printed last, only when it is non-empty.
        if (!TextUtils.isEmpty(akhiran)) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(akhiran);
            BLUETOOTH_PRINTER.CR();
        }
    }

    /**
     * Resets the printer and, when there is a logo, prints it first. The text is then sent from
     * executorService after a 3 s pause so that it follows the image. Without a logo everything
     * runs at once on the calling thread.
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

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        // Brings back the adapter check and the driver setup each time the screen returns to the
        // foreground.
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
     * Fetches the print driver and attaches a new BluetoothHandler bound to this activity, so
     * status messages update this screen's views.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
    }

    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog dialog = new BluetoothDeviceDialog();
        dialog.setOnDeviceItemClickListener((bluetoothDevice) -> {
            // The choice is kept in the static field before the connection starts, so the handler
            // can show its name once connected.
            PreviewVtv.bluetoothDevice = bluetoothDevice;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(PreviewVtv.bluetoothDevice);

            // Runs after connect and attaches a fresh BluetoothHandler again.
            initializeBluetoothDevice();
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + resultCode);
        // The request code is compared only with REQUEST_ENABLE_BT; after a successful enable the
        // driver is set up and the device picker opens.
        switch (requestCode) {
            case REQUEST_ENABLE_BT: {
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
        }
        // Negative request codes get the same not-enabled message separately from the switch
        // above.
        if (requestCode < 0) {
            showToasty(getString(R.string.bt_not_enabled_leaving), 4);
        }
    }

    /**
     * Lets the user enter a selling price. The dialog shows the base price, live-formats the
     * input, shows the difference, and on confirm writes the price into ttag.
     */
    @SuppressLint("SetTextI18n")
    private void dialogPreviewHarga() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_preview_harga, null);

        TextView harga = view.findViewById(R.id.harga);
        TextInputEditText jual = view.findViewById(R.id.jual);
        TextView selisih = view.findViewById(R.id.selisih);

        // Returns without showing the dialog when the price has no digits to parse.
        String getHarga = resultHarga.replaceAll("[^\\d]", "");

        harga.setText("Rp. ");
        int hargaInt;
        try {
            hargaInt = Integer.parseInt(getHarga);
        } catch (NumberFormatException e) {
            return;
        }
        harga.append(decimalFormat.format(hargaInt));

        jual.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) selisih.setText("0");
                else {
                    // The listener removes itself before rewriting the text, because setText would
                    // otherwise call it again from inside its own callback.
                    jual.removeTextChangedListener(this);
                    try {
                        String originalString = s.toString();

                        Long longVal;
                        originalString = originalString.replaceAll("[^\\d]", "");
                        longVal = Long.parseLong(originalString);

                        // applyPattern changes the shared decimalFormat itself, so later uses of it
                        // keep this pattern.
                        decimalFormat.applyPattern("#,###,###,###");
                        String formattedString = decimalFormat.format(longVal);

                        // Rewrites the input with grouping, e.g. "15000" → "15,000", and moves the
                        // cursor to the end.
                        Objects.requireNonNull(jual.getText()).clear();
                        jual.setText(formattedString);
                        jual.setSelection(jual.getText().length());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    // Overflow past Long or input with no digits throws NumberFormatException, an
                    // IllegalArgumentException, so the input is left as typed and the listener is
                    // still added back.
                    jual.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String hargaJual = Objects.requireNonNull(jual.getText()).toString();
                    String jualGet = hargaJual.replaceAll("[^\\d]", "");
                    String hargaGet = harga.getText().toString().replaceAll("[^\\d]", "");
                    // Worked through: base "Rp. 10,500" → 10500 and input "15,000" → 15000, so the
                    // difference is 4500, shown as "4,500". Empty input throws here, and the catch
                    // leaves the "0" set above.
                    double selisihHarga = Double.parseDouble(jualGet) - Double.parseDouble(hargaGet);

                    decimalFormat.applyPattern("#,###,###,###");
                    selisih.setText(decimalFormat.format(selisihHarga));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The click listener is attached after show(), which replaces the default handling, so an
        // empty input keeps the dialog open with an error instead of closing it.
        builder.setPositiveButton("Set Harga", null);

        builder.setNeutralButton("BATAL", (dialog, which) -> dialog.dismiss());
        builder.setView(view);
        androidx.appcompat.app.AlertDialog dialogs = builder.create();
        dialogs.show();
        dialogs.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(Objects.requireNonNull(jual.getText()).toString())) {
                // Sets textAdm to "0" and replaces the shown total with the entered price, which
                // printText prints.
                textAdm = "0";
                ttag.setText(Objects.requireNonNull(jual.getText()).toString());
                dialogs.dismiss();
            } else {
                jual.setError("Empty");
            }
        });
    }

    /**
     * Turns driver messages into status text and button visibility on the UI. It holds the
     * activity only weakly, so messages that arrive after the activity is gone are ignored.
     */
    static class BluetoothHandler extends Handler {
        private final WeakReference<PreviewVtv> myWeakReference;

        BluetoothHandler(PreviewVtv activity) {
            myWeakReference = new WeakReference<>(activity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            PreviewVtv mActivity = myWeakReference.get();
            if (mActivity != null) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();

                // The message type comes from the "flag" entry of the bundle, and for state
                // changes the value comes from "state".
                switch (bundle.getInt("flag")) {
                    case Contants.FLAG_STATE_CHANGE: {
                        int state = bundle.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            // State 34 shows only the status text and leaves the buttons
                            // unchanged.
                            case 34:
                                mActivity.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                mActivity.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // The name is appended straight after the status text; if no
                                    // device was chosen, the resulting exception is caught and
                                    // "bluetoothDevice" is appended instead.
                                    mActivity.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception e) {
                                    mActivity.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                mActivity.mBtnConnect.setVisibility(View.GONE);
                                mActivity.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            case Contants.UNCONNECTED:
                                mActivity.txtPrinterStatus.setText(R.string.no_printer_connected);
                                mActivity.mBtnConnect.setVisibility(View.VISIBLE);
                                mActivity.mBtnPrint.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    }
                    // A failed connection hides Print and shows Connect again, so printing is
                    // offered only while connected.
                    case Contants.FLAG_FAIL_CONNECT: {
                        mActivity.showToasty("Connection failed.", 1);
                        mActivity.mBtnConnect.setVisibility(View.VISIBLE);
                        mActivity.mBtnPrint.setVisibility(View.GONE);
                        break;
                    }
                    case Contants.FLAG_SUCCESS_CONNECT: {
                        mActivity.txtPrinterStatus.setText(R.string.title_connecting);
                        mActivity.mBtnConnect.setVisibility(View.GONE);
                        mActivity.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        }
    }
}
