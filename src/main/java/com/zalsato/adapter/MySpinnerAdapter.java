/*
 * Feeds a PowerSpinnerView dropdown with IconSpinnerItem rows, each a TextView with the item's
 * text and a leading icon. setItems replaces the held items and redraws. Tapping a row calls
 * notifyItemSelected, which records the new index, updates the spinner view's text and tells the
 * selection listener. index stays -1 until something is selected.
 */
package com.zalsato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerInterface;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.List;

public class MySpinnerAdapter extends RecyclerView.Adapter<MySpinnerAdapter.ViewHolder> implements PowerSpinnerInterface<IconSpinnerItem>  {

    /**
     * Owned by the adapter: setItems copies entries in rather than keeping the caller's list.
     */
    private List<IconSpinnerItem> spinnerItems = new ArrayList<>();
    private OnSpinnerItemSelectedListener<IconSpinnerItem> onSpinnerItemSelectedListener = null;
    private PowerSpinnerView spinnerView;
    /**
     * -1 means no selection; notifyItemSelected reads it as the old index before overwriting it.
     */
    private int index = -1;

    public MySpinnerAdapter(PowerSpinnerView powerSpinnerView) {
        this.spinnerView = powerSpinnerView;
    }

    public void setItems(List<? extends IconSpinnerItem> items) {
        // Clearing first means items from an earlier call never remain, and passing an empty list
        // leaves the dropdown empty.
        this.spinnerItems.clear();
        this.spinnerItems.addAll(items);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row (item_default, a TextView) shows the item's text with its icon at the start.
        IconSpinnerItem item = spinnerItems.get(position);
        TextView row = (TextView) holder.itemView;
        row.setText(item.getText());
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        // position is fixed when the row is bound; items changed later go through setItems, whose
        // notifyDataSetChanged rebinds rows with fresh positions.
        holder.itemView.setOnClickListener(view -> {
            notifyItemSelected(position);
        });
    }

    @Override
    public int getItemCount() {
        return spinnerItems.size();
    }

    @Override
    public PowerSpinnerView getSpinnerView() {
        return null;
    }

    @Override
    public void setOnSpinnerItemSelectedListener(@NonNull OnSpinnerItemSelectedListener<IconSpinnerItem> onSpinnerItemSelectedListener) {
        this.onSpinnerItemSelectedListener = onSpinnerItemSelectedListener;
    }

    /**
     * Sends the chosen item's text to the spinner view first, then passes the previous selection
     * (-1 and null if none) and the new index and item to the listener. The index must be in
     * 0..size-1, and a listener must already be set.
     */
    @Override
    public void notifyItemSelected(int index) {
        int oldIndex = this.index;
        this.index = index;
        spinnerView.notifyItemSelected(index, spinnerItems.get(index).getText());
        onSpinnerItemSelectedListener.onItemSelected(oldIndex, oldIndex == -1 ? null : spinnerItems.get(oldIndex), index, spinnerItems.get(index));
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        // Changes the stored index only: neither the spinner view nor the listener hears about it,
        // but the next notifyItemSelected reports this value as the old index.
        this.index = index;
    }

    @Override
    public OnSpinnerItemSelectedListener<IconSpinnerItem> getOnSpinnerItemSelectedListener() {
        return onSpinnerItemSelectedListener;
    }
}
