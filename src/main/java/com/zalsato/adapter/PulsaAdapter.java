/*
 * Lists Cekharga products as cards showing kode, nama and harga on alternating background colors,
 * and lets the user mark one card at a time with a red stroke. A card tap toggles the selection
 * held in lastClick and click and redraws the list. Each onBindViewHolder then reports the current
 * selection to the onRecycleClickListener. clearData empties the list and resets the selection.
 */
package com.zalsato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.model.Cekharga;

import java.util.ArrayList;

public class PulsaAdapter extends RecyclerView.Adapter<PulsaAdapter.ViewHolder> {

    private ArrayList<Cekharga> cekharga;
    private Context context;
    /**
     * lastClick and click belong to each PulsaAdapter instance.
     */
    private int lastClick = -1;
    /**
     * 1 while a card is selected, 0 otherwise; it decides whether the next tap selects or clears.
     */
    private int click = 0;
    /**
     * Cycled by position: 0 gets blue_bg_light, 1 gets blue_grey_bg_light, 2 gets blue_bg_light
     * again.
     */
    private final int[] backgroundColors = {R.color.blue_bg_light, R.color.blue_grey_bg_light};

    /**
     * Called on every bind, so it must be set before the list is first shown.
     */
    private onRecycleClickListener mListener;

    public PulsaAdapter(Context context, ArrayList<Cekharga> cekharga) {
        this.cekharga = cekharga;
        this.context = context;
    }

    public void clearData() {
        cekharga.clear(); // clear list
        this.lastClick = -1;
        this.click = 0;
        notifyDataSetChanged(); // let your adapter know about the changes and reload view.
    }

    public void setOnRecycleClickListener(onRecycleClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public PulsaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_list_produk, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final PulsaAdapter.ViewHolder holder, final int position) {
        int colorResId = backgroundColors[position % backgroundColors.length];
        int color = ContextCompat.getColor(context, colorResId);
        holder.list.setCardBackgroundColor(color);
        final Cekharga model = cekharga.get(position);
        holder.txtKode.setText(model.getKode());
        holder.txtNama.setText(model.getNama());
        holder.txtHarga.setText(model.getHarga());
        holder.rl_produk.setBackground(context.getResources().getDrawable(R.drawable.stroke_trans));
        holder.list.setOnClickListener(view -> {
            // When nothing is selected the tapped card becomes the selection; when something is,
            // any tap clears it. For example, tapping card 2 then card 5 leaves lastClick at -1,
            // not 5.
            if (click == 0 ) {
                lastClick = position;
                click = 1;
            } else {
                lastClick = -1;
                click = 0;
            }
            notifyDataSetChanged();
        });
        // Compares against the shared selection so only the chosen card gets the red stroke and
        // the others the transparent one.
        if(lastClick == position) {
            holder.rl_produk.setBackground(context.getResources().getDrawable(R.drawable.stroke_red));
        } else {
            holder.rl_produk.setBackground(context.getResources().getDrawable(R.drawable.stroke_trans));
        }
        // Runs once for every bound row with the current selection, -1 when none, so the listener
        // may hear the same value many times after one tap.
        mListener.onItemClicked(lastClick);
    }

    @Override
    public int getItemCount() {
        return cekharga.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtKode;
        private TextView txtNama;
        private TextView txtHarga;
        CardView list;
        private RelativeLayout rl_produk;

        public ViewHolder(View view) {
            super(view);
            txtKode = view.findViewById(R.id.txtKode);
            txtNama = view.findViewById(R.id.txtNama);
            txtHarga = view.findViewById(R.id.txtHarga);
            rl_produk = view.findViewById(R.id.rl_produk);
            list = itemView.findViewById(R.id.list);
        }
    }

    public interface onRecycleClickListener {
        void onItemClicked(int position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return position;
    }
}
