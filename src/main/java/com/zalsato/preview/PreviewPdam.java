/*
 * Builds a payment receipt preview from transaction details passed in the launching intent, then
 * shares it as an image or prints it on a Bluetooth printer. onCreate reads the intent extras and
 * logo settings, then finds the views, creates the print driver, and calls regexSn through
 * previewData to pull named fields out of the SN string with the configured patterns. previewData
 * turns the amounts into formatted strings, and setTextData shows them along with the shop header,
 * the ad footer and the logo. printText sends the same fields, in the same order and under the
 * same visibility flags, to HsBluetoothPrintDriver. BluetoothHandler receives connection state
 * messages and switches the connect and print buttons, and the admin dialog overrides the admin
 * fee and recomputes the totals.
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
import com.zalsato.model.KodeTagihan;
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

/**
 * Fields are shared state between the steps: regexSn and previewData fill the result and rp
 * strings, setTextTemp sets the visibility flags, and printText reads all of them back.
 */
public class PreviewPdam extends BaseActivity implements View.OnClickListener {
    Context context;
    private AlertDialog.Builder alertDlgBuilder;
    LinearLayout llPreview, awalLay, akhirLay;
    /**
     * awal1 and awal2 are the shop name and address header lines, akhir1 is the ad footer, and the
     * rest show one receipt field each.
     */
    TextView adm, awal2, idpel, nama, periode, bulan, stand_meter, tag, denda, paket, tanggal, ref, ttag, head1, foot1, txtPrinterStatus, awal1, akhir1;
    MaterialButton mBtnPrint, mBtnShared, mBtnConnect;
    FloatingActionButton fab_set;
    /**
     * The result strings hold raw values pulled from the SN, and the rp strings hold formatted
     * amounts. regexSnPdam starts as the full configured pattern list and is overwritten with each
     * piece while regexSn runs.
     */
    String resultSm, resultPeriode, resultBulan, resultTag, resultPaket, resultAdmin, resultDenda, resultRef, resultId, resultTgl, resultNama,
            regexSnPdam, akhirGet, awal1Get, awal2Get, rpadm, rpdenda, rptag, rpttag;
    ImageView iLogo;
    /**
     * tagVal, admVal and ttagVal are the bill, admin fee and total computed in previewData.
     */
    int tagVal, admVal, nomVal, ttagVal;
    private static final String TAG = "PreviewPdam";
    Bitmap mBitmap, mBitmapPrint;
    String mKode, mNomor_tujuan, mHarga, mSn, mTgl;
    private String logoLay, logoUrl, mSpinAdmVal;
    /**
     * Groups digits in threes using the default locale's separator, so 127500 becomes 127,500
     * where the separator is a comma.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    Uri contentUri;
    /**
     * Cleared in previewData when any amount fails to parse.
     */
    Boolean previewPrint = true;
    /**
     * Alignment value passed to SetAlignMode before the footer text. It is the same value the shop
     * header lines use.
     */
    byte headbyte1 = 1;
    int type_printer = Contants.TYPE_58;
    /**
     * Left-justifies a label in 12 columns before the colon, so "Tanggal" (7 chars) plus ":"
     * prints as "Tanggal" followed by five spaces and ":".
     */
    String tabLong = "%-12s%s";
    /**
     * Set by setTextTemp so the printout includes exactly the header and footer parts the preview
     * shows.
     */
    boolean bAkhir, bAwal, bAwal1, bAwal2;
    String spin_admVal;
    private String textAdm;
    /**
     * Index into ADMIN_BANK for the admin dialog. The value -1 means nothing has been chosen yet,
     * and onClick then starts at index 4.
     */
    int admSelect = -1;
    /**
     * Printer tags built from the ad size and position settings and prefixed to the ad text when
     * printing.
     */
    String iklanSize = "";
    String iklanPos = "";

