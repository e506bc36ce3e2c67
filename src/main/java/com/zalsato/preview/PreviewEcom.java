/*
 * Shows a preview of an e-commerce payment receipt built from the transaction in the launching
 * Intent, then prints the same receipt on a Bluetooth thermal printer or shares it as an image.
 * onCreate reads the extras. previewData, through regexSn, pulls the product name, customer name,
 * bill and admin fee out of the SN text using the configured named-group patterns. setTextData and
 * setTextTemp then push these values, the store header and the ad footer into the views. The
 * fields filled there (result*, rp*, the b* flags, the iklan tags) are what printText reads later,
 * so the preview must be built before printing. The shared HsBluetoothPrintDriver reports
 * connection state through BluetoothHandler, which swaps the Connect and Print buttons, and the
 * admin dialog overrides the fee and rebuilds the preview.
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
import androidx.annotation.Nullable;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.BluetoothDeviceDialog;
import com.zalsato.driver.Contants;
import com.zalsato.driver.HsBluetoothPrintDriver;
import com.zalsato.model.StrukLogo;
import com.zalsato.model.TagihEcom;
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

/**
 * The activity is its own click listener, so onClick routes all four buttons by view id.
 */
public class PreviewEcom extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PreviewEcom";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult matches on it to open
     * the device chooser.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    MaterialButton mBtnPrint, mBtnConnect, mBtnShared;
    TextView awal1, awal2, paket;
    TextView nama, idpel, tag, adm, ttag, tanggal, txtPrinterStatus;
    TextView head1, foot1;
    LinearLayout awalLay, akhirLay, llPreview;
    TextView akhir1;
    ImageView iLogo;

    /**
     * Static so the static BluetoothHandler can read the chosen device's name; it is set when a
     * device is picked and outlives the activity instance.
     */
    private static BluetoothDevice bluetoothDevice = null;

    Context context;
    FloatingActionButton fab_set;
    String mTgl, mKode, mNomor_tujuan, mSn, mHarga;
    String rpadm, rptag, rpttag;
    Bitmap mBitmap, mBitmapPrint;
    /**
     * logoLay is compared as a string: "0" never prints a logo, "1" prints it but hides it in the
     * shared image, and "2" uses only a configured logo path or URL and skips the launcher-icon
     * fallback.
     */
    private String logoLay, akhiran, logoUrl;
    /**
     * Cleared when the bill or admin amount cannot be parsed in previewData.
     */
    Boolean previewPrint = true;
    private BluetoothAdapter mBluetoothAdapter = null;
    private Handler handler = new Handler();

    /**
     * Grouping pattern for the bill, admin and total; the separator follows the default locale,
     * e.g. 152500 becomes 152,500 in an English locale.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");

    /**
     * May hold several patterns joined by "//"; regexSn overwrites this field with each piece in
     * turn, so after the first run it keeps only the last piece.
     */
    String regexSnEcom;
    int tagVal, admVal, ttagVal;
    String resultTag, resultAdmin, resultTgl, resultId, resultNama, resultPaket;

    Uri contentUri;

    String awal1Get, awal2Get, akhirGet;
    /**
     * Set by setTextTemp and read by printText to decide which header, divider and ad blocks go on
     * paper.
     */
    boolean bAwal1, bAwal2, bAkhir, bAwal;

    byte headbyte1 = 1;
    int type_printer = Contants.TYPE_58;
    /**
     * Pads a label to 12 characters before the colon, so "Tanggal" prints as "Tanggal     :" and
     * the values start in the same column.
     */
    String tabLong = "%-12s%s";

    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;

    private AlertDialog.Builder alertDlgBuilder;

    /**
     * Printer markup tags for the ad footer, filled by setTextTemp: iklanSize is "{s}" for the
     * small setting, and iklanPos is one of "{left}", "{center}" or "{right}".
     */
    String iklanSize = "", iklanPos = "", iklanSizeAwal = "", iklanSizeAkhir = "";

    String spin_admVal;
    private String mSpinAdmVal;
    /**
     * Admin fee text chosen in the admin dialog; when non-null it replaces the fee parsed from the
     * SN in previewData.
     */
    private String textAdm;

    /**
     * Spinner index of the last admin fee chosen, restored when the dialog reopens; it stays -1
     * until a choice is made.
     */
    int admSelect = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_ecom);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter may be null on a device without Bluetooth; UpdateLay warns about that and
        // printChoice checks for it.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        alertDlgBuilder = new AlertDialog.Builder(this);

        regexSnEcom = Setup.getRegexSn(this).getRegexSnEcom();

        // Objects.requireNonNull throws only if the Intent carries no extras at all; a single
        // missing key just yields null.
        mTgl = (String) Objects.requireNonNull(getIntent().getExtras()).get("TANGGAL");
        mKode = (String) Objects.requireNonNull(getIntent().getExtras()).get("KODEPRODUK");
        mNomor_tujuan = (String) Objects.requireNonNull(getIntent().getExtras()).get("NOMORTUJUAN");
        mHarga = (String) Objects.requireNonNull(getIntent().getExtras()).get("HARGA");
        mSn = (String) Objects.requireNonNull(getIntent().getExtras()).get("SN");

        StrukLogo strukLogo = Setup.getLogo(this);
        logoLay = strukLogo.getLogoLay();
        akhiran = strukLogo.getAkhiran();
        // A locally saved logo takes priority over the logo URL from the receipt settings.
        String logoLocal = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(logoLocal)) {
            logoUrl = logoLocal;
        } else {
            logoUrl = strukLogo.getLogoUrl();
        }

        // Views must be bound before UpdateLay touches iLogo, and previewData must run before
        // setTextData because setTextData shows the values previewData computes.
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
        tag = findViewById(R.id.tag);
        adm = findViewById(R.id.adm);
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

    private void UpdateLay() {
        iLogo.setVisibility(View.VISIBLE);
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            showToasty("HP anda tidak memiliki Bluetooth", 1);
        }

        if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();
        }
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but the ids are distinct, so at most one branch runs per
        // click.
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
            dialogPreviewAdmin();
        }
    }

    /**
     * Maps the product code to a display name and extracts the customer name, bill and admin fee
     * from the SN into the result* fields.
     */
    private void regexSn() {
        try {
            TagihEcom tagihEcom = Setup.getEcom(this);
            // Removes everything from a digit run that is followed by at least one more character.
            // For example, "SHOPEE50" becomes "SHOPEE", while "SHOPEE5" stays unchanged because
            // nothing follows its single digit.
            String ecomTrim = mKode.replaceAll("\\d+.+", "").toUpperCase();
            String[] bayarEcom = tagihEcom.getBayar_ecom().split(",");
            // Codes and display names are parallel comma lists. The last matching code wins and
            // its index picks the name; if the name list is shorter, the lookup throws and the
            // catch leaves mKode as the raw code.
            int indexEcom = -1;
            for (int j = 0; j < bayarEcom.length; j++) {
                if (bayarEcom[j].toUpperCase().equals(ecomTrim)) {
                    indexEcom = j;
                }
            }
            if (indexEcom > -1) mKode = tagihEcom.getNama_ecom().split(",")[indexEcom];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when no mapping matched, so the raw product code is displayed in that case.
        resultPaket = mKode;
        // Every pattern runs against the whole SN. A later pattern that matches overwrites what an
        // earlier one found, while a pattern that finds nothing leaves the earlier values.
        for (String s : regexSnEcom.split("//")) {
            regexSnEcom = s;
            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnEcom);
                MatcherMakbul matcher = pattern.matcher(mSn);
                // When a pattern matches several times, the group from the last match is kept.
                while (matcher.find()) {
                    resultNama = matcher.group("nama");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnEcom);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultTag = matcher.group("tagihan");
                }
            } catch (Exception e) {
                Log.d("getMessage", e.toString());
            }

            try {
                PatternMakbul pattern = PatternMakbul.compile(regexSnEcom);
                MatcherMakbul matcher = pattern.matcher(mSn);
                while (matcher.find()) {
                    resultAdmin = matcher.group("admin");
                }
            } catch (Exception e) {
                // If compiling the pattern or reading the admin group throws, the fee falls back
                // to 3000, even when an earlier pattern had already found one.
                resultAdmin = "3000";
                Log.d("getMessage", e.toString());
            }


        }
    }

    /**
     * Copies the computed values into the preview, then reloads the logo and reapplies the store
     * header and ad footer; it runs again after the admin dialog changes the fee.
     */
    private void setTextData() {
        paket.setText(resultPaket);
        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);
        nama.setText(resultNama);
        tag.setText(rptag);
        adm.setText(rpadm);
        ttag.setText(rpttag);
        getLogo();
        setTextTemp();
    }

    /**
     * Reads the store name, address and ad toggles from settings and shows or hides each block. It
     * records each choice in the b* flags and iklan tags that printText replays on paper.
     */
    private void setTextTemp() {
        DataToko model = Util.getDataToko(this);
        if (Util.getNamaToko(this)) {
            awal1.setVisibility(View.VISIBLE);
            awal1Get = model.getNama_toko().replaceAll("\\n", "\n");
            awal1.setText(awal1Get);
            bAwal1 = true;
        } else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }

        if (Util.getAlamatToko(this)) {
            awal2.setVisibility(View.VISIBLE);
            awal2Get = model.getAlamat().replaceAll("\\n", "\n");
            awal2.setText(awal2Get);
            bAwal2 = true;
        } else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }

        // The header container is hidden only when both name and address are off; bAwal also
        // decides whether a divider is printed under them.
        if (!Util.getNamaToko(this) && !Util.getAlamatToko(this)) {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        } else {
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;
        }

        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = model.getIklan_toko().replaceAll("\\n", "\n");

            // Size setting 0 means the small ad font, which is 11sp on screen and the "{s}" tag on
            // paper; any other value uses 14sp and no tag.
            if (Util.getIklanSize(this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }

            // A position value outside 0-2 leaves iklanPos and the gravity as they were before.
            switch (Util.getIklanPos(this)) {
                case 0: // LEFT
                    iklanPos = "{left}";
                    akhir1.setGravity(Gravity.START);
                    break;
                case 1: // CENTER
                    iklanPos = "{center}";
                    akhir1.setGravity(Gravity.CENTER);
                    break;
                case 2: // RIGHT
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
        // With logoLay "1" the logo is hidden only for the shared image; UpdateLay makes it
        // visible again on resume.
        if (logoLay.equals("1")) iLogo.setVisibility(View.GONE);
        else iLogo.setVisibility(View.VISIBLE);
        // The capture waits 300 ms so the logo visibility change is laid out before the view is
        // drawn into the bitmap.
        handler.postDelayed(() -> {
            Bitmap temppImage = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
            SaveAndShare.save(PreviewEcom.this, temppImage, "struk", null, null);
        }, 300);
    }

    /**
     * Steps through the connection stages in order: enable Bluetooth, create the driver, pick a
     * device, or, if already connected, confirm before dropping the current link.
     */
    public void printChoice() {
        // A null adapter also launches the enable request.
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
                    // alertDlgBuilder is reused, so each call sets its title, message and both
                    // buttons again before showing it.
                    alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                    alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                    alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (dialog, which) -> {
                    });
                    alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (dialog, which) -> {
                        // stop() ends the current connection before a new device is chosen.
                        BLUETOOTH_PRINTER.stop();
                        showBluetoothDeviceChooseDialog();
                    });
                    alertDlgBuilder.show();
                }
            }
        }
    }

    /**
     * Turns the extracted strings into numbers and formats the bill, admin and total. For example,
     * tag "Rp150.000" and admin "2.500" become 150000 and 2500, giving a total of 152500.
     */
    private void previewData() {
        regexSn();
        resultTgl = mTgl;
        resultId = mNomor_tujuan;
        try {
            // \D+ removes every non-digit, including grouping dots, so "150.000" parses as 150000.
            resultTag = resultTag.replaceAll("\\D+", "");
            resultAdmin = resultAdmin == null ? null : resultAdmin.replaceAll("\\D+", "");

            // textAdm from the dialog is parsed as is, without digit stripping; when it is null,
            // the fee from the SN is used.
            if (textAdm != null) admVal = Integer.parseInt(textAdm);
            else admVal = Integer.parseInt(resultAdmin);
            tagVal = Integer.parseInt(resultTag);
            // A null or empty digit string, or a value above Integer.MAX_VALUE, throws and lands
            // in the catch.
            ttagVal = tagVal + admVal;

            formatter.setRoundingMode(RoundingMode.HALF_UP);
            rptag = formatter.format(tagVal);
            rpadm = formatter.format(admVal);
            rpttag = formatter.format(ttagVal);

        } catch (NumberFormatException | NullPointerException e) {
            // On failure the rp* fields keep their earlier values, which are null on the first
            // run, and printText then skips the matching amount lines.
            previewPrint = false;
        }
    }

    /**
     * Loads the logo asynchronously with Glide from the saved path or URL. Without one it falls
     * back to the launcher icon, unless logoLay is "2", in which case nothing is loaded.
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
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mBitmap = resource;
                            // The loaded bitmap passes through BitmapUtil.convertImage before
                            // display. Because loading is asynchronous, printing before it
                            // finishes uses whatever iLogo holds at that moment.
                            mBitmap = BitmapUtil.convertImage(mBitmap);
                            showImage(mBitmap);
                        }
                    });
        } else if (!logoLay.equals("2")) {
            mBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);
            mBitmap = BitmapUtil.convertImage(mBitmap);
            showImage(mBitmap);
        }
    }

    /**
     * Chooses the bitmap to print: none for logoLay "0" or for "2" without a logo source,
     * otherwise the drawable currently in iLogo scaled to 384 pixels wide.
     */
    private void setLogo() {
        if (logoLay.equals("0")) {
            mBitmapPrint = null;
        } else {
            if (logoLay.equals("2") && logoUrl.isEmpty()) {
                mBitmapPrint = null;
            } else {
                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(iLogo.getDrawable(), 384);
            }
        }
    }

    /**
     * Desaturates only the on-screen view through a color filter; mBitmap itself is not changed.
     */
    private void showImage(Bitmap bitmap) {
        iLogo.setBackground(null);
        iLogo.setImageBitmap(bitmap);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        iLogo.setColorFilter(filter);
    }

    private void hsPrint() {
        showProgressDialogSmall();
        // setLogo must come first because hsPrintBl reads mBitmapPrint.
        setLogo();
        hsPrintBl();
    }

    /**
     * Sends the receipt in a fixed order: store header, title and product, date, account number,
     * customer name, amounts, footer, ad and closing text, with garisText dividers between
     * sections. It relies on the values set by setTextTemp and previewData.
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
        // Each row prints the padded label, then the value on the same line, then CR.
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.no_va), ":"));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
        BLUETOOTH_PRINTER.CR();
        if (resultNama != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
            // Names longer than 20 characters move to their own line in align mode 2 instead of
            // following the label.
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
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.LF();
        if (rptag != null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong, getResources().getString(R.string.tagihan), ":"));
            // Amounts are right-aligned in 12 columns, so "152,500" prints as " Rp      152,500".
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %12s", "Rp", rptag));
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
        // headbyte1 holds 1, the same mode used for the header lines.
        BLUETOOTH_PRINTER.SetAlignMode(headbyte1);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(foot1.getText().toString());
        BLUETOOTH_PRINTER.CR();
        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
            try {
                // The ad text is wrapped in the position and size tags plus {br}; if tagged
                // printing throws, it is resent as plain text followed by a CR.
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");
            } catch (Exception e) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }
        }
        // The closing text from the logo settings is printed last, only when it is non-empty.
        if (!TextUtils.isEmpty(akhiran)) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(akhiran);
            BLUETOOTH_PRINTER.CR();
        }
    }

    /**
     * Resets the printer, prints the optional logo, then the text and two line breaks before
     * closing the progress dialog. An exception in the synchronous part, including a null driver,
     * shows a failure toast.
     */
    private void hsPrintBl() {
        try {
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetDefaultSetting();
            if (mBitmapPrint != null) {
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                // With a logo, the text is sent from the executor after a 3-second pause so it
                // comes after the image; this try/catch does not cover that later task.
                executorService.execute(() -> {
                    try {
                        Thread.sleep(3000); // wait before printing the text after the image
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
        // Rechecks Bluetooth and recreates the driver link if needed each time the screen comes
        // back.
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

        // Takes the shared driver instance and hands it a new BluetoothHandler for this activity,
        // so its state messages update this screen.
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
    }

    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog bluetoothDeviceDialog = new BluetoothDeviceDialog();
        bluetoothDeviceDialog.setOnDeviceItemClickListener(bluetoothDevice -> {
            // The chosen device goes into the static field so the handler can show its name; the
            // handler is set again after the connection starts.
            PreviewEcom.bluetoothDevice = bluetoothDevice;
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
        // Only REQUEST_ENABLE_BT is handled: success creates the driver and opens the device
        // chooser, while cancel and other results show a toast.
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

        if (requestCode < 0) {
            showToasty(getString(R.string.bt_not_enabled_leaving), 4);
        }

    }

    /**
     * Static and holding the activity only weakly, so queued driver messages do not keep a closed
     * screen in memory; messages that arrive after it is gone are dropped.
     */
    static class BluetoothHandler extends Handler {
        private final WeakReference<PreviewEcom> myWeakReference;

        BluetoothHandler(PreviewEcom pe) {
            myWeakReference = new WeakReference<>(pe);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewEcom printPage = myWeakReference.get();
            if (printPage != null) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                // Each message carries a "flag" for the event kind and, for state changes, a
                // "state" value.
                switch (data.getInt("flag")) {
                    case Contants.FLAG_STATE_CHANGE: // connection state change
                        int stateInt = data.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + stateInt);
                        switch (stateInt) {
                            case Contants.CONNECTED_BY_BLUETOOTH: // connected
                                printPage.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // The name is appended directly after the status text; a null
                                    // device throws here, and the literal "bluetoothDevice" is
                                    // appended instead.
                                    printPage.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception e) {
                                    printPage.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                printPage.mBtnConnect.setVisibility(View.GONE);
                                printPage.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            case Contants.UNCONNECTED: // no connection
                                printPage.txtPrinterStatus.setText(R.string.no_printer_connected);
                                printPage.mBtnConnect.setVisibility(View.VISIBLE);
                                printPage.mBtnPrint.setVisibility(View.GONE);
                                break;
                            case 34: // connecting
                                printPage.txtPrinterStatus.setText("Menyambungkan");
                                break;
                        }
                        break;

                    case Contants.FLAG_FAIL_CONNECT: // connection failed
                        printPage.showToasty("Connection failed.", 1);
                        printPage.mBtnConnect.setVisibility(View.VISIBLE);
                        printPage.mBtnPrint.setVisibility(View.GONE);
                        break;

                    case Contants.FLAG_SUCCESS_CONNECT: // connecting
                        printPage.txtPrinterStatus.setText(R.string.title_connecting);
                        printPage.mBtnConnect.setVisibility(View.GONE);
                        printPage.mBtnPrint.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }

        }
    }

    /**
     * Lets the user pick an admin fee from ADMIN_BANK and recomputes the amounts with it.
     */
    public void dialogPreviewAdmin() {
        decimalFormat.applyPattern("#,###,###,###");
        androidx.appcompat.app.AlertDialog.Builder alertDialogProduk = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_preview_admin, null);
        TextView harga = dialogView.findViewById(R.id.harga);
        PowerSpinnerView spin_admin = dialogView.findViewById(R.id.spin_adm);

        harga.setText(rptag);

        List<IconSpinnerItem> itemListAdmin = new ArrayList<>();
        for (String anAdminBank : ADMIN_BANK) {
            IconSpinnerItem item = new IconSpinnerItem(anAdminBank, null);
            itemListAdmin.add(item);
        }
        spin_admin.setSpinnerAdapter(new IconSpinnerAdapter(spin_admin));
        spin_admin.setItems(itemListAdmin);
        // admSelect restores the previous pick; the listener records the text and index only when
        // an item is chosen.
        spin_admin.selectItemByIndex(admSelect);
        spin_admin.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<IconSpinnerItem>) (oldIndex, oldItem, position, item) -> {
            spin_admVal = item.getText().toString();
            admSelect = position;
        });
        alertDialogProduk.setPositiveButton("Set Admin",
                (dialog, id) -> {
                    // If nothing was ever picked, spin_admVal is null, so textAdm becomes null and
                    // previewData falls back to the SN fee. previewData also reruns regexSn, which
                    // by now tries only the last stored pattern.
                    textAdm = spin_admVal;
                    previewData();
                    setTextData();
                    dialog.dismiss();
                });
        alertDialogProduk.setNeutralButton("BATAL",
                (dialog, id) -> dialog.dismiss());
        alertDialogProduk.setView(dialogView);
        alertDialogProduk.create().show();
    }

}
