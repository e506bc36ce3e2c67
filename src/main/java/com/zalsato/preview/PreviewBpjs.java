/*
 * Builds a bill-payment receipt from intent extras and a serial-number string (mSn), shows it on
 * screen, and can share it as an image or print it to a Bluetooth printer through
 * HsBluetoothPrintDriver. onCreate reads the extras and logo settings, then binds views, parses
 * mSn with named-group regexes, computes the total and fills the preview. Printing goes hsPrint →
 * setLogo → hsPrintBl → printText, and printText reads the fields that previewData and setTextTemp
 * set, so those must run first. Connection state comes back through BluetoothHandler, which swaps
 * the connect and print buttons. The admin-fee dialog replaces the parsed fee and reruns the
 * calculation.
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
import com.zalsato.adapter.GlideApp;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.BluetoothDeviceDialog;
import com.zalsato.driver.BitmapConvertUtil;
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
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One instance owns the preview views, the parsed receipt fields and a reference to the printer
 * driver. The preview, the shared image and the printed text are all built from the same fields.
 */
public class PreviewBpjs extends BaseActivity implements View.OnClickListener {

    // Debugging
    private static final String TAG = "PreviewBpjs";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code for the enable-Bluetooth intent sent from printChoice; onActivityResult matches
     * on it.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    TextView head1, foot1, txtPrinterStatus;
    /**
     * Groups digits in threes with no decimals, using the default locale's separator; for example,
     * 152500 formats as "152,500".
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    MaterialButton mBtnPrint, mBtnConnect, mBtnShared;
    ImageView iLogo;
    Context context;
    LinearLayout llPreview, awalLay, akhirLay;
    TextView awal1, awal2, akhir1, tanggal, idpel, nama, pst, cab, periode, bulan, ref, tag, adm, denda, ttag;
    FloatingActionButton fab_set;
    /**
     * mSn is the raw serial-number text that regexSn parses; the other three come straight from
     * intent extras.
     */
    String mNomor_tujuan, mHarga, mTgl, mSn, awal1Get, awal2Get, akhirGet;
    /**
     * Set to false when previewData cannot parse or total the amounts.
     */
    Boolean previewPrint = true;
    /**
     * Alignment mode sent before the footer block in printText.
     */
    byte headbyte1 = 1;
    /**
     * Record which shop header and footer lines setTextTemp showed, so printText prints exactly
     * the same lines.
     */
    boolean bAwal1, bAwal2, bAwal, bAkhir;
    /**
     * type_printer is passed to printImage. ttagVal is the sum of tagVal, admVal and the parsed
     * fine.
     */
    int type_printer = Contants.TYPE_58, ttagVal, admVal, tagVal, nomVal;
    /**
     * The result* fields hold regex group values. The rp* fields hold the formatted amounts.
     * spin_admVal is the text of the last spinner item selected.
     */
    String regexSnBpjs, resultTgl, resultId, resultNama, resultPst, resultCab, resultPeriode, resultBulan, resultRef, resultTag, resultAdmin, resultDenda,
            rptag, rpadm, rpdenda, rpttag, spin_admVal;
    /**
     * When non-null, this replaces the parsed admin fee in previewData; only the Set Admin button
     * assigns it.
     */
    private String textAdm;
    String mKode;
    Uri contentUri;
    /**
     * Pads a label on the right to 12 characters and then appends the second argument, so all the
     * colons line up; for example, ("Nama", ":") gives "Nama" followed by eight spaces and ":".
     */
    String tabLong = "%-12s%s";
    /**
     * logoLay is a mode string compared with "0", "1" and "2". akhiran is printed last when it is
     * not empty.
     */
    private String akhiran, logoLay, logoUrl;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static, so the static BluetoothHandler can read the chosen device's name when the connected
     * state arrives.
     */
    private static BluetoothDevice bluetoothDevice;
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    /**
     * Main-thread handler, used only to delay the share capture.
     */
    private Handler handler = new Handler();
    /**
     * -1 means no admin item has been chosen yet; onClick changes it to index 4 before the first
     * dialog opens.
     */
    int admSelect = -1;
    byte[] bitmapByte;
    private AlertDialog.Builder alertDlgBuilder;
    /**
     * Tag prefixes that setTextTemp picks and printText places before the footer advert text.
     */
    String iklanSize = "", iklanPos = "", iklanSizeAwal = "", iklanSizeAkhir = "";
    /**
     * mBitmap is the logo shown on screen; mBitmapPrint is the scaled copy that setLogo prepares
     * for the printer.
     */
    Bitmap mBitmap, mBitmapPrint;

