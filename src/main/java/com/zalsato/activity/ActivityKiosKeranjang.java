/*
 * Shows a cart of kiosk products passed in by the caller and, depending on the MODE extra, lets
 * the user edit, delete and commit it as a sale or a purchase, or view and reprint a past
 * transaction. onCreate reads the list and mode, klikListener sets the buttons for that mode, and
 * onResume calls showData, which rebuilds the JualAdapter and sums quantities and totals.
 * Committing a sale writes stock, cart rows and a history record through DBKios and then opens
 * PreviewKios; committing a purchase updates stock and average buying price and returns at once.
 * Every exit goes through kembali, which hands the current list back to the caller.
 */
package com.zalsato.activity;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.adapter.GlideApp;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DBKios;
import com.zalsato.database.Kios;
import com.zalsato.database.KiosKeranjang;
import com.zalsato.preview.PreviewKios;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import jrizani.jrspinner.JRSpinner;

public class ActivityKiosKeranjang extends BaseActivity {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Static, so it is shared by all instances; it is reassigned in each onCreate and used only to
     * fill the customer name list in the sale dialog.
     */
    private static DBHandler dbHandler;
    DBKios dbKios;
    TextView qtyJual, totalJual, cartTitle;
    AppCompatButton kembali, hapusJual, cetakJual;
    String mode;
    private RecyclerView keranjang_rv;
    /**
     * Replaced in onCreate by the list from the KIOS extra; the adapter, the totals, both commit
     * paths and kembali all work on this one list, so dialog edits are what the caller receives.
     */
    private ArrayList<KiosKeranjang> kiosKeranjangs = new ArrayList<>();
    JualAdapter jualAdapter;
    /**
     * Grouping pattern with no fraction digits, used both for display and, followed by stripping
     * non-digits, to turn a double into a plain whole-number string, for example 1500.0 into
     * "1500".
     */
    DecimalFormat formatDecimal = new DecimalFormat("#,###,###,###");
    /**
     * Running sums written into the history record; the sale path resets them before summing.
     */
    int totalQty = 0, totalHarga = 0,totalLaba =0;
    /**
     * Request code for the preview; onActivityResult acts only on results that carry it.
     */
    int OPEN_PREVIEW = 1981;
    /**
     * Kept across openings of the customer dialog; an empty value is replaced by "UMUM" when the
     * sale is committed.
     */
    String namaPelanggan = "";
    /**
     * Timestamp text stamped on the cart rows and the history record of one commit, so they all
     * share the same string.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kios_keranjang);
        dbKios = DBKios.getInstance(this);
        dbHandler = DBHandler.getInstance(this);
        initView();
        // The caller must put the cart under "KIOS"; every later step reads this list.
        kiosKeranjangs = this.getIntent().getParcelableArrayListExtra("KIOS");
        // Read before klikListener, which switches on it; a missing MODE extra makes that switch
        // throw, since switching on a null String raises NullPointerException.
        mode = this.getIntent().getStringExtra("MODE");
        klikListener();
        keranjang_rv.setHasFixedSize(true);
        keranjang_rv.setLayoutManager(new LinearLayoutManager(this));
        keranjang_rv.setItemAnimator(new DefaultItemAnimator());
    }

    private void initView() {
        qtyJual = findViewById(R.id.qtyJual);
        totalJual = findViewById(R.id.totalJual);
        kembali = findViewById(R.id.kembali);
        hapusJual = findViewById(R.id.hapusJual);
        cetakJual = findViewById(R.id.cetakJual);
        keranjang_rv = findViewById(R.id.keranjang_rv);
        cartTitle = findViewById(R.id.cartTitle);
    }

    /**
     * Labels and visibility follow the mode: selling and buying carts can clear and commit, a sale
     * history can only reprint, and a purchase history hides both actions. An unknown mode leaves
     * the layout defaults.
     */
    private void klikListener() {
        kembali.setOnClickListener(view -> kembali());
        hapusJual.setOnClickListener(view -> deleteKeranjang());
        cetakJual.setOnClickListener(view -> openPreview());
        switch (mode) {
            case "JUAL":
                cartTitle.setText("Keranjang Jual");
                cetakJual.setText("Simpan & cetak");
                hapusJual.setVisibility(View.VISIBLE);
                cetakJual.setVisibility(View.VISIBLE);
                break;
            case "BELI":
                cartTitle.setText("Keranjang Beli");
                cetakJual.setText("simpan & tutup");
                hapusJual.setVisibility(View.VISIBLE);
                cetakJual.setVisibility(View.VISIBLE);
                break;
            case "RIWAYAT JUAL":
                cartTitle.setText("Riwayat Jual");
                cetakJual.setText("cetak");
                hapusJual.setVisibility(View.GONE);
                cetakJual.setVisibility(View.VISIBLE);
                break;
            case "RIWAYAT BELI":
                cartTitle.setText("Riwayat Beli");
                cetakJual.setVisibility(View.GONE);
                hapusJual.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate also redraws the list after returning from the
        // customer account screen.
        showData();
        Log.d(TAG, "---ONRESUME--");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back goes through kembali so the caller still receives the edited list with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        kembali();
    }

    /**
     * A new adapter is built on each call, so the positions bound to the delete and edit handlers
     * match the list after any removal.
     */
    private void showData() {
        try {
            jualAdapter = new JualAdapter(kiosKeranjangs);
            keranjang_rv.setAdapter(jualAdapter);
            jualAdapter.notifyDataSetChanged();
            int qty = 0, total = 0;
            for (int i = 0; i < kiosKeranjangs.size(); i++) {
                // Non-digits are stripped before parsing, so a text such as "12.500" counts as
                // 12500. Any parse failure jumps to the catch and leaves the labels as they were.
                String qtyProduk = kiosKeranjangs.get(i).getJumlah().replaceAll("\\D+", "");
                qty = qty + Integer.parseInt(qtyProduk);
            }
            qtyJual.setText(formatDecimal.format(qty));
            for (int i = 0; i < kiosKeranjangs.size(); i++) {
                String totalProduk = kiosKeranjangs.get(i).getTotal().replaceAll("\\D+", "");
                total = total + Integer.parseInt(totalProduk);
            }
            totalJual.setText("Rp. ");
            totalJual.append(formatDecimal.format(total));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void openPreview() {
        // An empty cart commits nothing and only shows a message.
        if (!kiosKeranjangs.isEmpty()) {
            Intent i = new Intent(this, PreviewKios.class);
            // One timestamp is taken before the mode branch so every row of this commit gets the
            // same datetime string.
            long timestamp = System.currentTimeMillis();
            Date date = new Date(timestamp);
            String datetime = dateFormat.format(date);

            switch (mode) {
                case "JUAL":
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    View view = getLayoutInflater().inflate(R.layout.dialog_pelanggan, null);
                    JRSpinner pelangganSwitch = view.findViewById(R.id.pelanggan_switch);
                    ImageView buatPlg = view.findViewById(R.id.buat_plg);
                    MaterialButton lanjut = view.findViewById(R.id.lanjut);
                    MaterialButton batal = view.findViewById(R.id.batal);
                    ArrayList<String> listNames = dbHandler.getBukuName();
                    pelangganSwitch.setItems(listNames.toArray(new String[0]));
                    // Picking a name stores it in the field; closing without picking keeps any
                    // earlier choice.
                    pelangganSwitch.setOnItemClickListener(position -> {
                        namaPelanggan = listNames.get(position);
                    });
                    // Opens the account screen and drops the dialog; the user must press the
                    // commit button again to reopen it.
                    buatPlg.setOnClickListener(view1 -> {
                        buatDaftarPelanggan();
                        dialog.dismiss();
                    });
                    // Sale commit: stock and a cart row per item first, then one history record
                    // with the summed figures, then the preview.
                    lanjut.setOnClickListener(view1 -> {
                        if (namaPelanggan.isEmpty()) {
                            namaPelanggan = "UMUM";
                        }
                        for (KiosKeranjang k : kiosKeranjangs) {
                            String namaProduk = k.getNama();
                            //stock
                            String jumlahJual = k.getJumlah().replaceAll("\\D+", "");
                            // The product is looked up by name, so cart names must match stored
                            // product names.
                            Kios kk = dbKios.getKiosbyNama(namaProduk);
                            // Stored stock minus the quantity sold, which may go below zero: stock
                            // 5 and a sale of 8 give -3.
                            double newStock = Double.parseDouble(kk.getJumlah()) - Double.parseDouble(jumlahJual);
                            // Formatting rounds to a whole number and stripping removes both
                            // grouping and the minus sign, so the sign is put back: -3 becomes "3"
                            // after stripping and "-3" after the prefix.
                            String stock = (newStock < 0 ? "-" : "") + formatDecimal.format(newStock).replaceAll("\\D+", "");
                            // Only the stock column changes; every other column is written back
                            // from the stored product.
                            dbKios.updateKios(kk.getId(), kk.getKode(), kk.getNama(), kk.getKodeProduk(), kk.getHarga(), kk.getSatuan(), stock, kk.getBeli());
                            //cart
                            dbKios.insertCart(mode, k.getNama(), k.getHarga(), k.getJumlah(), k.getTotal(), k.getSatuan(), datetime, k.getLaba());
                        }
                        // Reset so that a second commit from the same screen does not add onto
                        // earlier totals.
                        totalQty = 0; totalHarga = 0; totalLaba = 0;
                        for (int q = 0; q < kiosKeranjangs.size(); q++) {
                            String qtyProduk = kiosKeranjangs.get(q).getJumlah().replaceAll("\\D+", "");
                            String totalProduk = kiosKeranjangs.get(q).getTotal().replaceAll("\\D+", "");
                            // Profit keeps digits and minus signs, so a row sold below buying
                            // price lowers the total profit.
                            String labaProduk = kiosKeranjangs.get(q).getLaba().replaceAll("[^\\d-]+", "");
                            totalQty = totalQty + Integer.parseInt(qtyProduk);
                            totalHarga = totalHarga + Integer.parseInt(totalProduk);
                            totalLaba = totalLaba+ Integer.parseInt(labaProduk);
                        }
                        try {
                            // The record type becomes "RIWAYAT JUAL", the same string this screen
                            // uses as its sale history mode.
                            dbKios.insertRiwayat("RIWAYAT " + mode, namaPelanggan, formatDecimal.format(totalQty), formatDecimal.format(totalHarga), datetime, formatDecimal.format(totalLaba));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        //openpreview
                        i.putParcelableArrayListExtra("KIOS", kiosKeranjangs);
                        // The list is cleared only when the preview returns RESULT_OK; otherwise
                        // it stays in this screen.
                        startActivityForResult(i, OPEN_PREVIEW);
                        dialog.dismiss();

                    });
                    batal.setOnClickListener(view1 -> {
                        dialog.dismiss();
                    });
                    dialog.setView(view);
                    dialog.show();
                    break;
                // Reprint: no database writes, only the preview.
                case "RIWAYAT JUAL":
                    i.putParcelableArrayListExtra("KIOS", kiosKeranjangs);
                    startActivityForResult(i, OPEN_PREVIEW);
                    break;
                // Purchase commit: stock rises, the buying price becomes a quantity-weighted
                // average, and no preview is shown.
                case "BELI":
                    for (KiosKeranjang k : kiosKeranjangs) {
                        String namaProduk = k.getNama();
                        String di_harga = k.getHarga();
                        String di_jumlah = k.getJumlah();
                        // Cart price and quantity may carry formatting, so only digits are kept
                        // before parsing.
                        String newHara = di_harga.replaceAll("\\D+", "");
                        String newJum = di_jumlah.replaceAll("\\D+", "");
                        Kios kk = dbKios.getKiosbyNama(namaProduk);

                        String k_beli = kk.getBeli();
                        String k_jum = kk.getJumlah();
                        double tot_jum = Double.parseDouble(newJum) + Double.parseDouble(k_jum);
                        // Weighted average of new and stored buying prices: buying 5 at 1300 onto
                        // 10 held at 1000 gives (6500 + 10000) / 15 = 1100.
                        double newRata = ((Double.parseDouble(newHara) * Double.parseDouble(newJum) + (Double.parseDouble(k_beli) * Double.parseDouble(k_jum))) / tot_jum);
                        String newStok = formatDecimal.format(tot_jum);
                        // Rounded to a whole number and stripped of grouping, so an average of
                        // 1133.33 is stored as "1133".
                        String newBeli = formatDecimal.format(newRata).replaceAll("\\D+", "");
                        String stock = newStok.replaceAll("\\D+", "");
                        // Writes the new stock and average buying price; the selling price is
                        // copied back unchanged from the stored product.
                        dbKios.updateKios(kk.getId(), kk.getKode(), kk.getNama(), kk.getKodeProduk(), kk.getHarga(), kk.getSatuan(), stock, newBeli);
                        dbKios.insertCart(mode, k.getNama(), k.getHarga(), k.getJumlah(), k.getTotal(), k.getSatuan(), datetime, k.getLaba());
                    }
                    for (int q = 0; q < kiosKeranjangs.size(); q++) {
                        String qtyProduk = kiosKeranjangs.get(q).getJumlah().replaceAll("\\D+", "");
                        String totalProduk = kiosKeranjangs.get(q).getTotal().replaceAll("\\D+", "");
                        String labaProduk = kiosKeranjangs.get(q).getLaba().replaceAll("\\D+", "");
                        totalQty = totalQty + Integer.parseInt(qtyProduk);
                        totalHarga = totalHarga + Integer.parseInt(totalProduk);
                        totalLaba = totalLaba+Integer.parseInt(labaProduk);
                    }
                    try {
                        // Purchase records carry an empty customer name.
                        dbKios.insertRiwayat("RIWAYAT " + mode, "", formatDecimal.format(totalQty), formatDecimal.format(totalHarga), datetime, formatDecimal.format(totalLaba));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    // Cleared before kembali so the caller gets back an empty cart.
                    kiosKeranjangs.clear();
                    kembali();
                    break;
            }
        } else showToast("Keranjang masih KOSONG");
    }

    /**
     * Started without a request code, so returning from it only triggers onResume.
     */
    private void buatDaftarPelanggan() {
        Intent intent = new Intent(this, AkunKreditActivity.class);
        startActivity(intent);
    }

    /**
     * Every exit ends here: the current list goes back under "KIOS" with RESULT_OK, whether it was
     * edited, cleared or left alone.
     */
    private void kembali() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("KIOS", kiosKeranjangs);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Clears only the in-memory list after confirmation; nothing in the database is touched.
     */
    private void deleteKeranjang() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Hapus Semua Data Keranjang?");
        builder.setPositiveButton("Ya", (dialog, which) -> {
            kiosKeranjangs.clear();
            showData();
            dialog.dismiss();
        });
        builder.setNegativeButton("Tidak", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * The position comes from the row binding; showData then rebuilds the adapter so the remaining
     * rows get fresh positions.
     */
    private void deleteData(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Yakin Menghapus Data?");
        builder.setPositiveButton("Ya", (dialog, which) -> {
            kiosKeranjangs.remove(position);
            showData();
            dialog.dismiss();
        });
        builder.setNegativeButton("Tidak", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Only the two cart modes open an editor; history rows get no click handler, and the sale
     * history case does nothing.
     */
    private void editDialog(int position) {
        switch (mode) {
            case "JUAL":
                jualDialog(position);
                break;
            case "BELI":
                beliDialog(position);
                break;
            case "RIWAYAT JUAL":
                break;
        }
    }

    /**
     * Edits a sale row: the price shown and used for totals is the stored product price, not the
     * price saved in the cart row.
     */
    private void jualDialog(int position) {
        Kios kios = dbKios.getKiosbyNama(kiosKeranjangs.get(position).getNama());
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_kios_jual, null);
        dialog.setView(view);
        final TextView nama_produk = view.findViewById(R.id.nama_produk);
        final TextView satuan = view.findViewById(R.id.satuan);
        final TextView harga = view.findViewById(R.id.harga);
        TextView kode_produk = view.findViewById(R.id.kode_produk);
        final TextInputEditText jumlah = view.findViewById(R.id.jumlah);
        final TextView total = view.findViewById(R.id.total);
        MaterialButton jual = view.findViewById(R.id.jual);
        MaterialButton batal = view.findViewById(R.id.batal);

        String nama = kios.getNama();
        String satuanProduk = kios.getSatuan();
        // Joins the text from getKodeProduk for the product's category code with the product's own
        // code.
        String kodeProduk = dbKios.getKodeProduk(kios.getKodeProduk()) + " " + kios.getKode();
        nama_produk.setText(nama);
        harga.setText(decimalFormat.format(Integer.parseInt(kios.getHarga())));
        satuan.setText("Harga/");
        satuan.append(satuanProduk);
        kode_produk.setText(kodeProduk);
        // Starts from the row's saved total, stripped to digits.
        String totalProduk = kiosKeranjangs.get(position).getTotal().replaceAll("\\D+", "");
        total.setText(decimalFormat.format(Integer.parseInt(totalProduk)));
        jumlah.setText(kiosKeranjangs.get(position).getJumlah());
        jumlah.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field resets the total and any error; afterTextChanged skips empty
                // text.
                if (s.length() == 0) {
                    total.setText("0");
                    jumlah.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    try {
                        // Total is quantity times stored price, for example 3 × 12000 = 36000
                        // before formatting.
                        double tot = (Double.parseDouble(s.toString()) * Double.parseDouble(kios.getHarga()));
                        total.setText(decimalFormat.format(tot));
                    } catch (Exception e) {
                        total.setText("0");
                        e.printStackTrace();
                    }
                    // This compares the typed quantity with the stored stock. For another cart row
                    // with a matching name, the loop below sets the final error state and overrides
                    // this result.
                    if (Integer.parseInt(s.toString()) > Integer.parseInt(kios.getJumlah())) {
                        jumlah.setError("Stock Kurang");
                    } else {
                        jumlah.setError(null);
                    }
                    //check if jumlah in cart more then stock
                    for (KiosKeranjang i : kiosKeranjangs) {
                        // Rows are compared by reference to skip the one being edited, and by name
                        // to find the same product added again.
                        if (i != kiosKeranjangs.get(position) && i.getNama().equals(nama)) {
                            // The other row's quantity is added to the typed one: with 4 in
                            // another row, 3 typed and stock 6, the sum 7 sets the error.
                            double q = (Double.parseDouble(i.getJumlah()) + Double.parseDouble(s.toString().replaceAll("\\D+", "")));
                            String qq = decimalFormat.format(q);
                            if (Integer.parseInt(qq) > Integer.parseInt(kios.getJumlah())) {
                                jumlah.setError("Stock Kurang");
                            } else {
                                jumlah.setError(null);
                            }
                        }
                    }
                }

            }
        });
        // Empty input is rejected, and a quantity above the stored stock keeps the dialog open
        // with an error.
        jual.setOnClickListener(view1 -> {
            String jml = "" + jumlah.getText();
            if (TextUtils.isEmpty(jml)) {
                jumlah.setError("Empty");
                return;
            }
            int j = Integer.parseInt(jml);
            int stock = Integer.parseInt(kios.getJumlah());
            if (j > stock) {
                jumlah.setError("Stock Kurang dari jumlah Jual");
                return;
            }
            String har = harga.getText().toString();
            String jum = "" + jumlah.getText();
            String tot = "" + total.getText();
            // Quantity, price and total are copied from the dialog texts, so the row keeps their
            // displayed form.
            kiosKeranjangs.get(position).setJumlah(jum);
            kiosKeranjangs.get(position).setHarga(har);
            kiosKeranjangs.get(position).setTotal(tot);
            try {
                // Profit is (price − buying price) × quantity, e.g. (12000 − 10000) × 3 = 6000;
                // any parse failure stores "0".
                kiosKeranjangs.get(position).setLaba(decimalFormat.format((Double.parseDouble(kios.getHarga()) - Double.parseDouble(kios.getBeli())) * j));
            } catch (Exception e) {
                kiosKeranjangs.get(position).setLaba("0");
            }
            showData();
            dialog.dismiss();
        });
        batal.setOnClickListener(view1 -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Edits a purchase row: unlike a sale, the price is editable, starts from the row's own price,
     * and no stock limit applies.
     */
    private void beliDialog(int position) {
        Kios k = dbKios.getKiosbyNama(kiosKeranjangs.get(position).getNama());
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_kios_beli, null);
        dialog.setView(view);
        final TextView nama_produk = view.findViewById(R.id.nama_produk);
        final TextView satuan = view.findViewById(R.id.satuan);
        final TextInputEditText harga = view.findViewById(R.id.harga);
        TextView kode_produk = view.findViewById(R.id.kode_produk);
        final TextInputEditText jumlah = view.findViewById(R.id.jumlah);
        final TextView total = view.findViewById(R.id.total);
        MaterialButton beli = view.findViewById(R.id.beli);
        MaterialButton batal = view.findViewById(R.id.batal);

        String nama = k.getNama();
        String satuanProduk = k.getSatuan();
        String kodeProduk = dbKios.getKodeProduk(k.getKodeProduk()) + " " + k.getKode();
        nama_produk.setText(nama);
        harga.setText(kiosKeranjangs.get(position).getHarga().replaceAll("\\D+", ""));
        satuan.setText("Harga/");
        satuan.append(satuanProduk);
        kode_produk.setText(kodeProduk);
        jumlah.setText(kiosKeranjangs.get(position).getJumlah().replaceAll("\\D+", ""));
        total.setText(kiosKeranjangs.get(position).getTotal());
        // Each of the two watchers recomputes the total from its own field and the other one, so
        // nothing is computed until both fields have text.
        jumlah.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    total.setText("0");
                    jumlah.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    try {
                        // The price is stripped to digits before use, while the typed quantity is
                        // parsed as it stands.
                        String har = Objects.requireNonNull(harga.getEditableText()).toString().replaceAll("\\D+", "");
                        if (!har.isEmpty()){
                            double tot = (Double.parseDouble(s.toString()) * Double.parseDouble(har));
                            total.setText(decimalFormat.format(tot));
                        }
                    } catch (Exception e) {
                        total.setText("0");
                        e.printStackTrace();
                    }

                }
            }
        });
        harga.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    total.setText("0");
                    harga.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    try {
                        String jum = Objects.requireNonNull(jumlah.getEditableText()).toString();
                        if (!jum.isEmpty()) {
                            double tot = (Double.parseDouble(s.toString()) * Double.parseDouble(jum));
                            total.setText(decimalFormat.format(tot));
                        }
                    } catch (Exception e) {
                        total.setText("0");
                        e.printStackTrace();
                    }
                }

            }
        });
        // Both fields must have text; the row then stores the raw texts and the last computed
        // total.
        beli.setOnClickListener(view1 -> {
            String jum = "" + jumlah.getText();
            String tot = "" + total.getText();
            String har = "" + harga.getText();
            if (TextUtils.isEmpty(jum)) {
                jumlah.setError("Empty");
                return;
            } else if (TextUtils.isEmpty(har)) {
                harga.setError("Empty");
                return;
            }
            kiosKeranjangs.get(position).setJumlah(jum);
            kiosKeranjangs.get(position).setHarga(har);
            kiosKeranjangs.get(position).setTotal(tot);
            showData();
            dialog.dismiss();
        });
        batal.setOnClickListener(view1 -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Only a successful return from this screen's preview ends it, clearing the list so the caller
     * receives an empty cart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == OPEN_PREVIEW) {
                kiosKeranjangs.clear();
                kembali();
            }
        }
    }

    /**
     * Binds the cart rows; it holds the list it is given, so changes to kiosKeranjangs show after
     * notifyDataSetChanged or a rebuild in showData.
     */
    public class JualAdapter extends RecyclerView.Adapter<JualAdapter.JualHolder> {
        List<KiosKeranjang> list;

        JualAdapter(List<KiosKeranjang> list) {
            this.list = list;
        }

        /**
         * Swaps the bound list and redraws every row.
         */
        public void setFilter(List<KiosKeranjang> newList) {
            list = newList;
            notifyDataSetChanged();
        }

        @Override
        public JualHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_kios_cart, parent, false);
            return new JualHolder(view);
        }

        @Override
        public void onBindViewHolder(JualHolder holder, int position) {
            KiosKeranjang k = list.get(position);
            holder.cartNama.setText(k.getNama());
            holder.cartHarga.setText(k.getHarga());
            // Quantity 3 gives "X 3 " followed by the row's unit.
            String jml = "X " + k.getJumlah() + " " + k.getSatuan();
            holder.cartJumlah.setText(jml);
            holder.cartTotal.setText(k.getTotal());
            // The position is captured at bind time; it stays correct because every list change
            // rebuilds the adapter.
            holder.cartHapus.setOnClickListener(view -> deleteData(position));
            // The icon is found through the product's category name; a null or empty path falls
            // back to a bundled drawable, and lookup errors are swallowed.
            String jenisNama = dbKios.getKodeProdukNama(k.getNama());
            try {
                String iconLoc = dbKios.getIconNama(jenisNama);
                if (iconLoc == null || iconLoc.isEmpty()) {
                    GlideApp.with(holder.cartIcon).load(R.drawable.ic_ship).fitCenter().into(holder.cartIcon);
                } else {
                    GlideApp.with(holder.cartIcon).load(iconLoc).fitCenter().into(holder.cartIcon);
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
            // History modes hide delete and attach no edit handler; cart modes allow both.
            if (mode.equals("RIWAYAT JUAL") || mode.equals("RIWAYAT BELI")) {
                holder.cartHapus.setVisibility(View.GONE);
            } else {
                holder.cartHapus.setVisibility(View.VISIBLE);
                holder.cartLay.setOnClickListener(view -> editDialog(position));
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up the row's views once so each bind can set them directly.
         */
        class JualHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView cartIcon, cartHapus;
            private TextView cartNama, cartHarga, cartJumlah, cartTotal;
            RelativeLayout cartLay;

            JualHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                cartIcon = itemView.findViewById(R.id.cartIcon);
                cartNama = itemView.findViewById(R.id.cartNama);
                cartHarga = itemView.findViewById(R.id.cartHarga);
                cartJumlah = itemView.findViewById(R.id.cartJumlah);
                cartTotal = itemView.findViewById(R.id.cartTotal);
                cartHapus = itemView.findViewById(R.id.cartHapus);
                cartLay = itemView.findViewById(R.id.cartLay);
            }

        }
    }
}
