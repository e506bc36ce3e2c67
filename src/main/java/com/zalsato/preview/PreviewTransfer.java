/*
 * Shows a preview of a transfer receipt and prints it on a Bluetooth printer or shares it as an
 * image. onCreate reads the date, code, target number and price from the intent extras.
 * previewData turns them into display values, and setTextData and setTextTemp put them in the
 * views and set the header and footer flags. printText later reads those same fields and flags, so
 * the printout matches what the preview shows. A static BluetoothHandler receives events from the
 * print driver and switches between the connect and print buttons.
 */
package com.zalsato.preview;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.base.BluetoothDeviceDialog;
import com.zalsato.driver.Contants;
import com.zalsato.driver.HsBluetoothPrintDriver;
import com.zalsato.utils.DataToko;
import com.zalsato.utils.SaveAndShare;
import com.zalsato.utils.Setup;
import com.zalsato.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Objects;

public class PreviewTransfer extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreviewTransfer";

    MaterialButton data_trf;

    LinearLayout llPreview;

    /**
     * These layouts and their text hold the optional store header (name and address) and the
     * closing message block; setTextTemp fills them and sets their visibility.
     */
    LinearLayout awalLay, akhirLay;
    TextView awal1, awal2,akhir1;
    String regexTrf;
    String awal1Get, awal2Get;
    String akhirGet;
    /**
     * Left-justifies a label in a 12-character column before the colon, so every label line lines
     * up; a 7-character label gets 5 spaces of padding.
     */
    String  tabLong =  "%-12s%s";
    /**
     * setTextTemp sets these flags and printText reads them, so each printed section appears only
     * when its preview view is visible.
     */
    boolean bAwal1, bAwal2, bAkhir, bAwal;

    /**
     * Tags put in front of the closing message when it is printed; both stay empty until
     * setTextTemp sets them.
     */
    String iklanSize="", iklanPos="";

    TextView tanggal, head1, foot1, txtPrinterStatus;
    TextView idpel;
    TextView nama;
    TextView alamat;
    TextView penerima;
    TextView jumlah;
    String resultJumlah, resultId, resultTgl, resultNama, mKode, mNomor_tujuan, mHarga, mTgl;

    /**
     * The address and recipient show and print as "-" until the user saves values in the
     * setDataTrf dialog.
     */
    String resultAlamat = "-";
    String resultPenerima = "-";

    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    private AlertDialog.Builder alertDlgBuilder;

    /**
     * The pattern has a grouping size of 3 and no decimals; the digit and group separators come
     * from the default locale.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");

    MaterialButton mBtnPrint, mBtnShared, mBtnConnect;

    /**
     * Align mode used for the footer text in printText.
     */
    byte headbyte1 = 1;

    int type_printer = Contants.TYPE_58;

    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Stays null until initializeBluetoothDevice runs; printText and hsPrintBl call it with no
     * null check.
     */
    public HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;

    /**
     * Static, so the static BluetoothHandler can read the chosen device's name when the state
     * changes to connected.
     */
    private static BluetoothDevice bluetoothDevice;

    /**
     * Main-thread handler used only to delay the image capture in sharedImage.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_transfer);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        alertDlgBuilder = new AlertDialog.Builder(this);

        regexTrf = Setup.getDownTrf(this).getKunci_trf();

        // requireNonNull throws when the activity was started with no extras at all; a missing key
        // only leaves the field null.
        mTgl = (String)
                Objects.requireNonNull(getIntent().getExtras()).get("TANGGAL");
        mKode = (String)
                Objects.requireNonNull(getIntent().getExtras()).get("KODEPRODUK");
        mNomor_tujuan = (String)
                Objects.requireNonNull(getIntent().getExtras()).get("NOMORTUJUAN");
        mHarga = (String)
                Objects.requireNonNull(getIntent().getExtras()).get("HARGA");

        // The views must exist before previewData and setTextData write to them.
        InitUIControl();

        UpdateLay();

        // previewData has to run before setTextData, because setTextData shows the result values
        // that previewData computes.
        previewData();

        setTextData();

        getgaris();
    }


    private void InitUIControl() {
        llPreview = findViewById(R.id.previewPrint);

        awalLay = findViewById(R.id.awal);
        awal1 = findViewById(R.id.awal1);
        awal2 = findViewById(R.id.awal2);

        akhirLay = findViewById(R.id.akhir);
        akhir1 = findViewById(R.id.akhir1);

        tanggal = findViewById(R.id.tanggal);
        idpel = findViewById(R.id.idpel);
        nama = findViewById(R.id.nama);
        alamat = findViewById(R.id.alamat);
        penerima = findViewById(R.id.penerima);
        jumlah = findViewById(R.id.jumlah);

        mBtnPrint = findViewById(R.id.button_print);
        mBtnShared = findViewById(R.id.shared);
        mBtnConnect = findViewById(R.id.button_connect);

        mBtnShared.setOnClickListener(this);
        mBtnPrint.setOnClickListener(this);
        mBtnConnect.setOnClickListener(this);

        data_trf = findViewById(R.id.data_trf);
        data_trf.setOnClickListener(this);

        head1 = findViewById(R.id.head1);
        foot1 = findViewById(R.id.foot1);

        txtPrinterStatus = findViewById(R.id.txtPrinterStatus);

    }

    /**
     * Runs from onCreate and again on every onResume. It sets up the driver only while the field
     * is still null, so later resumes keep the same handler.
     */
    private void UpdateLay(){
        if (mBluetoothAdapter == null){
            showToasty("HP anda tidak memiliki Bluetooth", 1);
        }
        if (BLUETOOTH_PRINTER == null){
            initializeBluetoothDevice();
        }
    }

    @Override
    public void onClick(View view) {
        // Each id is tested in its own if, so exactly one branch runs for any of the four buttons
        // and nothing happens for other views.
        int id = view.getId();
        if (id == R.id.button_print)
            hsPrint();
        if (id == R.id.shared)
            sharedChoice();
        if (id == R.id.button_connect)
            printChoice();
        if (id == R.id.data_trf){
            setDataTrf();
        }
    }

    /**
     * Opens a dialog that edits the address and recipient. Saving stores the text and redraws the
     * preview, and cancel closes the dialog with no changes.
     */
    private void setDataTrf() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        //-----------------------------------inflate view-----------------------------------
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_transfer, null);

        final TextInputEditText alamatEt =
                dialogView.findViewById(R.id.alamat_et);

        final TextInputEditText penerimaEt =
                dialogView.findViewById(R.id.penerima_et);


        final MaterialButton kirimButton =
                dialogView.findViewById(R.id.kirim);
        MaterialButton batalButton=
                dialogView.findViewById(R.id.batal);


        //-----------------------------------setOnClickListener-----------------------------------
        kirimButton.setOnClickListener(v -> {
            // An empty field stores an empty string rather than the "-" default, so the receipt
            // shows a blank value.
            resultAlamat = Objects.requireNonNull(alamatEt.getText()).toString();
            resultPenerima = Objects.requireNonNull(penerimaEt.getText()).toString();
            // Redraws the preview so the new values show at once; printText reads the same fields,
            // so the next print uses them too.
            setTextData();
            dialog.dismiss();
        });

        batalButton.setOnClickListener(v -> dialog.dismiss());

        //---------------------------------------show dialog---------------------------------------
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Copies the computed values into the preview views, then refreshes the header and footer from
     * the store settings. It runs at startup and after every save in the dialog.
     */
    private void setTextData() {
        tanggal.setText(mTgl);
        idpel.setText(resultId);
        nama.setText(resultNama);
        jumlah.setText(resultJumlah);

        alamat.setText(resultAlamat);
        penerima.setText(resultPenerima);


        setTextTemp();
    }


    /**
     * For each store setting this sets the view's visibility together with the matching flag, so
     * the preview and the printout stay in step.
     */
    private void setTextTemp(){
        DataToko dataToko =  Util.getDataToko(this);
        if (Util.getNamaToko(this)) {
            awal1.setVisibility(View.VISIBLE);
            awal1Get = dataToko.getNama_toko().replaceAll("\\n", "\n");
            awal1.setText(awal1Get);
            bAwal1 = true;
        }else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }

        if (Util.getAlamatToko(this)) {
            awal2.setVisibility(View.VISIBLE);
            awal2Get = dataToko.getAlamat().replaceAll("\\n", "\n");
            awal2.setText(awal2Get);
            bAwal2 = true;
        }else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }

        // The header block is shown when either the name or the address is enabled, and bAwal then
        // adds a separator line after it when printing.
        if (Util.getNamaToko(this) || Util.getAlamatToko(this)) {
            awalLay.setVisibility(View.VISIBLE);
            bAwal = true;
        }else {
            awalLay.setVisibility(View.GONE);
            bAwal = false;
        }

        if (Util.getIklanToko(this)) {
            akhirLay.setVisibility(View.VISIBLE);
            akhirGet = dataToko.getIklan_toko().replaceAll("\\n", "\n");

            // A size setting of 0 gives the small {s} tag and 11sp preview text; any other value
            // gives normal print and 14sp text.
            if (Util.getIklanSize(this)==0){
                iklanSize = "{s}";
                akhir1.setTextSize(11);
            }else {
                iklanSize = "";
                akhir1.setTextSize(14);
            }
            // Positions 0, 1 and 2 set both the print tag and the preview gravity. Any other value
            // leaves iklanPos and the gravity as they were before.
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
        }else {
            akhirLay.setVisibility(View.GONE);
            bAkhir = false;
        }
    }

    //sharedChoice
    public void sharedChoice() {
        sharedImage();
    }

    //SharedImage
    private void sharedImage() {
            // Runs 300 ms later on the main thread and captures the preview at the width and
            // height it has at that moment, then saves it as "struk".
            handler.postDelayed(() -> SaveAndShare.save(this,
                    loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight())
                    , "struk", null, null), 300);
    }

    /**
     * Bluetooth off or absent starts the enable request, and the result comes back in
     * onActivityResult. With no driver, the first click only creates it. With no connection it
     * opens the device chooser; otherwise it asks before dropping the current link.
     */
    public void printChoice(){
        // Ensure Bluetooth is available on the device and it is enabled. If not,
        // displaying the activity that initiates the turning on of Bluetooth.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            // Otherwise, setting up the application.
        } else {
            if (BLUETOOTH_PRINTER == null) {
                initializeBluetoothDevice();
            } else {
                if (BLUETOOTH_PRINTER.IsNoConnection()) {
                    showBluetoothDeviceChooseDialog();
                }else{
                    // The same builder is reused on every call, and these setters overwrite the
                    // title, message and buttons each time.
                    alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                    alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                    alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative),
                            (dialog, which) -> {
                            });
                    alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive),
                            (dialog, which) -> {
                                // Stops the current link before a new device is picked.
                                BLUETOOTH_PRINTER.stop();
                                showBluetoothDeviceChooseDialog();
                            });
                    alertDlgBuilder.show();
                }
            }
        }
    }

    /**
     * Turns the intent values into display values. The price keeps only its digits and is
     * regrouped, so "Rp 15.000" becomes "15000" and then 15,000 in an English locale.
     */
    private void previewData() {
        resultTgl = mTgl;
        resultId = mKode;
        resultNama = mNomor_tujuan;

        mHarga = mHarga.replaceAll("\\D+","");
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        // Throws NumberFormatException when the price has no digits or is too large for an int.
        int jumlahdata = Integer.parseInt(mHarga);
        resultJumlah = formatter.format(jumlahdata);
    }



    /**
     * The progress dialog is shown first and hidden at the end of hsPrintBl, so the whole print
     * runs while it is visible.
     */
    private void hsPrint() {
        showProgressDialogSmall();
        hsPrintBl();
    }



    /**
     * Sends the receipt to the driver in order: store header, title, one labelled line per field,
     * footer, then the optional closing message. Each section ends with CR.
     */
    private void printText(){
        if(bAwal1){
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.printTaggedText(awal1Get);
            BLUETOOTH_PRINTER.CR();
        }
        if(bAwal2){
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.printTaggedText(awal2Get);
            BLUETOOTH_PRINTER.CR();
        }
        if(bAwal){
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
        //----------------------------------
            BLUETOOTH_PRINTER.printTaggedText(String.format(
                    tabLong, getResources().getString(R.string.tanggal), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.printTaggedText(String.format(
                    tabLong, getResources().getString(R.string.id_agen), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultId.toUpperCase());
        BLUETOOTH_PRINTER.CR();

        // Names longer than 20 characters go on their own line in align mode 2. The mode then
        // returns to 0 for the next lines.
        if(resultNama!=null) {
                BLUETOOTH_PRINTER.printTaggedText(String.format(
                        tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
                if(resultNama.length()>20){
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                    BLUETOOTH_PRINTER.printTaggedText( resultNama.toUpperCase());
                }else {
                    BLUETOOTH_PRINTER.printTaggedText(" " + resultNama.toUpperCase());
                }
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }
        if(resultAlamat!=null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong
                    ,getResources().getString(R.string.alamat).toUpperCase(), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultAlamat.toUpperCase());
            BLUETOOTH_PRINTER.CR();
        }
        if(resultPenerima!=null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(tabLong
                    ,getResources().getString(R.string.penerima).toUpperCase(), ":"));
            BLUETOOTH_PRINTER.printTaggedText(" " + resultPenerima.toUpperCase());
            BLUETOOTH_PRINTER.CR();
        }
        if(resultJumlah!=null) {
            BLUETOOTH_PRINTER.printTaggedText(String.format(
                    tabLong, getResources().getString(R.string.jumlah), ":"));
            // Prints for example " Rp. 15,000"; %1s has width 1, so a non-empty amount gets no
            // padding.
            BLUETOOTH_PRINTER.printTaggedText(String.format(" %s %1s", "Rp.", resultJumlah));
        }
        //------------------------------------------
        BLUETOOTH_PRINTER.CR();
        //-------
        BLUETOOTH_PRINTER.printTaggedText(garisText);
        //-------------
        BLUETOOTH_PRINTER.LF();
        BLUETOOTH_PRINTER.SetAlignMode(headbyte1);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.printTaggedText(foot1.getText().toString());
        //-------
        BLUETOOTH_PRINTER.CR();
        if(bAkhir) {
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.printTaggedText(garisText);
            BLUETOOTH_PRINTER.CR();
            // Sends one tagged string such as "{center}{s}text{br}". If that call throws, the
            // plain text is sent instead, followed by CR.
            try {
                BLUETOOTH_PRINTER.printTaggedText(iklanPos+iklanSize+akhirGet+"{br}");
            }catch (Exception e){
                BLUETOOTH_PRINTER.printTaggedText(akhirGet);
                BLUETOOTH_PRINTER.CR();
            }
        }
        BLUETOOTH_PRINTER.CR();
    }

    private void hsPrintBl() {
        // Begin, LF and SetDefaultSetting run before the body. The two trailing CRs add space
        // after the receipt before the progress dialog is hidden.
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
     * Takes the driver from getInstance and attaches a new BluetoothHandler, so later driver
     * events go to this activity.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));

    }

    /**
     * Opens the device list. Picking a device stores it, starts the driver, connects, and then
     * sets the handler again.
     */
    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceDialog dialog = new BluetoothDeviceDialog();
        dialog.setOnDeviceItemClickListener(bluetoothDevice -> {
            // Must be stored before connect, because the handler reads this field to show the
            // device name once connected.
            PreviewTransfer.bluetoothDevice = bluetoothDevice;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(PreviewTransfer.bluetoothDevice);
            initializeBluetoothDevice();
        });
        dialog.show(getSupportFragmentManager(), null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult " + resultCode);
        // Only the enable-Bluetooth request is handled here. On success the driver is set up and
        // the chooser opens straight away.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    initializeBluetoothDevice();
                    showBluetoothDeviceChooseDialog();
                } else if (resultCode == RESULT_CANCELED) {
                    showToasty("Connect Bluetooth canceled", 4);
                } else {
                    Log.d(TAG, "BT not enabled");
                    showToasty(getString(R.string.bt_not_enabled_leaving), 4);
                }
        }
        if (requestCode<0){
            showToasty(getString(R.string.bt_not_enabled_leaving), 4);
        }
    }

    /**
     * Handles driver events on the main thread. A failed connection or an unconnected state shows
     * the connect button, and a connected or connecting state shows the print button.
     */
    static class BluetoothHandler extends Handler {
        // Using WeakReference to avoid memory leaks
        private final WeakReference<PreviewTransfer> myWeakReference;

        BluetoothHandler(PreviewTransfer previewTransfer) {
            myWeakReference = new WeakReference<>(previewTransfer);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewTransfer previewTransfer = myWeakReference.get();
            // Does nothing once the activity has been collected, because the weak reference no
            // longer gives it back.
            if (previewTransfer != null) {
                super.handleMessage(msg);
                Bundle b = msg.getData();
                // The driver sends the event kind in the "flag" int of the message data, and the
                // new state in "state" for state changes.
                switch (b.getInt("flag")) {
                    // connection failed
                    case Contants.FLAG_FAIL_CONNECT:
                        previewTransfer.showToasty("Connection failed.", 1);
                        previewTransfer.mBtnConnect.setVisibility(View.VISIBLE);
                        previewTransfer.mBtnPrint.setVisibility(View.GONE);
                        break;
                    // connection state changed
                    case Contants.FLAG_STATE_CHANGE:
                        int state = b.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            case 34:
                                previewTransfer.txtPrinterStatus.setText("Menyambungkan");
                                break;
                            case Contants.CONNECTED_BY_BLUETOOTH:
                                previewTransfer.txtPrinterStatus.setText("Tersambung");
                                try {
                                    // The name is added directly after the status text with no
                                    // separator. If reading it throws, the literal
                                    // "bluetoothDevice" is added instead.
                                    previewTransfer.txtPrinterStatus.append(bluetoothDevice.getName());
                                } catch (Exception e) {
                                    previewTransfer.txtPrinterStatus.append("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                previewTransfer.mBtnConnect.setVisibility(View.GONE);
                                previewTransfer.mBtnPrint.setVisibility(View.VISIBLE);
                                break;
                            case Contants.UNCONNECTED:
                                previewTransfer.txtPrinterStatus.setText(R.string.no_printer_connected);
                                previewTransfer.mBtnConnect.setVisibility(View.VISIBLE);
                                previewTransfer.mBtnPrint.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    // connecting
                    case Contants.FLAG_SUCCESS_CONNECT:
                        previewTransfer.txtPrinterStatus.setText(R.string.title_connecting);
                        previewTransfer.mBtnConnect.setVisibility(View.GONE);
                        previewTransfer.mBtnPrint.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

}
