/*
 * Shows a receipt preview for a voucher purchase passed in through intent extras, and either
 * prints it on a Bluetooth thermal printer or saves it as an image. onCreate reads the extras and
 * works out the product name and amounts in regexSn and previewData. It then fills the preview
 * views, the shop header and the advert through setTextData and setTextTemp, and starts loading
 * the logo. Those fields are shared state: after hsPrint has scaled the logo, printText reads the
 * same strings and flags to send tagged text, alignment and line feeds to the
 * HsBluetoothPrintDriver. Connecting runs through printChoice, the device chooser and
 * onActivityResult, while BluetoothHandler turns driver messages into status text and swaps the
 * connect and print buttons.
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
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.HargaVtk;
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

/**
 * The activity is the click listener for the four buttons wired in InitUIControl. Most fields
 * below are written during onCreate and read later by printText, so their values must be in place
 * before a print starts.
 */
public class PreviewVtk extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "PreviewVtk";

    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Groups digits with the default locale's separator and shows no decimals; previewData uses it
     * for the voucher, admin and total amounts.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    DBProduk dbProduk;
    Boolean previewPrint = true;
    String mTgl,mKode,mNomor_tujuan,mHarga,mMessage,mSn,mNama;
    TextView ref,idpel,nama,paket,tanggal,tag,ttag;
    LinearLayout llPreview;
    Uri contentUri;
    Bitmap mBitmap,mBitmapPrint;
    ImageView iLogo;

    String produkGet;
    int nomVal,tagVal, admVal,ttagVal;
    String rptag, rpttag,rpadm,resultNom,resultTgl,resultId,resultPaket,resultRef,resultHarga,resultNama;
    PesanViewModel viewModel;
    /**
     * Passed to printImage as the paper width type for the logo.
     */
    int type_printer = Contants.TYPE_58;
    /**
     * Left-justifies a receipt label in 12 columns and appends the second argument, so the colons
     * line up: a label "Date" with ":" gives "Date", then eight spaces, then the colon.
     */
    String tabLong = "%-12s%s";
    private BluetoothAdapter mBluetoothAdapter = null;
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    /**
     * Static, so the device chosen in the dialog outlives this activity instance; BluetoothHandler
     * reads it to append the device name once the state becomes connected.
     */
    private static BluetoothDevice bluetoothDevice = null;

    MaterialButton mBtnConnect, mBtnPrint,mBtnShared;
    TextView txtPrinterStatus;
    FloatingActionButton fab_set;
    private AlertDialog.Builder alertDlgBuilder;
    private String logoLay,akhiran;
    private String logoUrl,textAdm;

    LinearLayout awalLay,akhirLay;
    TextView awal1,awal2,head1,foot1,akhir1;
    String awal1Get,awal2Get,akhirGet;
    /**
     * Set by setTextTemp and read by printText to decide which optional header and advert lines
     * are printed, which keeps the printed receipt in step with the preview.
     */
    boolean bAwal,bAwal1,bAwal2,bAkhir;
    String cekHarga;

    String regexCek = "";
    String hargaSplit = "";
    String regexSplit = "";

    private DecimalFormat formatDecimal = (DecimalFormat) NumberFormat.getInstance(Locale.US);

    /**
     * Main-thread handler that sharedImage uses to delay the screen capture.
     */
    private Handler handler = new Handler();
    /**
     * Printer tags chosen in setTextTemp for the advert text; while they are empty strings,
     * prepending them adds nothing.
     */
    String iklanSize  ="";
    String iklanPos ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_vtk);

        dbProduk = DBProduk.getInstance(this);
        // Get local Bluetooth adapter
        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        alertDlgBuilder = new AlertDialog.Builder(this);
        //Get tanggal value
        Bundle extras = getIntent().getExtras();
        // Fails at once with NullPointerException if the activity is started without extras, since
        // every value below comes from them.
        Objects.requireNonNull(extras);
        mTgl = (String) extras.get("TANGGAL");
        //Get kode value
        mKode = (String) extras.get("KODEPRODUK");
        //Get no_tujuan value
        mNomor_tujuan = (String) extras.get("NOMORTUJUAN");
        //Get harga value
        mHarga = (String) extras.get("HARGA");
        //Get sn ke print struk
        mSn = (String) extras.get("SN");

        StrukLogo strukLogo = Setup.getLogo(this);
        logoLay = strukLogo.getLogoLay();
        akhiran = strukLogo.getAkhiran();
        // A non-empty logo link saved in preferences overrides the URL from the receipt logo
        // settings.
        String logoLinkPref = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(logoLinkPref)) {
            logoUrl = logoLinkPref;
        } else {
            logoUrl = strukLogo.getLogoUrl();
        }

        // Order matters here. Views must be bound before UpdateLay touches iLogo, and previewData
        // must run before setTextData because it computes the reference, package name and amounts
        // that setTextData puts on screen.
        InitUIControl();
        UpdateLay();
        previewData();
        setTextData();
        getgaris();

    }

    private void InitUIControl(){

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
     * Runs on create and on every resume. Making iLogo visible undoes the hiding that sharedImage
     * does when logoLay is "1", and the driver is set up only while BLUETOOTH_PRINTER is still
     * null.
     */
    private void UpdateLay() {
        iLogo.setVisibility(View.VISIBLE);

        if (mBluetoothAdapter == null) {
            showToasty("HP anda tidak memiliki Bluetooth",1);
        }
        if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();
        }
    }

    @Override
    public void onClick(View view) {
        // The id is checked in turn against the buttons wired in InitUIControl; a view whose id
        // matches none of them does nothing.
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
        if (id == R.id.fab_set){
            dialogPreviewHarga();
        }
    }

    /**
     * Sets the reference, cost price and destination from the extras, then tries to replace mKode
     * with a readable product name. The letters before the numeric part of the code are compared,
     * ignoring case, with the segment after the first dot of each comma-separated entry of
     * getHarga_vtk, and the last matching index wins. Any exception leaves mKode as it was passed
     * in.
     */
    private void regexSn(){
        resultRef = mSn;
        resultHarga = mHarga;
        resultId = mNomor_tujuan;

        try {

            HargaVtk hargaVtk = Setup.getHargaVtk(this);

            // Removes everything from the first digit run that has at least one character after
            // it, so "ABC25" becomes "ABC". "ABC5" has nothing after its digit and is unchanged
            // here, but the next line strips the remaining digits and it also becomes "ABC".
            String result = mKode.replaceAll("\\d+.+", "");
            String regexResult = result.replaceAll("\\d+", "");
            String uResult = regexResult.toUpperCase();


            String[] gets = hargaVtk.getHarga_vtk().split(",");
            int ii=-1;
            for (int i = 0; i < gets.length; i++) {
                // An entry with no dot has no args[1]; the exception leaves the loop and is caught
                // by the outer catch, so mKode stays unchanged.
                String[] args = gets[i].split("\\.");
                if (args[1].toUpperCase().equals(uResult)) {
                    ii = i;
                }
            }

            if (ii>-1){
                try {
                    // A name found in the product database replaces the code entirely. Otherwise
                    // the code gets a suffix from getNama_vtk at the same index as the matched
                    // price entry: "ABC25" with index 1 becomes "ABC25-" followed by the second
                    // name.
                    String produkNama=dbProduk.getProdukNama(mKode);

                    if (!TextUtils.isEmpty(produkNama)){
                        mKode=produkNama;
                    }else {
                        String vtkNama = hargaVtk.getNama_vtk();
                        String[] vtk = vtkNama.split(",");
                        mKode = mKode+"-"+vtk[ii];
                    }
                }catch (Exception e){
                    String vtkNama = hargaVtk.getNama_vtk();
                    String[] vtk = vtkNama.split(",");
                    mKode = mKode+"-"+vtk[ii];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after a failure above, so resultPaket always matches the final mKode;
        // printText uses it only to decide whether to print the package line.
        resultPaket = mKode;
    }

    /**
     * Copies the values from previewData into the preview views, then starts the asynchronous logo
     * load and fills the shop header and advert.
     */
    private void setTextData() {
        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);
        nama.setText(resultNama);
        ref.setText(resultRef);
        paket.setText(mKode);
        tag.setText(rptag);
        ttag.setText(rpttag);
        getLogo();
        setTextTemp();
    }

    /**
     * Reads the shop's saved texts and toggles. Each section is shown or hidden in the preview and
     * also recorded in a flag and a text field, so printText prints the same sections.
     */
    private void setTextTemp(){
        DataToko data = Util.getDataToko(this);

        if (Util.getNamaToko(this)){
            awal1.setVisibility(View.VISIBLE);
            awal1Get = data.getNama_toko().replaceAll("\\n", "\n");
            awal1.setText(awal1Get);
            bAwal1 = true;
        }else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }

        if (Util.getAlamatToko(this)){
            awal2.setVisibility(View.VISIBLE);
            awal2Get = data.getAlamat().replaceAll("\\n", "\n");
            awal2.setText(awal2Get);
            bAwal2 = true;
        }else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }

        // The separator under the header is printed whenever either the name line or the address
        // line is shown.
        if (Util.getNamaToko(this) || Util.getAlamatToko(this)){
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;
        }else {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        }

        if (Util.getIklanToko(this)){
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = data.getIklan_toko().replaceAll("\\n", "\n");

            // Size 0 selects the small printer tag and an 11sp preview; any other value prints at
            // the default size and previews at 14sp.
            if (Util.getIklanSize(this)==0){
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            }else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }

            // Values other than 0, 1 or 2 leave iklanPos and the gravity at their previous values;
            // iklanPos starts as an empty string.
            switch (Util.getIklanPos(this)){
                case 0: iklanPos = "{left}";
                    akhir1.setGravity(Gravity.START);
                    break;
                case 1: iklanPos = "{center}";
                    akhir1.setGravity(Gravity.CENTER);
                    break;
                case 2: iklanPos = "{right}";
                    akhir1.setGravity(Gravity.END);
                    break;
            }

            akhir1.setText(akhirGet);
            bAkhir = true;
        }else {
            akhirLay.setVisibility(View.GONE);
            bAkhir = false;
        }
    }

    public void sharedChoice() {
        sharedImage();
    }

    /**
     * logoLay "1" hides the logo in the shared image only; UpdateLay shows it again on the next
     * resume.
     */
    private void sharedImage() {
        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }
        // The 300 ms delay lets the visibility change be laid out and drawn before llPreview is
        // rendered to a bitmap at its current size and saved under the name "struk".
        handler.postDelayed(() -> {
            Bitmap bitmap = loadfullBitmapFromView(llPreview,llPreview.getWidth(),llPreview.getHeight());
            SaveAndShare.save(PreviewVtk.this,bitmap,"struk",null,null);
        }, 300);
    }

    /**
     * Takes one connection step per tap. Without an enabled adapter it asks the system to turn
     * Bluetooth on and continues in onActivityResult. Otherwise it creates the driver if needed,
     * opens the device chooser when unconnected, or asks for confirmation before stopping the
     * current connection and choosing again.
     */
    public void printChoice() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice();
            } else {
                if (BLUETOOTH_PRINTER.IsNoConnection()) {
                    showBluetoothDeviceChooseDialog();
                } else {
                    // alertDlgBuilder is reused on each call; these setters overwrite the earlier
                    // title, message and buttons before show builds a new dialog.
                    alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                    alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                    alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (arg0, arg1) -> {
                    });
                    alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (dialog, which) -> {
                        BLUETOOTH_PRINTER.stop();
                        showBluetoothDeviceChooseDialog();
                    });
                    alertDlgBuilder.show();
                }
            }
        }
    }

    /**
     * kodeAwal keeps the code as passed in, because regexSn may replace mKode with a product name
     * that no longer holds the digits needed below.
     */
    private void previewData(){
        String kodeAwal = mKode;
        regexSn();
        resultTgl = mTgl;
        // The digits come from the product code as passed in, before regexSn rewrote mKode.
        // Example: "ABC25" gives 25, so tagVal is 25000. With
        // the 3000 admin default the total is 28000, grouped by formatter, e.g. "28,000" in a
        // comma-separator locale.
        resultNom = kodeAwal.replaceAll("\\D+","");
        Log.d("resultNom",resultNom);
        try {
        nomVal =Integer.parseInt(resultNom);
        tagVal = nomVal * 1000;
        } catch (NumberFormatException e) {
            previewPrint = false;
        }
        try {

            // textAdm is null on the first run, so the admin fee defaults to 3000.
            if (textAdm !=null){
                admVal = Integer.parseInt(textAdm);
            }else {
                admVal = Integer.parseInt("3000");
            }

            ttagVal = admVal + tagVal;
            formatter.setRoundingMode(RoundingMode.HALF_UP);
            rptag = formatter.format(tagVal);
            rpadm = formatter.format(admVal);
            rpttag = formatter.format(ttagVal);

        } catch (NumberFormatException | NullPointerException e) {
            previewPrint = false;
        }

    }

    /**
     * Glide delivers the bitmap asynchronously, so iLogo may still be empty if the user prints or
     * shares before it arrives. Without a URL the launcher icon is used unless logoLay is "2".
     */
    private void getLogo(){
        if (!TextUtils.isEmpty(logoUrl)){
            Glide.with(this).asBitmap().load(logoUrl)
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
        }else {
            if (!logoLay.equals("2")){
                mBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.ic_launcher);
                mBitmap = BitmapUtil.convertImage(mBitmap);
                showImage(mBitmap);
            }
        }
    }

    /**
     * logoLay "0", or "2" with an empty URL, prints no logo. Any other case reads whatever bitmap
     * iLogo currently holds, if any, and scales it to 384 px wide.
     */
    private void setLogo(){
        if (logoLay.equals("0")){
            mBitmapPrint = null;
        }else if(logoLay.equals("2") && logoUrl.isEmpty()){
            mBitmapPrint = null;
        }else {
            mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
        }
    }

    /**
     * Clearing the background removes any placeholder, and a color matrix with saturation 0
     * renders the logo in grayscale in the preview.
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
     * setLogo must run before hsPrintBl, because hsPrintBl chooses the image branch by whether
     * mBitmapPrint is null; each path of hsPrintBl hides the progress dialog shown here.
     */
    private void hsPrint() {
        showProgressDialogSmall();
        setLogo();
        hsPrintBl();
    }

    /**
     * Sends the receipt body in preview order: shop name and address, separator, centered header
     * and package, then left-aligned date, destination and reference, separator, amounts,
     * separator, footer, optional advert and the trailing akhiran text. Each SetAlignMode stays in
     * effect until the next call, so every section sets its alignment before it prints.
     */
    private void printText(){
        if (bAwal1){
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1); //Align center
            BLUETOOTH_PRINTER.printTaggedText(awal1Get);
            BLUETOOTH_PRINTER.CR();
        }
        if (bAwal2){
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1); //Align center
            BLUETOOTH_PRINTER.printTaggedText(awal2Get);
            BLUETOOTH_PRINTER.CR();
        }
        if (bAwal){
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0); //Align left
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
        }
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1); //Align center
        BLUETOOTH_PRINTER.printTaggedText(head1.getText().toString());
        if (resultPaket != null) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.printTaggedText(paket.getText().toString());
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0); //Align left
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tujuan), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
        BLUETOOTH_PRINTER.CR();
        // The reference value goes on its own centered line under its label, and alignment then
        // returns to left for the rest of the receipt.
        if (resultRef != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.ref), ":"));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1); //Align center
            BLUETOOTH_PRINTER.printTaggedText(" " + resultRef);
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0); //Align left
        }
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        if (rptag != null) {
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.rp_voucher), ":"));
        // Puts "Rp" before the amount, right-aligned in 12 columns: "28,000" gets six leading
        // spaces, so amounts of different lengths end in the same column.
        BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp",rptag));
        BLUETOOTH_PRINTER.CR();
        }
        if (rpttag != null) {
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.total_harga), ":"));
        // Prints the text of ttag rather than rpttag, so a selling price set through
        // dialogPreviewHarga is what appears; rpttag only decides whether the line is printed.
        BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp",ttag.getText().toString()));
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0); //Align left
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.SetAlignMode((byte) 1); //Align center
        BLUETOOTH_PRINTER.printTaggedText(foot1.getText().toString());;
        BLUETOOTH_PRINTER.CR();
        if (bAkhir){
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0); //Align left
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
            try {
                // iklanPos and iklanSize are printer tags placed before the advert, and "{br}"
                // ends the line; if this call throws, the advert is sent without tags, followed by
                // a CR.
                BLUETOOTH_PRINTER.printTaggedText(iklanPos+iklanSize+akhirGet+"{br}");
            }catch (Exception e){
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }
        }

        if (!TextUtils.isEmpty(akhiran)){
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0); //Align left
            BLUETOOTH_PRINTER.printTaggedText(akhiran);
            BLUETOOTH_PRINTER.CR();
        }
    }

    /**
     * Without a logo, everything prints synchronously on the calling thread. With a logo, the
     * image is sent first and the text follows on executorService after a 3000 ms pause, so this
     * method returns at once. Exceptions thrown inside that background task are outside this try
     * block.
     */
    private void hsPrintBl() {
        try {
                BLUETOOTH_PRINTER.Begin();
                BLUETOOTH_PRINTER.LF();
                BLUETOOTH_PRINTER.SetDefaultSetting();

                if (mBitmapPrint != null){
                    BLUETOOTH_PRINTER.printImage(mBitmapPrint,type_printer);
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

                }else {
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
     * Static and holding the activity only through a WeakReference, so the driver's reference to
     * this handler does not keep a finished activity alive; messages that arrive after the
     * activity is collected are ignored.
     */
    static class BluetoothHandler extends Handler {
        private final WeakReference<PreviewVtk> myWeakReference;

        BluetoothHandler(PreviewVtk activity) {
            myWeakReference = new WeakReference<PreviewVtk>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewVtk mActivity = myWeakReference.get();
            if(mActivity != null) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                int state;
                // Driver messages carry a "flag" in the data bundle, and a "state" for state
                // changes. Each case updates the status text and shows either the connect button
                // or the print button.
                switch (bundle.getInt("flag")) {
                    case Contants.FLAG_STATE_CHANGE: // state changed
                        state = bundle.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            case Contants.CONNECTED_BY_BLUETOOTH: // connected
                                mActivity.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // The device name is appended with no separator; if the static
                                    // device is null or getName throws, the literal
                                    // "bluetoothDevice" is appended instead.
                                    mActivity.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception e) {
                                    mActivity.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                mActivity.mBtnConnect.setVisibility(View.GONE);
                                mActivity.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            case 34: // connecting
                                mActivity.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            case Contants.UNCONNECTED: // not connected
                                mActivity.txtPrinterStatus.setText(R.string.no_printer_connected);
                                mActivity.mBtnConnect.setVisibility(View.VISIBLE);
                                mActivity.mBtnPrint.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    case Contants.FLAG_FAIL_CONNECT: // connection failed
                        mActivity.showToasty("Connection failed.",1);
                        mActivity.mBtnConnect.setVisibility(View.VISIBLE);
                        mActivity.mBtnPrint.setVisibility(View.GONE);
                        break;
                    // Shows the connecting title and already swaps in the print button.
                    case Contants.FLAG_SUCCESS_CONNECT: // connecting
                        mActivity.txtPrinterStatus.setText(R.string.title_connecting);
                        mActivity.mBtnConnect.setVisibility(View.GONE);
                        mActivity.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Gets the driver from HsBluetoothPrintDriver.getInstance and attaches a new BluetoothHandler
     * bound to this activity, so status messages update this screen. It is called again after a
     * device is picked and after Bluetooth is enabled.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        // Initialize the BluetoothDriver to perform bluetooth connections
        BluetoothHandler bluetoothHandler = new BluetoothHandler(this);
        BLUETOOTH_PRINTER.setHandler(bluetoothHandler);
    }

    // Dialog
    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog bluetoothDeviceDialog = new BluetoothDeviceDialog();
        // Picking a device stores it in the static field the handler reads, starts the driver and
        // connects, then attaches a handler for this activity again.
        bluetoothDeviceDialog.setOnDeviceItemClickListener(device -> {
            PreviewVtk.bluetoothDevice = device;
            // Attempt to connect to the device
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
        // Only REQUEST_ENABLE_BT is handled; on success the driver is set up and the device
        // chooser opens at once, continuing the flow started in printChoice.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    initializeBluetoothDevice();
                    showBluetoothDeviceChooseDialog();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showToasty("Connect Bluetooth canceled",4);
                } else {
                    Log.d(TAG, "BT not enabled");
                    showToasty(getString(R.string.bt_not_enabled_leaving),4);
                }
                break;
        }
        if(requestCode < 0) {
            showToasty(getString(R.string.bt_not_enabled_leaving),4);
        }
    }

    /**
     * Shows the cost price taken from resultHarga next to an input for a selling price and keeps
     * the difference up to date as the user types. If resultHarga has no digits, the method
     * returns before any dialog appears.
     */
    private void dialogPreviewHarga(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        @SuppressLint("InflateParams")
        View mView = getLayoutInflater().inflate(R.layout.dialog_preview_harga, null);
        TextView harga = mView.findViewById(R.id.harga);
        TextInputEditText jual = mView.findViewById(R.id.jual);
        TextView selisih = mView.findViewById(R.id.selisih);

        // Keeps digits only, so "Rp 12.500" becomes "12500"; an empty result makes parseInt below
        // fail.
        String hargaGet = resultHarga.replaceAll("[^\\d]", "");
        harga.setText("Rp. ");
        int hargaSet;
        try {
            hargaSet = Integer.parseInt(hargaGet);
        } catch (NumberFormatException e) {
            return;
        }
        harga.append(decimalFormat.format(hargaSet));

        jual.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length() == 0){
                    selisih.setText("0");
                }
                else {
                    // The listener is removed while it rewrites the field, since setText would
                    // otherwise call onTextChanged again without end. Typing "15000" becomes, for
                    // example, "15,000" with a comma separator, with the cursor moved to the end.
                    // Input with no digits makes parseLong throw NumberFormatException, an
                    // IllegalArgumentException, and the text is left as typed.
                    jual.removeTextChangedListener(this);
                    try{
                        Long longval;
                        String originalString = charSequence.toString();
                        longval = Long.parseLong(originalString.replaceAll("[^\\d]", ""));
                        // applyPattern changes the shared decimalFormat object, so its later uses,
                        // including the cost price shown when the dialog is reopened, keep this
                        // pattern.
                        decimalFormat.applyPattern("#,###,###,###");
                        String formattedString = decimalFormat.format(longval);
                        Objects.requireNonNull(jual.getText()).clear();
                        jual.setText(formattedString);
                        jual.setSelection(jual.getText().length());
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }
                    jual.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Both values are cut to digits before subtracting: a cost of "Rp. 12,500" and
                    // a selling price of "15,000" give 2500, shown grouped, and a selling price
                    // below cost gives a negative value. An empty field makes parseDouble throw;
                    // the exception is caught and the "0" set in onTextChanged stays.
                    String jualDigits = Objects.requireNonNull(jual.getText()).toString().replaceAll("[^\\d]", "");
                    String hargaDigits = harga.getText().toString().replaceAll("[^\\d]", "");  //angka
                    double priceJual = Double.parseDouble(jualDigits);
                    double priceBeli = Double.parseDouble(hargaDigits);
                    double selisihHarga =  priceJual - priceBeli;
                    decimalFormat.applyPattern("#,###,###,###");
                    selisih.setText(decimalFormat.format(selisihHarga));

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Passing a null listener here and setting the real one after show keeps the dialog open
        // when the input is empty, so the error stays visible; otherwise the dialog would close on
        // any button press.
        builder.setPositiveButton("Set Harga", null);
        builder.setNeutralButton("BATAL", (dialogInterface, i) -> dialogInterface.dismiss());

        builder.setView(mView);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(Objects.requireNonNull(jual.getText()).toString())){

                // The entered price replaces the total in ttag, which printText prints; textAdm is
                // read only by previewData.
                textAdm = "0";
                    ttag.setText(Objects.requireNonNull(jual.getText()).toString());
                dialog.dismiss();

            }else {
                jual.setError("Empty");
            }
        });
    }

}
