/*
 * Lists the credit book entries, each a name and an address, stored through DBHandler, and lets
 * the user search them by name, add new entries and delete entries that have no debt records. Each
 * change reloads the list by posting task to the main-thread handler with a 500 ms delay. task
 * calls showData, which builds a fresh adapter from the database and applies any search text
 * again. Searching keeps two lists: listBukuAll holds every entry and listBuku the shown subset,
 * and filter or reset hand a list to KrediturAdapter through setFilter.
 */
package com.zalsato.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBHandler;
import com.zalsato.database.DataBuku;
import com.zalsato.database.DataUtang;
import com.zalsato.utils.Setup;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AkunKreditActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private final String TAG = getClass().getSimpleName();
    /**
     * Static, so every instance shares the handler that was last set in onCreate.
     */
    private static DBHandler dbHandler;
    ImageView back;
    RecyclerView list_kreditur;
    TextView remark, add;
    TextInputEditText mCari;
    ImageView reset;
    /**
     * Bound to the main looper, so task and the view updates in showData run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<DataBuku> listBuku = new ArrayList<>();
    private List<DataBuku> listBukuAll = new ArrayList<>();
    private List<DataUtang> utangList = new ArrayList<>();
    KrediturAdapter mAdapter;
    /**
     * Card colors that alternate by row position in KrediturAdapter.
     */
    private final int[] backgroundColors = new int[]{R.color.orange_bg_light, R.color.blue_grey_bg_light};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_kreditur);
        String backcolor = Setup.getMenu(this).getBackColor();
        ImageView ivBackground = findViewById(R.id.ivBackground);
        // Color.parseColor throws IllegalArgumentException when the stored back color is not a
        // color string it can parse.
        ivBackground.setBackgroundColor(Color.parseColor(backcolor));

        initView();
        dbHandler = DBHandler.getInstance(this);
        list_kreditur.setHasFixedSize(true);
        list_kreditur.setLayoutManager(new LinearLayoutManager(this));
        list_kreditur.setItemAnimator(new DefaultItemAnimator());
        setListener();
        // The first load also waits 500 ms, so mAdapter stays null until then and filter and reset
        // skip the adapter.
        handler.postDelayed(task, 500);

    }

    private void setListener() {
        back.setOnClickListener(this);
        reset.setOnClickListener(this);
        add.setOnClickListener(this);
        mCari.addTextChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            showData();
            // When task runs it also removes any other pending posts of itself, so several changes
            // made within 500 ms lead to a single reload.
            handler.removeCallbacks(task);
        }
    };

    private void initView() {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        list_kreditur = findViewById(R.id.list_kreditur);
        mCari = findViewById(R.id.search_utang);
        reset = findViewById(R.id.reset);
        add = findViewById(R.id.add);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                openMain();
                break;
            case R.id.reset:
                // setText("") runs onTextChanged with empty text, which calls reset once more and
                // hides the reset icon through afterTextChanged.
                reset();
                mCari.setText("");
                break;
            case R.id.add:
                addDialog();
                break;
        }
    }

    /**
     * Shows a form for a new entry; both fields are required before anything is stored.
     */
    private void addDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_data_utang, null);
        TextInputEditText toko_edittext = view.findViewById(R.id.toko_et);
        TextInputEditText alamat_edittext = view.findViewById(R.id.alamat_et);
        MaterialButton btn_save = view.findViewById(R.id.simpan);
        MaterialButton btn_close = view.findViewById(R.id.batal);
        btn_save.setOnClickListener(v -> {
            boolean cancel = false;
            View focusView = null;
            toko_edittext.setError(null);
            alamat_edittext.setError(null);
            String toko = Objects.requireNonNull(toko_edittext.getText()).toString();
            String alamat = Objects.requireNonNull(alamat_edittext.getText()).toString();
            if (TextUtils.isEmpty(toko)) {
                toko_edittext.setError(getString(R.string.empty));
                focusView = toko_edittext;
                cancel = true;

            }
            // Both fields are checked so both show errors, and focus goes to the last empty one:
            // the address when both are empty.
            if (TextUtils.isEmpty(alamat)) {
                alamat_edittext.setError(getString(R.string.empty));
                focusView = alamat_edittext;
                cancel = true;

            }
            if (cancel) {
                focusView.requestFocus();
            } else {
                // The list reloads 500 ms after the insert through task, not at once.
                dbHandler.insertBuku(toko, alamat);
                handler.postDelayed(task, 500);
                toko_edittext.setText("");
                alamat_edittext.setText("");
                // The dialog closes only once the entry was saved.
                dialog.dismiss();
            }
        });
        btn_close.setOnClickListener(v -> {
            toko_edittext.setText("");
            alamat_edittext.setText("");
            dialog.dismiss();
        });
        dialog.setView(view);
        dialog.show();
    }

    private void showData() {
        try {
            // filter and reset clear and refill listBuku while reading from listBukuAll, so the
            // two must not be the same list object; each comes from its own getAllBuku call.
            listBuku = dbHandler.getAllBuku();
            listBukuAll = dbHandler.getAllBuku();
            mAdapter = new KrediturAdapter(this, listBuku);
            list_kreditur.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            // Applies the current search text again after the reload, so a filtered view stays
            // filtered after an add or a delete.
            if (mCari.getText() != null && mCari.getText().length() > 0) {
                filter(mCari.getText().toString());
            }
        } catch (Exception e) {
            Log.d(TAG, "listNama1=" + listBuku);
        }
    }

    @Override
    public void onBackPressed() {
        openMain();
    }

    private void openMain() {
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filters on each keystroke; clearing the field shows every entry again.
        if (s.length() > 0) {
            filter(s.toString());
        } else {
            reset();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The reset icon is shown only while the search field has text.
        if (!s.toString().isEmpty()) {
            reset.setVisibility(View.VISIBLE);
        } else {
            reset.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps entries whose name contains the text, ignoring case, so "maju" matches "Toko Maju";
     * the adapter gets the new list and listBuku is refilled to match it.
     */
    private void filter(String text) {
        ArrayList<DataBuku> data = new ArrayList<>();
        for (DataBuku item : listBukuAll) {
            if (item.getNama().toLowerCase().contains(text.toLowerCase())) {
                data.add(item);
            }
        }
        if (mAdapter != null) {
            mAdapter.setFilter(data);
        }
        listBuku.clear();
        listBuku.addAll(data);
    }

    public void reset() {
        if (mAdapter != null) {
            // The adapter is handed listBukuAll itself, so after a reset it shows the full list
            // object.
            mAdapter.setFilter(listBukuAll);
        }
        listBuku.clear();
        listBuku.addAll(listBukuAll);
    }

    /**
     * Inner class so its delete dialog can use the activity's dbHandler, handler and task.
     */
    public class KrediturAdapter extends RecyclerView.Adapter<KrediturAdapter.KrediturHolder> {
        List<DataBuku> list;
        private Context context;

        public void setFilter(List<DataBuku> dataBuku) {
            // Keeps the given list by reference and redraws all rows.
            list = dataBuku;
            notifyDataSetChanged();
        }

        KrediturAdapter(Context context, List<DataBuku> list) {
            this.context = context;
            this.list = list;
        }
        @Override
        public KrediturHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_kreditur, parent, false);
            return new KrediturHolder(v);
        }

        @Override
        public void onBindViewHolder(final KrediturHolder holder, int position) {
            // Rows alternate by position: row 0 uses orange_bg_light, row 3 gives index 1 and uses
            // blue_grey_bg_light.
            int color = ContextCompat.getColor(context, backgroundColors[position%2]);
            holder.list.setCardBackgroundColor(color );
            final DataBuku buku = list.get(position);
            holder.txtName.setText(buku.getNama());
            holder.txtAlamat.setText(buku.getAlamat());
            holder.btnRemove.setOnClickListener(v -> {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AkunKreditActivity.this);
                alertDialogBuilder.setMessage("Yakin Menghapus Data?");
                alertDialogBuilder.setPositiveButton("Ya", (arg0, hapus) -> {
                    // Delete goes ahead only when getUtangByName finds no debt records under this
                    // name; otherwise a toast explains the entry still has debt.
                    utangList = dbHandler.getUtangByName(buku.getNama());
                    if (utangList.isEmpty()) {
                        dbHandler.deleteBuku(buku.getId());
                        for (DataUtang utang : utangList) {
                            dbHandler.deleteUtang(utang.getId());
                        }
                        // The row disappears after the 500 ms reload, not right after the delete.
                        handler.postDelayed(task, 500);
                        arg0.dismiss();
                    } else showToast("Hapus GAGAL\nPelanggan masih ada utang");
                });
                alertDialogBuilder.setNegativeButton("Tidak", (arg0, cancel) -> arg0.dismiss());
                alertDialogBuilder.show();
            });
        }
        @Override
        public int getItemCount() {
            return list.size();
        }
        class KrediturHolder extends RecyclerView.ViewHolder {
            private TextView txtName;
            private TextView txtAlamat;
            ImageView btnRemove;
            RelativeLayout kreditur;
            CardView list;
            KrediturHolder(View iv) {
                super(iv);
                txtName = iv.findViewById(R.id.txtName);
                txtAlamat = iv.findViewById(R.id.txtAlamat);
                btnRemove = iv.findViewById(R.id.btnRemove);
                kreditur = iv.findViewById(R.id.kreditur);
                list = iv.findViewById(R.id.list);


            }
        }
    }
}
