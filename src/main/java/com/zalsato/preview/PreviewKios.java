/*
 * Shows a receipt preview for the cart items passed in the launching intent, lets the user enter a
 * payment to work out change, and either prints the same receipt on a Bluetooth printer or shares
 * it as an image. onCreate reads the items and fills the store header, date and time, item rows
 * and totals into the views. Along the way it records flags and strings (header parts, footer
 * tags, date, time) that printText later reads back when it writes to the printer. Printer
 * connection goes through the driver returned by HsBluetoothPrintDriver.getInstance, whose status
 * messages reach BluetoothHandler, and that handler swaps the connect and print buttons. Payment
 * values flow from the dialog into static fields and then into the displayed totals, which
 * printText copies as they are.
 */
package com.zalsato.preview;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.BluetoothDeviceDialog;
import com.zalsato.database.KiosKeranjang;
import com.zalsato.driver.Contants;
import com.zalsato.driver.HsBluetoothPrintDriver;
import com.zalsato.utils.DataToko;
import com.zalsato.utils.SaveAndShare;
import com.zalsato.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts as its own click listener; onClick dispatches by view id to the print, share, connect and
 * payment actions.
 */
public class PreviewKios extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "PreviewKios";

    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code passed to startActivityForResult for the system enable-Bluetooth screen;
     * onActivityResult checks for this value.
     */
    private static final int REQUEST_ENABLE_BT = 2;


    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static so the static BluetoothHandler can read the chosen device's name when the connected
     * state arrives; it is set in the device chooser callback.
     */
    private static BluetoothDevice BLUETOOTH_DEVICE;
    /**
     * Null until initializeBluetoothDevice runs; UpdateLay and printChoice create it on demand,
     * and hsPrintBl expects it to be set.
     */
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;

    TextView akhir1, awal1, awal2, tanggal, jam, total_kios,
            total_qty, bayar_kios, kembali_kios, txtPrinterStatus;

    KiosAdapter kiosAdapter;

    MaterialButton mBtnPrint, mBtnShared, mBtnConnect;

    FloatingActionButton fab_bayar;

    LinearLayout llPreview, awalLay, akhirLay;

    /**
     * Static slots shared with the static KiosAdapter and the payment dialog: jmlSet and hargaSet
     * hold one row's text while it is bound, and bayarSet and kembaliSet hold the confirmed
     * payment and change as displayed.
     */
    static String hargaSet, jmlSet, bayarSet, kembaliSet;

    /**
     * Replaced in onCreate by the "KIOS" parcelable list from the intent; the adapter, the totals
     * and printText all read it.
     */
    private ArrayList<KiosKeranjang> kiosJuals = new ArrayList<>();

    /**
     * Sum of every item total in whole units, accumulated in setTextData; the payment dialog uses
     * it as the amount due.
     */
    int totalHarga = 0;
    /**
     * Printer tags for the footer, chosen in setTextTemp: iklanSize is "{s}" or empty, and
     * iklanPos is "{left}", "{center}" or "{right}". An empty string adds no tag.
     */
    String iklanSize = "", iklanPos = "", iklanSizeAwal = "", iklanSizeAkhir = "";

    String bayar_ori, bayar_ori2;

    private RecyclerView kios_rv;

    /**
     * The US locale makes grouping use commas, so once onCreate applies the pattern, 12500 formats
     * as "12,500".
     */
    DecimalFormat formatDecimal = (DecimalFormat) NumberFormat.getInstance(Locale.US);

    /**
     * Captured once when the activity is created, so the shown and printed date and time are when
     * the preview opened, not when printing happens.
     */
    private Date date = new Date();

    private AlertDialog.Builder alertDlgBuilder;

    /**
     * Set by setTextTemp alongside the views' visibility; printText reads them to decide which
     * header lines, the header spacing and the footer to emit.
     */
    boolean bAwal1, bAwal2, bAwal, bAkhir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview_kios);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        alertDlgBuilder = new AlertDialog.Builder(this);

        // The adapter stores this same list instance, so later changes to it are seen by the rows,
        // the totals and printText alike.
        kiosJuals = getIntent().getParcelableArrayListExtra("KIOS");

        InitUIControl();

        // Creates the driver and registers the status handler before any connect or print button
        // can be used.
        UpdateLay();

        // The pattern has to be applied before setTextData formats totals with it.
        formatDecimal.applyPattern("#,###,###,###");

        kios_rv.setHasFixedSize(true);
        kios_rv.setLayoutManager(new LinearLayoutManager(this));
        kios_rv.setItemAnimator(new DefaultItemAnimator());

        previewData();
        // setTextData calls setTextTemp first, which fills the header, footer, flags and date
        // strings that printText needs later.
        setTextData();
        getgaris();

    }


    /**
     * Binds the views from preview_kios and routes the share, print, connect and payment buttons
     * to onClick.
     */
    private void InitUIControl() {

        llPreview = findViewById(R.id.previewPrint);

        awalLay = findViewById(R.id.awal);
        awal1 = findViewById(R.id.awal1);
        awal2 = findViewById(R.id.awal2);
        tanggal = findViewById(R.id.tanggal);
        jam = findViewById(R.id.jam);
        kios_rv = findViewById(R.id.kios_rv);

        total_kios = findViewById(R.id.total_kios);
        total_qty = findViewById(R.id.total_qty);
        bayar_kios = findViewById(R.id.bayar_kios);
        kembali_kios = findViewById(R.id.kembali_kios);

        mBtnPrint = findViewById(R.id.button_print);
        mBtnShared = findViewById(R.id.shared);
        mBtnConnect = findViewById(R.id.button_connect);

        mBtnShared.setOnClickListener(this);
        mBtnPrint.setOnClickListener(this);
        mBtnConnect.setOnClickListener(this);

        txtPrinterStatus = findViewById(R.id.txtPrinterStatus);

        fab_bayar = findViewById(R.id.fab_bayar);
        fab_bayar.setOnClickListener(this);

        akhirLay = findViewById(R.id.akhir);
        akhir1 = findViewById(R.id.akhir1);

    }

    /**
     * Called from onCreate and onResume; it only creates the driver while it is still null, so
     * coming back to the screen does not replace an existing driver.
     */
    private void UpdateLay() {
        if (mBluetoothAdapter == null) {
            // Only warns; printChoice later falls through to the enable-Bluetooth request when the
            // adapter is null.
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
            if (Util.isNotFastClick()) {
                sharedChoice();
            }
        }

        if (id == R.id.button_connect) {
            printChoice();
        }

        if (id == R.id.fab_bayar) {
            dialogBayar();
        }

    }

    /**
     * Builds the payment dialog. As the user types, the paid field is reformatted with thousands
     * separators and the change label is recomputed after each edit; confirming copies both onto
     * the receipt.
     */
    private void dialogBayar() {

        alertDlgBuilder = new AlertDialog.Builder(this);

        View vDialog = getLayoutInflater().inflate(R.layout.dialog_bayar, null);

        TextView total = vDialog.findViewById(R.id.total);
        TextInputEditText bayar = vDialog.findViewById(R.id.bayar);
        TextView kembali = vDialog.findViewById(R.id.kembali);

        // The change calculation later strips every non-digit from this label, so "Rp. 12,500"
        // yields 12500.
        total.setText("Rp. ");
        total.append(formatDecimal.format(totalHarga));

        bayar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field shows change 0; afterTextChanged then fails to parse the
                // empty text, and its catch leaves the 0 in place.
                if (s.length() == 0) {
                    // stringnya sudah kosong
                    kembali.setText("0");
                    return;
                }
                // The listener is detached while it rewrites the text, because setText would
                // otherwise call back into onTextChanged again and again.
                bayar.removeTextChangedListener(this);
                try {
                    bayar_ori = s.toString();
                    // Drops the separators and any other non-digits: typing 5 after "20,000" gives
                    // "20,0005", which becomes 200005 and is shown as "200,005".
                    bayar_ori = bayar_ori.replaceAll("[^\\d]", "");
                    Long hasil = Long.parseLong(bayar_ori);
                    decimalFormat.applyPattern("#,###,###,###");
                    String formattedStringOriToko = decimalFormat.format(hasil);
                    Objects.requireNonNull(bayar.getText()).clear();
                    bayar.setText(formattedStringOriToko);
                    bayar.setSelection(bayar.getText().length());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                bayar.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {

                    bayar_ori2 = Objects.requireNonNull(bayar.getText()).toString();
                    // remove the dots and comma from the string
                    bayar_ori2 = bayar_ori2.replaceAll("[^\\d]", "");

                    String t = total.getText().toString();
                    t = t.replaceAll("[^\\d]", "");

                    // change = paid amount minus total
                    double hasilBayarKembali;
                    // Change is paid minus total and can be negative: paying 10,000 against a
                    // total of 12,500 shows "-2,500". The pattern has no fraction digits, so none
                    // are shown.
                    hasilBayarKembali = Double.parseDouble(bayar_ori2) - Double.parseDouble(t);
                    decimalFormat.applyPattern("#,###,###,###");
                    String formattedString = decimalFormat.format(hasilBayarKembali);
                    kembali.setText(formattedString);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        alertDlgBuilder.setPositiveButton("BAYAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Stored as the formatted text, e.g. "20,000", so setTextBayar shows it without
                // formatting it again.
                bayarSet = bayar.getText().toString();
                if (!TextUtils.isEmpty(bayarSet)) {

                    kembaliSet = kembali.getText().toString();

                    // If the amount is empty, only the field error is set, and bayar_kios and
                    // kembali_kios keep their previous values.
                    setTextBayar();

                } else {
                    // payment amount can't be empty
                    bayar.setError("Empty");
                }

            }
        });

        alertDlgBuilder.setNeutralButton("BATAL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        alertDlgBuilder.setView(vDialog);

        AlertDialog dialog = alertDlgBuilder.create();


        dialog.show();
    }

    /**
     * Prefixes the stored strings with "Rp. "; printText prints these labels as they are, which is
     * how the confirmed payment reaches the paper.
     */
    private void setTextBayar() {

        bayar_kios.setText("Rp. ");
        kembali_kios.setText("Rp. ");
        bayar_kios.append(bayarSet);
        kembali_kios.append(kembaliSet);

    }


    private void setTextData() {

        setTextTemp();

        // Uses the activity's creation time with an Indonesian locale, so the weekday name follows
        // that locale; printText pads the time based on the length of this string.
        tanggalGet = formatDate(date, "EEEE, dd/MM/yyyy", new Locale("id"));
        jamGet = formatDate(date, "HH:mm:ss", new Locale("id"));

        tanggal.setText(tanggalGet);
        jam.setText(jamGet);

        try {


            kiosAdapter = new KiosAdapter(kiosJuals);
            kios_rv.setAdapter(kiosAdapter);
            kiosAdapter.notifyDataSetChanged();

            // With no items, the total shows only the prefix, and quantity, paid and change are
            // not set here.
            if (kiosJuals.isEmpty()) {

                Toast.makeText(this, "Tidak ada Kios Transaksi sukses", Toast.LENGTH_SHORT).show();

                total_kios.setText("Rp. ");

            } else {

                int jmlProduk = 0;
                for (int as = 0; as < kiosJuals.size(); as++) {
                    // Quantities are strings and every run of non-digits is removed before
                    // parsing, so "1,500" counts as 1500 and "2.5" as 25; a value with no digits
                    // throws and is caught below.
                    jmlProduk = jmlProduk +
                            Integer.parseInt(kiosJuals.get(as).getJumlah().replaceAll("\\D+", ""));
                }

                total_qty.setText(formatDecimal.format(jmlProduk));

                for (int i = 0; i < kiosJuals.size(); i++) {
                    // Each line total is stripped the same way, so "15,000" adds 15000 to
                    // totalHarga.
                    String totalProdukPrice = kiosJuals.get(i).getTotal().replaceAll("\\D+", "");
                    totalHarga = totalHarga + Integer.parseInt(totalProdukPrice);
                }

                total_kios.setText("Rp. ");
                total_kios.append(formatDecimal.format(totalHarga));
                // Until the payment dialog is confirmed, paid defaults to the exact total and
                // change to 0.
                bayar_kios.setText("Rp. ");
                kembali_kios.setText("Rp. ");
                bayar_kios.append(formatDecimal.format(totalHarga));
                kembali_kios.append("0");

            }


            Log.d("PreviewKios Produk", "listNama=" + kiosJuals);
        } catch (Exception e) {
            // Any failure is only logged; the views after the failing step keep whatever they
            // showed before.
            Log.d("PreviewKios Produk", "listNama1=" + e);
        }

    }

    /**
     * Reads the store settings through Util. For each header or footer part it sets the view's
     * visibility together with the matching flag and the text field that printText uses.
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


        // The header block is hidden only when both name and address are off; bAwal then also
        // skips the extra line feed that printText adds after the header.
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


            // Size 0 selects the "{s}" tag and an 11sp preview font; any other value prints with
            // no size tag at 14sp.
            if (Util.getIklanSize(this) == 0) {

                iklanSize = "{s}";

                akhir1.setTextSize(11F);

            } else {

                iklanSize = "";

                akhir1.setTextSize(14F);

            }

            // Values other than 0, 1 and 2 leave iklanPos and the gravity unchanged, which on
            // first use means an empty tag.
            int posIklan = Util.getIklanPos(this);

            if (posIklan == 0) {

                iklanPos = "{left}";
                akhir1.setGravity(Gravity.START);

            } else if (posIklan == 1) {

                iklanPos = "{center}";
                akhir1.setGravity(Gravity.CENTER);

            } else if (posIklan == 2) {

                iklanPos = "{right}";
                akhir1.setGravity(Gravity.END);

            }

            akhir1.setText(akhirGet);

            bAkhir = true;

        } else {
            akhirLay.setVisibility(View.GONE);

            bAkhir = false;
        }


    }

    private void previewData() {

    }

    public void sharedChoice() {

        sharedImage();

    }

    String akhirGet, tanggalGet, jamGet, awal1Get, awal2Get;

    /**
     * Renders llPreview at its current on-screen width and height into a bitmap and hands it to
     * SaveAndShare under the name "kios".
     */
    private void sharedImage() {

        SaveAndShare.save(this,
                loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight()),
                "kios", null, null);

    }

    /**
     * With Bluetooth on, a missing driver is only created (a second tap is needed), an unconnected
     * driver opens the device picker, and a connected one asks before disconnecting. With
     * Bluetooth off or absent, it asks the system to enable it and continues in onActivityResult.
     */
    public void printChoice() {

        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice();
            } else if (BLUETOOTH_PRINTER.IsNoConnection()) {
                showBluetoothDeviceChooseDialog();
            } else {
                alertDlgBuilder = new AlertDialog.Builder(this);
                alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative),
                        (dialog, which) -> {

                        });
                alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive),
                        (dialog, which) -> {
                            // Stops the current connection before another device is chosen.
                            BLUETOOTH_PRINTER.stop();
                            showBluetoothDeviceChooseDialog();
                        });
                alertDlgBuilder.show();

            }
        } else {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    /**
     * hsPrintBl hides this dialog once all printer calls have been issued.
     */
    private void hsPrint() {

        showProgressDialogSmall();

        hsPrintBl();

    }


    /**
     * Writes the receipt as 32-column text. It recomputes nothing: it reads the flags, strings and
     * TextViews filled by setTextTemp, setTextData and the payment dialog.
     */
    private void printText() {

        if (bAwal1) {
            // Header lines use align mode 1; mode 0 is set again once the header ends.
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
            BLUETOOTH_PRINTER.CR();
        }

        BLUETOOTH_PRINTER.BT_Write(tanggalGet);
        // Pads the time so that date plus time fill a 32-character line: a 17-character date gives
        // "%15s", which right-aligns the time at column 32.
        int lenT = 32 - tanggalGet.length();
        BLUETOOTH_PRINTER.BT_Write(String.format("%" + lenT + "s", jamGet));

        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.nama_produk));
        BLUETOOTH_PRINTER.BT_Write(String.format("%21s", getResources().getString(R.string.total)));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.BT_Write(garisText);

        for (int i = 0; i < kiosJuals.size(); i++) {
            // Each item takes two lines: "- name", then "qty unit x price" with "Rp. total"
            // right-aligned to column 32. For "2 pcs x 5,000" (13 characters) the total is padded
            // to 19 characters.
            String jml = kiosJuals.get(i).getJumlah() + " " + kiosJuals.get(i).getSatuan();
            jml += " x " + kiosJuals.get(i).getHarga();
            String harga = "Rp. " + kiosJuals.get(i).getTotal();
            int len = 32 - jml.length();
            BLUETOOTH_PRINTER.BT_Write("- " + kiosJuals.get(i).getNama());
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(jml);
            BLUETOOTH_PRINTER.BT_Write(String.format("%" + len + "s", harga));
            BLUETOOTH_PRINTER.CR();
        }

        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();

        // The summary values are copied from the on-screen TextViews, so they already carry "Rp. "
        // and the separators; each pad width is fixed for its label.
        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.total_qty));
        BLUETOOTH_PRINTER.printTaggedText(String.format("%23s", total_qty.getText().toString()));
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.total_kios));
        BLUETOOTH_PRINTER.printTaggedText(String.format("%20s", total_kios.getText().toString()));
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.bayar_kios));
        BLUETOOTH_PRINTER.printTaggedText(String.format("%22s", bayar_kios.getText().toString()));
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.printTaggedText(getResources().getString(R.string.kembali_kios));
        BLUETOOTH_PRINTER.printTaggedText(String.format("%23s", kembali_kios.getText().toString()));
        BLUETOOTH_PRINTER.CR();

        if (bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();

            try {

                // The footer goes through tagged text so the position and size tags from
                // setTextTemp apply, followed by "{br}"; if that throws, the text is printed
                // without tags.
                BLUETOOTH_PRINTER.printTaggedText(iklanPos + iklanSize + akhirGet + "{br}");

            } catch (Exception e) {
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }

        }
    }


    /**
     * Begin, a line feed and SetDefaultSetting come before the content, and two trailing CRs feed
     * past the last line. It relies on BLUETOOTH_PRINTER having been created by UpdateLay.
     */
    private void hsPrintBl() {

        BLUETOOTH_PRINTER.Begin();
        BLUETOOTH_PRINTER.LF();                                 // line feed
        BLUETOOTH_PRINTER.SetDefaultSetting();

        printText();

        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.CR();

        // Closes the progress dialog opened in hsPrint.
        hideProgressDialog();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Creates the driver again only if it is null at this point.
        UpdateLay();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {

        kembali();

    }

    /**
     * Returns RESULT_OK with an empty intent to the caller whenever back is pressed.
     */
    private void kembali() {
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        finish();
    }


    /**
     * Static nested adapter holding no activity reference; each row is formatted the same way as
     * printText's item lines.
     */
    public static class KiosAdapter extends RecyclerView.Adapter<KiosAdapter.KiosHolder> {

        ArrayList<KiosKeranjang> list;


        KiosAdapter(ArrayList<KiosKeranjang> list) {

            this.list = list;

        }

        @NonNull
        @Override
        public KiosHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_kios_struk, viewGroup, false);

            return new KiosHolder(v);

        }

        @Override
        public void onBindViewHolder(@NonNull KiosHolder holder, int i) {

            KiosKeranjang temp = list.get(i);

            // Row text goes through the static jmlSet and hargaSet before reaching the views, e.g.
            // "2 pcs x 5,000" and "Rp. 10,000".
            jmlSet = temp.getJumlah() + " " + temp.getSatuan();
            jmlSet += " x " + temp.getHarga();
            hargaSet = "Rp. " + temp.getTotal();
            holder.txtName.setText("- ");
            holder.txtName.append(temp.getNama());
            holder.txtJumlah.setText(PreviewKios.jmlSet);
            holder.txtHarga.setText(PreviewKios.hargaSet);

        }

        @Override
        public int getItemCount() {

            return list.size();

        }


        static class KiosHolder extends RecyclerView.ViewHolder {

            private TextView txtName, txtJumlah, txtHarga;
            LinearLayout kios_review;

            KiosHolder(View view) {

                super(view);

                kios_review = view.findViewById(R.id.kios_review);

                txtName = view.findViewById(R.id.txtName);
                txtJumlah = view.findViewById(R.id.txtJumlah);
                txtHarga = view.findViewById(R.id.txtHarga);

            }
        }
    }

    /**
     * Gets the driver through getInstance and attaches a new BluetoothHandler to it; it runs again
     * after each device pick, replacing the handler.
     */
    private void initializeBluetoothDevice() {

        Log.d(TAG, "setupChat()");

        Handler mHandler = new Handler(Looper.getMainLooper());
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(mHandler, this));
    }

    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog bluetoothDeviceDialog = new BluetoothDeviceDialog();
        // On selection the device is stored in the static field for the status text, then the
        // driver is started and asked to connect.
        bluetoothDeviceDialog.setOnDeviceItemClickListener(bluetoothDevice -> {
            BLUETOOTH_DEVICE = bluetoothDevice;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(BLUETOOTH_DEVICE);
            initializeBluetoothDevice();
        });

        bluetoothDeviceDialog.show(getSupportFragmentManager(), null);
    }


    /**
     * Handles the state messages sent by the print driver.
     */
    static class BluetoothHandler extends Handler {
        private final WeakReference<PreviewKios> myWeakReference;

        BluetoothHandler(Handler mHandler, PreviewKios previewKios) {
            this.myWeakReference = new WeakReference<>(previewKios);
        }

        @Override
        public void handleMessage(Message msg) {
            // Because the reference is weak, the handler does not keep the activity alive; once
            // the activity is collected, incoming messages are ignored.
            PreviewKios previewKios = myWeakReference.get();
            if (previewKios != null) {
                super.handleMessage(msg);

                Bundle b = msg.getData();
                // Each message carries its kind in the "flag" int of its data bundle, and state
                // changes carry the connection state under "state".
                switch (b.getInt("flag")) {

                    // state change
                    case Contants.FLAG_STATE_CHANGE:
                        int state = b.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            // connected
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                previewKios.txtPrinterStatus.setText("Tersambung");
                                // Falls back to the literal "bluetoothDevice" if reading the name
                                // throws, for example when BLUETOOTH_DEVICE is still null.
                                try {
                                    previewKios.txtPrinterStatus.append(BLUETOOTH_DEVICE.getName());
                                } catch (Exception e) {
                                    previewKios.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                // The connected state hides the connect button and shows the print
                                // button; the unconnected state below does the reverse.
                                previewKios.mBtnConnect.setVisibility(View.GONE);
                                previewKios.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            // connecting
                            case 34:
                                previewKios.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            // not connected
                            case Contants.UNCONNECTED:
                                previewKios.txtPrinterStatus.setText(R.string.no_printer_connected);
                                previewKios.mBtnConnect.setVisibility(View.VISIBLE);
                                previewKios.mBtnPrint.setVisibility(View.GONE);
                                break;
                        }
                        break;

                    // connection failed
                    case Contants.FLAG_FAIL_CONNECT:
                        previewKios.showToasty("Connection failed.", 1);
                        previewKios.mBtnConnect.setVisibility(View.VISIBLE);
                        previewKios.mBtnPrint.setVisibility(View.GONE);
                        break;

                    // connecting
                    case Contants.FLAG_SUCCESS_CONNECT:
                        // Shows the connecting title and already makes the print button visible.
                        previewKios.txtPrinterStatus.setText(R.string.title_connecting);
                        previewKios.mBtnConnect.setVisibility(View.GONE);
                        previewKios.mBtnPrint.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        }
    }


    @Override
    public void onActivityResult(int reqc, int resc, Intent i) {
        super.onActivityResult(reqc, resc, i);
        Log.d(TAG, "onActivityResult " + resc);

        // On success the driver is recreated and the device picker opens at once; a cancel or any
        // other result only shows a toast.
        if (reqc == REQUEST_ENABLE_BT) {
            if (resc == RESULT_OK) {
                initializeBluetoothDevice();
                showBluetoothDeviceChooseDialog();
            } else if (resc == RESULT_CANCELED) {
                showToasty("Connect Bluetooth canceled", 4);
            } else {
                Log.d(TAG, "BT not enabled");
                showToasty(getString(R.string.bt_not_enabled_leaving), 4);
            }
        }

        if (reqc < 0) {
            showToasty(getString(R.string.bt_not_enabled_leaving), 4);
        }

    }

    /**
     * A null locale uses SimpleDateFormat's default-locale constructor; a new formatter is built
     * on each call.
     */
    private static String formatDate(Date date, String format, Locale locale) {
        SimpleDateFormat formatter;
        if (locale == null) {
            formatter = new SimpleDateFormat(format);
        } else {
            formatter = new SimpleDateFormat(format, locale);
        }
        return formatter.format(date);
    }


}
