/*
 * Shows a receipt preview for a phone bill payment, then prints it on a Bluetooth receipt printer
 * or shares it as an image. onCreate reads the transaction from the intent extras. previewData
 * runs regexSn to pull the customer name, period, month count, bill, admin fee, fine and reference
 * out of the SN text with named-group patterns, then turns the amounts into integers and formatted
 * strings. setTextData copies these, the store header and the ad settings into the views.
 * printText reads the same fields and the flags set by setTextTemp to send the receipt line by
 * line. BluetoothHandler reports connection changes and switches between the connect and print
 * buttons, and the admin dialog reruns previewData and setTextData with a chosen fee.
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
import com.zalsato.model.TagihHp;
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

public class PreviewHp extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreviewTv";
    // Request
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Static, so every instance of this activity shares it. It is set when a device is picked in
     * the chooser dialog, and BluetoothHandler reads it to append the device name to the status
     * text.
     */
    private static BluetoothDevice bluetoothDevice = null;
    String resultTag;
    String resultAdmin;
    String resultDenda;
    String resultRef;
    String resultPaket;
    String resultTgl;
    String resultId;
    String resultNama;
    String resultPeriode;
    String resultBulan;
    String mTgl;
    String mKode;
    String mNomor_tujuan;
    String mHarga;
    String mSn;
    Bitmap mBitmap;
    Bitmap mBitmapPrint;
    String rptag;
    String rpadm;
    String rpttag;
    String rpdenda;
    String akhirGet;
    String awal1Get;
    String awal2Get;
    int tagVal;
    int admVal;
    int ttagVal;
    TextView pst;
    TextView tanggal;
    TextView idpel;
    TextView nama;
    TextView periode;
    TextView bulan;
    TextView ref;
    TextView tag;
    TextView adm;
    TextView denda;
    TextView ttag;
    TextView awal1;
    TextView awal2;
    TextView akhir1;
    TextView head1;
    TextView foot1;
    LinearLayout awalLay;
    LinearLayout akhirLay;
    FloatingActionButton fab_set;
    private String logoUrl;
    private String akhiran;
    private String logoLay;
    /**
     * Used for all four amounts. It groups digits with the default locale's separator, so 152500
     * becomes "152,500" under a locale that groups with commas.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Set to false when previewData cannot parse or sum the amounts.
     */
    Boolean previewPrint = true;
    ImageView iLogo;
    MaterialButton mBtnPrint;
    MaterialButton mBtnConnect;
    MaterialButton mBtnShared;
    LinearLayout llPreview;
    byte headbyte1 = 1;
    int type_printer = Contants.TYPE_58;
    TextView txtPrinterStatus;
    /**
     * Pads a label to 12 characters, left-justified, before the colon. For example "ID" becomes
     * "ID" followed by ten spaces and ":". This keeps the values of the printed rows in one
     * column.
     */
    String tabLong = "%-12s%s";
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Print driver. It is null until initializeBluetoothDevice runs, and hsPrintBl and printText
     * call it without a null check.
     */
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    private AlertDialog.Builder alertDlgBuilder;
    private Handler handler = new Handler();
    /**
     * Set by setTextTemp and read by printText, so the printed header and ad match what the
     * preview shows.
     */
    boolean bAwal;
    boolean bAwal1;
    boolean bAwal2;
    boolean bAkhir;
    /**
     * One or more patterns separated by "//". regexSn overwrites this field with each piece in
     * turn.
     */
    String regexSnHp;
    private String textAdm;
    int nomVal;
    /**
     * Index of the admin fee in the dialog spinner. -1 means none picked yet, and onClick turns
     * that into 4 before the first dialog opens.
     */
    int admSelect = -1;
    Uri contentUri;
    /**
     * Tags put in front of the printed ad text. They are filled by setTextTemp from the ad size
     * and position settings.
     */
    String iklanSize = "", iklanPos = "";
    String iklanSizeAwal = "", iklanSizeAkhir = "";
    String spin_admVal;
    private String mSpinAdmVal;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_hp);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // If the device has no Bluetooth this is null, and UpdateLay and printChoice check for
        // that.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        alertDlgBuilder = new AlertDialog.Builder(this);
        regexSnHp = Setup.getRegexSn(this).getRegexSnHp();

        Bundle extras = getIntent().getExtras();
        // Fails at once with NullPointerException when the activity is started without extras,
        // since every field below depends on them.
        Objects.requireNonNull(extras);
        mTgl = (String) extras.get("TANGGAL");
        mKode = (String) extras.get("KODEPRODUK");
        mNomor_tujuan = (String) extras.get("NOMORTUJUAN");
        mHarga = (String) extras.get("HARGA");
        mSn = (String) extras.get("SN");

        StrukLogo l = Setup.getLogo(this);
        logoLay = l.getLogoLay();
        akhiran = l.getAkhiran();
        // A logo set in the preferences takes priority over the logo URL from Setup.
        String logoSt = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(logoSt)) {
            this.logoUrl = logoSt;
        } else {
            this.logoUrl = l.getLogoUrl();
        }

        // The order matters. The views must be looked up before anything writes to them, and
        // previewData must fill the amount strings before setTextData shows them.
        InitUIControl();
        UpdateLay();
        previewData();
        setTextData();
        getgaris();

    }

    /**
     * Looks up every view and binds the four buttons to onClick. It must run before any other
     * method here touches a view field.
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
     * Runs from onCreate and again from onResume. The driver is created only when the field is
     * still null, so a connected driver survives a return to the activity.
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
        if (id == R.id.fab_set) {
            // The first time the dialog opens, the spinner is preselected at index 4. Later
            // openings reuse the last index picked.
            if (admSelect == -1) {
                admSelect = 4;
            }
            dialogPreviewAdmin();
        }
    }

    /**
     * Maps the product code to a display name and extracts the receipt fields from mSn. For each
     * pattern in regexSnHp it tries every named group separately, so one missing group does not
     * stop the others. Within a pattern, the last match found wins. A later pattern overwrites an
     * earlier pattern's value only when it finds a match.
     */
    private void regexSn() {
        try {
            String getNamaBarang;
            TagihHp t = Setup.getHp(this);
            // Removes the first run of digits and everything after it, as long as at least one
            // character follows the digits. "HALO25" becomes "HALO", but "XL5" stays "XL5" because
            // nothing follows the 5.
            String getNamaBarangTe = mKode.replaceAll("\\d+.+", "").toUpperCase();
            String[] namaBarangAwal = t.getBayar_hp().split(",");
            int index = -1;
            // The search goes on past a hit, so if a name appears twice in the list, its last
            // index is used.
            for (int h = 0; h < namaBarangAwal.length; h++) {
                if (namaBarangAwal[h].toUpperCase().equals(getNamaBarangTe)) {
                    index = h;
                }
            }
            if (index > -1) {
                // The display name comes from the same position in a second comma-separated list.
                // If that list is shorter, the exception is caught below and mKode keeps the code.
                String[] namaBarangAkhir = t.getNama_hp().split(",");
                getNamaBarang = namaBarangAkhir[index];
                mKode = getNamaBarang;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        resultPaket = mKode;

        // Because the field itself is overwritten on each pass, after this loop regexSnHp holds
        // only the last piece. Later calls from the admin dialog split and try only that piece.
        for (String item : regexSnHp.split("//")) {
            regexSnHp = item;
            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnHp);
                MatcherMakbul matcher = pattern.matcher(mSn);

                while (matcher.find()) {
                    resultNama = matcher.group("nama");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnHp);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultPeriode = matcher.group("periode");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnHp);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultBulan = matcher.group("jml_bulan");
                }
            } catch (Exception e) {
                // Fallback used when this group cannot be read; the printed month row then shows
                // "-".
                resultBulan = "-";
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnHp);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultTag = matcher.group("tagihan");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnHp);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultAdmin = matcher.group("admin");
                }
            } catch (Exception e) {
                // On failure the admin fee falls back to "3000". A fee picked in the admin dialog
                // still takes priority in previewData.
                resultAdmin = "3000";
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnHp);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultDenda = matcher.group("denda");
                }
            } catch (Exception e) {
                // Only a fine not already set by an earlier pattern is reset to "0".
                if (resultDenda == null) {
                    resultDenda = "0";
                }
                Log.d("getMessage", e.toString());
            }
            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnHp);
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
     * Fills the preview views from the fields set by previewData and regexSn. It then loads the
     * logo and applies the store header and ad settings, so it can be rerun after the admin fee
     * changes.
     */
    private void setTextData() {
        pst.setText(resultPaket);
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
     * Sets the visibility and text of the store name, store address and ad, and records in the b
     * flags what printText must print. The header block is hidden only when both the name and the
     * address are turned off.
     */
    private void setTextTemp() {
        DataToko dataToko = Util.getDataToko(this);
        if (Util.getNamaToko(this)) {
            awal1.setVisibility(View.VISIBLE);
            awal1Get = dataToko.getNama_toko().replaceAll("\\n", "\n");
            awal1.setText(awal1Get);
            this.bAwal1 = true;
        } else {
            awal1.setVisibility(View.GONE);
            this.bAwal1 = false;
        }

        if (Util.getAlamatToko(this)) {
            awal2.setVisibility(View.VISIBLE);
            awal2Get = dataToko.getAlamat().replaceAll("\\n", "\n");
            awal2.setText(awal2Get);
            this.bAwal2 = true;
        } else {
            awal2.setVisibility(View.GONE);
            this.bAwal2 = false;
        }

        if (!Util.getNamaToko(this) && !Util.getAlamatToko(this)) {
            awalLay.setVisibility(View.GONE);
            this.bAwal = false;
        } else {
            awalLay.setVisibility(View.VISIBLE);
            this.bAwal = true;
        }

        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = dataToko.getIklan_toko().replaceAll("\\n", "\n");
            // Size setting 0 gives small preview text and the "{s}" print tag. Any other value
            // prints at the default size.
            if (Util.getIklanSize(this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }

            // For a position value outside 0 to 2, iklanPos keeps its previous value (empty at
            // first) and the view gravity is left unchanged.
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
            this.bAkhir = true;
        } else {
            akhirLay.setVisibility(View.GONE);
            this.bAkhir = false;
        }
    }


    public void sharedChoice() {
        sharedImage();
    }

    /**
     * Hides the logo view when logoLay is "1", then captures the whole preview layout and saves it
     * as "struk". The capture runs 300 ms later, after the visibility change has had a chance to
     * be laid out.
     */
    private void sharedImage() {
        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(() -> {
            Bitmap b = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
            SaveAndShare.save(PreviewHp.this, b, "struk", null, null);
        }, 300);

    }

    /**
     * When Bluetooth is off or absent, it asks the system to turn it on, and onActivityResult
     * continues from there. With Bluetooth on and no live connection it opens the device chooser.
     * With a live connection it asks first, and the positive button stops the current connection
     * before choosing a new device.
     */
    public void printChoice() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice();
            } else if (BLUETOOTH_PRINTER.IsNoConnection()) {
                showBluetoothDeviceChooseDialog();
            } else {
                // The same builder is reused on every call, so the title, message and buttons are
                // set again each time.
                alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (dialogInterface, i) -> {
                });
                alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (dialogInterface, i) -> {
                    BLUETOOTH_PRINTER.stop();
                    showBluetoothDeviceChooseDialog();
                });
                alertDlgBuilder.show();
            }
        }
    }

    /**
     * Recomputes the amounts after regexSn. Each amount keeps only its digits, so "Rp 150.000"
     * becomes 150000. With an admin fee of 2500 and a fine of 0, the total is 152500.
     * Integer.parseInt fails on strings of more than ten digits, and a null bill or fine throws
     * NullPointerException. Either way previewPrint becomes false and the formatted strings keep
     * their earlier values, which are null on the first run.
     */
    private void previewData() {
        regexSn();
        resultTgl = mTgl;
        resultId = mNomor_tujuan;


        try {
            resultTag = resultTag.replaceAll("\\D+", "");
            resultAdmin = resultAdmin == null ? null : resultAdmin.replaceAll("\\D+", "");
            resultDenda = resultDenda.replaceAll("\\D+", "");
            // A fee chosen in the admin dialog replaces the fee parsed from the SN.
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
     * Loads the logo URL with Glide, which delivers the bitmap later on the callback. Without a
     * URL it uses the app launcher icon, except when logoLay is "2". Either way the bitmap goes
     * through BitmapUtil.convertImage before it is shown.
     */
    private void getLogo() {
        if (!TextUtils.isEmpty(this.logoUrl)) {
            Glide.with(this).asBitmap().load(logoUrl).into(new CustomTarget<Bitmap>() {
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
                mBitmap = BitmapFactory.decodeResource(
                        getApplicationContext().getResources(), R.drawable.ic_launcher);
                mBitmap = BitmapUtil.convertImage(mBitmap);
                showImage(mBitmap);
            }
        }

    }

    /**
     * Called by hsPrint right before printing, so it takes whatever the logo view holds at that
     * moment.
     */
    private void setLogo() {
        if (logoLay.equals("0")) {
            mBitmapPrint = null;
        } else if (logoLay.equals("2") && logoUrl.isEmpty()) {
            mBitmapPrint = null;
        } else {
            // Until iLogo holds a BitmapDrawable, for example before the Glide load in getLogo
            // has finished, no logo is printed. The grey colour filter on the view is not part of
            // this bitmap.
            // The logo is scaled to 384 pixels wide before printing.
            mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
        }
    }

    /**
     * Saturation 0 makes the displayed logo greyscale. The filter changes only how the view draws,
     * not the bitmap it holds.
     */
    private void showImage(Bitmap mBitmap) {
        iLogo.setBackground(null);
        iLogo.setImageBitmap(mBitmap);

        ColorMatrix bwMatrix = new ColorMatrix();
        bwMatrix.setSaturation(0);
        final ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(bwMatrix);
        iLogo.setColorFilter(colorFilter);
    }

    /**
     * setLogo must run before hsPrintBl, because hsPrintBl decides from mBitmapPrint whether to
     * print an image first.
     */
    private void hsPrint() {
        showProgressDialogSmall();
        setLogo();
        hsPrintBl();
    }

    /**
     * Sends the receipt text in a fixed order: store name and address, the heading and package
     * name, then date, customer ID, the optional name, period, month and reference rows, then the
     * four amount rows, the footer, the ad and the closing text. Labels are padded with tabLong so
     * the values line up.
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
            BLUETOOTH_PRINTER.printTaggedText(pst.getText().toString());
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
            // A name longer than 20 characters does not fit beside the label. It goes on its own
            // line in align mode 2, and the mode is reset to 0 afterwards.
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
            // The amount is right-justified in 12 characters after "Rp". "152,500" prints as " Rp"
            // followed by six spaces and "152,500".
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rptag));
        }
        // This line break is sent even when the amount is null, so a missing amount still leaves
        // an empty line.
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
        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
            try {
                // The position and size tags go in front of the ad text. If this call throws, the
                // ad is sent again as plain text.
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");
            } catch (Exception es) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }
        }
        // The closing text from the logo settings is printed last whenever it is not empty.
        if (!TextUtils.isEmpty(akhiran)) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(akhiran);
            BLUETOOTH_PRINTER.CR();
        }
    }

    /**
     * Starts a print job and prints the logo first when there is one. In that case the text is
     * sent from a task on executorService after a 3 second wait, so it follows the image; without
     * a logo it is sent at once. The catch covers only this thread, including a null driver, and
     * reports "Print failed.". Exceptions inside the background task are not caught here.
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
     * Gets the driver from HsBluetoothPrintDriver.getInstance and gives it a new handler tied to
     * this activity, so status messages update this screen.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
    }

    /**
     * When a device is picked, it is stored in the static field, the driver is started and
     * connects to it, and the handler is set again for this activity.
     */
    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog mBluetoothDeviceDialog = new BluetoothDeviceDialog();
        mBluetoothDeviceDialog.setOnDeviceItemClickListener(device -> {
            bluetoothDevice = device;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(bluetoothDevice);
            initializeBluetoothDevice();
        });
        mBluetoothDeviceDialog.show(getSupportFragmentManager(), null);
    }

    // The Handler that gets information back from the print driver
    static class BluetoothHandler extends Handler {
        // Weak reference to the owning activity
        private final WeakReference<PreviewHp> myWeakReference;

        BluetoothHandler(PreviewHp myClassInstance) {
            myWeakReference = new WeakReference<>(myClassInstance);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {

            PreviewHp activity = myWeakReference.get();
            if (activity != null) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // Each message carries a "flag" in its data bundle. A state change also carries a
                // "state" value, which decides the status text and whether the connect or the
                // print button is visible.
                switch (bundle.getInt("flag")) {
                    case Contants.FLAG_STATE_CHANGE:
                        // Connection state changed
                        int state = bundle.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                activity.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // The name is appended with no separator. If there is no
                                    // stored device, or reading the name fails, the text
                                    // "bluetoothDevice" is appended instead.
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
                            // State 34 only changes the status text, and the buttons stay as they
                            // are.
                            case 34:
                                activity.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            default:
                                break;

                        }
                        break;
                    case Contants.FLAG_FAIL_CONNECT:
                        // Unable to connect
                        activity.showToasty("Connection failed.", 1);
                        activity.mBtnConnect.setVisibility(View.VISIBLE);
                        activity.mBtnPrint.setVisibility(View.GONE);
                        break;
                    // This flag already shows the print button, before the connected state
                    // arrives.
                    case Contants.FLAG_SUCCESS_CONNECT:
                        // Connecting
                        activity.txtPrinterStatus.setText(R.string.title_connecting);
                        activity.mBtnConnect.setVisibility(View.GONE);
                        activity.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;

                }

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + resultCode);
        // Only the Bluetooth enable request is handled. Approval sets up the driver and opens the
        // device chooser straight away.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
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
     * Lets the user pick an admin fee from ADMIN_BANK in a spinner and shows the current bill next
     * to it. "Set Admin" stores the picked text in textAdm, and previewData then parses it as an
     * integer. Text that is not a plain number makes that parse fail, so previewPrint becomes
     * false and the old amounts stay.
     */
    public void dialogPreviewAdmin() {
        decimalFormat.applyPattern("#,###,###,###");

        androidx.appcompat.app.AlertDialog.Builder mBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_preview_admin, null);
        TextView harga = mView.findViewById(R.id.harga);
        PowerSpinnerView sadm = mView.findViewById(R.id.spin_adm);
        harga.setText(rptag);


        List<IconSpinnerItem> items = new ArrayList<>();
        for (String item : ADMIN_BANK) {
            items.add(new IconSpinnerItem(item, null));
        }
        final IconSpinnerAdapter admAdapter = new IconSpinnerAdapter(sadm);
        sadm.setSpinnerAdapter(admAdapter);
        sadm.setItems(items);
        sadm.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<IconSpinnerItem>) (oldIndex, oldItem, i, iconSpinnerItem) -> {
            spin_admVal = iconSpinnerItem.getText().toString();
            admSelect = i;
        });
        // Preselects the last index picked, or 4 on the first opening.
        sadm.selectItemByIndex(admSelect);


        // spin_admVal holds the item preselected above, or the one the user picked afterwards.
        mBuilder.setPositiveButton("Set Admin", (dialog, mIndex) -> {
            textAdm = spin_admVal;
            // Reruns the whole parse, including regexSn, then refreshes the views so the preview
            // shows the new total.
            previewData();
            setTextData();
            dialog.dismiss();
        });
        mBuilder.setNeutralButton("BATAL", (dialog, mIndex) -> dialog.dismiss());
        mBuilder.setView(mView);
        mBuilder.create().show();

    }

}
