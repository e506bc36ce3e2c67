/*
 * Builds a bill-payment receipt from intent extras, shows it as an on-screen preview, and either
 * prints it to a Bluetooth receipt printer or saves it as an image. onCreate reads the extras and
 * store settings. previewData runs regexSn to pull named groups out of the SN text, turns the
 * amounts into ints, sums them and formats them, and setTextData copies the results into the
 * views. The result*, rp* and b* fields are shared state that printText reads later, so a print
 * repeats what the preview shows. Printing needs a driver from initializeBluetoothDevice and a
 * device picked in the chooser; BluetoothHandler's connection messages swap the Connect and Print
 * buttons. The admin dialog sets textAdm and reruns previewData and setTextData.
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
import android.view.LayoutInflater;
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
import com.zalsato.model.TagihPpob;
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

public class PreviewPpob extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreviewPpob";

    private static final int REQUEST_CONNECT_DEVICE = 1;

    /**
     * Request code sent with ACTION_REQUEST_ENABLE in printChoice; onActivityResult matches it to
     * open the device chooser once Bluetooth is on.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Static so the static BluetoothHandler can read the device name when the connected state
     * arrives; it is set when a device is picked in the chooser.
     */
    private static BluetoothDevice bluetoothDevice = null;
    /**
     * One builder is reused for every disconnect prompt, so printChoice sets its title, message
     * and both buttons again before each show.
     */
    private AlertDialog.Builder alertDlgBuilder;

    /**
     * Holds the logo preference when that is non-empty, otherwise the URL from StrukLogo; an empty
     * value means getLogo loads no remote image.
     */
    private String logoUrl;

    /**
     * Layout code compared as a string: "0" prints no logo, "1" hides the logo in the shared
     * image, and "2" never falls back to the launcher icon when there is no URL.
     */
    private String logoLay;

    /**
     * Extra closing text that printText prints last, and only when it is non-empty.
     */
    private String akhiran;

    /**
     * Groups thousands with the default locale's separator, so 125000 becomes "125,000" where that
     * separator is a comma.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    Context context;
    LinearLayout llPreview, akhirLay, awalLay;
    ImageView iLogo;
    MaterialButton mBtnConnect, mBtnPrint, mBtnShared;
    FloatingActionButton fab_set;
    TextView tanggal, idpel, nama, periode, bulan, ref, tag, adm, denda, ttag,
            head1, foot1, akhir1, awal1, awal2, txtPrinterStatus, pst;

    /**
     * Set to false by previewData when parsing the amounts fails.
     */
    Boolean previewPrint = true;
    // ESC Utils
    byte headbyte1 = 0x1;
    /**
     * Passed to printImage together with the logo bitmap.
     */
    int type_printer = Contants.TYPE_58;

    /**
     * Stays null until initializeBluetoothDevice runs, and every print and connect path
     * dereferences it.
     */
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;

    /**
     * Runs on the main thread; sharedImage uses it to delay the snapshot.
     */
    private Handler handler = new Handler();

    /**
     * Raw intent extras: mSn is the text the patterns are matched against, and mKode starts as the
     * product code.
     */
    String mTgl, mKode, mNomor_tujuan, mHarga, mSn;

    /**
     * regexSnPpob holds one or more patterns joined by "//"; the result* fields are raw matches
     * from regexSn and the rp* fields are their formatted amounts.
     */
    String regexSnPpob,
            resultTgl, resultId, resultNama, resultPeriode, resultBulan, resultRef,
            resultTag, resultAdmin, resultDenda, resultPaket,
            rptag,rpadm,rpdenda,rpttag, awal1Get, awal2Get, akhirGet;

    /**
     * Recorded by setTextTemp so that printText prints the same header lines the preview shows.
     */
    boolean bAwal1, bAwal2, bAwal;

    Uri contentUri;

    /**
     * mBitmap is the converted logo shown in the preview; mBitmapPrint is the scaled copy that
     * setLogo makes just before printing.
     */
    Bitmap mBitmap, mBitmapPrint;

    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Recorded by setTextTemp; when true, printText adds a separator line and the advert footer.
     */
    boolean bAkhir;
    /**
     * Integer amounts from previewData; ttagVal is the sum of tagihan, admin and denda.
     */
    int tagVal, admVal, ttagVal, nomVal;

    /**
     * Admin fee chosen in the dialog; once it is non-null, previewData uses it in place of the
     * admin value parsed from the SN.
     */
    private String textAdm;
    private String mSpinAdmVal;
    /**
     * Text of the latest spinner selection, copied into textAdm when "Set Admin" is pressed.
     */
    String spin_admVal;

    // Label column format for receipt lines
    String tabLong = "%-12s%s";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview_ppob);

        /** Get local Bluetooth adapter */
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // getAdapter can return null on a device without Bluetooth; UpdateLay and printChoice both
        // check for that.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        alertDlgBuilder = new AlertDialog.Builder(this);

        // Read before previewData runs, because regexSn splits and matches it.
        regexSnPpob = Setup.getRegexSn(this).getRegexSnPpob();

        mTgl = (String) getIntent().getExtras().get("TANGGAL");
        mKode = (String) getIntent().getExtras().get("KODEPRODUK");
        mNomor_tujuan = (String) getIntent().getExtras().get("NOMORTUJUAN");
        mHarga = (String) getIntent().getExtras().get("HARGA");
        mSn = (String) getIntent().getExtras().get("SN");

        StrukLogo strukLogo = Setup.getLogo(this);

        logoLay = strukLogo.getLogoLay();
        akhiran = strukLogo.getAkhiran();
        // A non-empty logo preference takes priority over the URL from StrukLogo.
        String logoPref = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(logoPref)){
            logoUrl = logoPref;
        } else {
            logoUrl = strukLogo.getLogoUrl();
        }

        // Views must be bound before anything touches them, and previewData must run before
        // setTextData, since it fills the result* and rp* strings that setTextData shows.
        InitUIControl();
        UpdateLay();
        previewData();
        setTextData();
        getgaris();
    }

    /**
     * Binds the views and registers this activity as the click listener for the four buttons;
     * onClick dispatches on the view id.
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
     * Runs from onCreate and again from onResume, so it also makes the logo visible again after
     * sharing hid it. The null check creates the driver and attaches the handler only when none
     * exists yet.
     */
    private void UpdateLay() {
        iLogo.setVisibility(View.VISIBLE);

        // If BT is not available, show toast message
        if (mBluetoothAdapter == null) {
            showToasty("HP anda tidak memiliki Bluetooth", 1);
        }

        /** initialize bluetooth connection module and object */
        if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();
        }
    }

    @Override
    public void onClick(View v) {
        // The ids differ, so at most one branch runs per click.
        int id = v.getId();
        if (id == R.id.button_print) {
            hsPrint();
        }
        if (id == R.id.shared){
            sharedChoice();
        }

        if (id == R.id.button_connect) {
            printChoice();
        }

        if (id == R.id.fab_set) {
            // The first time the dialog opens, spinner index 4 is preselected; later openings
            // reuse the last index chosen.
            if (admSelect == -1){
                admSelect = 4;
            }
            dialogPreviewAdmin();
        }

    }

    /**
     * Maps the product code to a display name, then extracts each named group from the SN text
     * with every "//"-separated pattern.
     */
    private void regexSn() {
        try {
            TagihPpob ppob = Setup.getPpob(this);
            // Cuts from the first digit run that has at least one more character after it: "PLN20"
            // becomes "PLN", while "BPJS1" stays as it is, because ".+" needs a character after
            // the lone digit.
            String get_kode = mKode.replaceAll("\\d+.+", "");
            String kode_big = get_kode.toUpperCase();
            // bayar_ppob and nama_ppob are parallel comma lists. Codes are compared
            // case-insensitively, and since the loop never breaks, the last matching index wins.
            String arrayProduk[] = ppob.getBayar_ppob().split(",");

            int index = -1;
            for (int i = 0; i < arrayProduk.length; i++) {
                if (arrayProduk[i].toUpperCase().equals(kode_big)) {
                    index = i;
                }
            }
            if (index > -1) {
                mKode = ppob.getNama_ppob().split(",")[index];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        resultPaket = mKode;

        // Within one piece the last find() wins; across pieces, a later piece that finds a match
        // replaces the value taken from an earlier piece.
        String[] strs = regexSnPpob.split("//");
        for (String s : strs) {
            // Writes each piece back into the field, so after the loop it holds only the last
            // piece, and later runs from the admin dialog split only that piece.
            regexSnPpob = s;

            // Each group gets its own compile and matcher in a separate try, so a failure on one
            // group name does not stop the others from being read.
            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPpob);
                MatcherMakbul m = p.matcher(mSn);
                while (m.find()) {
                    resultNama = m.group("nama");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPpob);
                MatcherMakbul m = p.matcher(mSn);
                while (m.find()) {
                    resultPeriode = m.group("periode");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPpob);
                MatcherMakbul m = p.matcher(mSn);
                while (m.find()) {
                    resultBulan = m.group("jml_bulan");
                }
            } catch (Exception e) {
                // The "-" default applies only when this block throws, and a later piece can still
                // overwrite it.
                resultBulan = "-";
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPpob);
                MatcherMakbul m = p.matcher(mSn);
                while (m.find()) {
                    resultTag = m.group("tagihan");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPpob);
                MatcherMakbul m = p.matcher(mSn);
                while (m.find()) {
                    resultAdmin = m.group("admin");
                }
            } catch (Exception e) {
                // The "3000" default applies only on an exception here; a later piece that matches
                // overwrites it.
                resultAdmin = "3000";
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPpob);
                MatcherMakbul m = p.matcher(mSn);
                while (m.find()) {
                    resultDenda = m.group("denda");
                }
            } catch (Exception e) {
                // This default applies only on an exception when no earlier piece set denda. When
                // denda is still null after every piece, parsing in previewData fails.
                if (resultDenda == null) {
                    resultDenda = "0";
                }
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul p = PatternMakbul.compile(regexSnPpob);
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
     * When previewData failed on the first run, the rp* values are null, and TextView shows null
     * as empty text.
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
        
        // getLogo can finish later, because the remote load is asynchronous; setTextTemp reads the
        // store settings on each call.
        getLogo();
        setTextTemp();
    }

    private void setTextTemp() {
        DataToko toko = Util.getDataToko(this);
        if (Util.getNamaToko(this)){
            awal1.setVisibility(View.VISIBLE);
            awal1Get = toko.getNama_toko().replaceAll("\\n", "\n");
            awal1.setText(awal1Get);
            bAwal1 = true;
        } else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }

        if (Util.getAlamatToko(this)){
            awal2.setVisibility(View.VISIBLE);
            awal2Get = toko.getAlamat().replaceAll("\\n", "\n");
            awal2.setText(awal2Get);
            bAwal2 = true;
        } else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }

        // The header block is visible when either line is shown; bAwal makes printText add a
        // separator line below those lines.
        if (Util.getNamaToko(this) || Util.getAlamatToko(this)){
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;
        } else {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        }

        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = toko.getIklan_toko().replaceAll("\\n", "\n");

            // Size setting 0 chooses the "{s}" print tag and 11sp preview text, and any other
            // value chooses no tag and 14sp; printText puts iklanPos and iklanSize in front of the
            // advert text.
            if (Util.getIklanSize(this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }

            // A position other than 0, 1 or 2 leaves iklanPos and the gravity as they were, so
            // iklanPos starts as "".
            switch (Util.getIklanPos(this)){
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
     * With layout "1" the logo is hidden before the snapshot. The 300 ms delay lets the visibility
     * change reach layout before llPreview is drawn into a bitmap at its current size.
     */
    private void sharedImage() {
        if (logoLay.equals("1")){
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(() -> {
            SaveAndShare.save(PreviewPpob.this, loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight()), "struk", null, null);
        }, 300);
    }

    /**
     * Three paths: ask to enable Bluetooth, create the driver when there is none, or, when a
     * driver exists, open the chooser if it is disconnected and otherwise confirm a disconnect and
     * then choose again.
     */
    public void printChoice() {
        if (this.mBluetoothAdapter == null|| !mBluetoothAdapter.isEnabled()) {
            // Ask the user to turn Bluetooth on
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice();
            } else {
                // True means the driver holds no live connection, so a device can be picked right
                // away.
                boolean isStop = BLUETOOTH_PRINTER.IsNoConnection();
                if (isStop) {
                    showBluetoothDeviceChooseDialog();
                } else {
                    // Create a new Alert Dialog for disconnecting
                    alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                    alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                    alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative),
                            (dialog, which) -> {
                            });
                    // stop() runs before the chooser opens, so the next connect starts from a
                    // closed connection.
                    alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive),
                            (dialog, which) -> {
                                // Yes is selected, close the bluetooth connection
                                // and choose a device again
                                BLUETOOTH_PRINTER.stop();
                                showBluetoothDeviceChooseDialog();
                            });
                    alertDlgBuilder.show();
                }
            }
        }
    }

    private void previewData() {
        regexSn();
        resultTgl = mTgl;
        resultId = mNomor_tujuan;

        try {
            // Keeps digits only, so "Rp 125.000" becomes "125000". If a field in use is still
            // null, or a number is too large for an int, the catch sets previewPrint to false and
            // the rp* strings keep their earlier values, which are null on the first run.
            resultTag = resultTag.replaceAll("\\D+","");
            // Admin is null-guarded because textAdm may supply it; if both are null,
            // parseInt(null) throws NumberFormatException, which the catch handles.
            resultAdmin = resultAdmin == null ? null : resultAdmin.replaceAll("\\D+","");
            resultDenda = resultDenda.replaceAll("\\D+","");

            // textAdm is parsed as it is, without the digit stripping used on the SN fields. For
            // example tag 125000, admin 2500 and denda 0 give ttagVal 127500 and rpttag "127,500".
            if (textAdm != null) {
                admVal = Integer.parseInt(textAdm);
            } else {
                admVal = Integer.parseInt(resultAdmin);
            }

            int dendVal = Integer.parseInt(resultDenda);
            tagVal = Integer.parseInt(resultTag);
            ttagVal = tagVal + admVal + dendVal;

            formatter.setRoundingMode(RoundingMode.HALF_UP);
            rptag  = formatter.format(tagVal);
            rpadm  = formatter.format(admVal);
            rpdenda  = formatter.format(dendVal);
            rpttag  = formatter.format(ttagVal);
        } catch (NumberFormatException | NullPointerException e){
            previewPrint = false;
        }
    }

    /**
     * With a URL the bitmap arrives later in onResourceReady. Without one, the launcher icon is
     * shown unless the layout is "2", in which case the ImageView keeps its layout content.
     */
    private void getLogo() {
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(this).asBitmap().load(logoUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mBitmap = resource;
                            mBitmap = BitmapUtil.convertImage(mBitmap);
                            showImage(mBitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // this is called when imageView is cleared on lifecycle call or for
                            // some other reason.
                        }
                    });
        } else {
            if (!logoLay.equals("2")){
                mBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.ic_launcher);
                mBitmap = BitmapUtil.convertImage(mBitmap);
                showImage(mBitmap);
            }
        }
    }

    /**
     * With "0", or with "2" and no URL, nothing is printed as a logo. Otherwise a BitmapDrawable in
     * the ImageView is scaled to 384 px wide; without one no logo is printed.
     */
    private void setLogo() {
        if (logoLay.equals("0")){
            mBitmapPrint = null;
        } else if (logoLay.equals("2") && logoUrl.isEmpty()){
            mBitmapPrint = null;
        } else {
            mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
        }
    }

    /**
     * Clears the background and draws the logo in greyscale with a zero-saturation filter; setLogo
     * later reads this ImageView's drawable for printing.
     */
    private void showImage(Bitmap mBitmap) {

        iLogo.setBackground(null);
        iLogo.setImageBitmap(mBitmap);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iLogo.setColorFilter(filter);
    }

    /**
     * setLogo must run first so mBitmapPrint matches the current layout setting; hsPrintBl hides
     * the progress dialog on each of its paths.
     */
    private void hsPrint(){
        showProgressDialogSmall();
        setLogo();
        hsPrintBl();
    }

    /**
     * Sends the receipt in order: store header, title and package, customer fields, amounts,
     * footer, advert and closing text. Every branch reads the fields filled in by previewData and
     * setTextTemp.
     */
    private void printText(){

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
        // The package line is printed only when regexSn produced a package name.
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

        if (resultNama != null){
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));

            // A name longer than 20 characters goes on its own line after the label with its own
            // alignment; a shorter one follows the 13-character label on the same line.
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

        if (resultRef != null){
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.ref), ":"));

            // A reference longer than 20 characters moves to its own line; alignment is reset to 0
            // afterwards for the following label rows.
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
        // Each amount row prints only when its rp* value is non-null, but the CR after it always
        // runs, so failed parsing leaves blank lines.
        if (rptag != null){
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tagihan), ":"));
            // Right-aligns the amount in 12 columns after "Rp": "125,000" is 7 characters and gets
            // 5 leading spaces.
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rptag));
        }

        BLUETOOTH_PRINTER.CR();

        if (rpdenda != null){
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.denda), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rpdenda));
        }

        BLUETOOTH_PRINTER.CR();

        if (rpadm != null){
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.admin_bank), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rpadm));
        }

        BLUETOOTH_PRINTER.CR();

        if (rpttag != null){
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.total_tag), ":"));
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rpttag));
        }

        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.LF();
        // The footer uses the alignment held in headbyte1.
        BLUETOOTH_PRINTER.SetAlignMode(headbyte1);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(foot1.getText().toString());
        BLUETOOTH_PRINTER.CR();

        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
            // The position and size tags go in front of the advert text; if that call throws, the
            // plain text is printed instead.
            try {
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");
            } catch (Exception e) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }
        }

        if (!TextUtils.isEmpty(akhiran)){
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(akhiran);
            BLUETOOTH_PRINTER.CR();
        }
    }

    /**
     * Without a logo the text prints at once. With a logo, the image is sent first and the text
     * follows on executorService after a 3-second sleep. The outer catch covers only code before
     * that handoff; a null driver ends up there with "Print failed."
     */
    private void hsPrintBl() {

        try {
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetDefaultSetting();

            if (mBitmapPrint != null){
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

                    // Called from the executor thread, because the text is printed there.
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
     * Takes the driver from getInstance and attaches a new BluetoothHandler, so connection
     * messages reach this activity.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");

        // Get the print driver and attach the connection status handler
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
    }

    /**
     * Picking a device starts the driver, connects to it and attaches the handler again; the
     * result arrives later as a BluetoothHandler message.
     */
    private void showBluetoothDeviceChooseDialog() {

        BluetoothDeviceDialog dialog = new BluetoothDeviceDialog();
        dialog.setOnDeviceItemClickListener(device -> {
            bluetoothDevice = device;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(bluetoothDevice);
            initializeBluetoothDevice();
        });

        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult " + resultCode);

        // Once Bluetooth is enabled, the driver is set up and the chooser opens straight away; a
        // cancel only shows a toast.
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

        if ((requestCode != REQUEST_CONNECT_DEVICE) && (requestCode < 0)) {
            showToasty(getString(R.string.bt_not_enabled_leaving), 4);
        }
    }

    int admSelect = -1;
    String iklanSize = "", iklanPos = "";
    /**
     * Static, and holds the activity only through a WeakReference, so it does not keep the
     * activity alive; a message that arrives after the activity is gone is dropped.
     */
    static class BluetoothHandler extends Handler {
        private final WeakReference<PreviewPpob> myWeakReference;

        BluetoothHandler(PreviewPpob previewPpob) {
            myWeakReference = new WeakReference<>(previewPpob);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewPpob previewPpob = myWeakReference.get();
            if (previewPpob != null) {
                super.handleMessage(msg);
                //memproses pesan yang di kirim dari service ke activity
                Bundle bundle = msg.getData();
                // The driver puts the message kind in "flag" and, for state changes, the new state
                // in "state".
                int what = bundle.getInt("flag");

                switch (what) {
                    // connection state changed
                    case Contants.FLAG_STATE_CHANGE: {
                        int state = bundle.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            case Contants.UNCONNECTED:
                                previewPpob.txtPrinterStatus.setText(R.string.no_printer_connected);
                                previewPpob.mBtnConnect.setVisibility(View.VISIBLE);
                                previewPpob.mBtnPrint.setVisibility(View.GONE);
                                break;
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                previewPpob.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // bluetoothDevice is null when no device was picked in this
                                    // process, so getName throws and the placeholder text is
                                    // appended instead.
                                    previewPpob.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception e) {
                                    previewPpob.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                previewPpob.mBtnConnect.setVisibility(View.GONE);
                                previewPpob.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            case 34:
                                previewPpob.txtPrinterStatus.setText("Menyambungkan");
                                break;
                        }
                        break;
                    }
                    // connection failed
                    case Contants.FLAG_FAIL_CONNECT:
                        // A failed connection shows Connect again and hides Print.
                        previewPpob.showToasty("Connection failed.", 1);
                        previewPpob.mBtnConnect.setVisibility(View.VISIBLE);
                        previewPpob.mBtnPrint.setVisibility(View.GONE);
                        break;
                    // connecting
                    case Contants.FLAG_SUCCESS_CONNECT:
                        // Shows the connecting title and already swaps Connect for Print.
                        previewPpob.txtPrinterStatus.setText(R.string.title_connecting);
                        previewPpob.mBtnConnect.setVisibility(View.GONE);
                        previewPpob.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }
    /**
     * Lets the user pick an admin fee from ADMIN_BANK, preselected at admSelect, and shows the
     * current tagihan in the dialog.
     */
    public void dialogPreviewAdmin() {
        decimalFormat.applyPattern("#,###,###,###");

        androidx.appcompat.app.AlertDialog.Builder alertbox = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_preview_admin, null);
        final TextView harga = dialogView.findViewById(R.id.harga);
        final PowerSpinnerView m_spin_adm = dialogView.findViewById(R.id.spin_adm);

        // Shows the formatted tagihan, which is null, and so empty, when parsing failed.
        harga.setText(rptag);

        List<IconSpinnerItem> items = new ArrayList<>();
        for (String s : ADMIN_BANK) {
            items.add(new IconSpinnerItem(s, null));
        }

        //adm
        m_spin_adm.setSpinnerAdapter(new IconSpinnerAdapter(m_spin_adm));
        m_spin_adm.setItems(items);
        m_spin_adm.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<IconSpinnerItem>) (oldIndex, oldItem, i, iconSpinnerItem) -> {
            spin_admVal = iconSpinnerItem.getText().toString();
            // The index is kept, so the next time the dialog opens it preselects the same item.
            admSelect = i;
        });
        m_spin_adm.selectItemByIndex(admSelect);

        // spin_admVal holds the selected item, including the preselected one.
        alertbox.setPositiveButton("Set Admin", (dialog, which) -> {
            // Rerunning previewData also reruns regexSn on the renamed mKode and on the pattern
            // field as it now stands; setTextData then refreshes the views, the logo and the store
            // texts.
            textAdm = spin_admVal;
            previewData();
            setTextData();
            dialog.dismiss();
        });

        alertbox.setNeutralButton("BATAL", (arg0, arg1) -> arg0.dismiss());

        alertbox.setView(dialogView);
        alertbox.create().show();
    }
}
