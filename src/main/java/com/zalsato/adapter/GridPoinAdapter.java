/*
 * Lists PoinGrid rewards, each row showing a point amount with " poin" appended, the reward name
 * in upper case and an image loaded through GlideApp. Tapping a row's tukar view passes that
 * reward's kode to the listener set with setOnTextClickListener. clearData empties the list and
 * redraws.
 */
package com.zalsato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.utils.PoinGrid;

import java.util.ArrayList;

public class GridPoinAdapter extends RecyclerView.Adapter<GridPoinAdapter.GridPoinHolder> {

    /**
     * The caller's list itself, not a copy, so clearData also empties it for the caller.
     */
    private ArrayList<PoinGrid> PoinGrids;
    private Context context;
    /**
     * Must be set before any tukar tap, since the click handler calls it directly.
     */
    private onTextClickListener mListener;

    public GridPoinAdapter(Context context, ArrayList<PoinGrid> PoinGrids) {
        this.PoinGrids = PoinGrids;
        this.context = context;
    }

    public void clearData() {
        PoinGrids.clear(); // clear list
        notifyDataSetChanged(); // let your adapter know about the changes and reload view.
    }

    public void setOnTextClickListener(GridPoinAdapter.onTextClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public GridPoinAdapter.GridPoinHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_list_point, parent, false);
        GridPoinAdapter.GridPoinHolder hexagonHolder = new GridPoinHolder(view);
        return hexagonHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final GridPoinAdapter.GridPoinHolder holder, final int position) {
        final PoinGrid model = PoinGrids.get(position);
        // append adds to the text just set, so a value of "50" shows as "50 poin".
        holder.poin_hadiah.setText(model.getPoin_hadiah());
        holder.poin_hadiah.append(" poin");
        // toUpperCase uses the default locale, so results for some letters depend on the device
        // language.
        holder.nama_hadiah.setText(model.getNama_hadiah().toUpperCase());
        holder.tukar.setOnClickListener(view -> {
            mListener.onItemClicked(view, model.getKode_hadiah());
        });
        // An empty image string falls back to the bundled ic_gift drawable, so every bind loads
        // some image.
        if (!model.getImage_hadiah().isEmpty()) GlideApp.with(holder.itemView).load(model.getImage_hadiah()).fitCenter().into(holder.image_hadiah);
        else GlideApp.with(holder.itemView).load(R.drawable.ic_gift).fitCenter().into(holder.image_hadiah);
    }

    @Override
    public int getItemCount() {
        return PoinGrids.size();
    }

    static class GridPoinHolder extends RecyclerView.ViewHolder {

        TextView poin_hadiah, nama_hadiah, tukar;
        ImageView image_hadiah;
        View itemView;

        GridPoinHolder(View itemView) {
            super(itemView);
            poin_hadiah = itemView.findViewById(R.id.poin_hadiah);
            nama_hadiah = itemView.findViewById(R.id.nama_hadiah);
            image_hadiah = itemView.findViewById(R.id.image_hadiah);
            tukar = itemView.findViewById(R.id.tukar);
            this.itemView = itemView;
        }
    }

    public interface onTextClickListener {
        void onItemClicked(View view, String nKode);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position is its own view type, so holders are only recycled for the same position.
     */
    public int getItemViewType(int position) {
        return position;
    }
}
