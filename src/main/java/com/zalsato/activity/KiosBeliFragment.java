/*
 * Lists stock items from the database in a recycler view and lets the user build a purchase cart
 * coded "BELI". Items can be narrowed three ways: by a spinner (all items, zero stock, or one
 * product type), by an exact-name search box, or by scanning a code with the camera. Tapping an
 * item opens a dialog that computes quantity times price and adds a cart row both to the in-memory
 * list and to the database. The cart badge and the bottom totals are recomputed from the in-memory
 * cart after each change, and the cart screen hands back an edited list through the activity
 * result. onResume reloads items, spinner and a snapshot of stored cart rows, which emptying the
 * cart then deletes.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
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
 * Acts as its own search-box watcher and as the permission callback target for EasyPermissions.
 */
public class KiosBeliFragment extends BaseFragment implements TextWatcher, EasyPermissions.PermissionCallbacks {
    /**
     * Request codes that let onActivityResult tell a scanner result from a returning cart screen.
     */
    private static final int LAUNCH_SCANNER_SEARCH = 1740;
    private static final int OPEN_KERANJANG = 1920;
    View view;
    CounterFab keranjang;
    Context context;
    PowerSpinnerView kios_beli_sp;
    TextInputEditText search_beli_kios;
    ImageView reset_beli;
    ImageView scan_beli;
    RecyclerView kios_beli_rv;
    KiosBeliAdapter adapter;
    String kiosItem;
    /**
     * listKiosAll holds every item from the database, and listKios is what the list currently
     * shows. listKiosTemp is the base set that the search box filters and reset restores; the
     * spinner filters set it.
     */
    List<Kios> listKios = new ArrayList<>();
    List<Kios> listKiosAll = new ArrayList<>();
    List<Kios> listKiosTemp = new ArrayList<>();
    /**
     * listBeli is the in-memory cart; listBeliTemp is a snapshot of stored "BELI" cart rows used
     * only to delete them.
     */
    ArrayList<KiosKeranjang> listBeli = new ArrayList<>();
    ArrayList<KiosKeranjang> listBeliTemp = new ArrayList<>();
    List<KiosJenis> listProduk = new ArrayList<>();
    List<IconSpinnerItem> kiosList = new ArrayList<>();
    DBKios dbKios;
    TextView totalBeli, qtyBeli;
    /**
     * Formats whole numbers with grouping separators, e.g. 7500 becomes "7,500" where commas group
     * digits; setBottom strips them again before summing.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#,###,###,###");
    /**
     * Gives each cart row a timestamp taken when the buy button is pressed.
     */
    SimpleDateFormat nowFormat = new SimpleDateFormat("ddMMyyHHmmss");

    public KiosBeliFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_kios_beli, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // The database handle comes from a static accessor on ActivityKiosMain and is used by
        // every later step.
        dbKios = ActivityKiosMain.getDBKios();

        initView();
        klikListener();

        // The layout manager is set before showData attaches the adapter; showData also fills
        // listKiosAll, which the spinner filters read later.
        setLayoutManager();
        showData();
        setSp();

