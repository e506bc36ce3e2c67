/*
 * Shows a game top-up receipt built from the launching Intent's extras, then sends it to a
 * Bluetooth receipt printer or shares it as an image. onCreate reads the extras and logo settings,
 * binds views, registers a handler with the print driver, resolves the product name and amounts,
 * and fills the preview. The print path reuses the values and view texts set there. Printer state
 * arrives as Messages on BluetoothHandler, which swaps the connect and print buttons. A price
 * dialog can replace the displayed total, and printText reads that total from the view, so the
 * printed receipt follows it.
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
import com.zalsato.database.DBProduk;
import com.zalsato.driver.Contants;
import com.zalsato.driver.HsBluetoothPrintDriver;
import com.zalsato.listener.PesanViewModel;
import com.zalsato.model.HargaGame;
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

public class PreviewGames extends BaseActivity implements View.OnClickListener {

    /**
     * Preview views. printText reads head1, foot1, paket and ttag back from the screen, so
     * whatever they show at print time is what gets printed.
     */
    TextView awal1, awal2, tanggal, idpel, nama, ref, paket, tag, ttag, akhir1, head1, foot1, txtPrinterStatus;
    MaterialButton mBtnShared, mBtnPrint, mBtnConnect;
    LinearLayout llPreview, awalLay, akhirLay;
    FloatingActionButton fab_set;
    /**
     * Per-receipt state: the m* values come from the Intent extras, and regexSn and previewData
     * derive the result* values from them.
     */
    String mTgl, mKode, mNomor_tujuan, mHarga, mSn, mMessage, mNama, cekHarga,
            produkGet, resultNom, resultTgl, resultNama, resultId, resultRef, resultPaket, resultHarga,
            regexCek = "", hargaSplit = "", regexSplit = "", iklanPos = "";
    String rptag, rpADM, rpttag;
    private String logoLay, akhiran;

    String awal1Get, awal2Get, akhirGet;

    /**
     * Amounts computed by previewData: tagVal is the nominal times 1000, admVal the fee and
     * ttagVal their sum.
     */
    int tagVal, nomVal, ttagVal, admVal;
    private String logoUrl, textAdm;
    ImageView iLogo;
    Bitmap mBitmap, mBitmapPrint;
    /**
     * Groups digits with the default locale's separators; used for the rp* strings.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    Uri contentUri;
    DBProduk dbProduk;
    /**
     * Cleared by previewData when the nominal or the fee cannot be parsed.
     */
    Boolean previewPrint = true;
    private AlertDialog.Builder alertDlgBuilder;
    private static final String TAG = "PreviewGames";
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Paper-width type passed to printImage along with the logo bitmap.
     */
    int type_printer = Contants.TYPE_58;
    /**
     * Left-justifies a label in 12 columns before the colon, so every value on the receipt starts
     * in the same column.
     */
    String tabLong = "%-12s%s";

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static, so a device chosen in one instance stays set for later instances; BluetoothHandler
     * reads it for the connected device name.
     */
    private static BluetoothDevice bluetoothDevice = null;
    /**
     * Null until initializeBluetoothDevice runs, and every print and connect path dereferences it.
     */
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    /**
     * Set by setTextTemp to record which optional header, separator and ad blocks are shown, so
     * printText prints the same blocks.
     */
    boolean bAkhir, bAwal1, bAwal2, bAwal;

    String jual_ori = "0";

    Long jualval;
    private DecimalFormat formatDecimal = (DecimalFormat) NumberFormat.getInstance(Locale.US);
    PesanViewModel viewModel;
    private Handler handler = new Handler();
    /**
     * Printer tags prepended to the ad text in printText: iklanSize holds "{s}" for the small
     * size, and iklanPos holds an alignment tag.
     */
    String iklanSize = "", iklanSizeAwal = "", iklanSizeAkhir = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_games);

        dbProduk = DBProduk.getInstance(this);
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on a device without Bluetooth; UpdateLay and printChoice check
        // for that.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        alertDlgBuilder = new AlertDialog.Builder(this);

        // getExtras() must be non-null. Each extra is cast to String, so a missing key yields null
        // and a value of another type throws ClassCastException.
        mTgl = (String) getIntent().getExtras().get("TANGGAL");
        mKode = (String) getIntent().getExtras().get("KODEPRODUK");
        mNomor_tujuan = (String) getIntent().getExtras().get("NOMORTUJUAN");
        mHarga = (String) getIntent().getExtras().get("HARGA");
        mSn = (String) getIntent().getExtras().get("SN");

        // A logo URL saved in preferences overrides the one from the setup logo; logoLay and
        // akhiran always come from the setup.
        StrukLogo logo = Setup.getLogo(this);
        logoLay = logo.getLogoLay();
        akhiran = logo.getAkhiran();
        String tmpLogo = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(tmpLogo)) {
            logoUrl = tmpLogo;
        } else {
            logoUrl = logo.getLogoUrl();
        }


        // Order matters. Views must be bound before UpdateLay touches iLogo. previewData must run
        // before setTextData so paket shows the name resolved by regexSn. setTextData calls
        // getLogo, which needs logoUrl and logoLay set above.
        InitUIControl();

        UpdateLay();
        previewData();
        setTextData();
        getgaris();
    }

    /**
     * Binds the views and routes the four buttons to onClick; it must run before any method that
     * touches a view field.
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
     * Also runs from onResume, where it restores a logo that sharedImage may have hidden. It only
     * warns when there is no Bluetooth adapter, and it creates the driver handler only when the
     * driver is still null.
     */
    private void UpdateLay() {
        iLogo.setVisibility(View.VISIBLE);
        if (mBluetoothAdapter == null) {
            showToasty("HP anda tidak memiliki Bluetooth", 1);
        }
        if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();
        }
    }

    @Override
    public void onClick(View v) {
        // These are separate ifs, but the ids differ, so one click runs at most one action.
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
            dialogPreviewHarga();
        }
    }

    /**
     * Replaces mKode with a readable product name when its letter prefix matches a configured game
     * code, and otherwise keeps the raw code. The serial number, price and destination are copied
     * first, so they are set even if matching throws.
     */
    private void regexSn() {

        resultRef = mSn;
        resultHarga = mHarga;
        resultId = mNomor_tujuan;
        try {
            HargaGame hargaGame = Setup.getHargaGame(this);
            // Strips from the first run of digits that has at least one more character after it,
            // e.g. "ML86" becomes "ML". The next line removes any lone trailing digit, so "ML5"
            // also becomes "ML".
            String produkReg = mKode.replaceAll("\\d+.+", "");
            String replaceNumber = produkReg.replaceAll("\\d+", "");
            String kodeGame = replaceNumber.toUpperCase();
            String str = hargaGame.getHarga_game();
            // Each comma-separated entry must contain a dot. An entry without one throws
            // ArrayIndexOutOfBoundsException at the split below; the outer catch swallows it and
            // mKode stays the raw code.
            String[] split = str.split(",");
            int indexGame = -1;

            // find the game whose code (part after the dot) matches the product prefix
            for (int i = 0; i < split.length; i++) {
                String splitedby = split[i].split("\\.")[1];
                // There is no break, so when several entries match, the last one wins. Its index
                // also selects the name from getNama_game, so both lists must be in the same
                // order.
                if (splitedby.toUpperCase().equals(kodeGame)) {
                    indexGame = i;
                }
            }

            if (indexGame > -1) {
                try {
                    // A database product name for the full code takes precedence. An empty result
                    // or a database exception falls back to the configured game name at the same
                    // index.
                    String produk = dbProduk.getProdukNama(mKode);
                    if (!TextUtils.isEmpty(produk)) {
                        mKode = produk;
                    } else {
                        mKode = hargaGame.getNama_game().split(",")[indexGame];
                    }
                } catch (Exception e) {
                    mKode = hargaGame.getNama_game().split(",")[indexGame];
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on both success and failure, so resultPaket is null only when mKode was null.
        resultPaket = mKode;
    }

    /**
     * Fills the preview from the extras and the resolved product name; ttag shows HARGA as
     * received, not the computed rp* strings.
     */
    private void setTextData() {

        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);
        nama.setText(resultNama);
        ref.setText(resultRef);
        paket.setText(mKode);
        ttag.setText(mHarga);
        // Starts a logo load that may finish asynchronously, so the logo can appear after the
        // text.
        getLogo();

        setTextTemp();

    }

    /**
     * Shows or hides the store name, address and ad blocks according to settings. It keeps their
     * texts and the b* flags for printText, so the printed receipt mirrors the preview.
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

        // The header container and its separator (bAwal) are shown when either the name or the
        // address is enabled.
        if (Util.getNamaToko(this) || Util.getAlamatToko(this)) {
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;
        } else {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        }

        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = dataToko.getIklan_toko().replaceAll("\\n", "\n");
            // A size setting of 0 prints with the {s} tag and previews at 11sp; any other value
            // prints at the default size and previews at 14sp.
            if (Util.getIklanSize(this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11f);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14f);
            }
            int iklanGravity = Util.getIklanPos(this);
            // Values outside 0 to 2 leave iklanPos and the view's gravity as they were.
            switch (iklanGravity) {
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
        // With logoLay "1" the logo is left out of the shared image. It also stays hidden on
        // screen until UpdateLay runs again on resume.
        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }
        // The 300 ms delay lets the layout apply the visibility change before llPreview is drawn
        // to a bitmap at its current size.
        handler.postDelayed(() -> {
            SaveAndShare.save(PreviewGames.this
                    , loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight())
                    , "struk", null, null);
        }, 300L);
    }

    /**
     * If Bluetooth is off or absent, this starts the system enable request, which onActivityResult
     * answers. If Bluetooth is on and the driver is missing, the driver is created and this click
     * ends there. With no connection, the device chooser opens. With a live connection, the user
     * confirms before the driver is stopped and a new device is chosen.
     */
    public void printChoice() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice();
            } else {
                if (BLUETOOTH_PRINTER.IsNoConnection()) {
                    showBluetoothDeviceChooseDialog();
                } else {
                    // The shared builder is reconfigured on each call, so the latest listeners
                    // replace the earlier ones.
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
        } else {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    /**
     * Takes the nominal from the digits of the resolved product name, not the original code. E.g.
     * the name "Diamond 86" gives resultNom "86", tagVal 86000, admVal 3000 when no fee is set,
     * ttagVal 89000, and rpttag "89,000" in an English locale.
     */
    private void previewData() {
        regexSn();

        resultTgl = mTgl;
        resultNom = mKode.replaceAll("\\D+", "");
        Log.d("resultNom", resultNom);

        try {
            // A name without digits gives "", which throws here; tagVal then stays 0 and the total
            // is the fee alone. A nomVal above 2,147,483 makes tagVal wrap past the int range.
            nomVal = Integer.parseInt(this.resultNom);
            tagVal = nomVal * 1000;
        } catch (NumberFormatException ex) {
            previewPrint = false;
        }
        try {
            // textAdm is null until the price dialog sets it, so the default fee of 3000 applies
            // on the first run.
            if (textAdm != null) {
                admVal = Integer.parseInt(textAdm);
            } else {
                admVal = Integer.parseInt("3000");
            }
            ttagVal = tagVal + admVal;

            formatter.setRoundingMode(RoundingMode.HALF_UP);
            rptag = formatter.format(tagVal);
            rpADM = formatter.format(admVal);
            rpttag = formatter.format(ttagVal);


        } catch (NumberFormatException | NullPointerException ex) {
            previewPrint = false;
        }
    }

    /**
     * With a URL, Glide loads the bitmap asynchronously and onResourceReady converts and shows it.
     * Without a URL, the launcher icon is used unless logoLay is "2".
     */
    private void getLogo() {
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(this)
                    .asBitmap()
                    .load(logoUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            mBitmap = resource;
                            mBitmap = BitmapUtil.convertImage(mBitmap);
                            showImage(mBitmap);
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
        // Chooses the bitmap to print. logoLay "0" prints none, "2" prints none when no URL is
        // configured, and any other case prints the current preview image.
        if (logoLay.equals("0")) {
            mBitmapPrint = null;
        } else {
            if (logoLay.equals("2") && logoUrl.isEmpty()) {
                mBitmapPrint = null;
            } else {
                // Prints the bitmap the preview ImageView currently holds, scaled to 384 px wide;
                // until getLogo has set a BitmapDrawable there, no logo is printed.
                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
            }
        }

    }

    /**
     * Clears the background and shows the bitmap in grayscale through a zero-saturation color
     * filter. The filter changes only the on-screen drawing; setLogo reads the drawable's own
     * bitmap.
     */
    private void showImage(Bitmap Bmp) {
        iLogo.setBackground(null);
        iLogo.setImageBitmap(Bmp);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iLogo.setColorFilter(filter);
    }

    /**
     * hsPrintBl hides this progress dialog after printing or on an exception. setLogo must run
     * first so mBitmapPrint reflects the logo currently shown.
     */
    private void hsPrint() {

        showProgressDialogSmall();

        setLogo();

        hsPrintBl();

    }

    /**
     * Sends the receipt body as tagged text in a fixed order: store header, title, product, date,
     * player id, SN row, total, footer, ad and closing text. Each CR ends a line, so blocks
     * skipped by a null check or a flag simply drop their lines.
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

        if (resultPaket != null) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.printTaggedText(paket.getText().toString());
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        // tabLong pads the label to 12 columns. E.g. a 7-letter label prints as the label, five
        // spaces and the colon, and the value follows after one space.
        String textStatement = String.format(tabLong,
                getResources().getString(R.string.tanggal), ":");
        BLUETOOTH_PRINTER.printTaggedText(textStatement);
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();
        textStatement = String.format(tabLong,
                getResources().getString(R.string.player_id), ":");
        BLUETOOTH_PRINTER.printTaggedText(textStatement);
        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
        BLUETOOTH_PRINTER.CR();
        if (resultRef != null) {
            textStatement = String.format(tabLong,
                    getResources().getString(R.string.username), ":");
            BLUETOOTH_PRINTER.printTaggedText(textStatement);
            BLUETOOTH_PRINTER.printTaggedText(" " + resultRef);
            BLUETOOTH_PRINTER.CR();
        }
        if (rpttag != null) {
            textStatement = String.format(tabLong,
                    getResources().getString(R.string.total_harga), ":");
            BLUETOOTH_PRINTER.printTaggedText(textStatement);
            // The total comes from ttag, so a price set in the dialog is printed. %12s
            // right-aligns it, e.g. "89,000" gets six leading spaces after "Rp".
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", ttag.getText().toString()));
        }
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
                // iklanPos and iklanSize are printer tags prefixed to the ad; if tagged printing
                // throws, the ad is sent again without tags.
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");
            } catch (Exception ex) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }
        }
        // akhiran comes from the setup logo and is printed last whenever it is non-empty.
        if (!TextUtils.isEmpty(akhiran)) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(akhiran);
            BLUETOOTH_PRINTER.CR();
        }


    }

    private void hsPrintBl() {
        try {
            // Begin, LF and SetDefaultSetting reset the printer before any content is sent.
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetDefaultSetting();

            // With a logo, the text job runs on executorService after a 3000 ms pause, so it does
            // not interleave with the image data. hideProgressDialog then runs on that worker
            // thread. The catch below covers only the calls made before this method returns.
            if (mBitmapPrint != null) {
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);

                // wait for the logo to be printed before sending the text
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


        } catch (Exception ex) {
            ex.printStackTrace();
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
     * Turns driver messages into status text and button visibility. It holds the activity weakly,
     * so a pending message does not keep a finished activity in memory, and messages that arrive
     * after the activity is collected are dropped.
     */
    static class BluetoothHandler extends Handler {
        private final WeakReference<PreviewGames> myWeakReference;

        BluetoothHandler(PreviewGames previewGames) {
            this.myWeakReference = new WeakReference<>(previewGames);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewGames previewGames = myWeakReference.get();
            if (previewGames != null) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // The bundle's "flag" picks the message kind; for a state change, "state" gives
                // the new connection state.
                int i = bundle.getInt("flag");
                switch (i) {
                    case Contants.FLAG_STATE_CHANGE:
                        int j = bundle.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + j);
                        switch (j) {
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                previewGames.txtPrinterStatus.setText("Tersambung");
                                // bluetoothDevice is null if no device was chosen in this process,
                                // which makes getName throw; the fixed text is appended instead.
                                try {
                                    previewGames.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception ex) {
                                    previewGames.txtPrinterStatus.append("bluetoothDevice");
                                    ex.printStackTrace();

                                }
                                previewGames.mBtnConnect.setVisibility(View.GONE);
                                previewGames.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            // State 34 updates only the status text and leaves the buttons as they
                            // are.
                            case 34:
                                previewGames.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            case Contants.UNCONNECTED:
                                previewGames.txtPrinterStatus.setText(R.string.no_printer_connected);
                                previewGames.mBtnConnect.setVisibility(View.VISIBLE);
                                previewGames.mBtnPrint.setVisibility(View.GONE);
                                break;
                        }
                        break;

                    case Contants.FLAG_FAIL_CONNECT:
                        previewGames.showToasty("Connection failed.", 1);
                        previewGames.mBtnConnect.setVisibility(View.VISIBLE);
                        previewGames.mBtnPrint.setVisibility(View.GONE);
                        break;
                    case Contants.FLAG_SUCCESS_CONNECT:
                        previewGames.txtPrinterStatus.setText(R.string.title_connecting);
                        previewGames.mBtnConnect.setVisibility(View.GONE);
                        previewGames.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Gets the driver from getInstance and points it at a new handler for this activity. Calling
     * it again replaces the handler, which is how the device chooser re-binds after connecting.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");

        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(PreviewGames.this));

    }

    /**
     * When a device is picked, it is stored in the static field the handler reads, then the driver
     * starts, connects and has its handler re-registered. BLUETOOTH_PRINTER must already be
     * non-null.
     */
    private void showBluetoothDeviceChooseDialog() {

        BluetoothDeviceDialog bluetoothDeviceDialog = new BluetoothDeviceDialog();
        bluetoothDeviceDialog.setOnDeviceItemClickListener(device -> {
            bluetoothDevice = device;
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

        // Only REQUEST_ENABLE_BT is handled. Acceptance creates the driver and opens the chooser;
        // cancel or any other result shows a message.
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
        // Runs independently of the switch, for any negative request code.
        if (requestCode < 0) {
            showToasty(getString(R.string.bt_not_enabled_leaving), 4);
        }
    }

    /**
     * Lets the user type a selling price and shows its difference from HARGA live. On confirm, the
     * price is written into ttag, which printText prints as the total.
     */
    private void dialogPreviewHarga() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_preview_harga, null);
        TextView harga = view.findViewById(R.id.harga);
        TextInputEditText jual = view.findViewById(R.id.jual);
        TextView selisih = view.findViewById(R.id.selisih);


        String str = resultHarga;
        // Keeps only the digits of HARGA, e.g. "Rp 12.000" gives 12000.
        String split = str.replaceAll("[^\\d]", "");
        harga.setText("Rp. ");
        // HARGA with no digits, or past the int range, opens no dialog.
        int hargaInt;
        try {
            hargaInt = Integer.parseInt(split);
        } catch (NumberFormatException e) {
            return;
        }
        // decimalFormat is shared, so once the watcher calls applyPattern, later formatting here
        // uses the "#,###,###,###" pattern.
        harga.append(decimalFormat.format(hargaInt));

        jual.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    selisih.setText("0");
                } else {
                    // The watcher detaches itself before setText, or the reformatting would
                    // re-enter onTextChanged. It reattaches afterwards even when parsing fails.
                    jual.removeTextChangedListener(this);
                    try {
                        String value = s.toString().replaceAll("[^\\d]", "");
                        // Input with no digits, or a number too large for a long, makes
                        // Long.parseLong throw NumberFormatException. That is a subclass of the
                        // IllegalArgumentException caught below, so the text is left as typed.
                        long _val = Long.parseLong(value);
                        decimalFormat.applyPattern("#,###,###,###");
                        String val = decimalFormat.format(_val);
                        jual.getText().clear();
                        // Writes the grouped value back, e.g. 15000 becomes 15,000 with comma
                        // grouping, then moves the cursor to the end.
                        jual.setText(val);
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
                    String amount = jual.getText().toString().replaceAll("[^\\d]", "");
                    String fromTxt = harga.getText().toString().replaceAll("[^\\d]", "");
                    // Both sides are reduced to digits first, so "Rp. 12,000" gives 12000, and
                    // with 15,000 typed, selisih shows 3,000. An empty field throws and is caught,
                    // leaving the "0" set by onTextChanged.
                    double diff = Double.parseDouble(amount) - Double.parseDouble(fromTxt);
                    decimalFormat.applyPattern("#,###,###,###");
                    selisih.setText(decimalFormat.format(diff));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The positive button gets its real listener after show(). That keeps the dialog open when
        // the field is empty, instead of closing it automatically.
        builder.setPositiveButton("Set Harga", null);
        builder.setNeutralButton("BATAL", (dialog, which) -> dialog.dismiss());
        builder.setView(view);
        androidx.appcompat.app.AlertDialog dialogs = builder.create();
        dialogs.show();
        dialogs.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(jual.getText().toString())) {
                // Sets the fee text to "0" and copies the typed, grouped price into ttag; rpttag
                // is not changed here.
                textAdm = "0";
                ttag.setText(jual.getText().toString());
                dialogs.dismiss();
            } else {
                jual.setError("Empty");
            }
        });
    }


}
