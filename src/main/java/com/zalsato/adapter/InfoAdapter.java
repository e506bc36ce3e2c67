/*
 * Displays Info entries in a list, each row either as a banner image card with its tag or as plain
 * text with date, tag and body. The choice is made per row in onBindViewHolder from whether the
 * banner string is empty. clearData empties the backing list and redraws.
 */
package com.zalsato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.utils.Info;

import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoHolder> {

    /**
     * Stored as passed, so clearData clears the caller's own list.
     */
    private List<Info> info;
    private Context context;

    public InfoAdapter(Context context, List<Info> info) {
        this.info = info;
        this.context = context;
    }

    public void clearData() {
        info.clear(); // clear list
        notifyDataSetChanged(); // let your adapter know about the changes and reload view.
    }

    @NonNull
    @Override
    public InfoAdapter.InfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_info, parent, false);
        InfoAdapter.InfoHolder infoHolder = new InfoHolder(view);
        return infoHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final InfoAdapter.InfoHolder holder, final int position) {
        // position must lie within the list; List.get throws IndexOutOfBoundsException otherwise.
        final Info model = info.get(position);
        // All three texts are set even when banner mode hides two of them.
        holder.info_tgl.setText(model.getInfo_tgl());
        holder.info_tag.setText(model.getInfo_tag());
        holder.info_tv.setText(model.getInfo_tv());
        String banner = model.getInfo_banner();
        // A non-empty banner shows the card and tag, hides date and body, and loads the image
        // through GlideApp; an empty one does the reverse and loads nothing. Both branches set
        // every visibility so a rebound row never keeps the other mode's state.
        if (!banner.isEmpty()) {
            holder.info_banner_cv.setVisibility(View.VISIBLE);
            holder.info_tgl.setVisibility(View.GONE);
            holder.info_tag.setVisibility(View.VISIBLE);
            holder.info_tv.setVisibility(View.GONE);
            GlideApp.with(holder.itemView).load(banner).fitCenter().into(holder.info_banner);
        } else {
            holder.info_banner_cv.setVisibility(View.GONE);
            holder.info_tgl.setVisibility(View.VISIBLE);
            holder.info_tag.setVisibility(View.VISIBLE);
            holder.info_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return info.size();
    }

    static class InfoHolder extends RecyclerView.ViewHolder {

        TextView info_tv, info_tgl, info_tag;
        ImageView info_banner;
        CardView info_banner_cv;
        RelativeLayout info_text;
        View itemView;

        InfoHolder(View itemView) {
            super(itemView);
            info_tgl = itemView.findViewById(R.id.info_tgl);
            info_tag = itemView.findViewById(R.id.info_tag);
            info_tv = itemView.findViewById(R.id.info_tv);
            info_banner = itemView.findViewById(R.id.info_banner);
            info_text = itemView.findViewById(R.id.info_text);
            info_banner_cv = itemView.findViewById(R.id.info_banner_cv);
            this.itemView = itemView;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Using the position as view type keeps each holder tied to one position.
     */
    public int getItemViewType(int position) {
        return position;
    }
}
