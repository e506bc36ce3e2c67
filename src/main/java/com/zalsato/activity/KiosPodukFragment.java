/*
 * Shows the kiosk's product items in a list that can be narrowed by product type from a spinner,
 * by a name search box, or by a scanned barcode, and lets the user add, edit and delete items
 * through dialogs backed by DBKios. Three lists work together: kiosProdukListAll holds every item
 * loaded from ActivityKiosMain, kiosProdukListTemp holds the subset for the selected type, and
 * kiosProdukList holds what the last filter produced. Name searches always filter within the type
 * subset, and reset() returns to it. After each save or delete the data is reloaded and the
 * current type filter is reapplied through sp_produk_listener. Camera permission is checked before
 * each scan, and the scanner's result is routed back by request code to the add dialog, the edit
 * dialog or the search.
 */
package com.zalsato.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.adapter.GlideApp;
import com.zalsato.base.BaseFragment;
import com.zalsato.base.ScannerLite;
import com.zalsato.database.DBKios;
import com.zalsato.database.Kios;
import com.zalsato.database.KiosJenis;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the TextWatcher for its own search box and as the EasyPermissions callback target; the
 * empty callbacks near the end exist only to satisfy those interfaces.
 */
public class KiosPodukFragment extends BaseFragment implements TextWatcher, EasyPermissions.PermissionCallbacks {
    private static final String TAG = "KiosPodukFragment";
    RecyclerView kios_produk_rv;
    PowerSpinnerView kios_produk_sp, produkSp;
    ImageView reset_produk, scan_produk;
    /**
     * Rows produced by the last type or text filter; reset() copies the type subset back into it.
     */
    List<Kios> kiosProdukList = new ArrayList<>();
    /**
     * Every loaded item; showData replaces this reference on each reload, and the type filters
     * read from it.
     */
    List<Kios> kiosProdukListAll = new ArrayList<>();
    /**
     * Items matching the selected product type, or all items; name searches filter this list, so a
     * search never goes beyond the current type.
     */
    List<Kios> kiosProdukListTemp = new ArrayList<>();
    List<KiosJenis> listJenisProduk = new ArrayList<>();
    List<IconSpinnerItem> kiosSpProdukList = new ArrayList<>();
    List<IconSpinnerItem> kiosSpDialogList = new ArrayList<>();
    /**
     * Text of the selected type-spinner entry; the label "Tampilkan Semua" at index 0 means no
     * type filter.
     */
    String kiosProdukItem = "Tampilkan Semua";
    /**
     * Index last read from the type spinner; -1 until a selection has been handled.
     */
    int sp_pos = -1;
    /**
     * Scan target that was requested (0 add, 1 edit, 2 search), kept so startPendingScan can
     * resume it after the permission prompt.
     */
    int scanPos;
    /**
     * Unit chosen in the add dialog's unit spinner; that spinner's listener writes it and the save
     * handler reads it.
     */
    String getSatuan;
    View view;
    Context context;
    DBKios dbKios;
    TextView tambah_produk;
    KiosProdukAdapter adapter;
    /**
     * kodeAdd and kodeEdit point at the code fields of the most recently opened add and edit
     * dialogs, so onActivityResult can write a scanned code into them.
     */
    TextInputEditText search_produk_kios, kodeAdd, kodeEdit;
    /**
     * Request codes for the scanner activity; onActivityResult uses them to decide which field or
     * search receives the scanned code.
     */
    public static final int LAUNCH_SCANNER_ADD = 1720;
    public static final int LAUNCH_SCANNER_EDIT = 1730;
    public static final int LAUNCH_SCANNER_SEARCH = 1740;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "---ONCREATE--");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because initView looks every widget up from it.
        view = inflater.inflate(R.layout.fragment_kios_produk, container, false);
        Log.d(TAG, "---ONCREATEVIEW--");
        context = getActivity();
        // The database helper comes from ActivityKiosMain's static accessor rather than being
        // created here.
        dbKios = ActivityKiosMain.getDBKios();

        // initView must run first, because clickListener attaches listeners to the widgets it
        // finds.
        initView();
        clickListener();

        kios_produk_rv.setHasFixedSize(true);
        kios_produk_rv.setLayoutManager(new LinearLayoutManager(context));
        kios_produk_rv.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "---ONVIEWCREATE--");
        setSp();
        showData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "---ONRESUME--");
        // Rebuilds the spinner at index 0 and reloads the items on every resume, so rows changed
        // elsewhere appear and the shown list goes back to all items.
        setSp();
        showData();
    }

    private void initView() {
        kios_produk_sp = view.findViewById(R.id.kios_produk_sp);
        tambah_produk = view.findViewById(R.id.tambah_produk);
        search_produk_kios = view.findViewById(R.id.search_produk_kios);
        reset_produk = view.findViewById(R.id.reset_produk);
        scan_produk = view.findViewById(R.id.scan_produk);
        kios_produk_rv = view.findViewById(R.id.kios_produk_rv);
    }

    private void clickListener() {
        tambah_produk.setOnClickListener(v -> addProdukDialog());
        search_produk_kios.addTextChangedListener(this);
        reset_produk.setOnClickListener(v -> {
            search_produk_kios.setText("");
            reset();
        });
        // Request 2 routes the scanned code to the search case of onActivityResult.
        scan_produk.setOnClickListener(view -> cameraPermissions(2));

        // Initial visibility when the view is built. showData updates it after each reload.
        if (kiosProdukList.isEmpty()) scan_produk.setVisibility(View.GONE);
        else scan_produk.setVisibility(View.VISIBLE);
    }

    private void setSp() {
        kiosSpProdukList.clear();
        // Types are reread from the database each time, so newly created types show up in the
        // spinner.
        listJenisProduk = dbKios.getAllProduk();

        // Index 0 is the no-filter entry, which sp_produk_listener recognises by its exact text.
        kiosSpProdukList.add(new IconSpinnerItem("Tampilkan Semua", null));
        for (KiosJenis produk : listJenisProduk) {
            String kiosProduk = produk.getNama();
            kiosSpProdukList.add(new IconSpinnerItem(kiosProduk, null));
        }

        PowerSpinnerView[] spinnerViews = {kios_produk_sp};
        for (PowerSpinnerView spView : spinnerViews) {
            IconSpinnerAdapter adapter = new IconSpinnerAdapter(spView);
            spView.setSpinnerAdapter(adapter);
            spView.setItems(kiosSpProdukList);
            // Always starts on the no-filter entry; the selection listener is attached after this
            // call.
            spView.selectItemByIndex(0);
            // Every change of type goes through sp_produk_listener, which rebuilds the filtered
            // lists.
            spView.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<IconSpinnerItem>) (oldIndex, oldItem, i, item) -> sp_produk_listener());
        }
    }

    private void showData() {
        try {
            kiosProdukList.clear();
            kiosProdukListTemp.clear();
            kiosProdukListAll.clear();
            // The three lists are refilled from the items the activity holds.
            kiosProdukListAll = ActivityKiosMain.getListKiosAll();

            kiosProdukList.addAll(kiosProdukListAll);
            kiosProdukListTemp.addAll(kiosProdukListAll);
            // The scan icon is shown only when there is at least one item to find.
            scan_produk.setVisibility(kiosProdukList.isEmpty() ? View.GONE : View.VISIBLE);

            // A new adapter is built on every reload and starts with all items, so any earlier
            // filter is dropped.
            adapter = new KiosProdukAdapter(kiosProdukListAll);
            kios_produk_rv.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Sorts, in place, the same list object the adapter holds, ordering rows by product
            // type; the two copies filled above keep their load order.
            Collections.sort(kiosProdukListAll, (o1, o2) -> o1.getKodeProduk().compareTo(o2.getKodeProduk()));
        } catch (Exception e) {
            // Any failure while loading is shown as a toast and not propagated.
            showToast("Error " + e);
        }
    }

    private void sp_produk_listener() {
        // Besides spinner changes, this is called directly after a save or delete to reapply the
        // current type filter to freshly loaded data.
        sp_pos = kios_produk_sp.getSelectedIndex();
        if (sp_pos > -1) {
            kiosProdukItem = kiosSpProdukList.get(kios_produk_sp.getSelectedIndex()).getText().toString();
            // Starting from the full list and clearing the search text means a type change
            // discards any name search.
            resetFull();
            search_produk_kios.setText("");
            // Matching is exact: an item is kept only when its kodeProduk equals the type name,
            // e.g. type "Snack" keeps items whose kodeProduk is exactly "Snack", not "snack".
            if (kiosProdukItem.equals("Tampilkan Semua")) filterAllProduk();
            else filterListProduk(kiosProdukItem);
        }
    }

    @Override
    public void onTextChanged(CharSequence filterText, int start, int before, int count) {
        // Each keystroke filters by name; emptying the field does not restore the list here, the
        // reset icon does that through reset().
        if (filterText.length() > 0) filterProduk(filterText.toString());
    }

    @Override
    public void afterTextChanged(Editable filterText) {
        // The reset icon is visible only while the search box holds text.
        if (!filterText.toString().isEmpty()) reset_produk.setVisibility(View.VISIBLE);
        else reset_produk.setVisibility(View.GONE);
    }

    /**
     * The adapter shows kiosProdukListAll itself while both working lists receive full copies of
     * it.
     */
    private void filterAllProduk() {
        kiosProdukList.clear();
        kiosProdukListTemp.clear();
        adapter.setFilter(kiosProdukListAll);
        kiosProdukList.addAll(kiosProdukListAll);
        kiosProdukListTemp.addAll(kiosProdukListAll);
    }

    private void filterListProduk(String kiosProduk) {
        List<Kios> filteredList = new ArrayList<>();
        String kodeProduk = " ";
        for (Kios item : kiosProdukListAll) {
            kodeProduk = item.getKodeProduk();
            // Case-sensitive equality between the item's kodeProduk and the type name shown in the
            // spinner.
            if (kodeProduk.equals(kiosProduk))
                filteredList.add(item);
        }
        Log.d("filterList", kodeProduk);
        Log.d("filterList2", kiosProduk);
        // The adapter gets its own list object, and the two working lists receive copies of it.
        adapter.setFilter(filteredList);
        kiosProdukList.clear();
        kiosProdukList.addAll(filteredList);
        kiosProdukListTemp.clear();
        kiosProdukListTemp.addAll(filteredList);
    }

    private void filterProduk(String filterText) {
        List<Kios> filteredList = new ArrayList<>();
        // Searches within the type subset, not all items, so the selected type still limits the
        // results.
        for (Kios item : kiosProdukListTemp) {
            // Case-insensitive substring match on the item name, e.g. "kopi" matches both "Kopi
            // Susu" and "Es Kopi".
            if (containsKeyword(item.getNama(), filterText))
                filteredList.add(item);
        }
        // kiosProdukListTemp is left untouched so reset() can return to the whole type subset.
        adapter.setFilter(filteredList);
        kiosProdukList.clear();
        kiosProdukList.addAll(filteredList);
    }

    public void reset() {
        if (kiosProdukListTemp != null) {
            kiosProdukList.clear();
            kiosProdukList.addAll(kiosProdukListTemp);
            // Unlike the type filters, reset orders rows by kodeProduk before showing them, and
            // kiosProdukList itself becomes the adapter's list.
            Collections.sort(kiosProdukList, (o1, o2) -> o1.getKodeProduk().compareTo(o2.getKodeProduk()));
            adapter.setFilter(kiosProdukList);
        }
    }

    public void resetFull() {
        // Drops both the type and text filters; sp_produk_listener calls this before it applies a
        // new type.
        adapter.setFilter(kiosProdukListAll);
        kiosProdukList.clear();
        kiosProdukList.addAll(kiosProdukListAll);
        kiosProdukListTemp.clear();
        kiosProdukListTemp.addAll(kiosProdukListAll);
    }

    private void deleteData(Kios data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Yakin Menghapus Data?");
        builder.setPositiveButton("Ya", (dialog, which) -> {
            // Deletes by row id, then reloads and reapplies the current type filter so the list
            // matches the database.
            dbKios.deleteKios(data.getId());
            dbKios.closeDb();
            showData();
            sp_produk_listener();
            dialog.dismiss();
        });
        builder.setNegativeButton("Tidak", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private boolean containsKeyword(String name, String keyword) {
        return name.toLowerCase()
                .contains(keyword.toLowerCase());
    }

    private void addProdukDialog() {
        kiosSpDialogList.clear();
        // Types are reread so the dialog's spinner reflects any type created since the fragment
        // loaded.
        listJenisProduk = dbKios.getAllProduk();

        for (KiosJenis produk : listJenisProduk) {
            String kiosProduk = produk.getNama();
            kiosSpDialogList.add(new IconSpinnerItem(kiosProduk, null));
        }

        // An item needs a type, so with no types no dialog opens and a toast asks the user to
        // create one first.
        if (!kiosSpDialogList.isEmpty()) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.dialog_kios_produk, null);
            alertDialog.setView(v);

            // produkSp and kodeAdd are fields so a later scanner result can be written into this
            // dialog's code field.
            produkSp = v.findViewById(R.id.produkSp);
            kodeAdd = v.findViewById(R.id.kode);
            ImageView kios_produk_scan = v.findViewById(R.id.scan);
            TextInputEditText kios_produk_nama = v.findViewById(R.id.nama);
            TextInputEditText kios_produk_harga = v.findViewById(R.id.harga);
            TextInputEditText kios_produk_stock = v.findViewById(R.id.jumlah);
            TextInputEditText kios_produk_beli = v.findViewById(R.id.beli);
            PowerSpinnerView satuanSp = v.findViewById(R.id.satuanSp);
            MaterialButton btn_simpan = v.findViewById(R.id.simpan);
            MaterialButton btn_batal = v.findViewById(R.id.batal);

            // The chosen unit goes into the shared getSatuan field, which the save handler passes
            // to insertKios.
            satuanSp.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<String>) (oldIndex, oldItem, newIndex, newItem) -> getSatuan = newItem);
            PowerSpinnerView[] spinnerViews = {produkSp};
            for (PowerSpinnerView spView : spinnerViews) {
                IconSpinnerAdapter adapter = new IconSpinnerAdapter(spView);
                spView.setSpinnerAdapter(adapter);
                spView.setItems(kiosSpDialogList);
            }

            // Request 0 routes the scanned code into kodeAdd.
            kios_produk_scan.setOnClickListener(view1 -> cameraPermissions(0));

            btn_simpan.setOnClickListener(view -> {
                // A type and a unit must both be selected; otherwise nothing is read and a toast
                // asks for the type.
                if (produkSp.getSelectedIndex() > -1 && satuanSp.getSelectedIndex() > -1) {
                    String kios_kode = Objects.requireNonNull(kodeAdd.getText()).toString();
                    String kios_nama = Objects.requireNonNull(kios_produk_nama.getText()).toString();
                    String kios_harga = Objects.requireNonNull(kios_produk_harga.getText()).toString();
                    String kios_stock = Objects.requireNonNull(kios_produk_stock.getText()).toString();
                    String kios_beli = Objects.requireNonNull(kios_produk_beli.getText()).toString();
                    String kios_produk = kiosSpDialogList.get(produkSp.getSelectedIndex()).getText().toString();
                    // Price and name are required and mark their own field when empty; every early
                    // return leaves the dialog open.
                    if (kios_harga.isEmpty()) {
                        kios_produk_harga.setError("Empty");
                        return;
                    }
                    if (kios_nama.isEmpty()) {
                        kios_produk_nama.setError("Empty");
                        return;
                    }
                    // Stock and buy price are optional and are stored as "0" when left blank.
                    if (kios_stock.isEmpty()) kios_stock = "0";
                    if (kios_beli.isEmpty()) kios_beli = "0";
                    try {
                        // Values go in as the raw strings typed in, and the type goes in as the
                        // name taken from the dialog's spinner list at the selected index.
                        dbKios.insertKios(kios_kode, kios_nama, kios_produk, kios_harga, getSatuan, kios_stock, kios_beli);
                        dbKios.closeDb();
                        showToast("SIMPAN SUKSES\n" + kios_kode + " " + kios_nama + " " + kios_produk + " " + kios_harga + " " + getSatuan);
                        // Reload and reapply the type filter so the new item appears under the
                        // current selection.
                        showData();
                        sp_produk_listener();
                    } catch (Exception e) {
                        // On a database failure the code field is marked and the handler returns,
                        // so only a successful insert reaches dismiss.
                        kodeAdd.setError("error");
                        showToast("SIMPAN GAGAL\n" + e.toString());
                        e.getStackTrace();
                        return;
                    }
                    alertDialog.dismiss();
                } else showToast("Pilih Jenis Produk Dahulu");
            });

            btn_batal.setOnClickListener(view -> alertDialog.dismiss());
            alertDialog.show();
        } else showToast("Buat Jenis Produk dahulu");

    }

    /**
     * Prefills every field from the tapped item; type and unit are shown but cannot be changed
     * here.
     */
    private void editProdukDialog(Kios produk) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.dialog_kios_produk_edit, null);
        alertDialog.setView(v);

        TextInputEditText kios_produk_kategori = v.findViewById(R.id.produk);
        TextInputEditText kios_produk_satuan = v.findViewById(R.id.satuan);
        // Kept in a field so a code scanned with request 1 lands in this dialog.
        kodeEdit = v.findViewById(R.id.kode);
        TextInputEditText kios_produk_nama = v.findViewById(R.id.nama);
        TextInputEditText kios_produk_harga = v.findViewById(R.id.harga);
        TextInputEditText kios_produk_stock = v.findViewById(R.id.jumlah);
        TextInputEditText kios_produk_beli = v.findViewById(R.id.beli);
        ImageView kios_produk_scan = v.findViewById(R.id.scan);
        MaterialButton btn_simpan = v.findViewById(R.id.simpan);
        MaterialButton btn_batal = v.findViewById(R.id.batal);

        kios_produk_kategori.setText(produk.getKodeProduk());
        kios_produk_satuan.setText(produk.getSatuan());
        kodeEdit.setText(produk.getKode());
        kios_produk_nama.setText(produk.getNama());
        kios_produk_harga.setText(produk.getHarga());
        kios_produk_stock.setText(produk.getJumlah());
        kios_produk_beli.setText(produk.getBeli());
        kios_produk_kategori.setEnabled(false);
        kios_produk_satuan.setEnabled(false);

        kios_produk_scan.setOnClickListener(view -> cameraPermissions(1));

        btn_simpan.setOnClickListener(view -> {
            int _id = produk.getId();
            String kategori = Objects.requireNonNull(kios_produk_kategori.getText()).toString();
            String kios_kode = Objects.requireNonNull(kodeEdit.getText()).toString();
            String kios_nama = Objects.requireNonNull(kios_produk_nama.getText()).toString();
            String kios_harga = Objects.requireNonNull(kios_produk_harga.getText()).toString();
            String kios_satuan = Objects.requireNonNull(kios_produk_satuan.getText()).toString();
            String kios_stock = Objects.requireNonNull(kios_produk_stock.getText()).toString();
            String kios_beli = Objects.requireNonNull(kios_produk_beli.getText()).toString();
            // Every field except the code is required; checks run in this order and stop at the
            // first empty one.
            if (kios_beli.isEmpty()) {
                kios_produk_beli.setError("Empty");
                return;
            }
            if (kios_stock.isEmpty()) {
                kios_produk_stock.setError("Empty");
                return;
            }
            if (kios_harga.isEmpty()) {
                kios_produk_harga.setError("Empty");
                return;
            }
            if (kios_nama.isEmpty()) {
                kios_produk_nama.setError("Empty");
                return;
            }
            // A positive stock needs a non-zero buy price, e.g. stock 5 with buy 0 is refused
            // while stock 0 with buy 0 is accepted; both values are parsed as integers here.
            if (Integer.parseInt(kios_stock) > 0 && Integer.parseInt(kios_beli) == 0) {
                kios_produk_beli.setError("Atur harga beli");
                return;
            }
            try {
                // Updates by the item's row id, keeping its existing type and unit.
                dbKios.updateKios(_id, kios_kode, kios_nama, kategori, kios_harga, kios_satuan, kios_stock, kios_beli);
            } catch (Exception e) {
                // Any failure is reported as a duplicate product code and the dialog stays open.
                kodeEdit.setError("error");
                showToast("SIMPAN GAGAL\nKode Produk ada yang sama");
                return;
            }
            // Reload and reapply the type filter before closing so the edited values show.
            showData();
            sp_produk_listener();
            showToast(kios_kode + " " + kios_nama + " " + kategori + " " + kios_harga + " " + kios_satuan);
            alertDialog.dismiss();
        });

        btn_batal.setOnClickListener(view -> alertDialog.dismiss());
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions so its callbacks and annotations for request RC_CAMERA are
        // processed.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void cameraPermissions(int pos) {
        // The target is stored before the permission check because a permission prompt interrupts
        // the flow and startPendingScan needs it afterwards.
        scanPos = pos;
        if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
            startScanProduk(pos);
        } else {
            // If the user grants access, EasyPermissions calls startPendingScan through its
            // RC_CAMERA annotation; a denial triggers nothing, since onPermissionsDenied is empty.
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk akses CAMERA", RC_CAMERA, Manifest.permission.CAMERA);
        }
    }

    @AfterPermissionGranted(RC_CAMERA)
    private void startPendingScan() {
        // Resumes the scan that cameraPermissions had to defer, using the saved target.
        startScanProduk(scanPos);
    }

    private void startScanProduk(int pos) {
        Intent intent = new Intent(context, ScannerLite.class);
        // Any pos other than 0, 1 or 2 launches nothing.
        switch (pos) {
            case 0:
                startActivityForResult(intent, LAUNCH_SCANNER_ADD);
                break;
            case 1:
                startActivityForResult(intent, LAUNCH_SCANNER_EDIT);
                break;
            case 2:
                startActivityForResult(intent, LAUNCH_SCANNER_SEARCH);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans are ignored; on success the code is read from the SCAN_RESULT extra.
        if (resultCode == Activity.RESULT_OK) {
            String hasil = data.getStringExtra(ScannerLite.SCAN_RESULT);
            switch (requestCode) {
                case LAUNCH_SCANNER_ADD:
                    // kodeAdd and kodeEdit refer to the most recently opened dialog of each kind.
                    kodeAdd.setText(hasil);
                    break;
                case LAUNCH_SCANNER_EDIT:
                    kodeEdit.setText(hasil);
                    break;
                case LAUNCH_SCANNER_SEARCH:

                    // Looks the code up among all items and uses the first exact match; with no
                    // match nothing changes.
                    for (Kios item : kiosProdukListAll) {
                        if (item.getKode().equals(hasil)) {
                            // Setting the text also triggers onTextChanged; filtering works on
                            // kiosProdukListTemp, so an item outside the selected type produces no
                            // rows.
                            search_produk_kios.setText(item.getNama());
                            filterProduk(item.getNama());
                            break;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Shows whatever list reference it currently holds; setFilter swaps that reference and redraws
     * all rows without copying or sorting.
     */
    public class KiosProdukAdapter extends RecyclerView.Adapter<KiosProdukAdapter.KiosProdukHolder> {

        List<Kios> list;

        KiosProdukAdapter(List<Kios> list) {
            this.list = list;
        }

        public void setFilter(List<Kios> filter) {
            list = filter;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public KiosProdukHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_kios_produk, parent, false);
            return new KiosProdukHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull KiosProdukHolder holder, int position) {
            // Groups thousands with the default locale's separator, e.g. a buy price of 15000
            // shows as Rp.15,000 in an English locale.
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            final Kios kios = list.get(position);
            holder.produkNama.setText(kios.getNama().toUpperCase());
            // A buy price that is not an integer string is shown as "Rp.-".
            try {
                holder.produkHargaBeli.setText("Rp." + formatter.format(Integer.parseInt(kios.getBeli())));
            } catch (Exception e) {
                holder.produkHargaBeli.setText("Rp.-");
            }
            try {
                holder.produkStock.setText(kios.getJumlah() + " " + kios.getSatuan());
            } catch (Exception e) {
                holder.produkStock.setText("0" + " " + kios.getSatuan());
            }
            holder.produkHargaJual.setText("Rp." + formatter.format(Integer.parseInt(kios.getHarga())));

            // The type icon is looked up in the database on every bind, using the upper-cased
            // kodeProduk; a null or empty result falls back to a built-in drawable.
            String produk = dbKios.getIconJenis(kios.getKodeProduk().toUpperCase());
            if (produk != null && !produk.isEmpty()) {
                GlideApp.with(holder.produkIcon).load(produk).fitCenter().into(holder.produkIcon);
            } else {
                GlideApp.with(holder.produkIcon).load(R.drawable.ic_ship).fitCenter().into(holder.produkIcon);
            }

            holder.jenisNama.setText(kios.getKodeProduk().toUpperCase());
            // Tapping the name area opens the edit dialog, and the delete icon asks for
            // confirmation, each for this row's item.
            holder.produkNamaLay.setOnClickListener(v -> editProdukDialog(kios));
            holder.produkHapus.setOnClickListener(view -> deleteData(kios));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class KiosProdukHolder extends RecyclerView.ViewHolder {
            private TextView produkNama, produkHargaBeli, produkStock, produkHargaJual, jenisNama;
            ImageView produkIcon, produkHapus;
            LinearLayout produkNamaLay;
            View itemView;

            KiosProdukHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                produkNama = itemView.findViewById(R.id.produkNama);
                produkHargaBeli = itemView.findViewById(R.id.produkHargaBeli);
                produkStock = itemView.findViewById(R.id.produkStock);
                produkHargaJual = itemView.findViewById(R.id.produkHargaJual);
                jenisNama = itemView.findViewById(R.id.jenisNama);
                produkIcon = itemView.findViewById(R.id.produkIcon);
                produkHapus = itemView.findViewById(R.id.produkHapus);
                produkNamaLay = itemView.findViewById(R.id.produkNamaLay);
            }
        }
    }
}
