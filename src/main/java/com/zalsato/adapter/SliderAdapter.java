/*
 * Feeds an image slider. renewItems swaps in a copy of the list and redraws, each page is a bare
 * ImageView that fills the slider, and binding loads the item's image URL into it through Glide.
 */
package com.zalsato.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smarteist.autoimageslider.SliderViewAdapter;
import com.zalsato.utils.SliderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Slider pages: one full-size image per SliderItem, loaded from its URL with Glide.
 */
public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderHolder> {
    private final Context context;
    private List<SliderItem> items = new ArrayList<>();

    public SliderAdapter(Context context) {
        this.context = context;
    }

    public void renewItems(List<SliderItem> sliderItems) {
        // A copy, so later changes to the caller's list leave the pages alone until the next
        // renewItems.
        items = new ArrayList<>(sliderItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SliderHolder onCreateViewHolder(ViewGroup parent) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the image to the page and ignores its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        return new SliderHolder(image);
    }

    @Override
    public void onBindViewHolder(SliderHolder holder, int position) {
        // Loading into a reused holder's view replaces the request that view had before.
        GlideApp.with(holder.image).load(items.get(position).getImageUrl()).into(holder.image);
    }

    static class SliderHolder extends SliderViewAdapter.ViewHolder {
        final ImageView image;

        SliderHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
