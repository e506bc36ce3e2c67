/*
 * Shows a receipt preview for a wallet top-up built from the launching intent's extras, then
 * shares it as an image or prints it on a Bluetooth printer. onCreate must call previewData before
 * setTextData: previewData, through regexSn, resolves the package name and derives the top-up, fee
 * and total strings that setTextData puts into the views. setTextTemp records which shop sections
 * are visible in flags that printText reads, so the printout follows the preview. Printing runs
 * hsPrint, setLogo, hsPrintBl, then printText, while BluetoothHandler turns driver messages into
 * status text and swaps the connect and print buttons.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.BluetoothDeviceDialog;
import com.zalsato.database.DBProduk;
import com.zalsato.driver.Contants;
import com.zalsato.driver.HsBluetoothPrintDriver;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.HargaWallet;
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
import java.util.Locale;
import java.util.Objects;

public class PreviewWallet extends BaseActivity implements View.OnClickListener {

    /**
     * Groups digits by thousands with the default locale's separator; for example 28000 formats as
     * 28,000 where that separator is a comma.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");

    private static final String TAG = "PreviewWallet";

    Bitmap mBitmap, mBitmapPrint;

    /**
     * nomVal is the number taken from the product code's digits, tagVal is that number times 1000,
     * admVal is the fee and ttagVal their sum; all stay 0 until previewData sets them.
     */
    int admVal, tagVal, ttagVal, nomVal;

    /**
     * Raw values from the intent extras; mPaket starts as the product code and regexSn replaces it
     * with a display name when one is found.
     */
    String mTgl, mKode, mSn, mPaket, mNomor_tujuan, mHarga, mMessage;

    String resultTgl, resultNom, resultPaket, resultRef, resultHarga, resultId, resultNama;

    /**
     * Formatted top-up, total and fee strings from previewData; printText skips the top-up and
     * total lines while their string is null.
     */
    String rptag, rpttag, rpadm;

    String  produkGet, akhirGet, awal1Get, awal2Get;

    String  cekHarga;

    private String mSpinAdmVal;

    /**
     * Cleared by previewData when the nominal or the fee cannot be parsed.
     */
    Boolean previewPrint = true;

    /**
     * Fee text: while it is null previewData uses 3000, and the price dialog sets it to "0".
     */
    private String textAdm;
    String mNama;
    /**
     * Paper type passed along with the logo to printImage.
     */
    int type_printer = Contants.TYPE_58;
    /**
     * Logo address: the preference value when non-empty, otherwise the one from the receipt
     * settings.
     */
    private String logoUrl;
    /**
     * Layout code compared with "0", "1" and "2" across getLogo, setLogo and sharedImage to decide
     * whether a logo is shown, shared or printed.
     */
    private String logoLay;

    PesanViewModel viewModel ;
    /**
     * Closing text printed last, only when non-empty.
     */
    private String akhiran;

    DBProduk dbProduk;

    FloatingActionButton fab_set;
    LinearLayout llPreview, awalLay, akhirLay;

    TextView head1, awal1, awal2, akhir1, foot1;
    TextView nama, ref, tag, ttag, tanggal, idpel, paket;
    /**
     * Set by setTextTemp to match the visible shop name, address, top block and ad, so printText
     * prints the same sections.
     */
    boolean bAwal1, bAwal2, bAkhir, bAwal;

    MaterialButton mBtnPrint, mBtnConnect, mBtnShared;
    ImageView iLogo;

    TextView txtPrinterStatus;

    Uri contentUri;

    /**
     * Left-justifies a label in 12 columns before the colon; a 7-character label gets 5 spaces of
     * padding, so the colons line up in one column.
     */
    String tabLong = "%-12s%s";

    // Bluetooth
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Static so the static BluetoothHandler can read the chosen device's name; set when the user
     * picks a device in the chooser.
     */
    private static BluetoothDevice bluetoothDevice;
    // Member object for the chat services
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;

    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code matched in onActivityResult for the enable-Bluetooth prompt.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Reused by printChoice, which sets title, message and both buttons again before each show.
     */
    private AlertDialog.Builder alertDlgBuilder;

    String regexCek = "";
    String hargaSplit = "";
    String regexSplit = "";

    private DecimalFormat formatDecimal = (DecimalFormat) NumberFormat.getInstance(Locale.US);

    /**
     * Bound to the thread that creates the activity; used to delay the share capture.
     */
    private Handler handler = new Handler();

    /**
     * Printer tags put in front of the ad text, filled in setTextTemp from the saved ad size and
     * position.
     */
    String iklanSize = "";
    String iklanPos = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview_wallet);

        dbProduk = DBProduk.getInstance(this);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        alertDlgBuilder = new AlertDialog.Builder(this);

        // Each extra goes through requireNonNull, so starting this screen without extras throws a
        // NullPointerException; KODEPRODUK fills both mKode and mPaket.
        mTgl = (String) Objects.requireNonNull(getIntent().getExtras()).get("TANGGAL");
        mKode = (String) Objects.requireNonNull(getIntent().getExtras()).get("KODEPRODUK");
        mPaket = (String) Objects.requireNonNull(getIntent().getExtras()).get("KODEPRODUK");
        mNomor_tujuan = (String) Objects.requireNonNull(getIntent().getExtras()).get("NOMORTUJUAN");
        mHarga = (String) Objects.requireNonNull(getIntent().getExtras()).get("HARGA");
        mSn = (String) Objects.requireNonNull(getIntent().getExtras()).get("SN");

        StrukLogo struk = Setup.getLogo(this);
        logoLay = struk.getLogoLay();
        akhiran = struk.getAkhiran();
        String logoStr = PreferencesSettings.getLogoStruk(this);

        if (!TextUtils.isEmpty(logoStr)) {
            logoUrl = logoStr;
        } else {
            logoUrl = struk.getLogoUrl();
        }

        // InitUIControl must come first, since UpdateLay and setTextData use the bound views.
        InitUIControl ();

        UpdateLay ();
        previewData();
        setTextData ();
        getgaris();
    }

    private void InitUIControl ()
    {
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
     * Runs from onCreate and onResume: makes the logo visible again after sharedImage may have
     * hidden it, warns when the device has no Bluetooth adapter, and creates the driver binding
     * only when none exists yet.
     */
    private void UpdateLay () {
        iLogo.setVisibility(View.VISIBLE);

        if (mBluetoothAdapter == null) {
            showToasty("HP anda tidak memiliki Bluetooth", 1);
        }

        if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();
        }
    }

    @Override
    public void onClick(View view) {
        // The ids are checked with separate ifs; a view matches at most one of them.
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

        if (id == R.id.fab_set){
            dialogPreviewHarga();
        }
    }

    /**
     * Copies the SN, price and destination into the result fields, then tries to swap the product
     * code in mPaket for a readable name; resultPaket ends up with whatever mPaket holds, resolved
     * or raw.
     */
    private void regexSn(){
        resultRef = mSn;
        resultHarga = mHarga;
        resultId = mNomor_tujuan;

        try {

            HargaWallet h = Setup.getHargaWallet(this);
            // Strips the code down to its letters before the number: in "dana25" the pattern
            // matches "25", leaving "DANA" after the upper-casing; a single trailing digit as in
            // "ovo5" does not match this pattern, so the next line removes it.
            String paketApi = mPaket.replaceAll("\\d+.+","");
            paketApi = paketApi.replaceAll("\\d+","");
            paketApi = paketApi.toUpperCase();
            int indexWallet = -1;
            // Each comma-separated entry must contain a dot, and its second dot-separated part is
            // compared with the letters above. An entry without a dot throws here and the outer
            // catch leaves mPaket raw. When several entries match, the last index wins.
            String[] nomArr = h.getHarga_wallet().split(",");
            for(int i = 0; i < nomArr.length; i++){
                if(nomArr[i].split("\\.")[1].toUpperCase().equals(paketApi)){
                    indexWallet = i;
                }
            }
            Log.d(TAG, String.valueOf(indexWallet));

            try {
                // The database name comes first. Otherwise the wallet name list is read at the
                // same index, so both lists must be in the same order. If nothing matched, indexWallet
                // is -1, the index throws, and mPaket keeps the raw product code.
                String produkNama = dbProduk.getProdukNama(mKode);
                String namaPaket;
                Log.d(TAG, "1"+produkNama);
                if (!TextUtils.isEmpty(produkNama)) {
                    namaPaket = produkNama;
                } else {
                    namaPaket = h.getNama_wallet().split(",")[indexWallet];
                }

                mPaket =  namaPaket;

            } catch (Exception c) {
                Log.d(TAG, c.toString());
                mPaket =  h.getNama_wallet().split(",")[indexWallet];
            }


        } catch (Exception e) {
            Log.d(TAG, e.toString());
            e.printStackTrace();
        }
        Log.d(TAG, mPaket);
        resultPaket =   mPaket;
    }

    /**
     * Puts previewData's results into the preview views, then starts the logo load and applies the
     * shop sections.
     */
    private void setTextData () {
        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);

        nama.setText(resultNama);

        ref.setText(resultRef);
        paket.setText(resultPaket);
        tag.setText(rptag);
        ttag.setText(rpttag);

        getLogo();

        setTextTemp();
    }

    private void setTextTemp () {
        DataToko dt = Util.getDataToko(this);

        // Name and address each toggle their own view and flag from their own setting.
        if (Util.getNamaToko(this)) {
            awal1.setVisibility(View.VISIBLE);
            awal1Get = dt.getNama_toko().replaceAll("\\n", "\n");
            awal1.setText(awal1Get);
            bAwal1 = true;
        } else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }

        if (Util.getAlamatToko(this)) {
            awal2.setVisibility(View.VISIBLE);
            awal2Get = dt.getAlamat().replaceAll("\\n", "\n");
            awal2.setText(awal2Get);
            bAwal2 = true;
        } else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }

        // The top block shows when either part is on, and bAwal makes printText add a separator
        // after it.
        if (Util.getNamaToko(this) || Util.getAlamatToko(this)) { awalLay.setVisibility(View.VISIBLE);bAwal = true; }
        else { awalLay.setVisibility(View.GONE); bAwal = false; }

        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = dt.getIklan_toko().replaceAll("\\n", "\n");
            // Size setting 0 picks the small variant, an "{s}" print tag and 11sp on screen; any
            // other value uses 14sp and no tag.
            if (Util.getIklanSize(this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11f);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14f);
            }

            // Positions 0, 1 and 2 map to left, centre and right in both the preview gravity and
            // the print tag; any other value keeps the earlier iklanPos and gravity.
            switch (Util.getIklanPos(this)) {
                case 2:
                    iklanPos = "{right}";
                    akhir1.setGravity(Gravity.END);
                    break;
                case 0:
                    iklanPos = "{left}";
                    akhir1.setGravity(Gravity.START);
                    break;
                case 1:
                    iklanPos = "{center}";
                    akhir1.setGravity(Gravity.CENTER);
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
     * Layout "1" hides the logo from the shared image; it stays hidden until UpdateLay shows it
     * again on resume.
     */
    private void sharedImage() {

        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }

        // The capture of llPreview runs 300 ms later on the handler, after the visibility change
        // has had time to lay out, and is saved under the name "struk".
        handler.postDelayed(() -> SaveAndShare.save(PreviewWallet.this, loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight()), "struk",null, null), 300);

    }

    /**
     * Without an enabled adapter, including when there is none, it asks the system to enable
     * Bluetooth and continues in onActivityResult. With Bluetooth on, a missing driver is only
     * created, an unconnected driver opens the device chooser, and a connected one asks first,
     * where confirming stops the current connection before choosing again.
     */
    public void printChoice() {

        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {

            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice ();
            }else if (BLUETOOTH_PRINTER.IsNoConnection()) {
                showBluetoothDeviceChooseDialog ();
            }else {
                alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));

                alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (dialogInterface, i) -> {

                });

                alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (dialogInterface, i) -> {
                    BLUETOOTH_PRINTER.stop();
                    showBluetoothDeviceChooseDialog ();
                });

                alertDlgBuilder.show();
            }
        } else{
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Derives the money fields from the product code's digits: "DANA25" gives resultNom "25",
     * nomVal 25, tagVal 25000, admVal 3000 while textAdm is null, ttagVal 28000, and rptag and
     * rpttag 25,000 and 28,000 with a comma separator.
     */
    private void previewData () {

        regexSn();

        resultTgl = mTgl;

        resultNom = mKode.replaceAll("\\D+","");
        Log.d("resultNom",resultNom);

        // No digits, or too many for an int, make parseInt throw; tagVal then stays 0 and the
        // total is just the fee.
        try {
            nomVal  = Integer.parseInt(resultNom);
            tagVal  = nomVal * 1000;
        }catch (NumberFormatException e) {
            previewPrint = false;
        }

        try {

            // Runs once from onCreate, so the later "0" from the price dialog does not change
            // these strings.
            if (this.textAdm != null){
                admVal  = Integer.parseInt(this.textAdm);
            } else {
                admVal  = Integer.parseInt("3000");
            }
            ttagVal = admVal+tagVal;

            formatter.setRoundingMode(RoundingMode.HALF_UP);

            rptag   = formatter.format(tagVal);
            rpadm   = formatter.format(admVal);
            rpttag  = formatter.format(ttagVal);

        } catch (NumberFormatException | NullPointerException e) {
            previewPrint = false;
        }
    }
    // Logo
    private void getLogo() {

        // A logo address loads asynchronously with Glide, goes through BitmapUtil.convertImage and
        // is shown once ready; without an address, any layout but "2" shows the launcher icon, and
        // layout "2" leaves iLogo as the layout inflated it.
        if (!TextUtils.isEmpty(logoUrl)) {

            // cek image URL
            Glide.with(this).asBitmap().load(logoUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onResourceReady(Bitmap mBitmap, Transition<? super Bitmap> transition) {
                    PreviewWallet.this.mBitmap = mBitmap;
                    PreviewWallet.this.mBitmap = BitmapUtil.convertImage(PreviewWallet.this.mBitmap);
                    showImage(PreviewWallet.this.mBitmap);
                }
            });
        } else if (!logoLay.equals("2")) {
            Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);
            mBitmap = icon;
            mBitmap = BitmapUtil.convertImage(mBitmap);
            showImage(mBitmap);
        }
    }

    /**
     * Layout "0", or layout "2" with no URL, prints no logo. Any other case prints the
     * BitmapDrawable in iLogo scaled to 384 px wide, or no logo while iLogo holds none.
     */
    private void setLogo() {
        if (logoLay.equals("0")) {
            mBitmapPrint = null;
        } else if (logoLay.equals("2") && logoUrl.isEmpty()){
            mBitmapPrint = null;
        } else {
            mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
        }
    }

    /**
     * Clears the background so only the bitmap draws, and sets saturation 0 on a colour filter so
     * the logo shows in gray.
     */
    private void showImage(Bitmap img) {
        iLogo.setBackground(null);
        iLogo.setImageBitmap(img);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(matrix);
        iLogo.setColorFilter(grayscaleFilter);

    }

    /**
     * The progress dialog opened here is closed by hsPrintBl on each path; setLogo must run first
     * because it decides mBitmapPrint.
     */
    private void hsPrint() {
        showProgressDialogSmall();
        setLogo();
        hsPrintBl();
    }

    /**
     * Writes the receipt body in preview order: shop name and address, separator, header and
     * package, separator, date, destination and reference, separator, amounts, separator, footer,
     * then the ad and closing text. It reads both fields and view text, so the printout carries
     * values set on screen.
     */
    private void printText () {

        if (bAwal1) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.printTaggedText(awal1Get);
            BLUETOOTH_PRINTER.CR();
        }

        if(bAwal2) {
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

        // The package line prints the paket view text and is skipped while resultPaket is null.
        if (resultPaket != null) {
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(paket.getText().toString());

        }

        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();

        // Tanggal Preview
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" "+resultTgl);
        BLUETOOTH_PRINTER.CR();

        // Nomor Tujuan Preview
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tujuan), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" "+resultId);
        BLUETOOTH_PRINTER.CR();

        // The reference gets its own rows: the label, a line break, then the value on the next
        // line in alignment mode 1.
        if (resultRef != null) {
            // Ref Preview
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.ref), ":"));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.printTaggedText(" "+resultRef);
            BLUETOOTH_PRINTER.CR();

             BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }

        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();

        if (rptag != null) {
            // TAG Preview
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.rp_topup), ":"));
            // " %s %12s" right-aligns the amount in 12 columns after "Rp", so "25,000" gets 6
            // spaces of padding.
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rptag));
            BLUETOOTH_PRINTER.CR();
        }

        if (rpttag != null) {
            // TOTAL TAG Preview
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.total_harga), ":"));
            // The total prints the ttag view text rather than rpttag, so a selling price set in
            // the price dialog reaches the paper; the line still depends on rpttag being non-null.
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", ttag.getText().toString()));
        }

        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);

        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.printTaggedText(foot1.getText().toString());
        BLUETOOTH_PRINTER.CR();

        // Iklan toko
        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
            try {
                // Position and size tags go in front of the ad text with a trailing {br}; if
                // tagged printing throws, the plain ad text and a CR are printed instead.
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
     * Opens the job and resets printer settings before anything else. With a logo, the image goes
     * out first and the text follows on executorService after a 3-second sleep, so the UI thread
     * is not held; without one, the text prints at once on the calling thread.
     */
    private void hsPrintBl() {

        try {
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();

            BLUETOOTH_PRINTER.SetDefaultSetting();

            if (mBitmapPrint != null) {
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                // The catch below covers only calls on this thread; the text printing, the final
                // CRs and hideProgressDialog inside this task run on the worker.
                executorService.execute(() -> {
                    // give the printer time to finish the logo before the text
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

        }catch (Exception e) {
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
     * Takes the driver from getInstance and registers a fresh BluetoothHandler bound to this
     * activity; called again after each connect so driver messages reach this screen.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
    }

    /**
     * Holds the activity only weakly, so the handler itself does not keep it alive, and messages
     * arriving after it is collected are ignored. Each message carries a "flag" and, for state
     * changes, a "state" in its data bundle.
     */
    static class BluetoothHandler extends Handler {
        private final WeakReference<PreviewWallet> myWeakReference;

        BluetoothHandler(PreviewWallet activity) {
            myWeakReference = new WeakReference<>(activity);
        }

        @Override

        public void handleMessage(Message msg) {
            PreviewWallet theActivity = myWeakReference.get();
            if (theActivity != null) {
                super.handleMessage(msg);

                Bundle bundleServer = msg.getData();

                switch (bundleServer.getInt("flag")) {
                    case Contants.FLAG_STATE_CHANGE:
                        int state = bundleServer.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            // Connected: the status shows "Tersambung" followed directly by the
                            // device name, or by a placeholder when bluetoothDevice is null and
                            // getName throws; the connect button is swapped for the print button.
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                theActivity.txtPrinterStatus.setText("Tersambung");
                                try {
                                    theActivity.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception ex) {
                                    theActivity.txtPrinterStatus.append("bluetoothDevice");
                                    ex.printStackTrace();
                                }

                                theActivity.mBtnConnect.setVisibility(View.GONE);
                                theActivity.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            case 34:
                                theActivity.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            // A disconnect here and a failed connection below both bring back the
                            // connect button and hide print.
                            case Contants.UNCONNECTED:
                                theActivity.txtPrinterStatus.setText(R.string.no_printer_connected);

                                theActivity.mBtnConnect.setVisibility(View.VISIBLE);
                                theActivity.mBtnPrint.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    case Contants.FLAG_FAIL_CONNECT:
                        theActivity.showToasty("Connection failed.", 1);
                        theActivity.mBtnConnect.setVisibility(View.VISIBLE);
                        theActivity.mBtnPrint.setVisibility(View.GONE);
                        break;
                    case Contants.FLAG_SUCCESS_CONNECT:
                        theActivity.txtPrinterStatus.setText(R.string.title_connecting);
                        theActivity.mBtnConnect.setVisibility(View.GONE);
                        theActivity.mBtnPrint.setVisibility(View.VISIBLE);
                        break;

                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + resultCode);
        // Only the enable-Bluetooth request is handled: on OK the driver is set up before the
        // chooser opens, since the chooser's click handler calls into BLUETOOTH_PRINTER.
        switch (requestCode) {

            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {

                    initializeBluetoothDevice();
                    showBluetoothDeviceChooseDialog ();

                } else if(resultCode == Activity.RESULT_CANCELED){
                    showToasty ("Connect Bluetooth canceled", 4);
                } else {
                    Log.d(TAG, "BT not enabled");
                    showToasty (getString(R.string.bt_not_enabled_leaving), 4);
                }
                break;
        }
        if (requestCode < 0){
            showToasty (getString(R.string.bt_not_enabled_leaving), 4);
        }

    }

    /**
     * On a pick the device is stored in the static field for the handler's status text, the driver
     * starts and connects, and the handler is registered again. BLUETOOTH_PRINTER must already be
     * non-null, which each caller ensures.
     */
    private void showBluetoothDeviceChooseDialog () {
        final BluetoothDeviceDialog bluetoothDeviceDialog = new BluetoothDeviceDialog();
        bluetoothDeviceDialog.setOnDeviceItemClickListener(device -> {
            bluetoothDevice = device;

            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(bluetoothDevice);

            initializeBluetoothDevice();
        });
        bluetoothDeviceDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Lets the user type a selling price, shows its difference from the purchase price, and on Set
     * Harga writes it into the total view. If resultHarga has no parseable digits, for example
     * when empty, it returns without showing anything.
     */
    private void dialogPreviewHarga () {

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_preview_harga, null);

        TextView harga = view.findViewById(R.id.harga);
        TextInputEditText jual = view.findViewById(R.id.jual);
        TextView selisih = view.findViewById(R.id.selisih);
        // Keeps only the digits, so "Rp 25.500" becomes "25500".
        String hGet = resultHarga.replaceAll("[^\\d]", "");
        harga.setText("Rp. ");

        int hInt;
        try {
            hInt = Integer.parseInt(hGet);
        } catch (NumberFormatException e) {
            return;
        }

        harga.append(decimalFormat.format(hInt));


        jual.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied field resets the difference to 0. Otherwise the listener detaches
                // itself while it rewrites the text with grouping separators, since setText would
                // call it again, then puts the cursor at the end and reattaches.
                if (s.length() == 0) {
                    selisih.setText("0");
                } else {
                    jual.removeTextChangedListener(this);

                    try {
                        String originalString = s.toString().replaceAll("[^\\d]", "");

                        Long longval = Long.parseLong(originalString);

                        decimalFormat.applyPattern("#,###,###,###");
                        final String formattedString = decimalFormat.format(longval);

                        //setting text after format to EditText
                        Objects.requireNonNull(jual.getText()).clear();
                        jual.setText(formattedString);
                        jual.setSelection(jual.getText().length());

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    jual.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String jualEdit = Objects.requireNonNull(jual.getText()).toString().replaceAll("[^\\d]", "");
                    String hargaEdit = harga.getText().toString().replaceAll("[^\\d]", "");

                    // Both texts are stripped to digits, dropping "Rp. " and separators: a selling
                    // price of 30,000 against 25,500 gives 4500, shown with grouping. An empty
                    // field throws and leaves the difference as set above.
                    double selisihEd = Double.parseDouble(jualEdit) - Double.parseDouble(hargaEdit);

                    decimalFormat.applyPattern("#,###,###,###");
                    selisih.setText(decimalFormat.format(selisihEd));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The positive button gets no listener here and a new one after show, so an empty price
        // sets an error and keeps the dialog open instead of closing it.
        dialog.setPositiveButton("Set Harga", null);

        dialog.setNeutralButton("BATAL", (dialog12, which) -> {
            dialog12.dismiss();
        });

        dialog.setView(view);
        final androidx.appcompat.app.AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        alertDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {

            if (!TextUtils.isEmpty(Objects.requireNonNull(jual.getText()).toString())) {
                // Only the total view changes; textAdm becomes "0", and the top-up and fee strings
                // from previewData stay as they were.
                textAdm = "0";
                ttag.setText(Objects.requireNonNull(jual.getText()).toString());
                alertDialog.dismiss();
            } else {
                jual.setError("Empty");
            }
        });
    }


}
