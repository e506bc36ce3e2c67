/*
 * Lists shop item types read from the DBKios store in a RecyclerView, with a search box that
 * narrows the list by name and dialogs to add, edit and delete types. onViewCreated wires the
 * views, the photo picker and the listeners. setAdapter then loads every type from the database
 * into kiosJenisAll and copies it into kiosJenisList, which the inner adapter shows; onResume and
 * every successful save or delete repeat that load. Searching builds a new list from kiosJenisAll,
 * and clearing the box restores the full list sorted by code. The add and edit dialogs share
 * getPhoto and jenisIconPick with the picker callback, so a picked icon lands in whichever dialog
 * was opened last.
 */
package com.zalsato.activity;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aminography.choosephotohelper.ChoosePhotoHelper;
import com.zalsato.R;
import com.zalsato.adapter.GlideApp;
import com.zalsato.base.BaseFragment;
import com.zalsato.database.DBKios;
import com.zalsato.database.Kios;
import com.zalsato.database.KiosJenis;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class KiosJenisFragment extends BaseFragment implements TextWatcher {

    TextInputEditText search_jenis;
    ImageView reset_jenis;
    TextView tambah_jenis;
    RecyclerView kios_jenis_rv;
    View view;
    Context context;
    DBKios dbKios;
    KiosJenisAdapter adapter;
    /**
     * Rows the adapter is given when it is built; filter and resetJenis refill this list in place.
     */
    List<KiosJenis> kiosJenisList = new ArrayList<>();
    /**
     * Last full load from the database; filter searches this list, not the rows currently shown.
     */
    List<KiosJenis> kiosJenisAll = new ArrayList<>();
    /**
     * Products of the type being edited or deleted, matched by type name.
     */
    private List<Kios> listEdit = new ArrayList<>();
    ImageView jenisIconPick;
    /**
     * Built in onViewCreated. The overrides below pass activity results, permission results and
     * saved state to it so it can finish a pick and survive recreation.
     */
    ChoosePhotoHelper choosePhotoHelper;
    /**
     * Icon path for the dialog being filled in. Add starts it empty, edit starts it at the stored
     * icon, and the picker callback overwrites it.
     */
    String getPhoto = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_kios_jenis, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        dbKios = ActivityKiosMain.getDBKios();
        // The callback stores the picked file path and previews it in jenisIconPick, the icon view
        // of the dialog opened most recently.
        choosePhotoHelper = ChoosePhotoHelper.with(this)
                .asFilePath()
                .withState(savedInstanceState)
                .alwaysShowRemoveOption(true)
                .build(filePath -> {
                    getPhoto = filePath;
                    showImage(jenisIconPick, filePath);
                });

        // initView has to run first because clickListener and the RecyclerView setup below use the
        // views it looks up.
        initView();
        clickListener();
        kios_jenis_rv.setHasFixedSize(true);
        kios_jenis_rv.setLayoutManager(new LinearLayoutManager(context));
        kios_jenis_rv.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    private void initView() {
        search_jenis = view.findViewById(R.id.search_jenis);
        reset_jenis = view.findViewById(R.id.reset_jenis);
        tambah_jenis = view.findViewById(R.id.tambah_jenis);
        kios_jenis_rv = view.findViewById(R.id.kios_jenis_rv);
    }

    private void clickListener() {
        tambah_jenis.setOnClickListener(v -> addProduk());
        // Clearing the text already fires onTextChanged with length 0, which resets the list; the
        // explicit resetJenis call repeats that.
        reset_jenis.setOnClickListener(v -> {
            search_jenis.setText("");
            resetJenis();
        });
        search_jenis.addTextChangedListener(this);
    }

    private void setAdapter() {
        // Rebuilds from the database and installs a new adapter, so any filtered view is replaced
        // by the full list. A failed load shows a toast instead of ending the fragment.
        try {
            kiosJenisList.clear();
            kiosJenisAll.clear();
            // The field is pointed at the database result, so the list cleared just above is not
            // the one kept.
            kiosJenisAll = dbKios.getAllProduk();
            kiosJenisList.addAll(kiosJenisAll);
            // The adapter holds kiosJenisList itself, not a copy, so the sort below reorders the
            // rows it shows.
            adapter = new KiosJenisAdapter(kiosJenisList);
            kios_jenis_rv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Only kiosJenisList is sorted by kode. kiosJenisAll keeps the database order, so rows
            // shown after a search follow that order.
            Collections.sort(kiosJenisList, (jenis, t1) -> jenis.getKode().compareTo(t1.getKode()));
        } catch (Exception e) {
            Toast.makeText(context, "Error " + e, Toast.LENGTH_SHORT).show();
        }
    }

    private void showImage(ImageView view, String filePath) {
        GlideApp.with(view)
                .load(filePath)
                .into(view);
    }

    private void addProduk() {
        // Clears any icon left from an earlier dialog, so a new type is saved without an icon
        // unless a photo is picked.
        getPhoto = "";
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        AlertDialog dialog = builder1.create();
        View view = getLayoutInflater().inflate(R.layout.dialog_kios_jenis, null);
        dialog.setView(view);
        TextInputEditText kode = view.findViewById(R.id.kode);
        TextInputEditText nama = view.findViewById(R.id.nama);
        MaterialButton simpan = view.findViewById(R.id.simpan);
        MaterialButton batal = view.findViewById(R.id.batal);
        jenisIconPick = view.findViewById(R.id.jenisIconPick);
        jenisIconPick.setOnClickListener(v -> choosePhotoHelper.showChooser());
        simpan.setOnClickListener(v -> {
            // Code and name are stored upper-cased; for example, a typed "kpl" is saved as "KPL".
            String kodeJenis = Objects.requireNonNull(kode.getEditableText()).toString().toUpperCase();
            String namaJenis = Objects.requireNonNull(nama.getEditableText()).toString().toUpperCase();
            if (TextUtils.isEmpty(kodeJenis)) {
                kode.setError("empty");
                return;
            }
            if (TextUtils.isEmpty(namaJenis)) {
                nama.setError("empty");
                return;
            }
            // Any insert failure is reported as a duplicate code, and the dialog stays open for
            // correction.
            try {
                dbKios.insertProduk(kodeJenis, namaJenis, getPhoto);
            } catch (Exception e) {
                kode.setError("error");
                showToast("SIMPAN GAGAL\nKode ada yang sama");
                return;
            }
            // Reloads only after a successful insert, so the new row appears in code order.
            setAdapter();
            kode.getEditableText().clear();
            nama.getEditableText().clear();
            dialog.dismiss();
        });
        batal.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        choosePhotoHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        choosePhotoHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        choosePhotoHelper.onSaveInstanceState(outState);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Empty text hides the reset icon and restores the full list. Non-empty text is handled in
     * afterTextChanged instead.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            reset_jenis.setVisibility(View.GONE);
            resetJenis();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each change reruns the filter on the whole text and shows the reset icon.
        if (s.length() > 0) {
            filter(s.toString());
            reset_jenis.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps types whose name contains the keyword, ignoring case; for example, "pa" matches
     * "KAPAL", and codes are not searched. The adapter is pointed at filteredList, and
     * kiosJenisList is refilled with the same rows so the two agree.
     */
    private void filter(String keyword) {
        ArrayList<KiosJenis> filteredList = new ArrayList<>();
        for (KiosJenis jenis : kiosJenisAll) {
            if (containsKeyword(jenis.getNama(), keyword)) {
                filteredList.add(jenis);
            }
        }
        adapter.setFilter(filteredList);
        kiosJenisList.clear();
        kiosJenisList.addAll(filteredList);
    }

    /**
     * Copies the last full load back and sorts it by code. It then points the adapter at
     * kiosJenisList again, which undoes the list swap made by filter.
     */
    public void resetJenis() {
        if (kiosJenisAll != null) {
            kiosJenisList.clear();
            kiosJenisList.addAll(kiosJenisAll);
            Collections.sort(kiosJenisList, (jenis, t1) -> jenis.getKode().compareTo(t1.getKode()));
            adapter.setFilter(kiosJenisList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both sides are lower-cased, so matching ignores case. An empty keyword would match every
     * name, but afterTextChanged calls filter only with non-empty text.
     */
    private boolean containsKeyword(String source, String keyword) {
        String lowercaseString = source.toLowerCase();
        String lowercaseKeyword = keyword.toLowerCase();
        return lowercaseString.contains(lowercaseKeyword);
    }

    @Override
    public void onResume() {
        // Reloads from the database each time the fragment becomes visible again.
        super.onResume();
        setAdapter();
    }

    /**
     * Fills the shared dialog layout with the type's values. getPhoto starts at the stored icon,
     * so saving without picking a photo keeps it; a null icon counts as none.
     */
    private void editData(KiosJenis kiosJenis) {
        String kode = kiosJenis.getKode();
        String nama = kiosJenis.getNama();
        String getIcon = kiosJenis.getIcon();
        getPhoto = getIcon == null ? "" : getIcon;
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        AlertDialog dialog = builder1.create();
        View view = getLayoutInflater().inflate(R.layout.dialog_kios_jenis, null);
        dialog.setView(view);
        TextInputEditText mkode = view.findViewById(R.id.kode);
        TextInputEditText mnama = view.findViewById(R.id.nama);
        MaterialButton simpan = view.findViewById(R.id.simpan);
        MaterialButton batal = view.findViewById(R.id.batal);
        jenisIconPick = view.findViewById(R.id.jenisIconPick);
        mkode.setText(kode);
        mnama.setText(nama);
        try {
            // Shows the stored icon, or the ship drawable when there is none. A loading exception
            // is swallowed so the dialog still opens.
            if (!TextUtils.isEmpty(getIcon)) {
                GlideApp.with(jenisIconPick)
                        .load(getPhoto)
                        .fitCenter()
                        .into(jenisIconPick);
            } else {
                GlideApp.with(jenisIconPick)
                        .load(R.drawable.ic_ship)
                        .fitCenter()
                        .into(jenisIconPick);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        jenisIconPick.setOnClickListener(v -> choosePhotoHelper.showChooser());
        simpan.setOnClickListener(v -> {
            // Unlike in add, the edited values are saved as typed, without upper-casing.
            String kodeJenis = Objects.requireNonNull(mkode.getEditableText()).toString();
            String namaJenis = Objects.requireNonNull(mnama.getEditableText()).toString();
            if (TextUtils.isEmpty(kodeJenis)) {
                mkode.setError("empty");
                return;
            }
            if (TextUtils.isEmpty(namaJenis)) {
                mnama.setError("empty");
                return;
            }
            try {
                listEdit.clear();
                // Products are looked up by the old name captured before editing, because they
                // refer to the type by name. This lookup runs before the type row is renamed
                // below.
                listEdit = dbKios.getKiosbyJenis(nama);
                if (!listEdit.isEmpty()) {
                    // Products of this type get the new type name
                    for (Kios kios : listEdit) {
                        String kodeKios = kios.getKode();
                        // A code containing a dash keeps only its second dash-separated part; for
                        // example, "KPL-007" is written back as "007".
                        if (kodeKios.contains("-")) {
                            String[] parts = kodeKios.split("-");
                            kodeKios = parts[1];
                        }
                        dbKios.updateKios(kios.getId(), kodeKios, kios.getNama(), namaJenis, kios.getHarga(), kios.getSatuan(), kios.getJumlah(), kios.getBeli());
                        Log.d("updateKios", kios.getId() + "/" + kodeKios + "/" + kios.getNama() + "/" + namaJenis + "/" + kios.getHarga() + "/" + kios.getSatuan());
                    }
                }
                // The type row is written after its products, keeping its id and taking the new
                // code, new name and current icon path.
                dbKios.updateProduk(kiosJenis.getId(), kodeJenis, namaJenis, getPhoto);
            } catch (Exception e) {
                // As with add, a failure here keeps the dialog open.
                showToast("SIMPAN GAGAL\n" + e.toString());
                return;
            }
            setAdapter();
            mkode.getEditableText().clear();
            mnama.getEditableText().clear();
            dialog.dismiss();
        });
        batal.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * A type whose name is still used by any product is refused with a toast; only an unused type
     * reaches the confirmation dialog.
     */
    private void deleteData(KiosJenis kiosJenis) {
        listEdit.clear();
        listEdit = dbKios.getKiosbyJenis(kiosJenis.getNama());
        if (listEdit.isEmpty()) deleteDialog(kiosJenis);
        else showToast("HAPUS GAGAL\nDATA MASIH DIPAKAI DI PRODUK");
    }

    private void deleteDialog(KiosJenis kiosJenis) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Yakin Menghapus Data?");
        alertDialogBuilder.setPositiveButton("Ya", (arg0, arg1) -> {

            // Deletes by id and then reloads the list; a failure shows a toast and skips the
            // reload.
            try {
                int id = kiosJenis.getId();
                dbKios.deleteProduk(id);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                showToast("HAPUS GAGAL");
                return;
            }
            setAdapter();
            arg0.dismiss();
        });

        alertDialogBuilder.setNegativeButton("Tidak", (dialog, which) -> dialog.dismiss());

        alertDialogBuilder.show();
    }

    /**
     * Binds type rows, each showing code, name and icon. Tapping a row opens the edit dialog, and
     * the delete control starts deleteData.
     */
    public class KiosJenisAdapter extends RecyclerView.Adapter<KiosJenisAdapter.KiosJenisHolder> {
        List<KiosJenis> list;

        KiosJenisAdapter(List<KiosJenis> kiosList) {
            this.list = kiosList;
        }

        /**
         * Swaps the list reference rather than copying it, so later changes to the passed list
         * show on the next refresh.
         */
        public void setFilter(List<KiosJenis> filter) {
            this.list = filter;
            notifyDataSetChanged();
        }

        @Override
        public KiosJenisHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_kios_jenis, viewGroup, false);
            return new KiosJenisHolder(view);
        }

        @Override
        public void onBindViewHolder(final KiosJenisHolder holder, int position) {
            // Code and name are displayed upper-cased, whatever case they were stored in.
            KiosJenis kiosJenisItem = list.get(position);
            holder.jenisKode.setText(kiosJenisItem.getKode().toUpperCase());
            holder.jenisNama.setText(kiosJenisItem.getNama().toUpperCase());
            // A non-empty path is loaded through Glide; an empty path falls back to the ship
            // drawable.
            if (kiosJenisItem.getIcon() != null) {
                String path = kiosJenisItem.getIcon();
                if (!path.isEmpty()) {
                    GlideApp.with(holder.jenisIcon)
                            .load(path)
                            .fitCenter()
                            .into(holder.jenisIcon);
                } else {
                    GlideApp.with(holder.jenisIcon)
                            .load(R.drawable.ic_ship)
                            .fitCenter()
                            .into(holder.jenisIcon);
                }
            } else {
                // Missing icon is stored as an empty path
                dbKios.updateProduk(kiosJenisItem.getId(), kiosJenisItem.getKode(), kiosJenisItem.getNama(), "");
                GlideApp.with(holder.jenisIcon)
                        .load(R.drawable.ic_ship)
                        .fitCenter()
                        .into(holder.jenisIcon);
            }
            holder.jenisLay.setOnClickListener(v -> editData(kiosJenisItem));
            holder.jenishapus.setOnClickListener(v -> deleteData(kiosJenisItem));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up the row's views once per inflated row, so binding only sets their contents.
         */
        class KiosJenisHolder extends RecyclerView.ViewHolder {
            private TextView jenisKode, jenisNama, jenishapus;
            LinearLayout jenisLay;
            ImageView jenisIcon;
            View itemView;

            KiosJenisHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                jenisKode = itemView.findViewById(R.id.jenisKode);
                jenisNama = itemView.findViewById(R.id.jenisNama);
                jenishapus = itemView.findViewById(R.id.jenishapus);
                jenisIcon = itemView.findViewById(R.id.jenisIcon);
                jenisLay = itemView.findViewById(R.id.jenisLay);
            }
        }
    }
}