    /**
     * Order matters here: views are bound before anything writes to them, and previewData runs
     * before setTextData because setTextData displays the rp* strings that previewData computes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_bpjs);

        // getAdapter returns null on devices without Bluetooth; UpdateLay and printChoice both
        // check for that.
        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.alertDlgBuilder = new AlertDialog.Builder(this);

        // The setting may hold several patterns joined by "//"; regexSn splits them apart.
        regexSnBpjs = Setup.getRegexSn(this).getRegexSnBpjs();

        // requireNonNull throws when the activity was started without extras, and each cast throws
        // if an extra is not a String.
        mTgl = (String) Objects.requireNonNull(getIntent().getExtras()).get("TANGGAL");
        mKode = (String) Objects.requireNonNull(getIntent().getExtras()).get("KODEPRODUK");
        mNomor_tujuan = (String) Objects.requireNonNull(getIntent().getExtras()).get("NOMORTUJUAN");
        mHarga = (String) Objects.requireNonNull(getIntent().getExtras()).get("HARGA");
        mSn = (String) Objects.requireNonNull(getIntent().getExtras()).get("SN");

        final StrukLogo strukLogo = Setup.getLogo(this);
        logoLay = strukLogo.getLogoLay();
        akhiran = strukLogo.getAkhiran();

        // A logo URL saved in preferences takes priority over the one from StrukLogo.
        String logoStrukUp = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(logoStrukUp)) {
            logoUrl = logoStrukUp;
        } else {
            logoUrl = strukLogo.getLogoUrl();
        }

        InitUIControl();
        UpdateLay();
        previewData();
        setTextData();
        getgaris();
    }

    /**
     * Binds every view that later methods write to and registers this activity as the click
     * listener for the four buttons.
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
        pst = findViewById(R.id.pst);
        cab = findViewById(R.id.cab);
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
     * Also runs from onResume. It makes the logo visible again, which undoes the hiding done by
     * sharedImage, and creates the printer driver only when none exists yet.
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
            // The first opening preselects index 4; after that, the index of the last item chosen
            // is kept.
            if (admSelect == -1) {
                admSelect = 4;
            }
            dialogPreviewAdmin();
        }
    }

    /**
     * For each "//"-separated pattern, every field is matched separately. The while loops keep the
     * value of the last match, so a later piece that matches overwrites an earlier one. The fields
     * are never cleared, so a piece with no match leaves the previous value in place. When
     * compiling or the group lookup throws, some fields get a fallback: "-" for peserta, cabang,
     * periode and jml_bulan, "3000" for admin and "0" for a still-null denda. The other fields
     * keep whatever they held before.
     */
    private void regexSn() {
        String[] separated = regexSnBpjs.split("//");
        for (String s : separated) {

            // Each piece is written back into regexSnBpjs, so after the loop the field holds only
            // the last piece, and any later call (through the admin dialog's previewData) splits
            // only that piece.
            regexSnBpjs = s;

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnBpjs).matcher(mSn);
                while (matcher.find()) {
                    resultNama = matcher.group("nama");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnBpjs).matcher(mSn);
                while (matcher.find()) {
                    resultPst = matcher.group("peserta");
                }
            } catch (Exception e) {
                resultPst = "-";
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnBpjs).matcher(mSn);
                while (matcher.find()) {
                    resultCab = matcher.group("cabang");
                }
            } catch (Exception e) {
                resultCab = "-";
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnBpjs).matcher(mSn);
                while (matcher.find()) {
                    resultPeriode = matcher.group("periode");
                }
            } catch (Exception e) {
                resultPeriode = "-";
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnBpjs).matcher(mSn);
                while (matcher.find()) {
                    resultBulan = matcher.group("jml_bulan");
                }
            } catch (Exception e) {
                resultBulan = "-";
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnBpjs).matcher(mSn);
                while (matcher.find()) {
                    resultTag = matcher.group("tagihan");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnBpjs).matcher(mSn);
                while (matcher.find()) {
                    resultAdmin = matcher.group("admin");
                }
            } catch (Exception e) {
                resultAdmin = "3000";
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnBpjs).matcher(mSn);
                while (matcher.find()) {
                    resultDenda = matcher.group("denda");
                }
            } catch (Exception e) {
                // Same for denda, which defaults to "0" when no earlier piece set it, so the total
                // can still be computed.
                if (resultDenda == null) {
                    resultDenda = "0";
                }
                Log.d("getMessage", e.toString());
            }

            try {
                MatcherMakbul matcher = PatternMakbul.compile(regexSnBpjs).matcher(mSn);
                while (matcher.find()) {
                    resultRef = matcher.group("ref");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }
        }
    }

    /**
     * Copies the parsed and formatted values into the preview views, then loads the logo and
     * applies the shop header and footer settings.
     */
    private void setTextData() {
        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);
        nama.setText(resultNama);
        pst.setText(resultPst);
        cab.setText(resultCab);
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
     * Each header line is shown and flagged for printing only when its setting is on. The whole
     * header block, and the separator printText writes after it, appear when at least one of the
     * two is on.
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
            // Size setting 0 uses the "{s}" tag and 11sp text on screen; any other value uses no
            // tag and 14sp.
            if (Util.getIklanSize(this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }

            // Positions 0, 1 and 2 map to left, center and right, both as a print tag and as
            // on-screen gravity. Any other value leaves iklanPos as it was, which is empty at
            // first.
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

    public void sharedChoice() {
        sharedImage();
    }

    /**
     * When logoLay is "1", the logo is hidden from the shared image; it stays hidden until
     * UpdateLay runs again from onResume.
     */
    private void sharedImage() {
        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }

        // The 300 ms delay gives the view time to redraw after the visibility change before
        // llPreview is captured at its current size and passed to SaveAndShare.save as "struk".
        handler.postDelayed(() -> {
            Bitmap mBitmap = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
            SaveAndShare.save(PreviewBpjs.this, mBitmap, "struk", null, null);
        }, 300);
    }

    /**
     * There are three cases when Bluetooth is on: with no driver, one is created; with a driver
     * but no connection, the device chooser opens; with a live connection, a confirmation dialog
     * can stop it and reopen the chooser. A null adapter also takes the else branch and sends the
     * enable request.
     */
    public void printChoice() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice();
            } else {
                if (BLUETOOTH_PRINTER.IsNoConnection()) {
                    showBluetoothDeviceChooseDialog();
                } else {
                    alertDlgBuilder.setTitle(this.getResources().getString(R.string.alert_title));
                    alertDlgBuilder.setMessage(this.getResources().getString(R.string.alert_message));
                    alertDlgBuilder.setNegativeButton(this.getResources().getString(R.string.alert_btn_negative), (dialog, which) -> {

                    });
                    // The builder is a shared field, so each call overwrites the title, message
                    // and buttons set by the previous one.
                    alertDlgBuilder.setPositiveButton(this.getResources().getString(R.string.alert_btn_positive), (dialog, which) -> {
                        BLUETOOTH_PRINTER.stop();
                        showBluetoothDeviceChooseDialog();
                    });
                    alertDlgBuilder.show();
                }
            }
        } else {
            // If BT is not on, request that it be enabled.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Runs regexSn and then turns the text amounts into integers. Every non-digit is stripped
     * before parsing, so "Rp 150.000" becomes 150000. With a bill of 150000, admin 2500 and fine
     * 0, the total is 152500, shown as "152,500".
     */
    private void previewData() {
        regexSn();
        resultTgl = mTgl;
        resultId = mNomor_tujuan;

        try {
            resultTag = resultTag.replaceAll("\\D+", "");
            resultAdmin = resultAdmin == null ? null : resultAdmin.replaceAll("\\D+", "");
            resultDenda = resultDenda.replaceAll("\\D+", "");

            // textAdm is parsed as it stands, without stripping, so a spinner item that contains
            // non-digits ends up in the catch.
            if (textAdm != null) {
                admVal = Integer.parseInt(textAdm);
            } else {
                admVal = Integer.parseInt(resultAdmin);
            }
            int dendaVal = Integer.parseInt(resultDenda);
            tagVal = Integer.parseInt(resultTag);
            // The sum is plain int arithmetic. Each part is limited by parseInt, which throws for
            // values above Integer.MAX_VALUE.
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
     * With a URL, Glide loads the logo asynchronously and it appears once the callback fires.
     * Without a URL, the launcher icon is used unless logoLay is "2", in which case no logo is
     * shown.
     */
    private void getLogo() {
        if (!TextUtils.isEmpty(logoUrl)) {
            GlideApp.with(this)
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

    /**
     * Decides the printed logo: mode "0" prints none, mode "2" with an empty URL prints none, and
     * every other case, including "1", takes the logo from iLogo.
     */
    private void setLogo() {
        if (logoLay.equals("0")) {
            mBitmapPrint = null;
        } else {
            if (logoLay.equals("2") && logoUrl.isEmpty()) {
                mBitmapPrint = null;
            } else {
                // Takes the bitmap from the view when iLogo holds a BitmapDrawable from showImage;
                // it is scaled to 384 pixels wide before sending. Otherwise no logo is printed.
                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
            }
        }
    }

    /**
     * setLogo later reads iLogo's drawable, so the printed logo depends on this Glide load having
     * completed.
     */
    private void showImage(Bitmap bitmap) {
        iLogo.setBackground(null);
        GlideApp.with(this)
                .load(bitmap)
                .centerInside()
                .into(iLogo);
    }

    /**
     * setLogo must run before hsPrintBl because hsPrintBl branches on mBitmapPrint.
     */
    private void hsPrint() {
        showProgressDialogSmall();
        setLogo();
        hsPrintBl();
    }

    /**
     * Writes the receipt rows in a fixed order: shop header, title, the label rows, the amount
     * block, the footer, the advert and the closing text. Label rows use tabLong followed by a
     * space and the value. Optional rows are skipped when their value is null.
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

        // The separator after the header prints only if at least one header line was shown.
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


        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.idpel), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
        BLUETOOTH_PRINTER.CR();

        if (resultNama != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
            // A name longer than tapRem moves onto its own line under alignment mode 2; alignment
            // mode 0 is restored after the row.
            if (resultNama.length() > tapRem) {
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                BLUETOOTH_PRINTER.LF();
                BLUETOOTH_PRINTER.printTaggedText(resultNama);

            } else {
                BLUETOOTH_PRINTER.printTaggedText(" " + resultNama);
            }
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }

        // The peserta and cabang rows print only when their values were parsed.
        if (resultPst != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.peserta), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultPst);
            BLUETOOTH_PRINTER.CR();
        }

        if (resultCab != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.cabang), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultCab);
            BLUETOOTH_PRINTER.CR();
        }

        if (resultPeriode != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.periode), ":"));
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
            // A long reference is split after tapRem - 1 characters. If tapRem were 18, a
            // 25-character ref would print 17 characters on the first line and the remaining 8 on
            // a second line, indented by the empty padded label.
            if (resultRef.length() > tapRem) {
                String s1 = resultRef.substring(0, tapRem - 1);
                String s2 = resultRef.substring(tapRem - 1);
                BLUETOOTH_PRINTER.printTaggedText(" " + s1);
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, "", "  " + s2));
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
            // The amount is right-aligned in 12 characters after "Rp"; for "152,500" that gives "
            // Rp", then six spaces, then "152,500".
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rptag));
        }

        // The line break is sent even when the amount before it was null, so a missing amount
        // leaves a blank line.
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
        // The footer block uses headbyte1 for alignment and stays in that mode until the advert or
        // the closing text sets mode 0.
        BLUETOOTH_PRINTER.SetAlignMode(headbyte1);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(foot1.getText().toString());
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.rincian));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.www_bpjs_kesehatan_go_id));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.informasi_bpjs));
        BLUETOOTH_PRINTER.CR();
        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
            try {
                // The position and size tags go in front of the advert text, and "{br}" ends it.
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
     * Sets up the printer and then prints the text, with the logo first when one is ready. Only
     * exceptions thrown on this thread are caught, including the NullPointerException when no
     * driver exists; either way the progress dialog is hidden.
     */
    private void hsPrintBl() {
        try {
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetDefaultSetting();
            if (mBitmapPrint != null) {
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                // Give the printer time to finish the logo before the text follows
                executorService.execute(() -> {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // This branch runs on the executor thread, so printText and hideProgressDialog
                    // run off the main thread, and exceptions here do not reach the catch below.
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
     * Installs a new handler bound to this activity on each call, so state messages go to the
     * activity that called most recently.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");

        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
    }

    /**
     * When a device is picked, it is stored in the static field for the handler to read, start is
     * called before connect, and the handler is set again.
     */
    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog bluetoothDeviceDialog = new BluetoothDeviceDialog();
        bluetoothDeviceDialog.setOnDeviceItemClickListener(bluetoothDevice -> {
            PreviewBpjs.bluetoothDevice = bluetoothDevice;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(PreviewBpjs.bluetoothDevice);
            initializeBluetoothDevice();
        });
        bluetoothDeviceDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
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

    /**
     * Static and holding only a weak reference, so a pending message does not keep a finished
     * activity alive; messages that arrive after the activity is gone are dropped.
     */
    static class BluetoothHandler extends Handler {
        private final WeakReference<PreviewBpjs> myWeakReference;

        BluetoothHandler(PreviewBpjs activity) {
            this.myWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewBpjs theActivity = myWeakReference.get();
            if (theActivity != null) {
                super.handleMessage(msg);
                Bundle data;
                // Messages carry a "flag" int in their data bundle; flags that match no case are
                // ignored.
                switch (msg.getData().getInt("flag")) {
                    case Contants.FLAG_STATE_CHANGE:
                        data = msg.getData();
                        int state = data.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);

                        switch (state) {
                            case Contants.UNCONNECTED:
                                theActivity.txtPrinterStatus.setText(R.string.no_printer_connected);
                                theActivity.mBtnConnect.setVisibility(View.VISIBLE);
                                theActivity.mBtnPrint.setVisibility(View.GONE);
                                break;
                            // This state updates only the status text and leaves the buttons as
                            // they are.
                            case 34:
                                theActivity.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                theActivity.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // If no device was chosen in this process, the static field is
                                    // null, so the name lookup throws and the literal text is
                                    // appended instead.
                                    theActivity.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception e) {
                                    theActivity.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                theActivity.mBtnConnect.setVisibility(View.GONE);
                                theActivity.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                        }
                        break;
                    // Success and failure flags show or hide the connect and print buttons, the
                    // opposite way round from each other.
                    case Contants.FLAG_SUCCESS_CONNECT:
                        theActivity.txtPrinterStatus.setText(R.string.title_connecting);
                        theActivity.mBtnConnect.setVisibility(View.GONE);
                        theActivity.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                    case Contants.FLAG_FAIL_CONNECT:
                        theActivity.showToasty("Connection failed.", 1);
                        theActivity.mBtnConnect.setVisibility(View.VISIBLE);
                        theActivity.mBtnPrint.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Lets the user replace the admin fee. Each ADMIN_BANK entry becomes a spinner item, and the
     * previous choice is preselected by admSelect.
     */
    public void dialogPreviewAdmin() {
        decimalFormat.applyPattern("#,###,###,###");
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_preview_admin, null);
        TextView harga = dialogView.findViewById(R.id.harga);
        PowerSpinnerView spin_adm = dialogView.findViewById(R.id.spin_adm);
        // Shows the formatted bill amount, which is empty if previewData could not compute it.
        harga.setText(rptag);
        List<IconSpinnerItem> spinnerItemList = new ArrayList<>();
        for (String admin : ADMIN_BANK) {
            spinnerItemList.add(new IconSpinnerItem(admin, null));

        }
        IconSpinnerAdapter iconSpinnerAdapter = new IconSpinnerAdapter(spin_adm);
        spin_adm.setSpinnerAdapter(iconSpinnerAdapter);
        spin_adm.setItems(spinnerItemList);
        // The listener updates admSelect and spin_admVal as soon as an item is selected, even if
        // the dialog is then cancelled, so the next opening preselects that item.
        spin_adm.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<IconSpinnerItem>) (oldIndex, oldItem, i, iconSpinnerItem) -> {
            // spin_admVal follows the selected item, including the one preselected below.
            spin_admVal = iconSpinnerItem.getText().toString();
            admSelect = i;
        });
        spin_adm.selectItemByIndex(admSelect);

        // Recomputes everything with the chosen fee. If no item was ever selected, spin_admVal is
        // null, so textAdm stays null and the parsed fee is used.
        builder.setPositiveButton("Set Admin", (dialog, id) -> {
            textAdm = spin_admVal;
            previewData();
            setTextData();

            dialog.dismiss();
        });
        // Cancelling leaves textAdm and the totals unchanged.
        builder.setNeutralButton("BATAL", (dialog, id) -> dialog.dismiss());
        builder.setView(dialogView);

        // Create the AlertDialog object and show it

        builder.create().show();
    }
}