    private BluetoothAdapter mBluetoothAdapter = null;
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER=null;
    /**
     * Static so the static BluetoothHandler can read the chosen device's name. It is shared by
     * every instance of this activity.
     */
    private static BluetoothDevice bluetoothDevice;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code matched in onActivityResult for the system Bluetooth enable prompt.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private String akhiran;
    /**
     * Created with no looper argument during field initialisation, so it posts to the thread that
     * builds the activity. sharedImage uses it to delay the screenshot.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_pdam);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // mBluetoothAdapter stays null on a device without Bluetooth; UpdateLay warns about that
        // and printChoice checks for it.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        alertDlgBuilder = new AlertDialog.Builder(this);
        // The pattern string may hold several patterns separated by "//", and regexSn tries each
        // one in turn.
        regexSnPdam = Setup.getRegexSn(PreviewPdam.this).getRegexSnPdam();

        //---- To get Data from Intent (Bundle) ---- //
        mTgl = (String) getIntent().getExtras().get("TANGGAL");
        mKode = (String) getIntent().getExtras().get("KODEPRODUK");
        mNomor_tujuan = (String) getIntent().getExtras().get("NOMORTUJUAN");
        mHarga = (String) getIntent().getExtras().get("HARGA");
        mSn = (String) getIntent().getExtras().get("SN");

        StrukLogo strukLogo = Setup.getLogo(this);
        logoLay = strukLogo.getLogoLay();
        akhiran = strukLogo.getAkhiran();
        // A logo URL saved in preferences takes precedence over the one from StrukLogo.
        String logoUrlSet = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(logoUrlSet)) {
            logoUrl = logoUrlSet;
        } else {
            logoUrl = strukLogo.getLogoUrl();
        }

        // Order matters: the views must exist before UpdateLay touches iLogo, and previewData must
        // fill the rp strings before setTextData displays them.
        InitUIControl();
        UpdateLay();
        previewData();
        setTextData();
        getgaris();
    }

    private void InitUIControl() {
        llPreview = findViewById(R.id.previewPrint);

        // Logo Header
        iLogo = findViewById(R.id.logo_input);

        // Bagian Atas
        awalLay = findViewById(R.id.awal);
        awal1 = findViewById(R.id.awal1);
        awal2 = findViewById(R.id.awal2);

        // Bagian Bawah
        akhirLay = findViewById(R.id.akhir);
        akhir1 = findViewById(R.id.akhir1);

        // Konten
        paket = findViewById(R.id.paket);
        tanggal = findViewById(R.id.tanggal);
        idpel = findViewById(R.id.idpel);
        nama = findViewById(R.id.nama);
        stand_meter = findViewById(R.id.stand_meter);
        periode = findViewById(R.id.periode);
        bulan = findViewById(R.id.bulan);
        ref = findViewById(R.id.ref);
        tag = findViewById(R.id.tag);
        adm = findViewById(R.id.adm);
        denda = findViewById(R.id.denda);
        ttag = findViewById(R.id.ttag);

        fab_set = findViewById(R.id.fab_set);

        // Button
        mBtnPrint = findViewById(R.id.button_print);
        mBtnShared = findViewById(R.id.shared);
        mBtnConnect = findViewById(R.id.button_connect);
        mBtnShared.setOnClickListener(this);
        mBtnPrint.setOnClickListener(this);
        mBtnConnect.setOnClickListener(this);
        fab_set.setOnClickListener(this);
        // Keterangan tambahan
        head1 = findViewById(R.id.head1);
        foot1 = findViewById(R.id.foot1);
        txtPrinterStatus = findViewById(R.id.txtPrinterStatus);
    }

    private void UpdateLay() {
        iLogo.setVisibility(View.VISIBLE);

        if (mBluetoothAdapter == null) {
            showToasty("HP anda tidak memiliki Bluetooth", 1);
        }

        // The driver is created only once. onResume calls this method again, and an existing
        // driver is kept.
        if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();//初始化
        }
    }

    @Override
    public void onClick(View view) {
        // The ids are distinct, so at most one branch runs per click.
        int id = view.getId();
        if (id == R.id.button_print){
            hsPrint();
        }
        if (id == R.id.shared){
            sharedChoice();
        }
        if (id == R.id.button_connect){
            printChoice();
        }
        if (id == R.id.fab_set) {
            if (admSelect == -1) {
                admSelect = 4;
            }
            dialogPreviewAdmin();
        }
    }

    private void regexSn() {
        // Each piece is tried against mSn in order. A piece that matches overwrites fields set by
        // earlier pieces, so the last matching piece wins for each field.
        String[] pdamRegs = regexSnPdam.split("//");

        for (String pdamReg : pdamRegs) {
            // After the loop this field holds only the last piece, so a later run of regexSn (from
            // the admin dialog) splits just that piece.
            regexSnPdam = pdamReg;

            // Each group is extracted in its own try, so a failure while reading one group leaves
            // the other fields untouched.
            try {
                PatternMakbul p1 = PatternMakbul.compile(regexSnPdam);
                MatcherMakbul m1 = p1.matcher(mSn);
                // With several matches in mSn, the value from the last match is kept.
                while (m1.find()) {
                    resultNama = m1.group("nama");
                }
            } catch(Exception e){
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p2 = PatternMakbul.compile(regexSnPdam);
                MatcherMakbul m2 = p2.matcher(mSn);
                while (m2.find()) {
                    resultSm = m2.group("stand_meter");
                }
            } catch(Exception e){
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p3 = PatternMakbul.compile(regexSnPdam);
                MatcherMakbul m3 = p3.matcher(mSn);
                while (m3.find()) {
                    resultPeriode = m3.group("periode");
                }
            } catch(Exception e){
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p4 = PatternMakbul.compile(regexSnPdam);
                MatcherMakbul m4 = p4.matcher(mSn);
                while (m4.find()) {
                    resultBulan = m4.group("jml_bulan");
                }
            } catch(Exception e){
                resultBulan = "-";
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p5 = PatternMakbul.compile(regexSnPdam);
                MatcherMakbul m5 = p5.matcher(mSn);
                while (m5.find()) {
                    resultTag = m5.group("tagihan");
                }
            } catch(Exception e){
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p6 = PatternMakbul.compile(regexSnPdam);
                MatcherMakbul m6 = p6.matcher(mSn);
                while (m6.find()) {
                    resultAdmin = m6.group("admin");
                }
            } catch(Exception e){
                // An exception in any piece resets admin to 3000, even if an earlier piece matched
                // it. The same holds for jml_bulan ("-"); denda falls back to "0" only when no
                // earlier piece set it. The other groups keep their earlier values.
                resultAdmin = "3000";
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p7 = PatternMakbul.compile(regexSnPdam);
                MatcherMakbul m7 = p7.matcher(mSn);
                while (m7.find()) {
                    resultDenda = m7.group("denda");
                }
            } catch(Exception e){
                if (resultDenda == null) {
                    resultDenda = "0";
                }
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p8 = PatternMakbul.compile(regexSnPdam);
                MatcherMakbul m8 = p8.matcher(mSn);
                while (m8.find()) {
                    resultRef = m8.group("ref");
                }
            } catch(Exception e){
                Log.d("getMessage", e.toString());
            }
        }

        // Maps the product code to a region name. It strips everything from the first digit that
        // has at least one character after it, and uppercases the rest; for example "abc12"
        // becomes "ABC", while "ABC1" is left unchanged. The code is then looked up in the
        // comma-separated payment code list.
        try {
            KodeTagihan kodeTagihan = Setup.getPdam(this);
            String kode = mKode.replaceAll("\\d+.+", "").toUpperCase();
            String[] kodeGet = kodeTagihan.getKodeBayarPdam().split(",");
            int indexKode = -1;
            // The loop does not stop at the first hit, so with duplicate codes the last index
            // wins.
            for (int i = 0; i < kodeGet.length; i++) {
                if (kodeGet[i].toUpperCase().equals(kode)) {
                    indexKode = i;
                }
            }
            // The region list is indexed with the same position. If it is shorter, the exception
            // is caught and mKode keeps the raw product code.
            if (indexKode > -1) {
                mKode = kodeTagihan.getWilayahPdam().split(",")[indexKode];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // resultPaket gets the region name when the lookup succeeds and the original product code
        // otherwise.
        resultPaket = mKode;
    }

    /**
     * Shows the values left by previewData. On a failed parse the rp strings keep their previous
     * values, which are null on the first run.
     */
    private void setTextData() {
        paket.setText(resultPaket);
        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);
        nama.setText(resultNama);
        stand_meter.setText(resultSm);
        periode.setText(resultPeriode);
        bulan.setText(resultBulan);
        ref.setText(resultRef);
        tag.setText(rptag);
        adm.setText(rpadm);
        denda.setText(rpdenda);
        ttag.setText(rpttag);
        // The logo is loaded again on every call, including after the admin dialog.
        getLogo();
        setTextTemp();
    }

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
        // The header block is hidden only when both the shop name and the address are off. bAwal
        // also decides whether printText prints the separator under the header.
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
            // Size setting 0 selects the small printer tag and an 11sp preview. Any other value
            // prints normal size and previews at 14sp.
            if (Util.getIklanSize(this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }

            int posValue = Util.getIklanPos(this);
            // A position outside 0 to 2 keeps the previous iklanPos ("" at first) and leaves the
            // preview gravity unchanged.
            switch (posValue) {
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

    private void sharedImage() {
        // Layout setting "1" leaves the logo out of the shared image. onResume's UpdateLay makes
        // the logo visible again afterwards.
        if (logoLay.equals("1")){
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }
        // The 300 ms delay lets the visibility change lay out before llPreview is drawn at its
        // current size.
        handler.postDelayed(() ->
                {
                    //Create bitmap screen capture
                    Bitmap share = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
                    SaveAndShare.save(PreviewPdam.this, share,"struk", null, null);
                }
                , 300);
    }

    public void printChoice() {
        // This branch also runs when the device has no adapter at all. The enable prompt's answer
        // comes back in onActivityResult.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }else{
            // Creating the driver here does not open the chooser; the next tap does.
            if(BLUETOOTH_PRINTER==null){
                initializeBluetoothDevice();//初始化
            }else{
                if(BLUETOOTH_PRINTER.IsNoConnection()){
                    showBluetoothDeviceChooseDialog();
                }else{
                    alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                    alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                    alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (dialogInterface, i) -> {
                    });
                    // Confirming stops the current connection before the device chooser opens.
                    alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (dialogInterface, i) -> {
                        BLUETOOTH_PRINTER.stop();
                        showBluetoothDeviceChooseDialog();
                    });
                    alertDlgBuilder.show();
                }
            }
        }
    }

    private void previewData() {
        //---- Getting String Data ---- //
        regexSn();
        resultTgl = mTgl;
        resultId = mNomor_tujuan;

        //---- To Cleaning Data String from Alphabets ---- //
        try {
            // Strips every non-digit, so "Rp 125.000" becomes "125000". A null resultTag or
            // resultDenda throws NullPointerException here.
            resultTag = resultTag.replaceAll("\\D+","");
            resultAdmin = resultAdmin == null ? null : resultAdmin.replaceAll("\\D+","");
            resultDenda = resultDenda.replaceAll("\\D+","");

            // An admin value picked in the dialog replaces the one parsed from SN. It goes to
            // parseInt as is, so only a plain digit string takes effect.
            if (textAdm != null) {
                admVal = Integer.parseInt(textAdm);
            } else {
                admVal = Integer.parseInt(resultAdmin);
            }
            // For example, a bill of 125000, an admin fee of 2500 and a fine of 0 give a total of
            // 127500, shown as 127,500. A total above Integer.MAX_VALUE silently wraps around.
            int dendaVal = Integer.parseInt(resultDenda);

            tagVal = Integer.parseInt(resultTag);
            ttagVal = tagVal+admVal+dendaVal;

            formatter.setRoundingMode(RoundingMode.HALF_UP);

            rptag = formatter.format(tagVal);
            rpadm = formatter.format(admVal);
            rpdenda = formatter.format(dendaVal);
            rpttag = formatter.format(ttagVal);
        } catch (NumberFormatException | NullPointerException nu){
            previewPrint = false;
        }
    }

    private static final int RESOLUTION = 384;

    private void getLogo() {
        // Glide loads the logo asynchronously, so iLogo may still be empty when printing starts,
        // and setLogo then reads whatever drawable iLogo has.
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(this)
                    .asBitmap()
                    .load(logoUrl)
                    .into(new CustomTarget<Bitmap>() {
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
        } else if (!logoLay.equals("2")) {
            mBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.ic_launcher);
            mBitmap = BitmapUtil.convertImage(mBitmap);
            showImage(mBitmap);
        }
    }

    private void setLogo() {
        // Layout "0", or layout "2" with an empty URL, prints without a logo.
        if (logoLay.equals("0")) {
            mBitmapPrint = null;
        } else if (logoLay.equals("2") && logoUrl.isEmpty()) {
            mBitmapPrint = null;
        } else {
            // Without a bitmap in iLogo no logo is printed. The
            // grayscale filter from showImage belongs to the view and is not part of this bitmap.
            // The printed logo is scaled to RESOLUTION, 384 pixels wide.
            mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), RESOLUTION);
        }
    }

    private void showImage(Bitmap bitmap) {
        // The background is cleared so only the bitmap shows, and saturation 0 renders it in
        // greyscale on screen.
        iLogo.setBackground(null);
        iLogo.setImageBitmap(bitmap);

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        iLogo.setColorFilter(filter);
    }

    private void hsPrint() {
        // The progress dialog shown here is hidden on each path through hsPrintBl. setLogo must
        // run first so mBitmapPrint matches the current logo.
        showProgressDialogSmall();
        setLogo();
        hsPrintBl();
    }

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
        // A separator follows the header only when the name or the address was printed.
        if (bAwal) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
        }

        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.printTaggedText(head1.getText().toString());
        // The product or region line is skipped when regexSn left resultPaket null.
        if (resultPaket != null) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.printTaggedText(paket.getText().toString());
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong,getResources().getString(R.string.tanggal),":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong,getResources().getString(R.string.idpel),":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
        BLUETOOTH_PRINTER.CR();
        if (resultNama != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong,getResources().getString(R.string.nama_pelanggan),":"));
            // A name longer than tapRem moves to its own line, with alignment 2, below the label.
            if (resultNama.length()>tapRem){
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
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong,getResources().getString(R.string.bl_th),":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultPeriode);
            BLUETOOTH_PRINTER.CR();
        }
        if (resultBulan != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong,getResources().getString(R.string.bulan),":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultBulan);
            BLUETOOTH_PRINTER.CR();
        }
        if (resultSm != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong,getResources().getString(R.string.stand_meter),":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultSm);
            BLUETOOTH_PRINTER.CR();
        }
        if (resultRef != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong,getResources().getString(R.string.ref),":"));
            // A long reference is split: the first tapRem-1 characters go on the label line, and
            // the rest go on the next line after an empty 12-column label and two spaces.
            if (resultRef.length()>tapRem){
                String resultRef1 = resultRef.substring(0,tapRem-1);
                String resultRef2 = resultRef.substring(tapRem-1);

                BLUETOOTH_PRINTER.printTaggedText(" " + resultRef1);
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong,"","  " + resultRef2));
            } else {
                BLUETOOTH_PRINTER.printTaggedText(" " + resultRef);
            }
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        if (rptag != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong,getResources().getString(R.string.tagihan),":"));
            // Right-aligns the amount in 12 columns after "Rp", so 127,500 prints with five
            // leading spaces.
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s","Rp",rptag));
        }
        // This CR runs even when the amount is null, leaving an empty line in its place.
        BLUETOOTH_PRINTER.CR();
        if (rpdenda != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong,getResources().getString(R.string.denda),":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s","Rp",rpdenda));
        }
        BLUETOOTH_PRINTER.CR();
        if (rpadm != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong,getResources().getString(R.string.admin_bank),":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s","Rp",rpadm));
        }
        BLUETOOTH_PRINTER.CR();
        if (rpttag != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong,getResources().getString(R.string.total_tag),":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s","Rp",rpttag));
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode(headbyte1);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(foot1.getText().toString());
        BLUETOOTH_PRINTER.CR();

        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
            try {
                // The ad text is prefixed with the position and size tags and ends with a {br}
                // tag. If that throws, the plain text is printed followed by a CR.
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");
            } catch (Exception e) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }
        }
        // Any configured closing text is printed last, after everything else.
        if (!TextUtils.isEmpty(akhiran)) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(akhiran);
            BLUETOOTH_PRINTER.CR();
        }
    }

    private void hsPrintBl() {
        try {
            // Needs BLUETOOTH_PRINTER to be set by initializeBluetoothDevice. With a null driver
            // this line throws, and the exception is logged and reported.
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetDefaultSetting();
            // With a logo, the text is printed on the executor after a 3 second pause, so the
            // activity thread is not blocked while the image prints. An exception thrown inside
            // that task is not caught by the surrounding try.
            if (mBitmapPrint != null) {
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                // Give the printer time to finish the image before the text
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
        // Re-shows the logo that sharedImage may have hidden, and creates the driver if it is
        // still missing.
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

        // Uses the driver from getInstance and attaches a fresh handler bound to this activity, so
        // state messages update this screen's views.
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(PreviewPdam.this));
    }

    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog bluetoothDeviceDialog = new BluetoothDeviceDialog();
        // The chosen device is stored in the static field before connecting, so the handler can
        // show its name once connected. BLUETOOTH_PRINTER must already be set; both callers make
        // sure it is.
        bluetoothDeviceDialog.setOnDeviceItemClickListener(bluetoothDevice ->{
            PreviewPdam.bluetoothDevice = bluetoothDevice;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(PreviewPdam.bluetoothDevice);
            // Runs again after connect to attach a fresh handler to the driver.
            initializeBluetoothDevice();
        });
        bluetoothDeviceDialog.show(getSupportFragmentManager(),null);
    }

    /**
     * The handler is static and holds the activity only weakly, so queued messages do not keep a
     * closed activity alive. Messages that arrive after the activity is gone are ignored.
     */
    static class BluetoothHandler extends Handler {
        private final WeakReference<PreviewPdam> myWeakReference; //Weak reference for activity

        BluetoothHandler(PreviewPdam mActivity){
            myWeakReference=new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg){
            PreviewPdam mActivity=myWeakReference.get();
            if(mActivity!=null){
                super.handleMessage(msg);

                Bundle dataMap = msg.getData();
                // Dispatches on the "flag" entry of the message bundle. Unknown flags and states
                // change nothing.
                switch (dataMap.getInt("flag")) {
                    // State change
                    case Contants.FLAG_STATE_CHANGE:
                        int state=dataMap.getInt("state");

                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);

                        switch (state) {
                            case Contants.CONNECTED_BY_BLUETOOTH:       //已連接
                                mActivity.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // Appends the device name directly after the status text. If
                                    // reading it throws, for example when no device has been
                                    // chosen, a fixed placeholder is appended instead.
                                    mActivity.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception ex) {
                                    mActivity.txtPrinterStatus.append("bluetoothDevice");
                                    ex.printStackTrace();
                                }
                                mActivity.mBtnConnect.setVisibility(View.GONE);
                                mActivity.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            case 34:      //連接中
                                mActivity.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            // While disconnected, only the connect button is offered.
                            case Contants.UNCONNECTED:
                                mActivity.txtPrinterStatus.setText(R.string.no_printer_connected);
                                mActivity.mBtnConnect.setVisibility(View.VISIBLE);
                                mActivity.mBtnPrint.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    // Connection failed
                    case Contants.FLAG_FAIL_CONNECT:
                        // After a failed connection, the connect button is shown again and
                        // printing is hidden.
                        mActivity.showToasty("Connection failed.", 1);
                        mActivity.mBtnConnect.setVisibility(View.VISIBLE);
                        mActivity.mBtnPrint.setVisibility(View.GONE);
                        break;
                    case Contants.FLAG_SUCCESS_CONNECT:
                        mActivity.txtPrinterStatus.setText(R.string.title_connecting);
                        mActivity.mBtnConnect.setVisibility(View.GONE);
                        mActivity.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    //----- To get result return from Bluetooth enable request  ------ //
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult " + resultCode);

        if(requestCode == REQUEST_ENABLE_BT){
            if (resultCode == Activity.RESULT_OK){
                // When Bluetooth was turned on, the driver is created and the chooser opens right
                // away.
                initializeBluetoothDevice();
                showBluetoothDeviceChooseDialog();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showToasty("Connect Bluetooth canceled",4);
            } else {
                Log.d(TAG, "BT not enabled");
                showToasty(getString(R.string.bt_not_enabled_leaving),4);
            }
        }
        // A negative request code also shows the "not enabled" message.
        if (requestCode < 0) {
            showToasty(getString(R.string.bt_not_enabled_leaving),4);
        }
    }

    public void dialogPreviewAdmin() {
        decimalFormat.applyPattern("#,###,###,###");

        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
        View view2 = getLayoutInflater().inflate(R.layout.dialog_preview_admin, null);

        TextView harga = view2.findViewById(R.id.harga);
        PowerSpinnerView spin_adm = view2.findViewById(R.id.spin_adm);
        // Shows the bill amount without admin or fine, which is rptag from the last previewData.
        harga.setText(rptag);

        List<IconSpinnerItem> items = new ArrayList<>();
        // One spinner item is created for each ADMIN_BANK entry, in order.
        for (String admBank : ADMIN_BANK) {
            items.add(new IconSpinnerItem(admBank, null));
        }
        spin_adm.setSpinnerAdapter(new IconSpinnerAdapter(spin_adm));
        spin_adm.setItems(items);
        // admSelect must be a valid index here. onClick sets it to 4 on first use, so ADMIN_BANK
        // needs at least five entries or items.get throws.
        spin_adm.selectItemByIndex(admSelect);
        spin_admVal = items.get(admSelect).getText().toString();
        // Stores both the text and the index, so reopening the dialog preselects the last choice.
        spin_adm.setOnSpinnerItemSelectedListener((int oldIndex, IconSpinnerItem oldItem, int position, IconSpinnerItem item) -> {
            spin_admVal = item.getText().toString();
            admSelect = position;
        });

        alert.setPositiveButton("Set Admin", (dialog, which) -> {
            // spin_admVal holds the item shown as selected when the dialog opened, or the one the
            // user picked afterwards.
            textAdm = spin_admVal;
            // previewData runs regexSn again and recomputes the totals with the new admin value,
            // then setTextData refreshes the view.
            previewData();
            setTextData();
            dialog.dismiss();
        });

        // Cancelling leaves textAdm and the shown totals unchanged, though admSelect keeps any
        // item picked in the spinner.
        alert.setNeutralButton("BATAL", (dialog, which) -> {
            dialog.dismiss();
        });

        alert.setView(view2);

        androidx.appcompat.app.AlertDialog al = alert.create();
        al.show();
    }
}
