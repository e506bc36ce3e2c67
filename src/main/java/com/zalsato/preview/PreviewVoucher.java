/*
 * Shows a preview of a voucher purchase receipt and prints it to a Bluetooth receipt printer or
 * shares it as an image. onCreate reads the purchase from the intent extras. It derives the
 * operator label, package name, voucher code layout and total price, fills the preview views, and
 * loads the receipt logo. The print path first captures the logo bitmap and then sends the same
 * fields, in the same order, through the shared HsBluetoothPrintDriver. BluetoothHandler relays
 * driver status messages back to the buttons and status text. A price dialog lets the user
 * override the total shown and printed.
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
import com.zalsato.model.HargaTransfer;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public class PreviewVoucher extends BaseActivity implements View.OnClickListener {
    TextView txtPrinterStatus;
    FloatingActionButton fab_set;
    LinearLayout awalLay, llPreview, akhirLay;
    /**
     * Preview TextViews; printText reads head1, foot1, ttag and paket back from these views, so
     * text set here is what gets printed.
     */
    TextView akhir1, awal1, awal2, tanggal, idpel, nama, ref, ttag, paket, head1, foot1;
    MaterialButton mBtnPrint, mBtnConnect, mBtnShared;
    Uri contentUri;
    /**
     * Raw intent values (m-prefixed) and the derived receipt values (result-prefixed, rptag and
     * the awal/akhir texts) that both the preview and printText read.
     */
    String mTgl, mKode, mNomor_tujuan, mHarga, mSn, resultTgl, resultId, resultNama, resultRef, resultPaket, resultHarga, rptag,
            awal1Get, awal2Get, akhirGet, mNama, mMessage, produkGet, cekHarga;
    /**
     * logoLay selects the logo mode ("0", "1" and "2" are checked below), and akhiran is an
     * optional closing line printed last; textAdm holds the admin fee as text until previewData
     * parses it.
     */
    private String logoUrl, logoLay, textAdm, akhiran;
    Bitmap mBitmapPrint, mBitmap;
    ImageView iLogo;
    int admVal, tagVal;
    /**
     * Set by setTextTemp so printText prints only the header and footer sections that are visible
     * in the preview.
     */
    boolean bAwal, bAwal1, bAwal2, bAkhir;
    /**
     * Cleared when the total price cannot be computed; it is not read anywhere else in this class.
     */
    Boolean previewPrint = true;
    DBProduk dbProduk;
    /**
     * Used for the total price; grouping follows the default locale of the device.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Prefix tables for regexSn; each entry is a four-digit number prefix that starts with 0, and
     * each list maps to one operator label.
     */
    ArrayList<String> axis = new ArrayList<>(Arrays.asList("0838", "0831", "0832"));
    ArrayList<String> indosat = new ArrayList<>(Arrays.asList("0814", "0815", "0816", "0855", "0856", "0857", "0858"));
    ArrayList<String> telkomsel = new ArrayList<>(Arrays.asList("0811", "0812", "0813", "0821", "0822", "0823", "0851", "0852", "0853", "0825"));
    ArrayList<String> three = new ArrayList<>(Arrays.asList("0899", "0898", "0897", "0896", "0895"));
    ArrayList<String> xl = new ArrayList<>(Arrays.asList("0817", "0818", "0819", "0859", "0878", "0877"));
    ArrayList<String> smart = new ArrayList<>(Arrays.asList("0881", "0882", "0883", "0884", "0885", "0886", "0887", "0888", "0889"));
    /**
     * Paper width type passed to printImage together with the 384-pixel logo width used in
     * setLogo.
     */
    int type_printer = Contants.TYPE_58;
    /**
     * Pads a label to 12 characters, left-justified, and then appends the second argument. A
     * 7-character label gets 5 trailing spaces before ":", so the values line up in one column.
     */
    String tabLong = "%-12s%s";

    /**
     * Request codes for startActivityForResult; only REQUEST_ENABLE_BT is checked in
     * onActivityResult.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    private AlertDialog.Builder alertDlgBuilder;
    private static final String TAG = "PreviewVoucher";

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Driver singleton obtained in initializeBluetoothDevice; null until then, and every print
     * call goes through it.
     */
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    /**
     * Static, so the chosen printer outlives this screen instance; BluetoothHandler reads its name
     * when the connection succeeds.
     */
    private static BluetoothDevice bluetoothDevice;
    String regexCek = "", hargaSplit = "", regexSplit = "";
    private DecimalFormat formatDecimal = (DecimalFormat) NumberFormat.getInstance(Locale.US);

    /**
     * Main-thread handler used only to delay the screenshot in sharedImage.
     */
    private Handler handler = new Handler();
    PesanViewModel viewModel;
    /**
     * Tagged-text markers for the footer ad: iklanPos holds an alignment tag, and iklanSize is
     * "{s}" for small text or empty.
     */
    String iklanSize = "", iklanPos = "";

    /**
     * Lifecycle order matters: the views must exist before UpdateLay touches iLogo, and
     * previewData must run before setTextData because it fills resultNama, resultRef and rptag.
     */
    @Override
    protected void onCreate(Bundle savedInstantState) {
        super.onCreate(savedInstantState);
        setContentView(R.layout.preview_voucher);
        dbProduk = DBProduk.getInstance(this);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        alertDlgBuilder = new AlertDialog.Builder(this);

        // Each extra is cast to String and must be present; requireNonNull throws if the intent
        // carries no extras bundle.
        mTgl = (String) Objects.requireNonNull(getIntent().getExtras()).get("TANGGAL");
        mKode = (String) Objects.requireNonNull(getIntent().getExtras()).get("KODEPRODUK");
        mNomor_tujuan = (String) Objects.requireNonNull(getIntent().getExtras()).get("NOMORTUJUAN");
        mHarga = (String) Objects.requireNonNull(getIntent().getExtras()).get("HARGA");
        mSn = (String) Objects.requireNonNull(getIntent().getExtras()).get("SN");

        StrukLogo struk = Setup.getLogo(this);
        logoLay = struk.getLogoLay();
        akhiran = struk.getAkhiran();

        // A logo URL saved in preferences overrides the URL that comes with the StrukLogo
        // settings.
        String setUrl = PreferencesSettings.getLogoStruk(this);
        if (!TextUtils.isEmpty(setUrl)) {
            logoUrl = setUrl;
        } else {
            logoUrl = struk.getLogoUrl();
        }

        InitUIControl();
        UpdateLay();
        previewData();
        setTextData();
        getgaris();
    }

    /**
     * Binds the preview and button views and routes the four buttons to onClick.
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
     * Runs on create and on every resume. It warns once when the device has no Bluetooth adapter,
     * and it attaches the driver handler only if the driver has not been set up yet.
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

    /**
     * Dispatches by view id: print, share as image, choose or reconnect a printer, or open the
     * price override dialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_print) {
            hsPrint();
        } else if (id == R.id.shared) {
            sharedChoice();
        } else if (id == R.id.button_connect) {
            printChoice();
        } else if (id == R.id.fab_set) {
            dialogPreviewHarga();
        }
    }

    /**
     * Derives resultRef, resultNama and the package name in mKode from the raw extras. mKode is
     * rewritten in place, so it must run only once per screen.
     */
    private void regexSn() {
        resultRef = mSn;
        // A 16-character serial is split into four groups of four, so "1234567890123456" becomes
        // "1234-5678-9012-3456". Any other length is left as it is.
        if (resultRef.length() == 16) {
            resultRef = resultRef.substring(0, 4) + "-"
                    + resultRef.substring(4, 8) + "-" + resultRef.substring(8, 12)
                    + "-" + resultRef.substring(12, 16);
        }

        resultHarga = mHarga;
        resultId = mNomor_tujuan;
        // With no target number, resultNama stays null and the switch below throws; the outer
        // catch absorbs that and leaves mKode unchanged.
        if (resultId != null) {
            String first = resultId.substring(0, 1);
            String awalan;
            // Normalises the first four characters to a leading-zero prefix: "081234..." gives
            // "0812", and "81234..." gives "0" + "812" = "0812". A number such as "6281..." gives
            // "0628", which matches no table, so the label is empty.
            if (first.equals("0")) {
                awalan = resultId.substring(0, 4);
            } else {
                awalan = "0" + resultId.substring(0, 3);
            }

            // The tables are checked in a fixed order and the first hit wins; an unmatched prefix
            // leaves an empty label, and no case of the switch below applies to it.
            if (xl.contains(awalan)) {
                resultNama = "XL";
            } else if (axis.contains(awalan)) {
                resultNama = "AXIS";
            } else if (telkomsel.contains(awalan)) {
                resultNama = "TELKOMSEL";
            } else if (three.contains(awalan)) {
                resultNama = "THREE";
            } else if (smart.contains(awalan)) {
                resultNama = "SMART";
            } else if (indosat.contains(awalan)) {
                resultNama = "INDOSAT";
            } else {
                resultNama = "";
            }
        }

        // Any exception while resolving the package name, such as a config entry with no "." or a
        // name index out of range, is logged, and mKode keeps its last value.
        try {
            HargaTransfer Hargas = Setup.getHargaTransfer(this);
            // Strips the numeric part of the product code to get its letter prefix. "AB10" loses
            // "10" in the first pass and becomes "AB"; "AB5" keeps its single digit in the first
            // pass, loses it in the second, and also becomes "AB".
            String resultKode = mKode.replaceAll("\\d+.+", "").replaceAll("\\d+", "").toUpperCase();
            // The six cases differ only in which transfer and name strings they read from
            // HargaTransfer; a change to the lookup must be made in each of them.
            switch (resultNama) {
                case "XL":
                    String MerkXL = Hargas.getXlTransfer();
                    String[] partsXL;
                    String kodeHead;
                    // The transfer string is a comma list of groups, each group a semicolon list
                    // of items, and each item has its code after the first "." ("x.AB;y.CD,z.EF"
                    // gives group 0 codes AB and CD, and group 1 code EF).
                    String[] headerXL = MerkXL.split(",");
                    int itemXL = -1;
                    for (int i = 0; i < headerXL.length; i++) {
                        partsXL = headerXL[i].split(";");
                        for (String tempItemXL : partsXL) {
                            // Index 1 of the dot split is the code, so an item without a "."
                            // throws and ends the whole lookup through the outer catch.
                            kodeHead = tempItemXL.split("\\.")[1].toUpperCase();
                            // The loop does not stop at a match, so when a code appears in several
                            // groups the last matching group index is kept.
                            if (kodeHead.equals(resultKode)) {
                                itemXL = i;
                            }
                        }
                    }
                    // No matching group leaves mKode as the raw product code.
                    if (itemXL > -1) {
                        try {
                            // A non-empty product name from the local database replaces the code
                            // entirely. Otherwise the name at the same group index in the
                            // comma-separated name list is appended, for example "AB10-" plus the
                            // group name.
                            String namaProduk = dbProduk.getProdukNama(mKode);
                            if (!TextUtils.isEmpty(namaProduk)) {
                                mKode = namaProduk;
                            } else {
                                String MerkNamaXL = Hargas.getXlNama();
                                String[] headerNamaXL = MerkNamaXL.split(",");
                                mKode = mKode + "-" + headerNamaXL[itemXL];
                            }
                        } catch (Exception e) {
                            // A database failure falls back to the same name-list lookup as the
                            // empty-name branch.
                            String MerkNamaXL = Hargas.getXlNama();
                            String[] headerNamaXL = MerkNamaXL.split(",");
                            mKode = mKode + "-" + headerNamaXL[itemXL];
                        }
                    }
                    break;
                // Same lookup as the first case, reading the transfer and name lists for this
                // operator.
                case "AXIS":
                    String Merk = Hargas.getAxisTransfer();
                    String[] parts;
                    String[] header = Merk.split(",");
                    int item = -1;
                    for (int i = 0; i < header.length; i++) {
                        parts = header[i].split(";");
                        for (String tempItem : parts) {
                            String kode = tempItem.split("\\.")[1].toUpperCase();
                            if (kode.equals(resultKode)) {
                                item = i;
                            }
                        }
                    }
                    if (item > -1) {
                        try {
                            String namaProduk = dbProduk.getProdukNama(mKode);
                            if (!TextUtils.isEmpty(namaProduk)) {
                                mKode = namaProduk;
                            } else {
                                String MerkNama = Hargas.getAxisNama();
                                String[] headerNama = MerkNama.split(",");
                                mKode = mKode + "-" + headerNama[item];
                            }
                        } catch (Exception e) {
                            String MerkNama = Hargas.getAxisNama();
                            String[] headerNama = MerkNama.split(",");
                            mKode = mKode + "-" + headerNama[item];
                        }
                    }
                    break;
                // Same group search and naming as above, using this operator's lists.
                case "TELKOMSEL":
                    String MerkTS = Hargas.getTelkomselTransfer();
                    String[] headerTS = MerkTS.split(",");
                    String[] partsTS;
                    String kodeTS;
                    int itemTS = -1;
                    for (int i = 0; i < headerTS.length; i++) {
                        partsTS = headerTS[i].split(";");
                        for (String tempItemTS : partsTS) {
                            kodeTS = tempItemTS.split("\\.")[1].toUpperCase();
                            if (kodeTS.equals(resultKode)) {
                                itemTS = i;
                            }
                        }
                    }
                    if (itemTS > -1) {
                        try {
                            String namaProduk = dbProduk.getProdukNama(mKode);
                            if (!TextUtils.isEmpty(namaProduk)) {
                                mKode = namaProduk;
                            } else {
                                String MerkNamaTS = Hargas.getTelkomselNama();
                                String[] headerNamaTS = MerkNamaTS.split(",");
                                mKode = mKode + "-" + headerNamaTS[itemTS];
                            }
                        } catch (Exception e) {
                            String MerkNamaTS = Hargas.getTelkomselNama();
                            String[] headerNamaTS = MerkNamaTS.split(",");
                            mKode = mKode + "-" + headerNamaTS[itemTS];
                        }
                    }
                    break;
                // Same group search and naming as above, using this operator's lists.
                case "THREE":
                    String MerkThree = Hargas.getThreeTransfer();
                    String[] headerThree = MerkThree.split(",");
                    String[] partsThree;
                    String kodeThree;
                    int itemThree = -1;
                    for (int i = 0; i < headerThree.length; i++) {
                        partsThree = headerThree[i].split(";");
                        for (String tempItemThree : partsThree) {
                            kodeThree = tempItemThree.split("\\.")[1].toUpperCase();
                            if (kodeThree.equals(resultKode)) {
                                itemThree = i;
                            }
                        }
                    }
                    if (itemThree > -1) {
                        try {
                            String namaProduk = dbProduk.getProdukNama(mKode);
                            if (!TextUtils.isEmpty(namaProduk)) {
                                mKode = namaProduk;
                            } else {
                                String MerkNamaThree = Hargas.getThreeNama();
                                String[] headerNamaThree = MerkNamaThree.split(",");
                                mKode = mKode + "-" + headerNamaThree[itemThree];
                            }
                        } catch (Exception e) {
                            String MerkNamaThree = Hargas.getThreeNama();
                            String[] headerNamaThree = MerkNamaThree.split(",");
                            mKode = mKode + "-" + headerNamaThree[itemThree];
                        }
                    }
                    break;
                // Same group search and naming as above, using this operator's lists.
                case "SMART":
                    String MerkSmart = Hargas.getSmartTransfer();
                    String[] headerSmart = MerkSmart.split(",");
                    String[] partsSmart;
                    String kodeSmart;
                    int itemSmart = -1;
                    for (int i = 0; i < headerSmart.length; i++) {
                        partsSmart = headerSmart[i].split(";");
                        for (String tempItemSmart : partsSmart) {
                            kodeSmart = tempItemSmart.split("\\.")[1].toUpperCase();
                            if (kodeSmart.equals(resultKode)) {
                                itemSmart = i;
                            }
                        }
                    }
                    if (itemSmart > -1) {
                        try {
                            String namaProduk = dbProduk.getProdukNama(mKode);
                            if (!TextUtils.isEmpty(namaProduk)) {
                                mKode = namaProduk;
                            } else {
                                String MerkNamaSmart = Hargas.getSmartNama();
                                String[] headerNamaSmart = MerkNamaSmart.split(",");
                                mKode = mKode + "-" + headerNamaSmart[itemSmart];
                            }
                        } catch (Exception e) {
                            String MerkNamaSmart = Hargas.getSmartNama();
                            String[] headerNamaSmart = MerkNamaSmart.split(",");
                            mKode = mKode + "-" + headerNamaSmart[itemSmart];
                        }
                    }
                    break;
                // Same group search and naming as above, using this operator's lists.
                case "INDOSAT":
                    String MerkIs = Hargas.getIndosatTransfer();
                    String[] headerIs = MerkIs.split(",");
                    String[] partsIs;
                    String kodeIs;
                    int itemIs = -1;
                    for (int i = 0; i < headerIs.length; i++) {
                        partsIs = headerIs[i].split(";");
                        for (String tempItemIs : partsIs) {
                            kodeIs = tempItemIs.split("\\.")[1].toUpperCase();
                            if (kodeIs.equals(resultKode)) {
                                itemIs = i;
                            }
                        }
                    }
                    if (itemIs > -1) {
                        try {
                            String namaProduk = dbProduk.getProdukNama(mKode);
                            if (!TextUtils.isEmpty(namaProduk)) {
                                mKode = namaProduk;
                            } else {
                                String MerkNamaIs = Hargas.getIndosatNama();
                                String[] headerNamaIs = MerkNamaIs.split(",");
                                mKode = mKode + "-" + headerNamaIs[itemIs];
                            }
                        } catch (Exception e) {
                            String MerkNamaIs = Hargas.getIndosatNama();
                            String[] headerNamaIs = MerkNamaIs.split(",");
                            mKode = mKode + "-" + headerNamaIs[itemIs];
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // resultPaket keeps the final package text, which setTextData shows and printText reads
        // back from the paket view.
        resultPaket = mKode;
    }

    /**
     * Copies the derived values into the preview views, then starts the logo load and applies the
     * shop header and footer settings.
     */
    private void setTextData() {
        tanggal.setText(mTgl);
        idpel.setText(mNomor_tujuan);
        nama.setText(resultNama);
        ref.setText(resultRef);
        paket.setText(mKode);
        ttag.setText(rptag);
        getLogo();
        setTextTemp();
    }

    /**
     * Shows or hides the shop name, address and ad sections according to the stored settings. It
     * records each choice in a flag so the printed receipt matches the preview.
     */
    private void setTextTemp() {
        DataToko dataToko = Util.getDataToko(this);
        if (Util.getNamaToko(this)) {
            awal1.setVisibility(View.VISIBLE);
            // The replaceAll turns a stored backslash-n sequence into a real line break, so
            // multi-line shop names keep their layout.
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

        // The header block and its divider line appear if either the name or the address is
        // enabled.
        if (Util.getNamaToko(this) || Util.getAlamatToko(this)) {
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;
        } else {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        }

        // The ad text is shown in the preview and also prefixed with tags for the printer: size
        // setting 0 means small (11sp preview, "{s}" tag), and any other value means normal (14sp,
        // no tag).
        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = dataToko.getIklan_toko().replaceAll("\\n", "\n");

            if (Util.getIklanSize(this) == 0) {
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            } else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }

            // Positions 0, 1 and 2 map to start, centre and end gravity and to the matching tag.
            // Any other value leaves the previous iklanPos, which starts empty.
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

    /**
     * Public entry used by the share button; it only delegates to sharedImage.
     */
    public void sharedChoice() {
        sharedImage();
    }

    /**
     * Logo mode "1" removes the logo from the shared image, while any other mode shows it.
     */
    private void sharedImage() {
        if (logoLay.equals("1")) {
            iLogo.setVisibility(View.GONE);
        } else {
            iLogo.setVisibility(View.VISIBLE);
        }

        // The 300 ms delay lets the visibility change lay out before the preview container is
        // drawn into a bitmap of its current size and saved as "struk".
        handler.postDelayed(() -> SaveAndShare.save(this, loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight()), "struk", null, null), 300);
    }

    /**
     * With Bluetooth off or absent, it asks the system to enable it, and onActivityResult
     * continues from there. With Bluetooth on, it either sets up the driver, opens the device
     * chooser, or asks whether to drop the current connection.
     */
    public void printChoice() {
        if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled())) {
            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice();
            } else {
                // The first press after setup only attaches the handler; when there is no
                // connection the device list opens, and when a printer is connected the user must
                // confirm before it is stopped and a new one is chosen.
                if (BLUETOOTH_PRINTER.IsNoConnection()) {
                    showBluetoothDeviceChooseDialog();
                } else {
                    alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                    alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                    alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (dialog, which) -> dialog.dismiss());
                    alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (dialog, which) -> {
                        BLUETOOTH_PRINTER.stop();
                        showBluetoothDeviceChooseDialog();
                    });
                    alertDlgBuilder.show();
                }
            }
        } else {
            // The result arrives in onActivityResult under REQUEST_ENABLE_BT.
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBT, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Builds the total price printed as the bill amount. It rounds the price up to the next
     * thousand when it has a remainder and then adds the admin fee.
     */
    private void previewData() {
        regexSn();
        resultTgl = mTgl;
        // Keeps only the digits of the price, so "Rp 10.500" becomes "10500"; these digits also
        // feed the price dialog.
        String resultHarga1 = mHarga.replaceAll("\\D+", "");
        resultHarga = resultHarga1;
        // Takes the last three digits, or the whole string when it is shorter, to test whether the
        // price is a whole thousand.
        String lastThree = resultHarga1.substring(Math.max(0, resultHarga1.length() - 3));
        Log.d("resultTag", resultHarga);
        try {
            // On first run textAdm is null, so the else branch sets the default fee of 2000; both
            // branches use the same formula.
            if (textAdm != null) {
                admVal = Integer.parseInt(textAdm);

                if (Integer.parseInt(lastThree) > 0) {
                    // Example with fee 2000: "10500" has remainder "500", so 10500/1000*1000 =
                    // 10000, plus 1000, plus 2000 gives 13000, shown as "13,000" with a comma
                    // grouping separator. A price of "10000" has remainder "000" and gives 10000 +
                    // 2000 = 12000.
                    tagVal = Integer.parseInt(resultHarga) / 1000 * 1000 + 1000 + admVal;
                    rptag = formatter.format(tagVal);
                } else {
                    tagVal = Integer.parseInt(resultHarga) + admVal;
                    rptag = formatter.format(tagVal);
                }
            } else {
                textAdm = "2000";
                admVal = Integer.parseInt(textAdm);
                if (Integer.parseInt(lastThree) > 0) {
                    tagVal = Integer.parseInt(resultHarga) / 1000 * 1000 + 1000 + admVal;
                    rptag = formatter.format(tagVal);
                } else {
                    tagVal = Integer.parseInt(resultHarga) + admVal;
                    rptag = formatter.format(tagVal);
                }
            }
        } catch (NumberFormatException | NullPointerException e) {
            // An empty digit string or a price beyond int range ends here; rptag stays null, so
            // printText leaves out the total line.
            previewPrint = false;
        }
    }

    /**
     * Loads the logo asynchronously from the URL; mBitmap is set only when the image arrives.
     * Without a URL it uses the launcher icon, except in logo mode "2".
     */
    private void getLogo() {
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(this)
                    .asBitmap()
                    .load(logoUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mBitmap = resource;
                            // The loaded bitmap passes through BitmapUtil.convertImage before it
                            // is displayed and later scaled for printing.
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
     * Chooses the bitmap to print from the logo view's current drawable, so the logo must have
     * finished loading before printing or the drawable in the view at that moment is used.
     */
    private void setLogo() {
        // Mode "0" prints no logo, and mode "2" prints none when no URL is set; every other case
        // scales the displayed logo to 384 pixels wide.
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
     * Shows the bitmap with saturation 0, so the on-screen logo appears in greyscale like the
     * thermal print.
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
     * The progress dialog is shown first and is hidden by hsPrintBl on every path, including
     * failure.
     */
    private void hsPrint() {
        showProgressDialogSmall();
        setLogo();
        hsPrintBl();
    }

    /**
     * Sends the receipt body in the same order as the preview: shop header, title, date, number,
     * operator, total, package, voucher code, footer, ad and closing line. Each block is followed
     * by CR.
     */
    private void printText() {
        // SetAlignMode is sent before each block because alignment carries over to the following
        // text until it is changed again.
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
        // Each label row prints the padded label and colon first and then the value on the same
        // line before CR.
        BLUETOOTH_PRINTER.printTaggedText((String.format(tabLong, getResources().getString(R.string.tanggal), ":")));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText((String.format(tabLong, getResources().getString(R.string.nomor_hp), ":")));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultId);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText((String.format(tabLong, getResources().getString(R.string.operator), ":")));
        BLUETOOTH_PRINTER.printTaggedText(" " + resultNama);
        BLUETOOTH_PRINTER.CR();

        // The total row prints only when previewData produced a price. It uses ttag's text, so a
        // value set in the price dialog replaces the computed one.
        if (rptag != null) {
            BLUETOOTH_PRINTER.printTaggedText((String.format(tabLong, getResources().getString(R.string.total_harga), ":")));
            // "Rp" followed by the total right-aligned in 12 characters, so "13,000" gets six
            // leading spaces.
            BLUETOOTH_PRINTER.printTaggedText((String.format(" %s %12s", "Rp", ttag.getText().toString())));
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.paket));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.SetBold((byte) 1);
        BLUETOOTH_PRINTER.printTaggedText(" " + paket.getText().toString());
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.SetBold((byte) 0);
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.voucher));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        // The voucher code is printed enlarged and bold, and both settings are reset right after
        // so the rest of the receipt prints normally.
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

        // The ad text goes out with its alignment and size tags plus a "{br}" line break; if that
        // throws, it is resent untagged with a CR.
        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
            try {
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");
            } catch (Exception e) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }
        }

        // The closing line is printed only when StrukLogo supplied one.
        if (!TextUtils.isEmpty(akhiran)) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(akhiran);
            BLUETOOTH_PRINTER.CR();
        }
    }

    /**
     * Starts a print job and prints the logo first when there is one, followed by the text. A
     * failure in this thread hides the progress dialog and shows a toast.
     */
    private void hsPrintBl() {
        try {
            // Begin, LF and SetDefaultSetting run before any content so earlier bold, enlarge or
            // alignment state does not leak into this receipt.
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetDefaultSetting();
            // With a logo, the text is sent from executorService after a 3-second pause; without
            // one, it is sent at once on the calling thread.
            if (mBitmapPrint != null) {
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                executorService.execute(() -> {
                    try {
                        // The pause gives the printer time to output the image before the text
                        // commands follow; an interrupt is only logged, and printing continues.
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
                // The two CR calls after the body feed extra blank lines before the job ends.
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

    /**
     * Re-runs UpdateLay so a driver is attached when returning to this screen.
     */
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
     * Static with a weak reference so queued driver messages do not keep a finished screen alive;
     * messages are dropped once the screen is gone.
     */
    static class BluetoothHandler extends Handler {
        private final WeakReference<PreviewVoucher> myWeakReference;

        BluetoothHandler(PreviewVoucher reference) {
            myWeakReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewVoucher mActivity = myWeakReference.get();
            // Every message carries a Bundle whose "flag" picks the event type and, for state
            // changes, whose "state" gives the new connection state.
            if (mActivity != null) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                switch (data.getInt("flag")) {
                    //Bluetooth status listener
                    case Contants.FLAG_STATE_CHANGE:
                        int state = data.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            // When connected, it appends the device name to the status text and
                            // swaps the connect button for the print button.
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                mActivity.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // bluetoothDevice is static and may be null, for example after
                                    // a restart; then a fixed text is appended instead of the
                                    // name.
                                    mActivity.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception e) {
                                    mActivity.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                mActivity.mBtnConnect.setVisibility(View.GONE);
                                mActivity.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            // State 34 only updates the status text to the in-progress label.
                            case 34:
                                mActivity.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            // When disconnected, the connect button returns and printing is
                            // hidden.
                            case Contants.UNCONNECTED:
                                mActivity.txtPrinterStatus.setText(R.string.no_printer_connected);
                                mActivity.mBtnConnect.setVisibility(View.VISIBLE);
                                mActivity.mBtnPrint.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    //Bluetooth connecting status
                    case Contants.FLAG_SUCCESS_CONNECT:
                        // A successful connect flag shows the connecting title and already enables
                        // the print button.
                        mActivity.txtPrinterStatus.setText(R.string.title_connecting);
                        mActivity.mBtnConnect.setVisibility(View.GONE);
                        mActivity.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                    //Bluetooth connect failed
                    case Contants.FLAG_FAIL_CONNECT:
                        // On failure the user can connect again, because the connect button is
                        // restored.
                        mActivity.showToasty("Connection failed.", 1);
                        mActivity.mBtnConnect.setVisibility(View.VISIBLE);
                        mActivity.mBtnPrint.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Initialize Bluetooth Device
     */
    private void initializeBluetoothDevice() {
        // Can run more than once; each call re-attaches a new handler bound to this screen to the
        // shared driver instance.
        Log.d(TAG, "setupChat()");
        // Attach this screen's handler to the shared printer driver
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
    }


    /**
     * Select Bluetooth Device
     */
    private void showBluetoothDeviceChooseDialog() {
        // When a device is picked, the driver is started and connected, and then its handler is
        // re-attached so status messages reach this screen.
        BluetoothDeviceDialog bluetoothDeviceDialog = new BluetoothDeviceDialog();
        // The chosen device is stored in the static field before connecting so the handler can
        // read its name on success.
        bluetoothDeviceDialog.setOnDeviceItemClickListener((device) -> {
            bluetoothDevice = device;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(bluetoothDevice);
            initializeBluetoothDevice();
        });
        bluetoothDeviceDialog.show(getSupportFragmentManager(), null);
    }


    /**
     * Listener during Bluetooth enables
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + resultCode);
        // Only the Bluetooth-enable request is handled: on RESULT_OK the driver is set up and the
        // device chooser opens; cancel or any other result only shows a message.
        if (REQUEST_ENABLE_BT == requestCode) {
            //if the Bluetooth enable
            if (Activity.RESULT_OK == resultCode) {
                initializeBluetoothDevice();
                showBluetoothDeviceChooseDialog();
            }
            //if the Bluetooth not enable
            else if (Activity.RESULT_CANCELED == resultCode) {
                showToasty("Connect Bluetooth canceled", 4);
            } else {
                Log.d(TAG, "BT not enabled");
                showToasty(getString(R.string.bt_not_enabled_leaving), 4);
            }
        }
        // A negative request code also shows the leaving message, independent of the branch above.
        if (requestCode < 0) {
            showToasty(getString(R.string.bt_not_enabled_leaving), 4);
        }
    }

    /**
     * Opens a dialog comparing the buying price with a selling price typed by the user. On
     * confirm, the typed price becomes the total in ttag, which printText uses for the total row.
     */
    private void dialogPreviewHarga() {
        androidx.appcompat.app.AlertDialog.Builder infoAlert = new androidx.appcompat.app.AlertDialog.Builder(this);
        View alertView = getLayoutInflater().inflate(R.layout.dialog_preview_harga, null);

        final TextView harga = alertView.findViewById(R.id.harga);
        final TextInputEditText jual = alertView.findViewById(R.id.jual);
        final TextView selisih = alertView.findViewById(R.id.selisih);

        // resultHarga already holds only digits after previewData; when it does not parse as an
        // int, the dialog is not shown.
        String input = resultHarga.replaceAll("[^\\d]", "");

        harga.setText("Rp. ");
        int nominal;
        try {
            nominal = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            return;
        }
        // decimalFormat is shared with the watcher below, which sets its pattern to grouped
        // thousands.
        harga.append(decimalFormat.format(nominal));


        // The watcher reformats the typed price with grouping and recomputes the margin after each
        // change.
        jual.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the field resets the margin display to "0".
                if (charSequence.length() == 0) {
                    selisih.setText("0");
                } else {
                    // Reformat with thousands separators without re-triggering this watcher
                    jual.removeTextChangedListener(this);
                    try {
                        Long longval;
                        String originalString = charSequence.toString();
                        // Non-digits, including earlier separators, are dropped before
                        // reformatting, so typing "15000" ends as "15,000" with the cursor moved
                        // to the end.
                        longval = Long.parseLong(originalString.replaceAll("[^\\d]", ""));
                        decimalFormat.applyPattern("#,###,###,###");
                        String formatedString = decimalFormat.format(longval);
                        Objects.requireNonNull(jual.getText()).clear();
                        jual.setText(formatedString);
                        jual.setSelection(jual.getText().length());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    jual.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The margin is the selling price minus the buying price: 15000 - 10500 =
                    // 4500. A blank field fails to parse, and the old margin stays.
                    String jualTrim = Objects.requireNonNull(jual.getText()).toString().replaceAll("[^\\d]", "");
                    String hargaTrim = harga.getText().toString().replaceAll("[^\\d]", "");
                    double result = Double.parseDouble(jualTrim) - Double.parseDouble(hargaTrim);
                    decimalFormat.applyPattern("#,###,###,###");
                    selisih.setText(decimalFormat.format(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // No listener is passed here; the positive button listener is set after show so an empty
        // field can keep the dialog open.
        infoAlert.setPositiveButton("Set Harga", null);
        infoAlert.setNeutralButton("BATAL", (dialogInterface, i) -> dialogInterface.dismiss());
        infoAlert.setView(alertView);
        androidx.appcompat.app.AlertDialog dialogs = infoAlert.create();
        dialogs.show();
        // getButton returns the button only after show, which is why this listener is set after
        // dialogs.show().
        dialogs.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(Objects.requireNonNull(jual.getText()).toString())) {
                // textAdm is set to "0" and the typed text is copied into the total view, which
                // printText prints as the new total.
                textAdm = "0";
                ttag.setText(jual.getText().toString());
                dialogs.dismiss();
            } else {
                jual.setError("Empty");
            }
        });
    }
}
