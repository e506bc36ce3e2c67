/*
 * Builds a grid of MenuGrid tiles, each showing the entry's label in the entry's text color string
 * and an icon that GlideApp loads from a URL or a drawable resource. Which of four tile layouts is
 * inflated depends only on the gridLay string passed in at construction. Layout "0" also shifts
 * every tile after the first four upward. An icon tap hands the label and adapter position to the
 * registered onTextClickListener, after which the whole grid is rebound.
 */
package com.zalsato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.model.MenuGrid;

import java.util.ArrayList;

public class GridAdapterM extends RecyclerView.Adapter<GridAdapterM.HexagonHolder> {

    private final int[] startColors = {
            R.color.orange_inactive,
            R.color.purple_inactive,
            R.color.green_inactive,
            R.color.blue_inactive,
            R.color.red_inactive};
    private final int[] endColors = {
            R.color.red_full,
            R.color.violet_full,
            R.color.purple_full,
            R.color.yellow_full,
            R.color.orange_full,
            R.color.blue_full,
            R.color.green_full};
    /**
     * Called without a null check when an icon is tapped, so setOnTextClickListener must run
     * first.
     */
    private onTextClickListener mListener;
    private ArrayList<MenuGrid> menuGrids;
    private Context context;
    /**
     * Expected to be "0" to "3"; for any other string onCreateViewHolder has no layout to inflate
     * and passes a null view on.
     */
    private String gridLay;

    public GridAdapterM(Context context, ArrayList<MenuGrid> menuGrids, String gridLay) {
        this.menuGrids = menuGrids;
        this.context = context;
        this.gridLay = gridLay;
    }

    public void setOnTextClickListener(onTextClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public HexagonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        switch (gridLay) {
            case "0":
                view = LayoutInflater.from(context).inflate(R.layout.hexa_tv4, parent, false);
                break;
            case "1":
                view = LayoutInflater.from(context).inflate(R.layout.hexa_tv2, parent, false);
                break;
            case "2":
                view = LayoutInflater.from(context).inflate(R.layout.hexa_tv3, parent, false);
                break;
            case "3":
                view = LayoutInflater.from(context).inflate(R.layout.hexa_tv, parent, false);
                break;
            default:
                break;
        }
        GridAdapterM.HexagonHolder hexagonHolder = new HexagonHolder(view);
        return hexagonHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HexagonHolder holder, final int position) {
        if (gridLay.equals("0")) {
            int paddingDp = -17;
            // dp is multiplied by screen density and cut to an int: at density 3.0, -17 dp becomes
            // -51 px.
            int paddingPx = pxFromDp(holder.linearLayout.getContext(), paddingDp);
            GridLayoutManager.LayoutParams linearParams = (GridLayoutManager.LayoutParams) holder.linearLayout.getLayoutParams();
            // The first four positions keep a zero top margin; from position 4 on, the negative
            // margin overlaps each tile with the ones above. Both branches set a margin so the
            // value always matches the current position.
            if (position < 4) linearParams.setMargins(0, 0, 0, 0);
            else linearParams.setMargins(0, paddingPx, 0, 0);
            holder.linearLayout.setLayoutParams(linearParams);
        }
        final MenuGrid model = menuGrids.get(position);
        String icon = model.getmIconUrl();
        int iconDefault = model.getmIcon();

        holder.textView.setText(model.getnButton());
        // Throws IllegalArgumentException when the model's color string is not one
        // Color.parseColor understands.
        holder.textView.setTextColor(Color.parseColor(model.getmTextColor()));
        // The URL icon is preferred; the resource id is used only when the URL is empty, and
        // nothing is loaded when the id is also 0.
        if (!icon.isEmpty()) {
            GlideApp.with(holder.itemView).load(icon).fitCenter().into(holder.imageView);
        } else if (iconDefault != 0) {
            GlideApp.with(holder.itemView).load(iconDefault).fitCenter().into(holder.imageView);
        }
        holder.imageView.setOnClickListener(view -> {
            mListener.onItemClicked(view, model.getnButton(), position);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return menuGrids.size();
    }

    private int pxFromDp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    static class HexagonHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView imageView;
        View itemView;
        LinearLayout linearLayout;

        HexagonHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            textView = itemView.findViewById(R.id.tv_1);
            imageView = itemView.findViewById(R.id.iv_1);
            linearLayout = itemView.findViewById(R.id.ll_1);
        }
    }

    public interface onTextClickListener {
        void onItemClicked(View view, String nButton, int position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A distinct view type per position means RecyclerView never hands a holder made for one
     * position to another; onCreateViewHolder still ignores the type.
     */
    public int getItemViewType(int position) {
        return position;
    }
}
