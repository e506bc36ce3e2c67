/*
 * Shows the debt rows stored for one selected name, newest first, with a running total, and lets
 * the user add, edit, delete one row or all rows, or open a preview. onCreateView binds the views,
 * fills the name selector through getdaftar and loads rows through showData. Every dialog action
 * writes through dbHandler and then calls getdaftar and showData again, so the screen always
 * reflects the database. The shared state is namaBuku, which the top selector and the dialog
 * spinners can all change, and list, the rows on screen, which the clear-all action deletes.
 */
package com.zalsato.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.ActivityMain;
import com.zalsato.R;
import com.zalsato.activity.AkunKreditActivity;
import com.zalsato.base.BaseFragment;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DataUtang;
import com.zalsato.preview.PreviewUtang;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import jrizani.jrspinner.JRSpinner;

public class FragmentUtang extends BaseFragment implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Static, so all instances of this fragment share one handle; it is assigned in onCreateView
     * and must be set before getdaftar or showData run.
     */
    private static DBHandler dbHandler;
    /**
     * The same object is handed to UtangAdapter, so sorting it in showData also reorders what the
     * adapter reads; deleteData deletes exactly the rows held here.
     */
    private List<DataUtang> list = new ArrayList<>();
    Context context;
    JRSpinner utang_switch;
    private RecyclerView utang_rv;
    TextView total_utang, remark;
    ImageView print, add, clear, buat_utang;
    /**
     * The currently selected name; empty means none has been picked yet. It is read by showData,
     * openPreview and the dialogs, and written by the selector and both dialog spinners.
     */
    String namaBuku = "";
    View view;
    UtangAdapter utangAdapter;
    /**
     * One pattern both writes the timestamps of new rows and parses them back for sorting;
     * changing it would make stored dates fail to parse, and such rows would then fall back to the
     * current time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_utang, container, false);
        context = getActivity();
        dbHandler = DBHandler.getInstance(context);

        // initView must run before getdaftar, which uses utang_switch, and before showData, which
        // uses the recycler and total views.
        initView();
        getdaftar();
        utang_rv.setHasFixedSize(true);
        utang_rv.setLayoutManager(new LinearLayoutManager(context));
        utang_rv.setItemAnimator(new DefaultItemAnimator());
        // On first creation namaBuku is still empty, so this first load queries with an empty name
        // until the user picks one.
        showData(namaBuku);

        view.findViewById(R.id.menu).setOnClickListener(view -> ActivityMain.togelDrawer());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return from the activities this fragment starts, so rows changed there
        // appear. Any failure is logged here.
        try {
            getdaftar();
            showData(namaBuku);
        } catch (Exception e) {
            Log.e(TAG, "onResume reload failed", e);
        }
        Log.d("UTANG", "--onResume--");
    }

    /**
     * Rebuilds the selector from the names in the database, so names added elsewhere appear after
     * a reload.
     */
    private void getdaftar() {
        utang_switch.clear();
        ArrayList<String> kategori = dbHandler.getBukuName();
        String[] catArray = kategori.toArray(new String[0]);
        utang_switch.setItems(catArray);

        // The listener captures this call's kategori list, so the clicked index maps into the same
        // snapshot that filled the selector.
        utang_switch.setOnItemClickListener(i -> {
            namaBuku = kategori.get(i);
            showData(namaBuku);
        });

        // Restores the previous selection after the items are replaced; the guard skips it while
        // no name has been chosen. If the name is absent, indexOf yields -1.
        if (!namaBuku.isEmpty()) utang_switch.select(getCategoryPos(kategori, namaBuku));
    }

    private void initView() {
        print = view.findViewById(R.id.print);
        remark = view.findViewById(R.id.remark);
        utang_rv = view.findViewById(R.id.utang_rv);
        utang_switch = view.findViewById(R.id.utang_switch);
        print.setOnClickListener(this);

        total_utang = view.findViewById(R.id.total_utang);
        buat_utang = view.findViewById(R.id.buat_utang);
        buat_utang.setOnClickListener(this);
        add = view.findViewById(R.id.add);
        add.setOnClickListener(this);
        clear = view.findViewById(R.id.clear);
        clear.setOnClickListener(this);
    }

    /**
     * Duplicates are removed before the query, so both the list and the total are built from
     * de-duplicated rows.
     */
    private void showData(String name) {
        try {
            dbHandler.deleteDuplicatesUtang();
            list = dbHandler.getUtangByName(name);
            utangAdapter = new UtangAdapter(list);
            utang_rv.setAdapter(utangAdapter);
            utangAdapter.notifyDataSetChanged();

            // newest entries first
            Collections.sort(list, (utang, t1) -> {
                Date d1 = StringToDate(utang.getTgl(), System.currentTimeMillis());
                Date d2 = StringToDate(t1.getTgl(), System.currentTimeMillis());
                return d2.compareTo(d1);
            });

            // With no rows, the clear and print buttons are hidden, so deleteData and openPreview
            // cannot be reached for an empty name.
            if (list.isEmpty()) {
                total_utang.setText("Rp. 0");
                clear.setVisibility(View.GONE);
                print.setVisibility(View.GONE);
            } else {
                long totalHarga = 0;
                for (int i = 0; i < list.size(); i++) {
                    // Strips every non-digit from the stored amount, so "1,250,000" becomes
                    // 1250000. An empty amount or a value beyond int range throws and lands in the
                    // catch below, which shows a toast instead of a total.
                    int harga = Integer.parseInt(list.get(i).getHarga().replaceAll("\\D+", ""));
                    totalHarga = totalHarga + harga;
                }
                // Sums are kept in a long and printed with US comma grouping; for example, rows of
                // 50,000 and 1,250,000 give "Rp. 1,300,000".
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                formatter.applyPattern("#,###,###,###");
                total_utang.setText("Rp. ");
                total_utang.append(formatter.format(totalHarga));
                clear.setVisibility(View.VISIBLE);
                print.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Error " + e, Toast.LENGTH_LONG).show();
            Log.d(TAG + " Produk", "listNama1=" + list);
        }
    }

    @Override
    public void onClick(View view) {

        // Routes the four buttons registered in initView; any other id does nothing.
        switch (view.getId()) {
            case R.id.buat_utang:
                buatDaftarDialog();
                break;
            case R.id.add:
                sentToUtang();
                break;
            case R.id.clear:
                deleteData();
                break;
            case R.id.print:
                openPreview();
                break;

        }
    }

    private void buatDaftarDialog() {
        // No reload happens here; onResume refreshes the list when this activity returns.
        startActivity(new Intent(context, AkunKreditActivity.class));
    }

    private void openPreview() {
        Intent intent = new Intent(context, PreviewUtang.class);
        // The preview receives the selected name under the "NAMA" extra.
        intent.putExtra("NAMA", namaBuku);
        startActivity(intent);
    }

    /**
     * Builds a new debt entry from the shared dialog_utang layout. The purchase-price block is
     * hidden and the note field is shown, because a manual entry has only an amount and a note.
     */
    private void sentToUtang() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_utang, null);
        PowerSpinnerView spinner = view.findViewById(R.id.utang_switch);
        LinearLayout hbLayout = view.findViewById(R.id.til_beli);
        TextInputLayout ketLayout = view.findViewById(R.id.til_ket);
        TextInputLayout jualLayout = view.findViewById(R.id.til_jual);
        TextInputEditText hargaJual = view.findViewById(R.id.harga_jual);
        TextInputEditText ket = view.findViewById(R.id.ket);
        MaterialButton kirim = view.findViewById(R.id.kirim);
        MaterialButton batal = view.findViewById(R.id.batal);

        hbLayout.setVisibility(View.GONE);
        ketLayout.setVisibility(View.VISIBLE);
        jualLayout.setHint("Jumlah");

        ArrayList<String> kategori = dbHandler.getBukuName();
        List<IconSpinnerItem> catArray = new ArrayList<>();
        for (String s : kategori) {
            IconSpinnerItem item = new IconSpinnerItem(s, null);
            catArray.add(item);
        }
        spinner.setSpinnerAdapter(new IconSpinnerAdapter(spinner));
        spinner.setItems(catArray);
        // Preselects the current name. Picking another item writes namaBuku straight away, so the
        // choice sticks even if the dialog is cancelled.
        spinner.selectItemByIndex(getCategoryPos(kategori, namaBuku));
        spinner.setOnSpinnerItemSelectedListener((int oldIndex, IconSpinnerItem oldItem, int i, IconSpinnerItem item) -> {
            namaBuku = item.getText().toString();
        });

        kirim.setOnClickListener(v -> {
            String h = Objects.requireNonNull(hargaJual.getText()).toString();
            String k = Objects.requireNonNull(ket.getText()).toString();
            // An empty amount both marks the field and shows the toast below; the dialog stays
            // open.
            if (TextUtils.isEmpty(h)) hargaJual.setError("Text Empty");

            if (TextUtils.isEmpty(namaBuku) || TextUtils.isEmpty(h)) {
                Toast.makeText(context, "Pilih Nama Kreditur Dahulu", Toast.LENGTH_SHORT).show();
            } else {
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                formatter.applyPattern("#,###,###,###");
                String jumlah;
                try {
                    // The amount must parse as an int; for example, "50000" is stored as "50,000".
                    // Non-numeric or oversized input marks the field and returns without saving,
                    // leaving the dialog open.
                    jumlah = formatter.format(Integer.parseInt(h));
                } catch (NumberFormatException e) {
                    hargaJual.setError("Invalid Number");
                    return;
                }

                long time = System.currentTimeMillis();
                Date dateTime = new Date(time);
                String waktu = sdf.format(dateTime);

                // New manual rows always use the kode "UTANG", take the note as their second value
                // and have an empty final field. Both the selector and the list are reloaded so
                // the new row shows at once.
                dbHandler.insertUtang(namaBuku, waktu, "UTANG", k, jumlah, "");
                getdaftar();
                showData(namaBuku);
                dialog.dismiss();
            }
        });

        batal.setOnClickListener(v -> dialog.dismiss());

        dialog.setView(view);
        dialog.show();
    }

    /**
     * Edits one row in the same layout. The kode decides the mode: "UTANG" rows can change their
     * note and amount, while any other kode shows a fixed "kode.nomor" label and treats the amount
     * as a selling price.
     */
    private void editUtang(DataUtang du) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_utang, null);
        PowerSpinnerView spinner = view.findViewById(R.id.utang_switch);
        TextView hargaBeliTv = view.findViewById(R.id.harga_beli_tv);
        TextView hargaBeli = view.findViewById(R.id.harga_beli);
        LinearLayout hbLayout = view.findViewById(R.id.til_beli);
        TextInputLayout ketLayout = view.findViewById(R.id.til_ket);
        TextInputLayout jualLayout = view.findViewById(R.id.til_jual);
        TextInputEditText hargaJual = view.findViewById(R.id.harga_jual);
        TextInputEditText ket = view.findViewById(R.id.ket);
        MaterialButton kirim = view.findViewById(R.id.kirim);
        MaterialButton batal = view.findViewById(R.id.batal);

        if (du.getKode().equals("UTANG")) {
            hbLayout.setVisibility(View.GONE);
            ketLayout.setVisibility(View.VISIBLE);
            jualLayout.setHint("Jumlah");
        } else {
            hbLayout.setVisibility(View.VISIBLE);
            ketLayout.setVisibility(View.GONE);
            jualLayout.setHint("Harga Jual");
            hargaBeliTv.setVisibility(View.GONE);
            hargaBeli.setText(du.getKode() + "." + du.getNomor());
        }
        ArrayList<String> kategori = dbHandler.getBukuName();
        List<IconSpinnerItem> catArray = new ArrayList<>();
        for (String s : kategori) {
            IconSpinnerItem item = new IconSpinnerItem(s, null);
            catArray.add(item);
        }
        spinner.setSpinnerAdapter(new IconSpinnerAdapter(spinner));
        spinner.setItems(catArray);
        // Preselects the fragment's current name, not a name read from the row. Since updateUtang
        // receives namaBuku, choosing another name moves the row under it.
        spinner.selectItemByIndex(getCategoryPos(kategori, namaBuku));
        spinner.setOnSpinnerItemSelectedListener((int oldIndex, IconSpinnerItem oldItem, int i, IconSpinnerItem item) -> {
            namaBuku = item.getText().toString();
        });

        ket.setText(du.getNomor());
        // Prefills digits only, so a stored "1,250,000" appears as 1250000 and parses cleanly when
        // saved.
        hargaJual.setText(du.getHarga().replaceAll("\\D", ""));

        kirim.setOnClickListener(v -> {
            String h = Objects.requireNonNull(hargaJual.getText()).toString();
            if (TextUtils.isEmpty(h)) hargaJual.setError("Text Empty");

            if (TextUtils.isEmpty(namaBuku) || TextUtils.isEmpty(h)) {
                Toast.makeText(context, "Pilih Nama Kreditur Dahulu", Toast.LENGTH_SHORT).show();
            } else {
                long time = System.currentTimeMillis();
                Date dateTime = new Date(time);
                String waktu, nomor;

                // "UTANG" rows take the edited note and a fresh timestamp, so saving moves them to
                // the top of the newest-first order. Other rows keep their original number and
                // date.
                if (du.getKode().equals("UTANG")) {
                    nomor = Objects.requireNonNull(ket.getText()).toString();
                    waktu = sdf.format(dateTime);
                } else {
                    nomor = du.getNomor();
                    waktu = du.getTgl();
                }

                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                formatter.applyPattern("#,###,###,###");
                String jumlah;
                try {
                    jumlah = formatter.format(Integer.parseInt(h));
                } catch (NumberFormatException e) {
                    hargaJual.setError("Invalid Number");
                    return;
                }

                // Updates by id and keeps the row's kode and sn, so only the name, time, note and
                // amount can change.
                dbHandler.updateUtang(du.getId(), namaBuku, waktu, du.getKode(), nomor, jumlah, du.getSn());
                getdaftar();
                showData(namaBuku);
                dialog.dismiss();
            }
        });

        batal.setOnClickListener(v -> dialog.dismiss());

        dialog.setView(view);
        dialog.show();
    }

    private void deleteData() {
        // Deletes one row at a time by id, covering only the rows currently listed for the
        // selected name.
        if (!list.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Hapus Semua data per Pelanggan");
            builder.setMessage("Yakin Menghapus Data?");
            builder.setPositiveButton("Ya", (dialogInterface, i) -> {
                for (DataUtang du : list) {
                    dbHandler.deleteUtang(du.getId());
                }
                getdaftar();
                showData(namaBuku);
                dialogInterface.dismiss();
            });
            builder.setNegativeButton("Tidak", (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
            builder.show();
        }
    }

    /**
     * Binds each DataUtang to an adapter_utang row and reads the list it was given directly,
     * without copying it.
     */
    public class UtangAdapter extends RecyclerView.Adapter<UtangAdapter.UtangHolder> {

        List<DataUtang> list;

        UtangAdapter(List<DataUtang> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public UtangHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_utang, viewGroup, false);
            return new UtangHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull UtangHolder holder, int position) {
            DataUtang du = list.get(position);
            holder.txtTgl.setText(du.getTgl());
            holder.txtName.setText(du.getKode());
            // The name line reads kode, a dot, then nomor; a manual entry therefore shows "UTANG."
            // followed by its note.
            holder.txtName.append("." + du.getNomor());
            holder.txtUtang.setText("");
            holder.txtHarga.setText("Rp. " + du.getHarga());
            // Tapping the row body opens the edit dialog for this exact row object.
            holder.utang_review.setOnClickListener(v -> editUtang(du));

            // The delete target is looked up by id in the item layout and may be absent, so the
            // listener is attached only when it exists.
            if (holder.right_view != null) {
                holder.right_view.setOnClickListener(v -> {
                    if (position != -1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Yakin Menghapus Data?");
                        builder.setPositiveButton("Ya", (dialogInterface, i) -> {
                            // Deletes by id, then reloads the list with the current name; the
                            // selector is not rebuilt here.
                            dbHandler.deleteUtang(du.getId());
                            dialogInterface.dismiss();
                            showData(namaBuku);
                        });
                        builder.setNegativeButton("Tidak", (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                        });
                        builder.show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Caches the row's views once so binding does not repeat the lookups.
         */
        class UtangHolder extends RecyclerView.ViewHolder {

            private TextView txtTgl, txtHarga, txtName, txtUtang;
            TextView right_view;
            LinearLayout utang_review;

            UtangHolder(@NonNull View itemView) {
                super(itemView);
                right_view = itemView.findViewById(R.id.right_view);
                utang_review = itemView.findViewById(R.id.utang_review);
                txtTgl = itemView.findViewById(R.id.txtTgl);
                txtName = itemView.findViewById(R.id.txtName);
                txtUtang = itemView.findViewById(R.id.txtUtang);
                txtHarga = itemView.findViewById(R.id.txtHarga);
            }
        }
    }

    /**
     * Starts from the given fallback time and replaces it only when the text parses with sdf; on a
     * ParseException the fallback is returned.
     */
    private Date StringToDate(String s, Long now) {
        Date dt = new Date(now);
        try {
            dt = sdf.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dt;
    }

    /**
     * An exact, case-sensitive match through equals; returns -1 when the name is not in the list.
     */
    private int getCategoryPos(ArrayList<String> kategori, String selectedCategory) {
        return kategori.indexOf(selectedCategory);
    }
}
