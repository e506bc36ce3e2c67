/*
 * Shows one person's debt records from the database as an on-screen receipt, and lets the user
 * share it as an image or print it on a Bluetooth receipt printer. The "NAMA" extra selects both
 * the header record and the debt rows. setTextData fills the views and caches the header strings.
 * printText later reads those strings, the same list and the on-screen total, so the printed
 * receipt matches the screen. Connecting goes through printChoice, the device chooser and the
 * shared driver. BluetoothHandler receives the driver's state messages and swaps the connect and
 * print buttons.
 */
package com.zalsato.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.BluetoothDeviceDialog;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DataBuku;
import com.zalsato.database.DataUtang;
import com.zalsato.driver.Contants;
import com.zalsato.driver.HsBluetoothPrintDriver;
import com.zalsato.utils.SaveAndShare;
import com.zalsato.utils.Util;
import com.google.android.material.button.MaterialButton;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Silences warnings for deprecated platform calls used below, such as startActivityForResult and
 * the no-argument Handler constructor that BluetoothHandler calls implicitly.
 */
@SuppressWarnings("deprecation")
public class PreviewUtang extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreviewUtang";
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * This is the only request code that onActivityResult matches.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    private AlertDialog.Builder alertDlgBuilder;
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Stays null until initializeBluetoothDevice runs. UpdateLay calls it on create and on each
     * resume, and printText writes every receipt line through it.
     */
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;

    LinearLayout llPreview, awalLay;
    private RecyclerView utang_rv;

    TextView awal1, awal2, tanggal, jam, total_utang;
    MaterialButton mBtnShared, mBtnPrint, mBtnConnect;
    TextView txtPrinterStatus;

    /**
     * Static and overwritten on every row bind, so these hold only the text of the most recently
     * bound row.
     */
    static String nameSet, hargaSet;

    private static DBHandler dbHandler;
    /**
     * Static and set when the user picks a device in the chooser. BluetoothHandler reads it to
     * show the device name once connected.
     */
    private static BluetoothDevice bluetoothDevice;
    /**
     * Replaced by setTextData; printText walks this same list, so printed rows match the displayed
     * rows.
     */
    private List<DataUtang> list = new ArrayList<>();
    /**
     * Captured once when the activity is built, so the header date and time show when the screen
     * opened, not when it printed.
     */
    private Date date = new Date();

    UtangAdapter utangAdapter;
    /**
     * Filled by setTextTemp and read by printText; they must be set before anything is printed.
     */
    String nName, awal1Get, awal2Get, tanggalGet, jamGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_utang);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Null on devices without Bluetooth; UpdateLay warns about that and printChoice checks for
        // it.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        alertDlgBuilder = new AlertDialog.Builder(this);

        Bundle extra = getIntent().getExtras();
        // Throws NullPointerException if the activity is started without extras.
        Objects.requireNonNull(extra);
        nName = (String) extra.get("NAMA");

        dbHandler = new DBHandler(PreviewUtang.this);

        InitUIControl();
        UpdateLay();

        // The layout manager is set before setTextData attaches the adapter, so the rows can be
        // laid out when the data arrives.
        utang_rv.setHasFixedSize(true);
        utang_rv.setLayoutManager(new LinearLayoutManager(this));
        utang_rv.setItemAnimator(new DefaultItemAnimator());

        previewData();

        // Also runs setTextTemp, which fills the header views and the strings used for printing.
        setTextData(nName);
        getgaris();
    }

    private void InitUIControl() {
        llPreview = findViewById(R.id.previewPrint);
        awalLay = findViewById(R.id.awal);
        awal1 = findViewById(R.id.awal1);
        awal2 = findViewById(R.id.awal2);
        tanggal = findViewById(R.id.tanggal);
        jam = findViewById(R.id.jam);
        utang_rv = findViewById(R.id.utang_rv);
        total_utang = findViewById(R.id.total_utang);

        mBtnPrint = findViewById(R.id.button_print);
        mBtnShared = findViewById(R.id.shared);
        mBtnConnect = findViewById(R.id.button_connect);

        mBtnShared.setOnClickListener(this);
        mBtnPrint.setOnClickListener(this);
        mBtnConnect.setOnClickListener(this);
        txtPrinterStatus = findViewById(R.id.txtPrinterStatus);
    }

    /**
     * Runs on create and on every resume. A missing adapter only triggers a warning toast. The
     * driver is still set up, and on later calls it is skipped because BLUETOOTH_PRINTER is no
     * longer null.
     */
    private void UpdateLay() {
        if (mBluetoothAdapter == null) {
            showToasty("HP anda tidak memiliki Bluetooth", 1);
        }
        if (BLUETOOTH_PRINTER == null) {
            initializeBluetoothDevice();
        }
    }

    @Override
    public void onClick(View view) {
        // The IDs differ, so at most one branch runs. Only sharing is guarded by
        // Util.isNotFastClick, which drops rapid repeat taps.
        int cId = view.getId();

        if (cId == R.id.button_print) {
            hsPrint();
        }

        if (cId == R.id.shared) {
            if (Util.isNotFastClick()) sharedChoice();
        }

        if (cId == R.id.button_connect) {
            printChoice();
        }
    }

    private void setTextTemp() {
        // Uses the first matching record. An empty result makes get(0) throw, and setTextTemp runs
        // before the try in setTextData, so that catch does not cover it.
        List<DataBuku> datas = dbHandler.getBukuByName(nName);
        DataBuku data = datas.get(0);
        awal1.setText(data.getNama());
        awal2.setText(data.getAlamat());

        awal1Get = datas.get(0).getNama();
        awal2Get = datas.get(0).getAlamat();

        // Uses an Indonesian weekday name followed by day/month/year, and a 24-hour clock. The
        // date string's length varies with the weekday, and printText pads the time to fit the
        // rest of the line.
        tanggalGet = formatDate(date, "EEEE, dd/MM/yyyy", new Locale("id"));
        jamGet = formatDate(date, "HH:mm:ss", new Locale("id"));
        tanggal.setText(tanggalGet);
        jam.setText(jamGet);
    }

    private void setTextData(String str) {
        setTextTemp();
        try {
            String data = str;
            // A new adapter is built on every call, wrapping the list returned here.
            list = dbHandler.getUtangByName(data);
            utangAdapter = new UtangAdapter(list);
            utang_rv.setAdapter(utangAdapter);
            utangAdapter.notifyDataSetChanged();

            // Summed as a long, so many int-sized amounts can be added without overflow.
            long totalUtang = 0;
            // With no rows, the total reads just "Rp. " with no number, and printText prints that
            // same text.
            if (list.isEmpty()) {
                Toast.makeText(PreviewUtang.this, "Tidak ada Utang Transaksi sukses", Toast.LENGTH_SHORT).show();
                total_utang.setText("Rp. ");
            } else {
                for (int i = 0; i < list.size(); i++) {
                    String hgList = list.get(i).getHarga();
                    // Keeps digits only, so "12.500" becomes 12500. Any separators or decimals are
                    // merged into one number. No digits, or more than fits in an int, makes
                    // parseInt throw; the catch below then leaves the total text unset.
                    String hgListString = hgList.replaceAll("\\D+", "");
                    int hgListInt = Integer.parseInt(hgListString);
                    totalUtang += hgListInt;

                }

                // The US locale makes the grouping separator a comma, so a total of 12500 shows as
                // "Rp. 12,500" and zero shows as "Rp. 0".
                DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                String pattern = "#,###,###,###";
                decimalFormat.applyPattern(pattern);
                total_utang.setText("Rp. ");
                total_utang.append(decimalFormat.format(totalUtang));


            }
            Log.d("PreviewUtang Produk", "listNama=" + list);

        } catch (Exception e) {
            Log.d("PreviewUtang Produk", "listNama1=" + e);
        }
    }

    private void previewData() {
    }

    /**
     * Keeps the list it is given and binds each DataUtang to one row showing its date, label and
     * amount.
     */
    public static class UtangAdapter extends RecyclerView.Adapter<UtangAdapter.UtangHolder> {

        List<DataUtang> list;

        UtangAdapter(List<DataUtang> list) {
            UtangAdapter.this.list = list;
        }

        @NonNull
        @Override
        public UtangHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.adapter_utang_struk, parent, false);

            return new UtangHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull UtangHolder holder, final int position) {
            DataUtang data = list.get(position);
            // A record with kode "PLN" and nomor "123" shows as "PLN.123". Unlike printText,
            // TRANSFER rows are not relabelled here.
            nameSet = data.getKode() + "." + data.getNomor();
            // The stored amount string is shown as is, without the grouping used for the total.
            hargaSet = "Rp. " + data.getHarga();

            holder.txtTgl.setText(data.getTgl());
            holder.txtName.setText(nameSet);
            holder.txtHarga.setText(hargaSet);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        static class UtangHolder extends RecyclerView.ViewHolder {
            private TextView txtTgl, txtName, txtHarga;
            LinearLayout utang_review;

            UtangHolder(View itemView) {
                super(itemView);
                utang_review = itemView.findViewById(R.id.utang_review);
                txtTgl = itemView.findViewById(R.id.txtTgl);
                txtName = itemView.findViewById(R.id.txtName);
                txtHarga = itemView.findViewById(R.id.txtHarga);
            }
        }
    }

    public void sharedChoice() {
        sharedImage();
    }

    private void sharedImage() {
        // Captures the preview container at its current laid-out width and height, then hands the
        // bitmap to SaveAndShare under the name "utang".
        Bitmap bitmap = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
        SaveAndShare.save(PreviewUtang.this, bitmap, "utang", null, null);
    }

    /**
     * Bluetooth missing or off sends an enable request, and onActivityResult then sets up the
     * driver and opens the chooser. A null driver is only set up, so a second tap is needed. A
     * driver with no connection opens the chooser. A connected driver first asks for confirmation.
     */
    public void printChoice() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice();
            } else if (BLUETOOTH_PRINTER.IsNoConnection()) {
                showBluetoothDeviceChooseDialog();
            } else {
                // The same builder is reused, so the title, message and both buttons are set again
                // before each show.
                alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the current connection before another device is chosen.
                        BLUETOOTH_PRINTER.stop();
                        showBluetoothDeviceChooseDialog();
                    }
                });
                alertDlgBuilder.show();
            }
        }
    }

    /**
     * Printing runs synchronously on the UI thread between showing and hiding the small progress
     * dialog. The dialog is hidden at the end of hsPrintBl.
     */
    private void hsPrint() {
        showProgressDialogSmall();
        hsPrintBl();
    }

    /**
     * Lays the receipt out for 32 characters per line. The name and address use align mode 1, and
     * everything after uses mode 0.
     */
    private void printText() {
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.BT_Write(awal1Get);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(awal2Get);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.BT_Write(tanggalGet);
        // If tanggalGet is 17 characters, the format becomes "%15s". That pads the 8-character
        // time with 7 spaces so it ends at column 32.
        int tanggalCount = 32 - tanggalGet.length();
        String angka = "%" + tanggalCount + "s";
        BLUETOOTH_PRINTER.BT_Write(String.format(angka, jamGet));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.transaksi));
        // Right-aligns the price heading in 21 columns, which fills 32 only when the transaction
        // heading is 11 characters.
        BLUETOOTH_PRINTER.BT_Write(String.format("%21s", getResources().getString(R.string.harga)));
        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.BT_Write(garisText);

        for (int i = 0; i < list.size(); i++) {
            String kode = list.get(i).getKode();
            String nomor = list.get(i).getNomor();
            String names2 = kode + "." + nomor;
            // TRANSFER rows print as "TRANSFER SALDO" instead of kode.nomor.
            if (kode.equals("TRANSFER")) {
                names2 = kode + " SALDO";
            }
            String harga = "Rp. " + list.get(i).getHarga();

            int maxLength = 32;
            // For names2 "PLN.123" (7 characters), the width is 25, so "Rp. 50.000" is
            // right-aligned to end at column 32.
            int hargaLengthSpasi = maxLength - names2.length();
            String hargaLength = "%" + hargaLengthSpasi + "s";

            // The row's date prints on its own line in font 1, then font 0 is restored for the
            // label and amount line.
            BLUETOOTH_PRINTER.SetCharacterFont((byte) 1);
            BLUETOOTH_PRINTER.BT_Write(list.get(i).getTgl());
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetCharacterFont((byte) 0);
            BLUETOOTH_PRINTER.BT_Write(names2);
            BLUETOOTH_PRINTER.BT_Write(String.format(hargaLength, harga));

            BLUETOOTH_PRINTER.CR();
        }

        BLUETOOTH_PRINTER.CR();

        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.total_utang));
        // Uses the same 21-column split as the heading line. The amount comes from the total_utang
        // view, so it matches the screen, for example "Rp. 12,500".
        int totalCountSpasi = 32 - 11;
        String totalCount = "%" + totalCountSpasi + "s";
        BLUETOOTH_PRINTER.BT_Write(String.format(totalCount, total_utang.getText().toString()));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.CR();
    }

    private void hsPrintBl() {
        // Begin, a line feed and SetDefaultSetting run before the body, so each receipt starts
        // from the driver's default settings.
        BLUETOOTH_PRINTER.Begin();
        BLUETOOTH_PRINTER.LF();
        BLUETOOTH_PRINTER.SetDefaultSetting();

        printText();

        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.CR();

        hideProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the driver up again only if it is still null.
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
     * The driver is a shared instance. Each call gives it a new BluetoothHandler bound to this
     * activity, so state messages update this screen's views. It is called on the main thread, so
     * the handler's implicit looper is the main one.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");
        Looper looper = Looper.getMainLooper();
        Handler h = new Handler(looper);
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(h, this));
    }

    /**
     * Holds the activity weakly, so the shared driver that keeps this handler does not keep a
     * finished activity in memory. Messages arriving after the activity is gone are ignored.
     */
    static class BluetoothHandler extends Handler {
        private final WeakReference<PreviewUtang> myWeakReference;

        BluetoothHandler(Handler handler, PreviewUtang activity) {
            this.myWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PreviewUtang mActivity = myWeakReference.get();
            if (mActivity != null) {
                super.handleMessage(msg);
                int bundleFlag;
                Bundle data = msg.getData();

                // A message without a "flag" value reads as 0 and matches no case.
                bundleFlag = data.getInt("flag");
                // flag 32: state change, 33: connection failed, 34: connecting
                switch (bundleFlag) {
                    case Contants.FLAG_STATE_CHANGE:
                        int state = data.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        // state 17: connected, 34: connecting, 16: no connection
                        switch (state) {
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                // The device name is appended right after the status word. If
                                // bluetoothDevice is null, getName throws and the catch appends
                                // the placeholder text instead.
                                mActivity.txtPrinterStatus.setText("Tersambung");
                                try {
                                    mActivity.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception e) {
                                    mActivity.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                mActivity.mBtnConnect.setVisibility(View.GONE);
                                mActivity.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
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
                    // Restores the connect button so the user can pick a device again.
                    case Contants.FLAG_FAIL_CONNECT:
                        mActivity.showToasty("Connection failed.", 1);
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
     * On a pick, the device is stored, the driver is started and connected, and the handler is
     * rebound to this activity so its state messages update this screen.
     */
    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog deviceDialog = new BluetoothDeviceDialog();
        deviceDialog.setOnDeviceItemClickListener(device -> {
            bluetoothDevice = device;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(bluetoothDevice);
            initializeBluetoothDevice();
        });
        deviceDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + resultCode);
        // Only the enable-Bluetooth result is handled. Success sets up the driver and opens the
        // chooser, while cancel or any other result shows a toast.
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
        if (requestCode < 0) {
            showToasty(getString(R.string.bt_not_enabled_leaving), 4);
        }
    }

    /**
     * A null locale falls back to the default locale. Every caller here passes the Indonesian
     * locale.
     */
    private static String formatDate(Date date, String pattern, Locale locale) {
        SimpleDateFormat formatter = null;

        if (locale == null) {
            formatter = new SimpleDateFormat(pattern);
        } else {
            formatter = new SimpleDateFormat(pattern, locale);
        }

        return formatter.format(date);
    }

}
