/*
 * Shows Downline records as alternately shaded cards with code, name and balance text, and marks
 * at most one row with a red stroke. A tap either selects the tapped row or clears the selection,
 * reports the selected position or -1 to the listener from setOnRecycleClickListener, and rebinds
 * all rows so the stroke moves. updateList, setFilter, clearData and clearClick each reset the
 * selection before the list is redrawn.
 */
package com.zalsato.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.database.Downline;

import java.util.List;

public class DownAdapter extends RecyclerView.Adapter <DownAdapter.ViewHolder> {
    /**
     * Static, so the selected position is shared by every DownAdapter instance, while click below
     * is kept per instance.
     */
    private static int lastClick = -1;
    private onRecycleClickListener mListener;
    private List<Downline> cekdowns;
    private Context context;

    /**
     * 0 means no row is selected and 1 means one is, so the next tap on any row clears the
     * selection. Example: tapping row 2 gives lastClick 2 and click 1, then tapping row 5 gives
     * lastClick -1 and click 0.
     */
    private int click = 0;
    private final int[] backgroundColors = {R.color.blue_grey_bg_light, R.color.blue_bg_light};

    public interface onRecycleClickListener {
        void onItemClicked(int pos);
    }

    public void clearClick() {
        lastClick = -1;
        click = 0;
        notifyDataSetChanged();
    }
    public void clearData() {
        // Empties the held list object itself, which is the same list the caller passed in, not a
        // copy.
        cekdowns.clear();
        lastClick = -1;
        click = 0;
        notifyDataSetChanged();
    }

    public void updateList(final List<Downline> newlist){
        lastClick = -1;
        click = 0;
        // With no list yet there is nothing to diff against, so the whole new list is announced as
        // inserted.
        if(cekdowns == null){
            cekdowns = newlist;
            notifyItemRangeInserted(0, cekdowns.size());
        } else {
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return cekdowns.size();
                }

                @Override
                public int getNewListSize() {
                    return newlist.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Rows match by id alone; the content check below then decides whether a
                    // matched row is rebound.
                    return cekdowns.get(oldItemPosition).getId() == newlist.get(newItemPosition).getId();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    Downline newpro = newlist.get(newItemPosition);
                    Downline oldpro = cekdowns.get(oldItemPosition);
                    // Kode and Nama compare null-safely through TextUtils.equals, but getSaldo on
                    // the new item must not be null, or equals throws.
                    return newpro.getId() == oldpro.getId()
                            && TextUtils.equals(newpro.getKode(), oldpro.getKode())
                            && TextUtils.equals(newpro.getNama(), oldpro.getNama())
                            && newpro.getSaldo().equals(oldpro.getSaldo());
                }
            });
            // Assigned after calculateDiff, whose callback reads the old list, and before
            // dispatchUpdatesTo, so the notify calls it issues see the new size and items.
            cekdowns = newlist;
            result.dispatchUpdatesTo(this);
        }
    }

    public void setFilter(List<Downline> newlist) {
        cekdowns = newlist;
        lastClick = -1;
        click = 0;
        notifyDataSetChanged();
    }

    public DownAdapter(Context context, List<Downline> cekdowns) {
        this.cekdowns = cekdowns;
        this.context = context;
    }

    public void setOnRecycleClickListener(onRecycleClickListener listener){
        this.mListener = listener;
    }

    @NonNull @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_list_down, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView list;
        private TextView txtKode, txtNama, txtSaldo;
        private RelativeLayout rl_produk;

        public ViewHolder(View itemView) {
            super(itemView);
            txtKode = itemView.findViewById(R.id.txtKode);
            txtNama = itemView.findViewById(R.id.txtNama);
            txtSaldo = itemView.findViewById(R.id.txtSaldo);
            rl_produk = itemView.findViewById(R.id.rl_produk);
            list = itemView.findViewById(R.id.list);
        }
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull final DownAdapter.ViewHolder viewHolder, final int position) {
        Downline cekdown = cekdowns.get(position);

        // Shades alternate by position parity: row 3 gives 3 % 2 = 1 and blue_bg_light, row 4
        // gives 0 and blue_grey_bg_light.
        int i_color = ContextCompat.getColor(context, backgroundColors[position % 2]);
        viewHolder.list.setCardBackgroundColor(i_color);

        viewHolder.txtKode.setText(cekdown.getKode());
        viewHolder.txtNama.setText(cekdown.getNama());
        viewHolder.txtSaldo.setText(cekdown.getSaldo());

        viewHolder.rl_produk.setBackground(context.getResources().getDrawable(R.drawable.stroke_trans));
        viewHolder.rl_produk.setOnClickListener(view -> {
            if (click == 0) {
                // The holder's current adapter position is read at tap time instead of the
                // captured position, which can be stale after items move.
                DownAdapter.lastClick = viewHolder.getAdapterPosition();
                click = 1;
            } else {
                DownAdapter.lastClick = -1;
                click = 0;
            }
            mListener.onItemClicked(DownAdapter.lastClick);
            notifyDataSetChanged();
        });
        // The transparent stroke is needed in the else branch too, so a row that lost the
        // selection is redrawn plain.
        if (lastClick == position) {
            viewHolder.rl_produk.setBackground(context.getResources().getDrawable(R.drawable.stroke_red));
        } else {
            viewHolder.rl_produk.setBackground(context.getResources().getDrawable(R.drawable.stroke_trans));
        }
    }

    @Override
    public int getItemCount() {
        return cekdowns.size();
    }
}
