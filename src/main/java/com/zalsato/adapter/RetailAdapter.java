/*
 * Shows an array of nominal strings as tappable boxes and highlights a single chosen box with a
 * red stroke. Taps toggle the selection in lastClick and click, report it to the
 * onRecycleClickListener, then redraw. clearClick drops the selection without touching the values.
 */
package com.zalsato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;

public class RetailAdapter extends RecyclerView.Adapter<RetailAdapter.ViewHolder> {

    /**
     * The array is used as passed; its length fixes the item count.
     */
    private String[] NominalValue;
    private Context context;
    /**
     * lastClick and click belong to each RetailAdapter instance.
     */
    private int lastClick = -1;
    private int click = 0;

    /**
     * Used inside the tap handler without a null check, so it must be set before the first tap.
     */
    private onRecycleClickListener mListener;

    public RetailAdapter(Context context, String[] NominalValue) {
        this.NominalValue = NominalValue;
        this.context = context;
    }

    public void clearClick() {
        this.lastClick = -1;
        this.click = 0;
        notifyDataSetChanged(); // let your adapter know about the changes and reload view.
    }

    public void setOnRecycleClickListener(onRecycleClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public RetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_list_retail, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RetailAdapter.ViewHolder holder, final int position) {
        final String model = NominalValue[position];
        holder.textView.setText(model);
        holder.rl_nom.setBackground(context.getResources().getDrawable(R.drawable.stroke_white));
        holder.rl_nom.setOnClickListener(view -> {
            // A tap with nothing selected selects this box; a tap while any box is selected clears
            // the selection. Tapping box 1, then box 3, reports 1 and then -1.
            if (click == 0) {
                lastClick = position;
                click = 1;
            } else {
                lastClick = -1;
                click = 0;
            }
            // The listener hears the new value before notifyDataSetChanged redraws the strokes.
            mListener.onItemClicked(lastClick);
            notifyDataSetChanged();
        });
        // Each bind sets the stroke in both cases so only the selected position is red.
        if (lastClick == position) {
            holder.rl_nom.setBackground(context.getResources().getDrawable(R.drawable.stroke_red));
        } else {
            holder.rl_nom.setBackground(context.getResources().getDrawable(R.drawable.stroke_white));
        }
    }

    @Override
    public int getItemCount() {
        return NominalValue.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private RelativeLayout rl_nom;

        public ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.txtNom);
            rl_nom = view.findViewById(R.id.rl_nom);
        }
    }

    public interface onRecycleClickListener {
        void onItemClicked(int position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type per position, so a holder is recycled only for its own position.
     */
    public int getItemViewType(int position) {
        return position;
    }
}
