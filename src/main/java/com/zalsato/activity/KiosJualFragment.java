/*
 * Runs a kiosk sales screen. It shows the products from ActivityKiosMain.getListKiosAll() in a
 * three-column grid, narrows them by a category spinner and a name search, and lets a tap or a
 * camera scan open a quantity dialog. That dialog checks stock before adding a sale line to the
 * cart. Cart lines live both in listKeranjang and as "JUAL" rows in DBKios. setKeranjang merges
 * lines with the same product name and refreshes the count badge, the quantity and the "Rp." total
 * at the bottom. The cart screen and the scanner are started for a result, and onActivityResult
 * feeds their answers back into the same list and dialog.
 */
package com.zalsato.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andremion.counterfab.CounterFab;
import com.zalsato.R;
import com.zalsato.adapter.GlideApp;
import com.zalsato.base.BaseFragment;
import com.zalsato.base.ScannerLite;
import com.zalsato.database.DBKios;
import com.zalsato.database.Kios;
import com.zalsato.database.KiosJenis;
import com.zalsato.database.KiosKeranjang;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own TextWatcher for the search field and as the EasyPermissions callback for the
 * camera request.
 */
public class KiosJualFragment extends BaseFragment implements TextWatcher,
        EasyPermissions.PermissionCallbacks {

    /**
     * Request code for the scanner activity; onActivityResult looks up the scanned code among the
     * products when it returns.
     */
    public static final int LAUNCH_SCANNER_SEARCH = 1740;
    /**
     * Request code for the cart screen; its result replaces listKeranjang.
     */
    public static final int OPEN_KERANJANG = 1920;
    private static final String TAG = "KiosJualFragment";
    /**
     * Text of the last spinner choice, compared with "Tampilkan Semua" to decide between showing
     * all products and filtering by category.
     */
    String kiosItem = "";
    PowerSpinnerView kios_jual_sp;
    TextInputEditText search_jual_kios;
    ImageView reset_jual;
    ImageView scan_jual;
    RecyclerView kios_jual_rv;
    /**
     * Products currently listed after category and name filtering.
     */
    List<Kios> listKios = new ArrayList<>();
    /**
     * Products in the chosen category. Name searches filter from this list, so each keystroke
     * searches the whole category rather than the previous result.
     */
    List<Kios> listKiosTemp = new ArrayList<>();
    /**
     * All products, sorted by product code in showData; category filtering and the scan lookup
     * start from here.
     */
    List<Kios> listKiosAll = new ArrayList<>();
    /**
     * Cart lines in memory, mirrored by "JUAL" rows in dbKios; passed to and returned from the
     * cart screen.
     */
    ArrayList<KiosKeranjang> listKeranjang = new ArrayList<>();
    List<KiosJenis> listProduk = new ArrayList<>();
    List<IconSpinnerItem> kiosList = new ArrayList<>();
    KiosKeranjangAdapter adapter;
    /**
     * Groups thousands with no fraction digits, so amounts are kept as text like "12,500" and are
     * parsed back by stripping non-digits.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#,###,###,###");
    /**
     * Day-month-year-hour-minute-second stamp stored with each cart line.
     */
    SimpleDateFormat nowFormat = new SimpleDateFormat("ddMMyyHHmmss");
    CounterFab keranjang;
    TextView totalJual;
    TextView qtyJual;
    View view;
    Context context;
    DBKios dbKios;
    /**
     * Snapshot of the "JUAL" rows read from dbKios.
     */
    ArrayList<KiosKeranjang> listKeranjangTemp = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_kios_jual, container, false);
        Log.d(TAG, "---ONCREATE--");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "---ONCREATEVIEW--");
        // The activity context and the shared DBKios must be set before the helpers below, which
        // use both.
        context = getActivity();
        dbKios = ActivityKiosMain.getDBKios();

        // Order matters: views are bound first, then listeners, then the layout manager before the
        // adapter that showData creates, and setSp last because its listener calls into that
        // adapter.
        initView();
        klikListener();
        setLayoutManager();
        showData();
        setSp();
        // Loads cart rows already stored under "JUAL" when the in-memory cart is empty.
        if (listKeranjang.isEmpty()) {
            listKeranjang = dbKios.getChartbyKode("JUAL");
        }
    }

    private void klikListener() {
        search_jual_kios.addTextChangedListener(this);

        // A tap opens the cart; a long press asks before clearing it.
        keranjang.setOnClickListener(v -> openKeranjang());

        keranjang.setOnLongClickListener(v -> deleteKeranjang());

        // Clearing the text makes afterTextChanged hide this button. reset then restores the
        // category list, which onTextChanged does not do for empty text.
        reset_jual.setOnClickListener(v -> {
            search_jual_kios.setText("");
            reset();
        });

        scan_jual.setOnClickListener(v -> cameraPermissions());
    }

    /**
     * Returns true so the long press counts as consumed. On confirmation the list is emptied and
     * setKeranjang takes its empty branch, which also deletes the stored rows.
     */
    private boolean deleteKeranjang() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage("Hapus Data Keranjang?");
        dialog.setPositiveButton("Ya", (dialog1, which) -> {
            listKeranjang.clear();
            setKeranjang();
            dialog1.dismiss();
        });
        dialog.setNegativeButton("Tidak", (dialog1, which) -> dialog1.dismiss());
        dialog.show();
        return true;
    }

    /**
     * Merges lines that share a product name into the first one, adding quantity, total and
     * profit, then refreshes the bottom bar; database rows stay as inserted. Example: "Gula" 2 /
     * "20,000" and "Gula" 3 / "30,000" become one line of 5 / "50,000".
     */
    private void setKeranjang() {
        if (!listKeranjang.isEmpty()) {
            for (int i = 0; i < listKeranjang.size(); i++) {
                KiosKeranjang ki = listKeranjang.get(i);
                for (int j = i + 1; j < listKeranjang.size(); j++) {
                    KiosKeranjang du = listKeranjang.get(j);
                    if (ki.getNama().equals(du.getNama())) {
                        // Quantity and total keep digits only, so the grouping separators drop out
                        // before adding.
                        ki.setJumlah(decimalFormat.format(Double.parseDouble(ki.getJumlah().replaceAll("\\D+", "")) +
                                Double.parseDouble(du.getJumlah().replaceAll("\\D+", ""))));
                        ki.setTotal(decimalFormat.format(Double.parseDouble(ki.getTotal().replaceAll("\\D+", "")) +
                                Double.parseDouble(du.getTotal().replaceAll("\\D+", ""))));
                        // Profit keeps the minus sign as well, since selling below purchase price
                        // gives a negative figure such as "-1,500".
                        ki.setLaba(decimalFormat.format(Double.parseDouble(ki.getLaba().replaceAll("[^\\d-]+", "")) +
                                Double.parseDouble(du.getLaba().replaceAll("[^\\d-]+", ""))));
                        // Removing shifts later lines down one place, so j steps back to recheck
                        // the same index.
                        listKeranjang.remove(du);
                        j--;
                    }
                }
            }
            setBottom();
        } else {
            // An empty cart means every row stored under "JUAL" is deleted from the database as
            // well.
            listKeranjangTemp = dbKios.getChartbyKode("JUAL");
            // setBottom runs once per deleted row, each time with the empty list. The labels are
            // then set to zero explicitly, which also covers the case of no stored rows.
            for (KiosKeranjang k : listKeranjangTemp) {
                dbKios.deleteCartTemp(k.getId());
                setBottom();
            }
            qtyJual.setText("0");
            totalJual.setText("Rp. 0");
        }
    }

    /**
     * Sets the badge to the number of merged lines and sums quantities and totals as ints from
     * their digit-only text. A parse failure, such as an empty string or a value beyond int range,
     * is caught and stops the update, leaving the remaining labels as they were.
     */
    private void setBottom() {
        keranjang.setCount(listKeranjang.size());
        int qty = 0;
        int total = 0;
        try {
            for (int i = 0; i < listKeranjang.size(); i++) {
                qty += Integer.parseInt(listKeranjang.get(i).getJumlah().replaceAll("\\D+", ""));
            }
            qtyJual.setText(decimalFormat.format(qty));
            for (int i = 0; i < listKeranjang.size(); i++) {
                total += Integer.parseInt(listKeranjang.get(i).getTotal().replaceAll("\\D+", ""));
            }
            totalJual.setText("Rp. ");
            totalJual.append(decimalFormat.format(total));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Hands the cart to the cart screen with mode "JUAL"; the edited list comes back in
     * onActivityResult under OPEN_KERANJANG. An empty cart only shows a toast.
     */
    private void openKeranjang() {
        if (!listKeranjang.isEmpty()) {
            Intent intent = new Intent(context, ActivityKiosKeranjang.class);
            intent.putParcelableArrayListExtra("KIOS", listKeranjang);
            intent.putExtra("MODE", "JUAL");
            startActivityForResult(intent, OPEN_KERANJANG);
        } else {
            showToast("Keranjang masih KOSONG");
        }
    }

    private void setLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        kios_jual_rv.setLayoutManager(gridLayoutManager);
    }

    /**
     * Reloads the product lists, gives the adapter the full list and hides the scan button when
     * there are no products; any exception is shown as a toast.
     */
    private void showData() {
        try {
            listKios.clear();
            listKiosAll.clear();
            listKiosTemp.clear();

            // listKiosAll now refers to the list returned here, so the adapter and the later sort
            // act on that same object.
            listKiosAll = ActivityKiosMain.getListKiosAll();
            listKios.addAll(listKiosAll);
            listKiosTemp.addAll(listKiosAll);
            adapter = new KiosKeranjangAdapter(listKiosAll);
            kios_jual_rv.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Sorting in place also reorders what the adapter shows, since it holds this same
            // list; listKios and listKiosTemp were copied earlier and keep the unsorted order.
            Collections.sort(listKiosAll, (kiosJual, t1) -> kiosJual.getKodeProduk().compareTo(t1.getKodeProduk()));
            if (listKios.isEmpty()) {
                scan_jual.setVisibility(View.GONE);
            } else {
                scan_jual.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Error " + e, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        // Runs after onViewCreated on first display, so the spinner and product list are built
        // twice then. On later returns it refreshes products, categories and the cart totals.
        super.onResume();
        setSp();
        showData();
        listKeranjangTemp.clear();
        listKeranjangTemp = dbKios.getChartbyKode("JUAL");
        setKeranjang();
        Log.d(TAG, "---ONRESUME--");
    }

    private void initView() {
        kios_jual_sp = view.findViewById(R.id.kios_jual_sp);
        search_jual_kios = view.findViewById(R.id.search_jual_kios);
        reset_jual = view.findViewById(R.id.reset_jual);
        scan_jual = view.findViewById(R.id.scan_jual);
        kios_jual_rv = view.findViewById(R.id.kios_jual_rv);
        keranjang = view.findViewById(R.id.keranjang);
        totalJual = view.findViewById(R.id.totalJual);
        qtyJual = view.findViewById(R.id.qtyJual);
    }

    /**
     * Rebuilds the category spinner: a leading "Tampilkan Semua" entry followed by the name of
     * each KiosJenis from the database.
     */
    private void setSp() {
        kiosList.clear();
        listProduk = dbKios.getAllProduk();
        kiosList.add(new IconSpinnerItem("Tampilkan Semua", null));
        for (KiosJenis kp : listProduk) {
            String kode = kp.getNama();
            kiosList.add(new IconSpinnerItem(kode, null));
        }

        IconSpinnerAdapter iconAdapter = new IconSpinnerAdapter(kios_jual_sp);
        kios_jual_sp.setSpinnerAdapter(iconAdapter);

        kios_jual_sp.setItems(kiosList);

        // Selecting any entry first resets to all products and then, for a category name, filters
        // them.
        kios_jual_sp.setOnSpinnerItemSelectedListener((int oldIndex, IconSpinnerItem oldItem, int newIndex, IconSpinnerItem newItem) -> {
            kiosItem = newItem.getText().toString();
            sp_jual_listener();
        });
    }

    /**
     * Both branches start from resetFull, so choosing a category never stacks on a previous
     * category or search.
     */
    private void sp_jual_listener() {
        resetFull();
        if (kiosItem.equals("Tampilkan Semua")) {
            resetFull();
        } else {
            filterList(kiosItem);
        }
    }

    /**
     * Restores the list shown before the name search, that is the current category scope, sorted
     * by product code; the adapter then holds listKios itself.
     */
    private void reset() {
        if (listKiosTemp != null) {
            listKios.clear();
            listKios.addAll(listKiosTemp);
            Collections.sort(listKios, (kiosJual, t1) -> kiosJual.getKodeProduk().compareTo(t1.getKodeProduk()));
            adapter.setFilter(listKios);
        }
    }

    /**
     * Drops any category scope: all products are shown and become the base for name searches.
     */
    private void resetFull() {
        adapter.setFilter(listKiosAll);
        listKios.clear();
        listKios.addAll(listKiosAll);

        listKiosTemp.clear();
        listKiosTemp.addAll(listKiosAll);
    }

    /**
     * Keeps products whose product code contains the chosen category name, ignoring case, and
     * makes that the scope for later name searches.
     */
    private void filterList(String keyToSearch) {
        List<Kios> filteredList = new ArrayList<>();
        for (Kios k : listKiosAll) {
            if (containsKeyword(k.getKodeProduk(), keyToSearch)) {
                filteredList.add(k);
            }
        }
        adapter.setFilter(filteredList);
        listKios.clear();
        listKios.addAll(filteredList);

        listKiosTemp.clear();
        listKiosTemp.addAll(filteredList);
    }

    /**
     * Filters the category scope by product name, ignoring case. listKiosTemp is left alone, so a
     * shorter or edited query still searches the whole scope.
     */
    private void filterSearch(String keyToSearch) {
        List<Kios> filteredList = new ArrayList<>();
        for (Kios k : listKiosTemp) {
            if (containsKeyword(k.getNama(), keyToSearch)) {
                filteredList.add(k);
            }
        }
        adapter.setFilter(filteredList);
        listKios.clear();
        listKios.addAll(filteredList);
    }

    /**
     * Opens the sale dialog for a product. Stock text that is not an integer shows a toast, and
     * stock of zero or less shows another toast instead of the dialog. The dialog starts at
     * quantity 1 with the total equal to the unit price.
     */
    private void jualDialog(Kios k) {
        int stok;
        try {
            stok = Integer.parseInt(k.getJumlah());
        } catch (Exception e) {
            showToast("Format Jumlah Stock salah,\n mohon direvisi dahulu");
            return;
        }
        if (stok > 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_kios_jual, null);
            alertDialog.setView(dialogView);

            TextView nama_produk = dialogView.findViewById(R.id.nama_produk);
            TextView satuan = dialogView.findViewById(R.id.satuan);
            TextView harga = dialogView.findViewById(R.id.harga);
            TextView kode_produk = dialogView.findViewById(R.id.kode_produk);
            TextInputEditText jumlah = dialogView.findViewById(R.id.jumlah);
            TextView total = dialogView.findViewById(R.id.total);
            MaterialButton jual = dialogView.findViewById(R.id.jual);
            MaterialButton batal = dialogView.findViewById(R.id.batal);

            String nama_produkGet = k.getNama();
            String satuanGet = k.getSatuan();

            nama_produk.setText(nama_produkGet);
            harga.setText(decimalFormat.format(Integer.parseInt(k.getHarga())));
            satuan.setText("Harga/");
            satuan.append(satuanGet);
            // Shows the product type code from the database followed by the item's own code.
            kode_produk.setText(dbKios.getKodeProduk(k.getKodeProduk()));
            kode_produk.append(" " + k.getKode());
            total.setText(decimalFormat.format(Integer.parseInt(k.getHarga())));

            // Set before the watcher is added, so the starting value does not run the checks
            // below.
            jumlah.setText("1");
            jumlah.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //nothing
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty input sets the total to 0 and clears errors; afterTextChanged skips
                    // empty text.
                    if (s.length() == 0) {
                        total.setText("0");
                        jumlah.setError(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() > 0) {
                        try {
                            // Total is quantity times unit price, e.g. 3 × 5000 gives "15,000"; a
                            // parse failure shows 0.
                            double hitung = Double.parseDouble(editable.toString()) * Double.parseDouble(k.getHarga());
                            total.setText(decimalFormat.format(hitung));

                        } catch (Exception e) {
                            total.setText("0");
                            e.printStackTrace();
                        }
                        if (Integer.parseInt(editable.toString()) > Integer.parseInt(k.getJumlah())) {
                            jumlah.setError("Stock Kurang");
                        } else {
                            jumlah.setError(null);
                        }
                        // Also checks the quantity already in the cart for this product name.
                        // Example: stock 10 with 4 in the cart; typing 7 passes the first check,
                        // but 4 + 7 = 11 sets the error.
                        for (KiosKeranjang ki : listKeranjang) {
                            if (ki.getNama().equals(nama_produkGet)) {
                                double jual = Double.parseDouble(ki.getJumlah().replaceAll("\\D+", "")) + Double.parseDouble(editable.toString().replaceAll("\\D+", ""));
                                if (jual > Integer.parseInt(k.getJumlah())) {
                                    jumlah.setError("Stock Kurang");
                                } else {
                                    jumlah.setError(null);
                                }
                            }
                        }
                    }
                }
            });

            // Adding repeats the stock check with the cart quantity, because the text watcher only
            // marks an error and does not block the button.
            jual.setOnClickListener(v -> {
                long now = System.currentTimeMillis();
                Date d = new Date(now);
                String tanggal = nowFormat.format(d);
                String jml = Objects.requireNonNull(jumlah.getText()).toString();
                if (TextUtils.isEmpty(jml)) {
                    jumlah.setError("Empty");
                } else {
                    int diKeranjang = 0;
                    for (KiosKeranjang ki : listKeranjang) {
                        if (ki.getNama().equals(nama_produkGet)) {
                            diKeranjang += Integer.parseInt(ki.getJumlah().replaceAll("\\D+", ""));
                        }
                    }
                    if (Integer.parseInt(jml) + diKeranjang > Integer.parseInt(k.getJumlah())) {
                        jumlah.setError("Stock Kurang dari jumlah Jual");
                    } else {
                        // Price is read back from the dialog label with separators removed, so it
                        // matches the unit price shown.
                        String hrg = harga.getText().toString().replaceAll("\\D+", "");
                        String qty = Objects.requireNonNull(jumlah.getText()).toString().replaceAll("\\D+", "");
                        // Total is stored as its formatted text, separators included; later
                        // readers strip non-digits.
                        String totalAmount = total.getText().toString();

                        String hargaBeli = k.getBeli().replaceAll("\\D+", "");
                        double hitunganLaba;
                        try {
                            // Profit is (selling minus purchase price) times quantity, e.g. (5000
                            // − 4200) × 3 = 2,400; unreadable numbers give 0.
                            hitunganLaba = (Double.parseDouble(hrg) - Double.parseDouble(hargaBeli)) * Double.parseDouble(qty);
                        } catch (Exception e) {
                            hitunganLaba = 0;
                        }
                        String laba = decimalFormat.format(hitunganLaba);

                        keranjang.setVisibility(View.VISIBLE);

                        // The same line goes into memory and into the database under "JUAL", so
                        // the cart is still there when it is reloaded from dbKios.
                        KiosKeranjang itemKios = new KiosKeranjang("JUAL", nama_produkGet, hrg, qty,
                                totalAmount, satuanGet, tanggal, laba);
                        listKeranjang.add(itemKios);
                        dbKios.insertCartTemp("JUAL", nama_produkGet, hrg, qty,
                                totalAmount, satuanGet, tanggal, laba);
                        // Merges the new line with an existing line of the same name and updates
                        // the totals.
                        setKeranjang();
                        alertDialog.dismiss();
                    }
                }
            });
            batal.setOnClickListener(v -> alertDialog.dismiss());
            alertDialog.show();
        } else {
            showToast("Stok Produk KOSONG");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        //NOTHING!
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only non-empty text filters. Emptying the field leaves the last result shown until reset
        // runs or a category is chosen.
        if (s.length() > 0) {
            filterSearch(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Shows the reset button only while there is text.
        if (!editable.toString().isEmpty()) {
            reset_jual.setVisibility(View.VISIBLE);
        } else {
            reset_jual.setVisibility(View.GONE);
        }
    }

    /**
     * Case-insensitive substring test; an empty keyword matches every product.
     */
    private boolean containsKeyword(String kiosKode, String result) {
        boolean match = false;
        String lowerProdukKode = kiosKode.toLowerCase();
        String lowerResult = result.toLowerCase();
        if (lowerProdukKode.contains(lowerResult)) {
            match = true;
        }
        return match;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled scan or cart screen changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LAUNCH_SCANNER_SEARCH) {
                String result = Objects.requireNonNull(data).getStringExtra(ScannerLite.SCAN_RESULT);
                // The first product whose code equals the scanned text fills the search field,
                // narrows the grid and opens the sale dialog with the record reread from dbKios;
                // an unknown code does nothing.
                for (Kios k : listKiosAll) {
                    String scan = k.getKode();
                    if (scan.equals(result)) {
                        search_jual_kios.setText(k.getNama());
                        filterSearch(k.getNama());
                        jualDialog(dbKios.getKiosbyKode(scan));
                        break;
                    }
                }
            } else if (requestCode == OPEN_KERANJANG) {
                // The cart screen returns the whole edited list, which replaces the in-memory cart
                // before merging and totals.
                listKeranjang = Objects.requireNonNull(data).getParcelableArrayListExtra("KIOS");
                setKeranjang();
            }
        }
    }

    /**
     * Starts the scanner when CAMERA is already granted, otherwise asks for it with RC_CAMERA.
     */
    @AfterPermissionGranted(RC_CAMERA)
    private void cameraPermissions() {
        if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
            startScanProduk();
        } else {
            EasyPermissions.requestPermissions(this,
                    "Aplikasi membutuhkan izin untuk akses CAMERA",
                    RC_CAMERA, Manifest.permission.CAMERA);
        }
    }

    private void startScanProduk() {
        startActivityForResult(new Intent(context, ScannerLite.class), LAUNCH_SCANNER_SEARCH);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        //nothing
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        //nothing
    }

    /**
     * Grid adapter for products. It keeps a reference to the list it is given rather than a copy,
     * so setFilter swaps which list is shown.
     */
    public class KiosKeranjangAdapter extends RecyclerView.Adapter<KiosKeranjangAdapter.KiosProdukHolder> {
        List<Kios> list;

        KiosKeranjangAdapter(List<Kios> list) {
            this.list = list;
        }

        public void setFilter(List<Kios> filteredList) {
            list = filteredList;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public KiosProdukHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.adapter_kios_list_jual, viewGroup, false);
            return new KiosProdukHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull KiosProdukHolder kiosProdukHolder, int i) {
            Kios kd = list.get(i);
            kiosProdukHolder.produkNama.setText(kd.getNama().toUpperCase());
            kiosProdukHolder.produkStock.setText("/" + kd.getSatuan());
            kiosProdukHolder.produkHarga.setText("Rp.");
            // Price must be integer text, as it is parsed with Integer.parseInt for display.
            kiosProdukHolder.produkHarga.append(decimalFormat.format(Integer.parseInt(kd.getHarga())));

            // The icon URL comes from the product's type code; a missing or empty URL falls back
            // to a bundled drawable.
            String iconUrl = dbKios.getIconJenis(kd.getKodeProduk());
            if (iconUrl != null && !iconUrl.isEmpty()) {
                GlideApp.with(kiosProdukHolder.itemView)
                        .load(iconUrl).fitCenter()
                        .into(kiosProdukHolder.produkIcon);
            } else {
                GlideApp.with(kiosProdukHolder.itemView)
                        .load(R.drawable.ic_ship).fitCenter()
                        .into(kiosProdukHolder.produkIcon);
            }
            try {
                kiosProdukHolder.produkJumlah.setText(kd.getJumlah());
            } catch (Exception e) {
                kiosProdukHolder.produkJumlah.setText("");
            }
            kiosProdukHolder.produkJenis.setText(kd.getKodeProduk().toUpperCase());
            // A tap opens the sale dialog with the object bound here, unlike a scan, which rereads
            // the product from dbKios.
            kiosProdukHolder.itemView.setOnClickListener(v -> jualDialog(kd));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds the views of one grid cell, looked up once when the cell view is created.
         */
        class KiosProdukHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView produkIcon;
            TextView produkJumlah;
            private TextView produkJenis;
            private TextView produkNama;
            private TextView produkHarga;
            private TextView produkStock;

            KiosProdukHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                produkJenis = itemView.findViewById(R.id.produkJenis);
                produkNama = itemView.findViewById(R.id.produkNama);
                produkIcon = itemView.findViewById(R.id.produkIcon);
                produkHarga = itemView.findViewById(R.id.produkHarga);
                produkStock = itemView.findViewById(R.id.produkStock);
                produkJumlah = itemView.findViewById(R.id.produkJumlah);
            }
        }
    }
}