        // The stored cart is loaded only when the in-memory cart is empty, so a cart this instance
        // already holds is kept when the view is recreated.
        if (listBeli.isEmpty()) {
            listBeli = dbKios.getChartbyKode("BELI");
        }
    }

    private void klikListener() {
        search_beli_kios.addTextChangedListener(this);
        keranjang.setOnClickListener(view -> openKeranjang());
        // A long press asks to empty the cart; returning true from deleteKeranjang consumes the
        // long click so no ordinary click follows.
        keranjang.setOnLongClickListener(view -> deleteKeranjang());
        // Clearing the text also fires afterTextChanged, which calls reset as well.
        reset_beli.setOnClickListener(view -> {
            search_beli_kios.setText("");
            reset();
        });
        scan_beli.setOnClickListener(view -> cameraPermissions());
    }

    /**
     * An empty cart also removes its rows from the database, but only the rows in listBeliTemp,
     * the snapshot taken in onResume or when the cart is cleared.
     */
    private void setKeranjang() {
        if (!listBeli.isEmpty()) {
            setBottom();
        } else {
            for (KiosKeranjang kiosKeranjang : listBeliTemp) {
                dbKios.deleteCartTemp(kiosKeranjang.getId());
                setBottom();
            }
            qtyBeli.setText("0");
            totalBeli.setText("Rp. 0");
        }
    }

    private void setBottom() {
        // The badge shows the number of cart rows, not the summed quantity.
        keranjang.setCount(listBeli.size());
        int totalItemPrice = 0;
        int totalItemQuantity = 0;
        // If a value fails to parse, e.g. an empty quantity, the remaining label updates are
        // skipped and those labels keep their old text.
        try {
            // stored values are formatted, so strip everything but digits before summing
            for (int i = 0; i < listBeli.size(); i++) {
                totalItemQuantity += Integer.parseInt(listBeli.get(i).getJumlah().replaceAll("\\D+", ""));
            }
            qtyBeli.setText(decimalFormat.format(totalItemQuantity));

            // A total of "7,500" becomes 7500 after stripping, so rows of "7,500" and "2,500" show
            // "Rp. 10,000".
            for (int i = 0; i < listBeli.size(); i++) {
                totalItemPrice += Integer.parseInt(listBeli.get(i).getTotal().replaceAll("\\D+", ""));
            }
            totalBeli.setText("Rp. ");
            totalBeli.append(decimalFormat.format(totalItemPrice));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private boolean deleteKeranjang() {
        // Only "Ya" clears anything; opening the dialog changes nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Hapus Data Keranjang?");
        builder.setPositiveButton("Ya", (dialogInterface, i) -> {
            // Because memory is cleared before the snapshot is taken, setKeranjang takes its empty
            // branch and deletes every stored "BELI" row.
            listBeli.clear();
            listBeliTemp = dbKios.getChartbyKode("BELI");
            setKeranjang();
            dialogInterface.dismiss();
        });
        builder.setNegativeButton("Tidak", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
        return true;
    }

    private void openKeranjang() {
        if (!listBeli.isEmpty()) {
            Intent intent = new Intent(context, ActivityKiosKeranjang.class);
            // The cart screen gets the full in-memory list and the mode; its result comes back in
            // onActivityResult under OPEN_KERANJANG.
            intent.putParcelableArrayListExtra("KIOS", listBeli);
            intent.putExtra("MODE", "BELI");
            startActivityForResult(intent, OPEN_KERANJANG);
        } else {
            showToast("Keranjang masih KOSONG");
        }
    }

    private void setLayoutManager() {
        kios_beli_rv.setHasFixedSize(true);
        kios_beli_rv.setLayoutManager(new LinearLayoutManager(context));
        kios_beli_rv.setItemAnimator(new DefaultItemAnimator());
    }

    private void showData() {
        try {
            listKios.clear();
            listKiosAll.clear();
            listKiosTemp.clear();
            listKiosAll = dbKios.getAllKios();
            listKios.addAll(listKiosAll);
            listKiosTemp.addAll(listKiosAll);
            // The adapter is given listKiosAll itself, so the sort below reorders the shown rows.
            // listKios and listKiosTemp were copied before the sort and keep database order.
            adapter = new KiosBeliAdapter(listKiosAll);
            kios_beli_rv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            Collections.sort(listKiosAll, (ih1, ih2) -> {
                return ih1.getKodeProduk().compareTo(ih2.getKodeProduk());
            });
        } catch (Exception e) {
            Toast.makeText(context, "Error " + e, Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        kios_beli_sp = view.findViewById(R.id.kios_beli_sp);
        search_beli_kios = view.findViewById(R.id.search_beli_kios);
        reset_beli = view.findViewById(R.id.reset_beli);
        scan_beli = view.findViewById(R.id.scan_beli);
        kios_beli_rv = view.findViewById(R.id.kios_beli_rv);
        keranjang = view.findViewById(R.id.keranjang_beli);
        totalBeli = view.findViewById(R.id.totalBeli);
        qtyBeli = view.findViewById(R.id.qtyBeli);
    }

    private void setSp() {
        // Cleared first because onResume rebuilds the spinner each time.
        kiosList.clear();
        listProduk = dbKios.getAllProduk();
        // The first two entries are fixed labels that sp_beli_listener checks by text, so a
        // product type named the same as one of them would be treated as that label.
        kiosList.add(new IconSpinnerItem("Tampilkan Semua", null));
        kiosList.add(new IconSpinnerItem("Stock Kosong", null));
        for (KiosJenis kiosJenis : listProduk) {
            String jenisKode = kiosJenis.getNama();
            kiosList.add(new IconSpinnerItem(jenisKode, null));
        }
        IconSpinnerAdapter iconSpinnerAdapter = new IconSpinnerAdapter(kios_beli_sp);
        kios_beli_sp.setSpinnerAdapter(iconSpinnerAdapter);
        kios_beli_sp.setItems(kiosList);
        kios_beli_sp.setOnSpinnerItemSelectedListener((int oldIndex, IconSpinnerItem oldItem, int i, IconSpinnerItem iconSpinnerItem) -> {
            // The selection is matched by its displayed text, not by its index.
            kiosItem = iconSpinnerItem.getText().toString();
            sp_beli_listener();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setSp();
        showData();
        // The snapshot is refreshed so that a later empty cart deletes the rows stored now.
        listBeliTemp.clear();
        listBeliTemp = dbKios.getChartbyKode("BELI");
        // This call also refreshes the badge and the totals.
        setKeranjang();
    }

    private void sp_beli_listener() {
        // Every selection starts from the full item list and an empty search box, so filters never
        // stack.
        resetFull();
        // Clearing fires afterTextChanged, and its reset redisplays listKiosTemp, which holds the
        // full list after resetFull, before the chosen filter replaces it.
        search_beli_kios.setText("");
        if (kiosItem.equals("Tampilkan Semua")) {
            // filterAll copies listKios, which resetFull has just set to every item.
            filterAll();
        } else if (kiosItem.equals("Stock Kosong")) {
            filterKosong();
        } else {
            filterList(kiosItem);
        }
        // Scanning is offered only when the chosen filter leaves at least one item.
        if (listKios.isEmpty()) {
            scan_beli.setVisibility(View.GONE);
        } else {
            scan_beli.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the spinner-filtered set after a search, sorted by product code.
     */
    private void reset() {
        if (listKiosTemp != null) {
            listKios.clear();
            listKios.addAll(listKiosTemp);
            Collections.sort(listKios, (ih1, ih2) -> ih1.getKodeProduk().compareTo(ih2.getKodeProduk()));
            adapter.setFilter(listKios);
        }
    }

    /**
     * The adapter receives listKiosAll itself, while listKios and listKiosTemp get copies.
     */
    private void resetFull() {
        adapter.setFilter(listKiosAll);
        listKios.clear();
        listKios.addAll(listKiosAll);
        listKiosTemp.clear();
        listKiosTemp.addAll(listKiosAll);
    }

    /**
     * Keeps items whose product code equals the spinner text exactly, and makes that set the new
     * search base.
     */
    private void filterList(String nama) {
        List<Kios> temp = new ArrayList<>();
        for (Kios kios : listKiosAll) {
            String kode = kios.getKodeProduk();
            if (kode.equals(nama)) {
                temp.add(kios);
            }
        }
        adapter.setFilter(temp);
        listKios.clear();
        listKios.addAll(temp);
        listKiosTemp.clear();
        listKiosTemp.addAll(temp);
    }

    /**
     * Matches names exactly and case-sensitively within listKiosTemp. listKiosTemp stays
     * unchanged, so each keystroke filters the same base; typing part of a name shows nothing
     * until the whole name matches.
     */
    private void filterSearch(String nama) {
        List<Kios> temp = new ArrayList<>();
        for (Kios kios : listKiosTemp) {
            String kode = kios.getNama();
            if (kode.equals(nama)) {
                temp.add(kios);
            }
        }
        adapter.setFilter(temp);
        listKios.clear();
        listKios.addAll(temp);
    }

    /**
     * Copies before clearing because temp is built from listKios itself.
     */
    private void filterAll() {
        ArrayList<Kios> temp = new ArrayList<>(listKios);
        adapter.setFilter(temp);
        listKios.clear();
        listKios.addAll(temp);
        listKiosTemp.clear();
        listKiosTemp.addAll(temp);
    }

    /**
     * Keeps items whose stock string is exactly "0"; "00" or an empty stock does not match.
     */
    private void filterKosong() {
        List<Kios> temp = new ArrayList<>();
        for (Kios kios : listKiosAll) {
            String stock = kios.getJumlah();
            if (stock.equals("0")) {
                temp.add(kios);
            }
        }
        adapter.setFilter(temp);
        listKios.clear();
        listKios.addAll(temp);
        listKiosTemp.clear();
        listKiosTemp.addAll(temp);
    }

    /**
     * Row adapter that shows each item's name, product type, stock and icon, and opens the
     * purchase dialog on tap.
     */
    public class KiosBeliAdapter extends RecyclerView.Adapter<KiosBeliAdapter.KiosBeliHolder> {
        List<Kios> list;

        KiosBeliAdapter(List<Kios> list) {
            this.list = list;
        }

        /**
         * Replaces the shown list by reference and redraws all rows; the caller's list is shared,
         * not copied.
         */
        public void setFilter(List<Kios> filterList) {
            list = filterList;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public KiosBeliHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_kios_list_beli, parent, false);
            return new KiosBeliHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull KiosBeliHolder holder, int position) {
            Kios kios = list.get(position);
            holder.jenisNama.setText(kios.getKodeProduk().toUpperCase());

            holder.beliNama.setText(kios.getNama().toUpperCase());
            // The icon URL is looked up per product type on every bind; a null or empty URL falls
            // back to the bundled drawable.
            String iconUrl = dbKios.getIconJenis(kios.getKodeProduk());
            if (iconUrl == null || iconUrl.isEmpty()) {
                GlideApp.with(holder.beliIcon).load(R.drawable.ic_ship).fitCenter().into(holder.beliIcon);
            } else {
                GlideApp.with(holder.beliIcon).load(iconUrl).fitCenter().into(holder.beliIcon);
            }
            try {
                holder.beliStock.setText(kios.getJumlah() + " " + kios.getSatuan());
            } catch (Exception e) {
                holder.beliStock.setText(" " + kios.getSatuan());
            }
            // The listener captures this row's item, and rebinding a recycled holder replaces it.
            holder.itemView.setOnClickListener(view -> beliDialog(kios));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class KiosBeliHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView beliIcon;
            private TextView jenisNama;
            private TextView beliNama;
            private TextView beliStock;

            KiosBeliHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                beliIcon = itemView.findViewById(R.id.beliIcon);
                jenisNama = itemView.findViewById(R.id.jenisNama);
                beliNama = itemView.findViewById(R.id.beliNama);
                beliStock = itemView.findViewById(R.id.beliStock);
            }
        }
    }

    /**
     * Builds and shows a purchase dialog for one item and wires its fields to a live total. The
     * buy button appends a cart row, and the dialog is not shown at all when the item's stock is
     * not an int.
     */
    private void beliDialog(Kios getKios) {
        // the stock must be a plain number before a purchase can be entered
        try {
            Integer.parseInt(getKios.getJumlah());
        } catch (Exception e) {
            showToast("Format Jumlah Stock salah,\n mohon direvisi dahulu");
            return;
        }

        AlertDialog beliDialog = new AlertDialog.Builder(context).create();
        View kios_beli_tambah_view = getLayoutInflater().inflate(R.layout.dialog_kios_beli, null);
        beliDialog.setView(kios_beli_tambah_view);

        TextView kodeProduk;
        TextInputEditText jumlah;
        TextInputEditText harga;

        TextView total = kios_beli_tambah_view.findViewById(R.id.total);
        TextView nama = kios_beli_tambah_view.findViewById(R.id.nama_produk);
        TextView satuan = kios_beli_tambah_view.findViewById(R.id.satuan);
        harga = kios_beli_tambah_view.findViewById(R.id.harga);
        kodeProduk = kios_beli_tambah_view.findViewById(R.id.kode_produk);
        jumlah = kios_beli_tambah_view.findViewById(R.id.jumlah);
        MaterialButton beli = kios_beli_tambah_view.findViewById(R.id.beli);
        MaterialButton batal = kios_beli_tambah_view.findViewById(R.id.batal);

        String kiosNama = getKios.getNama();
        String satuanProduk = getKios.getSatuan();
        nama.setText(kiosNama);
        // The price field starts at the item's purchase price and the quantity at 1, so the first
        // total equals that price.
        harga.setText(getKios.getBeli());
        satuan.setText("Harga/");
        satuan.append(satuanProduk);
        // Shows the product-type code read from the database, followed by the item's own code.
        kodeProduk.setText(dbKios.getKodeProduk(getKios.getKodeProduk()));
        kodeProduk.append(" " + getKios.getKode());
        jumlah.setText("1");
        // For example, a purchase price of "2500" shows "2,500", and a non-numeric price shows
        // "0".
        try {
            total.setText(decimalFormat.format(Double.parseDouble(getKios.getBeli())));
        } catch (Exception e) {
            total.setText("0");
        }

        jumlah.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Emptying the quantity zeroes the total and clears its error; the total is
                // recalculated only while both fields have text.
                if (charSequence.length() == 0) {
                    total.setText("0");
                    jumlah.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    try {
                        String str = harga.getEditableText().toString();
                        if (!str.isEmpty()) {
                            // For example, quantity "3" and price "2500" give 7500.0, shown as
                            // "7,500"; a non-number in either field shows "0".
                            double sum = Double.parseDouble(editable.toString()) * Double.parseDouble(str);
                            total.setText(decimalFormat.format(sum));
                        }
                    } catch (Exception e) {
                        total.setText("0");
                        e.printStackTrace();
                    }
                }
            }
        });

        // Mirrors the quantity watcher, so editing either field recomputes the total.
        harga.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    total.setText("0");
                    harga.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    try {
                        String str = jumlah.getEditableText().toString();
                        if (!str.isEmpty()) {
                            double sum = Double.parseDouble(editable.toString()) * Double.parseDouble(str);
                            total.setText(decimalFormat.format(sum));
                        }
                    } catch (Exception e) {
                        total.setText("0");
                        e.printStackTrace();
                    }
                }
            }
        });

        beli.setOnClickListener(view -> {
            long timestamp = System.currentTimeMillis();
            Date date = new Date(timestamp);
            String now = nowFormat.format(date);
            // The stored total is the displayed formatted text; it is not recomputed here.
            String totalStr = total.getText().toString();
            String jumlahKirim = Objects.requireNonNull(jumlah.getText()).toString();
            String hargaKirim = Objects.requireNonNull(harga.getText()).toString();
            // An empty field gets an error and keeps the dialog open, and nothing is added.
            if (TextUtils.isEmpty(jumlahKirim)) {
                jumlah.setError("Empty");
            } else if (TextUtils.isEmpty(hargaKirim)) {
                harga.setError("Empty");
            } else {
                keranjang.setVisibility(View.VISIBLE);
                // The price is stored formatted, so at this point it must parse as an int.
                KiosKeranjang dataHarianIsi = new KiosKeranjang("BELI",
                        kiosNama,
                        decimalFormat.format(Integer.parseInt(hargaKirim)),
                        jumlahKirim,
                        totalStr,
                        satuanProduk,
                        now,
                        "0");
                // The row goes to the in-memory cart and, with the same values, to the stored cart
                // that onViewCreated and onResume read back.
                listBeli.add(dataHarianIsi);
                dbKios.insertCartTemp(
                        "BELI",
                        kiosNama,
                        decimalFormat.format(Integer.parseInt(hargaKirim)),
                        jumlahKirim,
                        totalStr,
                        satuanProduk,
                        now,
                        "0");
                setKeranjang();
                beliDialog.dismiss();
            }
        });

        batal.setOnClickListener(view -> beliDialog.dismiss());
        beliDialog.show();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Only non-empty text filters; an empty box is handled by reset in afterTextChanged.
        if (charSequence.length() > 0) {
            filterSearch(charSequence.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable charSequence) {
        // The reset button is visible only while the search box has text.
        if (!charSequence.toString().isEmpty()) {
            reset_beli.setVisibility(View.VISIBLE);
        } else {
            reset_beli.setVisibility(View.GONE);
            reset();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call this fragment's callbacks and rerun methods
        // annotated with the granted request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LAUNCH_SCANNER_SEARCH) {
                // A scan is matched against the item code, not the name. Only the first match is
                // used, and an unknown code does nothing.
                String kodeProduk = Objects.requireNonNull(data).getStringExtra(ScannerLite.SCAN_RESULT);
                for (Kios kios : listKiosAll) {
                    String kiosKode = kios.getKode();
                    if (kiosKode.equals(kodeProduk)) {
                        // Setting the text already runs the search through the watcher; the item
                        // passed to the dialog is reread from the database by its code.
                        search_beli_kios.setText(kios.getNama());
                        filterSearch(kios.getNama());
                        beliDialog(dbKios.getKiosbyKode(kiosKode));
                        break;
                    }
                }
            } else if (requestCode == OPEN_KERANJANG) {
                // The list returned by the cart screen replaces the in-memory cart entirely.
                listBeli = Objects.requireNonNull(data).getParcelableArrayListExtra("KIOS");
                setKeranjang();
            }
        }
    }

    /**
     * After the user grants camera access, EasyPermissions calls this method again, and it then
     * starts the scanner.
     */
    @AfterPermissionGranted(RC_CAMERA)
    private void cameraPermissions() {
        if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
            startScanProduk();
        } else {
            EasyPermissions.requestPermissions(this, "Aplikasi membutuhkan izin untuk akses CAMERA", RC_CAMERA, Manifest.permission.CAMERA);
        }
    }

    /**
     * The scanner's result arrives in onActivityResult under LAUNCH_SCANNER_SEARCH.
     */
    private void startScanProduk() {
        Intent scan = new Intent(context, ScannerLite.class);
        startActivityForResult(scan, LAUNCH_SCANNER_SEARCH);
    }
}
