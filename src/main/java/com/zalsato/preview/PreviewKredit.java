/*
 * Builds a preview of a credit instalment receipt from the transaction extras, then prints it on a
 * Bluetooth thermal printer or shares it as an image. onCreate reads the date, product code,
 * destination number and serial text. regexSn pulls the receipt fields out of the serial text,
 * previewData turns the amounts into formatted strings, and setTextData fills the views, loads the
 * logo and applies the shop header and advertising footer. The print path reads those same fields
 * and flags. BluetoothHandler mirrors the driver's connection state into the status text and
 * buttons. Picking an admin fee in the dialog reruns previewData and setTextData.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.BluetoothDeviceDialog;
import com.zalsato.driver.Contants;
import com.zalsato.driver.HsBluetoothPrintDriver;
import com.zalsato.model.StrukLogo;
import com.zalsato.model.TagihKredit;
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

public class PreviewKredit extends BaseActivity implements View.OnClickListener {
    Uri contentUri;
    MaterialButton mBtnPrint, mBtnShared, mBtnConnect;
    @SuppressLint("StaticFieldLeak")
    private static BluetoothDevice bluetoothDevice;
    Context context;
    /**
     * Raw values from the launching intent. regexSnKredit holds the full pattern list and is only
     * briefly replaced, inside regexSn, by one piece at a time.
     */
    String mKode, mNomor_tujuan, mHarga, mTgl, mSn, regexSnKredit;
    LinearLayout awalLay, akhirLay,llPreview;
    ImageView iLogo;
    /**
     * Set to false when the amounts cannot be parsed. The rp* strings are then null, so their
     * values are left out of the preview and the printout.
     */
    Boolean previewPrint = true;
    TextView akhir1, awal1, awal2, paket, tanggal, idpel, nama, foot1,
            jth_tempo, tenor, periode, ref,
            tag, adm, denda, ttag, head1, txtPrinterStatus;
    /**
     * Align mode used for the footer. It is the same value 1 that printText uses for the centred
     * title.
     */
    byte headbyte1 = 1;
    int nomVal, tagVal, admVal, ttagVal, type_printer = Contants.TYPE_58;
    Bitmap mBitmap, mBitmapPrint;
    FloatingActionButton fab_set;
    /**
     * Visibility flags written by setTextTemp. printText reads them so the printout prints the
     * same shop header and advertising blocks that the preview shows.
     */
    boolean bAkhir, bAwal, bAwal1, bAwal2;
    byte[] bitmapByte;
    String resultTgl, resultId, resultNama, resultTempo, resultTenor, resultPeriode,
            resultTag, resultAdmin, resultDenda, resultRef, resultPaket,
            rptag, rpadm, rpdenda, rpttag, akhirGet, awal1Get, awal2Get, tabLong = "%-12s%s";
    String spin_admVal;
    private String textAdm, logoUrl, logoLay, akhiran, mSpinAdmVal;
    /**
     * Spinner index of the last chosen admin fee. -1 means none has been chosen yet, and onClick
     * turns it into index 4 before the dialog first opens.
     */
    int admSelect = -1;
    String iklanSize = "";
    String iklanPos = "";
    String iklanSizeAwal = "";
    String iklanSizeAkhir = "";

    private static final String TAG = "PreviewKredit";
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    @SuppressLint("StaticFieldLeak")
    private AlertDialog.Builder alertDlgBuilder;
    /**
     * Formats whole rupiah amounts with grouping. The separator comes from the default locale, so
     * 1253000 becomes 1,253,000 in an English locale.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Printer driver, set by initializeBluetoothDevice. printChoice and the print methods
     * dereference it.
     */
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    private Handler handler = new Handler();

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before InitUIControl looks up any view.
        setContentView(R.layout.preview_kredit);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        alertDlgBuilder = new AlertDialog.Builder(this);
        regexSnKredit = Setup.getRegexSn(this).getRegexSnKredit();

        Bundle extras = getIntent().getExtras();
        // An intent without extras stops here with a NullPointerException. A missing key gives a
        // null field, and a non-String value would fail the cast below.
        Objects.requireNonNull(extras);
        mTgl = (String) extras.get("TANGGAL");
        mKode = (String) extras.get("KODEPRODUK");
        mNomor_tujuan = (String) extras.get("NOMORTUJUAN");
        mHarga = (String) extras.get("HARGA");
        mSn = (String) extras.get("SN");

        StrukLogo strukLogo = Setup.getLogo(this);
        logoLay = strukLogo.getLogoLay();
        akhiran = strukLogo.getAkhiran();

        // A logo saved in the preferences takes priority. The URL from the logo setup is used only
        // when the saved value is empty.
        String logoStruk = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(logoStruk)) {
            logoUrl = logoStruk;
        } else {
            logoUrl = strukLogo.getLogoUrl();
        }

        // Order matters here. Views must exist before UpdateLay touches iLogo, and previewData
        // must fill the rp* strings before setTextData puts them on screen.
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
        paket = findViewById(R.id.paket);
        tanggal = findViewById(R.id.tanggal);
        idpel = findViewById(R.id.idpel);
        nama = findViewById(R.id.nama);
        jth_tempo = findViewById(R.id.jth_tempo);
        tenor = findViewById(R.id.tenor);
        periode = findViewById(R.id.periode);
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
     * Runs on create and on every resume. The missing-Bluetooth toast therefore repeats on each
     * resume, while the driver is set up only once, while BLUETOOTH_PRINTER is still null.
     */
    private void UpdateLay() {
        iLogo.setVisibility(View.VISIBLE);
        if (mBluetoothAdapter == null) {
            showToasty("HP anda tidak memiliki Bluetooth", Toast.LENGTH_LONG);
        }
        if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId(); // Get the resource ID of the view passed in
        if (id == R.id.button_print) {
            hsPrint();
        }
        if (id == R.id.shared) {
            sharedChoice();
        }
        if (id == R.id.button_connect) {
            printChoice();
        }
        // Opening the admin dialog for the first time preselects spinner index 4. Later openings
        // keep the last chosen index.
        if (id == R.id.fab_set) {
            if (admSelect == -1) {
                admSelect = 4;
            }
            dialogPreviewAdmin();
        }
    }

    /**
     * Splits the stored pattern text on "//" and runs each piece against mSn. Each named group is
     * read in its own try, so a piece lacking one group still fills the others. Inside a piece the
     * last find wins, and a later piece that matches overwrites an earlier one. Compile or group
     * errors are only logged and leave the field as it was, except for admin (set to "3000") and
     * denda (see below).
     */
    private void regexSn() {
        String regexAll = regexSnKredit;
        String[] split = regexAll.split("//");
        for (String s : split) {
            regexSnKredit = s;
            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnKredit).matcher(mSn);
                while (matcher.find()) {
                    resultNama = matcher.group("nama");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnKredit).matcher(mSn);
                while (matcher.find()) {
                    resultTempo = matcher.group("jth_tempo");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnKredit).matcher(mSn);
                while (matcher.find()) {
                    resultTenor = matcher.group("tenor");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnKredit).matcher(mSn);
                while (matcher.find()) {
                    resultPeriode = matcher.group("periode");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnKredit).matcher(mSn);
                while (matcher.find()) {
                    resultTag = matcher.group("tagihan");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnKredit).matcher(mSn);
                while (matcher.find()) {
                    resultAdmin = matcher.group("admin");
                }
            } catch (Exception e) {
                // Unlike the other groups, a failed admin lookup always resets the value to
                // "3000", even when an earlier piece had already filled it.
                resultAdmin = "3000";
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnKredit).matcher(mSn);
                while (matcher.find()) {
                    resultDenda = matcher.group("denda");
                }
            } catch (Exception e) {
                // A piece without a "denda" group falls back to "0", unless an earlier piece set
                // it, so the total can still be summed. A piece that does not match leaves the
                // value as it was.
                if (resultDenda == null) {
                    resultDenda = "0";
                }
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnKredit).matcher(mSn);
                while (matcher.find()) {
                    resultRef = matcher.group("ref");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }
        }
        // Restores the full pattern list. previewData calls regexSn again after every admin
        // change, and without this restore that call would see only the last piece.
        regexSnKredit = regexAll;

        try {
            TagihKredit tagihKredit = Setup.getKredit(this);

            int loc = -1;
            // Strips the tail that starts at a digit run followed by at least one more character.
            // "BAF25K" gives "BAF". "FIF1" stays unchanged, because nothing follows the single
            // digit.
            String kd = mKode.replaceAll("\\d+.+", "").toUpperCase();

            String[] kode = tagihKredit.getBayar_kredit().split(",");
            // Compares the prefix with each comma-separated code, ignoring case. If a code appears
            // twice, the last matching index wins.
            for (int i = 0; i < kode.length; i++) {
                if (kode[i].toUpperCase().equals(kd))
                    loc = i;
            }
            // Swaps the code for the display name at the same index. If the name list is shorter,
            // the index error is caught and printed, and mKode stays as it was.
            if (loc > -1)
                mKode = tagihKredit.getNama_kredit().split(",")[loc];
        } catch (Exception e) {
            e.printStackTrace();
        }

        resultPaket = mKode;
    }

    /**
     * The rp* values shown here are the ones previewData produced. Each call also starts a new
     * logo load and reapplies the shop header and footer settings.
     */
    private void setTextData() {
        paket.setText(resultPaket);
        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);

        nama.setText(resultNama);
        jth_tempo.setText(resultTempo);
        tenor.setText(resultTenor);
        periode.setText(resultPeriode);
        ref.setText(resultRef);
        tag.setText(rptag);
        adm.setText(rpadm);
        denda.setText(rpdenda);
        ttag.setText(rpttag);
        getLogo();
        setTextTemp();
    }

    private void setTextTemp() {
        DataToko dataToko = Util.getDataToko(this);
        if (Util.getNamaToko(this)) {
            awal1.setVisibility(View.VISIBLE);
            String str = dataToko.getNama_toko();
            awal1Get = str.replaceAll("\\n", "\n");
            awal1.setText(awal1Get);
            bAwal1 = true;
        } else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }

        if (Util.getAlamatToko(this)) {
            awal2.setVisibility(View.VISIBLE);
            String str2 = dataToko.getAlamat();
            awal2Get = str2.replaceAll("\\n", "\n");
            awal2.setText(awal2Get);
            bAwal2 = true;
        } else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }

        // The header block is hidden only when both the shop name and the address are switched
        // off. bAwal then also drops the separator line printed below the header.
        if (!Util.getNamaToko(this) && !Util.getAlamatToko(this)) {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        } else {
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;
        }

        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            String str = dataToko.getIklan_toko();
            akhirGet = str.replaceAll("\\n", "\n");

            // Font
            int iklanS = Util.getIklanSize(this);
            // Size setting 0 selects the small "{s}" printer tag and an 11sp preview. Any other
            // value prints at normal size with a 14sp preview.
            if (iklanS == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }
            // IklanPos
            int iklanP = Util.getIklanPos(this);
            // Positions 0, 1 and 2 map to left, centre and right tags. Any other value keeps the
            // previous iklanPos, which starts as empty, and leaves the view's gravity unchanged.
            switch (iklanP) {
                case 0:
                    iklanPos = "{left}";
                    akhir1.setGravity(Gravity.START);
                    break;
                case 1:
                    iklanPos = "{center}";
                    akhir1.setGravity(Gravity.CENTER            );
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
     * Hides the logo view when logoLay is "1", then waits 300 ms so the layout can redraw without
     * it. Only then does it capture llPreview at its current size and pass the image to
     * SaveAndShare under the name "struk".
     */
    private void sharedImage() {
        if(logoLay.equals("1")){
            iLogo.setVisibility(View.GONE);
        }else{
            iLogo.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(() -> {
            Bitmap bmp = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
            SaveAndShare.save(this, bmp, "struk", null,null);
        }, 300);
    }

    /**
     * Without an enabled adapter, asks the system to turn Bluetooth on, and onActivityResult
     * continues the flow. With no driver yet, it only creates one. With a driver but no
     * connection, it lists devices. When already connected, it asks before stopping the current
     * session and choosing another device.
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
                    alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                    alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));

                    alertDlgBuilder.setNegativeButton(
                            getResources().getString(R.string.alert_btn_negative),
                            (dialog, which) -> {

                            });

                    alertDlgBuilder.setPositiveButton(
                            getResources().getString(R.string.alert_btn_positive), (dialog, which) -> {

                                BLUETOOTH_PRINTER.stop();
                                showBluetoothDeviceChooseDialog();

                            });
                    alertDlgBuilder.show();
                }
            }

        }
    }

    /**
     * Runs regexSn first, so every call recomputes from the serial text. The total is tagihan plus
     * admin plus denda, after all non-digits are removed. For example, "Rp 1.250.000", admin 3000
     * and denda 0 give 1253000. A null or non-numeric value lands in the catch and clears every
     * rp* string.
     */
    private void previewData() {
        regexSn();
        resultTgl = mTgl;
        resultId = mNomor_tujuan;

        try {

            resultTag = resultTag.replaceAll("\\D+","");
            resultAdmin = resultAdmin == null ? null : resultAdmin.replaceAll("\\D+","");
            resultDenda = resultDenda.replaceAll("\\D+","");
            // A fee picked in the dialog overrides the parsed admin. It is parsed as it stands, so
            // a spinner item with non-digit characters also leads to the catch branch.
            if (textAdm != null) {
                admVal = Integer.parseInt(textAdm);
            } else {
                admVal = Integer.parseInt(resultAdmin);
            }

            int denVal = Integer.parseInt(resultDenda);

            tagVal = Integer.parseInt(resultTag);
            ttagVal = tagVal + admVal + denVal;

            formatter
                    .setRoundingMode(RoundingMode.HALF_UP);

            rptag = formatter.format(tagVal);
            rpadm = formatter.format(admVal);
            rpdenda = formatter.format(denVal);
            rpttag = formatter.format(ttagVal);

        } catch (NumberFormatException | NullPointerException e) {
            previewPrint = false;
            rptag = null;
            rpadm = null;
            rpdenda = null;
            rpttag = null;
            showToasty("Nominal tagihan tidak terbaca", Toast.LENGTH_LONG);
        }

    }

    @SuppressLint("CheckResult")
    private void getLogo() {
        // Glide loads the logo URL as a bitmap and sets it in iLogo once ready. Without a URL, the
        // app icon is used unless logoLay is "2". In that case no logo is set at all.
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
                mBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);
                mBitmap = BitmapUtil.convertImage(mBitmap);
                showImage(mBitmap);
            }
        }
    }

    private void setLogo() {
        // Decides the bitmap to print. logoLay "0" never prints a logo, and "2" prints none when
        // no URL is set. Any other case takes whatever iLogo currently holds.
        if (logoLay.equals("0")) {
            mBitmapPrint = null;
        } else {
            if (logoLay.equals("2") && logoUrl.isEmpty()) {
                mBitmapPrint = null;
            } else {
                // The printed logo is the bitmap currently in iLogo. The grey color filter from
                // showImage is applied only at draw time, so it is not part of this bitmap.
                // The logo is scaled to 384 px wide before it is sent to the printer.
                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
            }
        }
    }

    /**
     * Shows the bitmap with saturation 0, so the preview looks grey like a thermal print.
     */
    private void showImage(Bitmap bmp) {
        iLogo.setBackground(null);
        iLogo.setImageBitmap(bmp);

        // Change bitmap to grey
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iLogo.setColorFilter(filter);
    }

    /*--------------------- THERMAL PRINTER ---------------------------*/

    private void hsPrint() {
        // setLogo must run before hsPrintBl, because hsPrintBl decides between the image path and
        // the text-only path by whether mBitmapPrint is null.
        showProgressDialogSmall();
        setLogo();
        hsPrintBl();
    }

    /**
     * Sends the receipt text in a fixed order: shop header, title, product name, detail rows,
     * amounts, footer, advertising and closing text. Labels are padded with tabLong. Every
     * SetAlignMode stays in force until the next one, so each block sets its own alignment before
     * printing.
     */
    private void printText() {
        // Awal
        if (bAwal1) {
            // Rata tengah judul
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.printTaggedText(awal1Get);
            BLUETOOTH_PRINTER.CR();
        }
        if (bAwal2) {
            // Rata tengah judul
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.printTaggedText(awal2Get);
            BLUETOOTH_PRINTER.CR();
        }
        if (bAwal) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
        }
        // Rata tengah judul
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        // Do the printing
        BLUETOOTH_PRINTER.printTaggedText(head1.getText().toString());
        // Body
        if (resultPaket != null) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.printTaggedText(paket.getText().toString());
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);

        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();
        if (resultId != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.no_kontrak), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
            BLUETOOTH_PRINTER.CR();
        }
        if (resultNama != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
            // A name longer than tapRem moves to its own right-aligned line under the label. The
            // alignment is set back to left after the row.
            if (resultNama.length() > tapRem) {
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                BLUETOOTH_PRINTER.printTaggedText(resultNama);
            } else {
                BLUETOOTH_PRINTER.printTaggedText(" " + resultNama);
            }
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }
        if (resultTempo != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tempo), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultTempo);
            BLUETOOTH_PRINTER.CR();
        }
        if (resultPeriode != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.angsuran), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultPeriode);
            BLUETOOTH_PRINTER.CR();
        }
        if (resultTenor != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tenor), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultTenor);
            BLUETOOTH_PRINTER.CR();
        }
        if (resultRef != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.ref), ":"));
            // A long reference is split after its first tapRem-1 characters. The rest goes on the
            // next line, indented by an empty 12-character label plus two spaces, so it lines up
            // under the first part.
            if (resultRef.length() > tapRem) {
                int divRef = tapRem - 1;
                String refFirst = resultRef.substring(0, divRef);
                String refLast = resultRef.substring(divRef);

                BLUETOOTH_PRINTER.printTaggedText(" " + refFirst);
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, "", "  " + refLast));
            } else {
                BLUETOOTH_PRINTER.printTaggedText(" " + resultRef);
            }
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        if (rptag != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tagihan), ":"));
            // Prints " Rp " followed by the amount right-aligned in 12 columns, so "1,253,000"
            // gets three leading spaces. The CR after each amount row runs even when the amount is
            // null.
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rptag));
        }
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
                // Adds the position and size tags in front of the advertising text, followed by a
                // line break. If the tagged print throws, the plain text is sent instead.
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");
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
     * With a logo, the text and the closing line feeds run on executorService after a 3-second
     * pause, and the progress dialog is hidden there. The surrounding catch covers only the calls
     * made before that task is queued. Without a logo, everything runs at once on the calling
     * thread.
     */
    private void hsPrintBl() {
        try {
            // Any driver exception here is logged and reported, and a failed print does not close
            // the screen.
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();

            BLUETOOTH_PRINTER.SetDefaultSetting();
            if (mBitmapPrint != null) {
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                // Give the printer time to finish the image before sending the text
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
            showToasty("Gagal mencetak", Toast.LENGTH_LONG);
        }
    }

    /*------------------- PRINTER PROCESS -----------------------------*/
    @Override
    public void onResume() {
        super.onResume();
        // Calls UpdateLay again, so a driver is created if none exists yet after returning from
        // system screens.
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
    /*---------------------------PRINTER--------------------------------------*/

    static class BluetoothHandler extends Handler {
        /**
         * Holds the activity weakly, so messages that arrive after the activity is gone are
         * ignored.
         */
        private final WeakReference<PreviewKredit> myWeakReference;

        BluetoothHandler(PreviewKredit activity) {
            myWeakReference = new WeakReference<>(activity);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            PreviewKredit mActivity = myWeakReference.get();
            if (mActivity != null) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                // Reads the event from the "flag" key in the message bundle. For state changes it
                // reads the "state" key, and it toggles between the connect and print buttons.
                switch (data.getInt("flag")) {
                    case Contants.FLAG_STATE_CHANGE:
                        int nwState = data.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + nwState);
                        switch (nwState) {
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                mActivity.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // The device name is appended right after the status text. If
                                    // the name cannot be read, the literal "bluetoothDevice" is
                                    // appended instead.
                                    mActivity.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception e) {
                                    mActivity.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                mActivity.mBtnConnect.setVisibility(View.GONE);
                                mActivity.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            // State 34 only updates the status text and leaves the buttons
                            // unchanged.
                            case 34:
                                mActivity.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            case Contants.UNCONNECTED:
                                mActivity.txtPrinterStatus.setText(R.string.no_printer_connected);
                                mActivity.mBtnConnect.setVisibility(View.VISIBLE);
                                mActivity.mBtnPrint.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    case Contants.FLAG_FAIL_CONNECT:
                        mActivity.showToasty("Connection failed.", Toast.LENGTH_LONG);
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

    /**
     * Attaches a new BluetoothHandler bound to this activity, so driver messages update this
     * screen's views.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
    }

    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog bluetoothDeviceDialog = new BluetoothDeviceDialog();
        // The chosen device is stored in the static field that the handler reads for its name. The
        // driver is started and connected, and the handler is attached again.
        bluetoothDeviceDialog.setOnDeviceItemClickListener(bluetoothDevice -> {
            PreviewKredit.bluetoothDevice = bluetoothDevice;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(PreviewKredit.bluetoothDevice);
            initializeBluetoothDevice();
        });
        bluetoothDeviceDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {

            // Only the Bluetooth enable request is handled. On success the driver is set up and
            // the device list is shown at once, so the user can choose a printer.
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a session
                    initializeBluetoothDevice();
                    showBluetoothDeviceChooseDialog();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // User did not enable Bluetooth
                    showToasty("Connect Bluetooth canceled", 4);
                } else {
                    Log.d(TAG, "BT not enabled");
                    showToasty(getString(R.string.bt_not_enabled_leaving), 4);
                }
        }
        if (requestCode < 0) {
            showToasty(getString(R.string.bt_not_enabled_leaving), 4);
        }
    }

    /*------------------ DIALOG PREVIEW ADMIN -----------------*/
    public void dialogPreviewAdmin() {

        // Reapplies a wider grouping pattern to decimalFormat each time the dialog opens.
        decimalFormat.applyPattern("#,###,###,###");
        androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_preview_admin, null);

        TextView harga = view.findViewById(R.id.harga);
        PowerSpinnerView spinAdm = view.findViewById(R.id.spin_adm);

        // Shows the tagihan amount as formatted by previewData. It is null when parsing failed.
        harga.setText(rptag);

        List<IconSpinnerItem> list = new ArrayList<>();
        for (String admin : ADMIN_BANK){
            list.add(new IconSpinnerItem(admin, null));
        }
        spinAdm.setSpinnerAdapter(new IconSpinnerAdapter(spinAdm));
        spinAdm.setItems(list);
        // spin_admVal follows the selected item, including the one preselected below.
        spinAdm.setOnSpinnerItemSelectedListener((int oldIndex, IconSpinnerItem oldItem, int pos, IconSpinnerItem item) -> {
            spin_admVal = item.getText().toString();
            admSelect = pos;
        });
        // Preselects the stored index, which fires the listener above. spin_admVal therefore holds
        // a value even if the user confirms without touching the spinner.
        spinAdm.selectItemByIndex(admSelect);


        // Confirming stores the chosen fee and recomputes every amount. It also refreshes all
        // views, which reloads the logo and the shop texts.
        adb.setPositiveButton("Set Admin", (dialog, which) -> {
            textAdm = spin_admVal;
            previewData();
            setTextData();
            dialog.dismiss();
        });
        adb.setNeutralButton("BATAL", (dialog, which) -> {
            dialog.dismiss();
        });
        adb.setView(view);
        adb.create().show();

    }
}
