/*
 * Renders MenuGrid entries as grid tiles, each showing a label in the entry's own text color and
 * an icon loaded through GlideApp. The gridLay string given to the constructor picks one of four
 * tile layouts in onCreateViewHolder. When gridLay is "0", onBindViewHolder also shifts every tile
 * after the first four upward. Tapping a tile's icon passes the label and position to the listener
 * from setOnTextClickListener, then redraws every tile.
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

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.HexagonHolder> {

    private final int[] startColors = {R.color.orange_inactive,
            R.color.purple_inactive,
            R.color.green_inactive,
            R.color.blue_inactive,
            R.color.red_inactive};
    private final int[] endColors = {R.color.red_full,
            R.color.violet_full,
            R.color.purple_full,
            R.color.yellow_full,
            R.color.orange_full,
            R.color.blue_full,
            R.color.green_full};
    private ArrayList<MenuGrid> menuGrids;
    private Context context;
    /**
     * Must be "0", "1", "2" or "3"; any other value leaves the view null when a holder is created.
     */
    private String gridLay;

    /**
     * Has to be set before the first icon tap, because the click handler calls it without a null
     * check.
     */
    private onTextClickListener mListener;

    public GridAdapter(Context context, ArrayList<MenuGrid> menuGrids, String gridLay) {
        this.menuGrids = menuGrids;
        this.context = context;
        this.gridLay = gridLay;
    }

    public void setOnTextClickListener(GridAdapter.onTextClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public HexagonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // viewType is not consulted, so every tile of one adapter uses the same layout.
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
        GridAdapter.HexagonHolder hexagonHolder = new HexagonHolder(view);
        return hexagonHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HexagonHolder holder, final int position) {
        if (gridLay.equals("0")) {
            int paddingDp = -17;
            // For example, -17 dp on a display of density 2.625 gives -44.625, which the int cast
            // truncates to -44 px.
            int paddingPx = pxFromDp(holder.linearLayout.getContext(), paddingDp);
            GridLayoutManager.LayoutParams linearParams = (GridLayoutManager.LayoutParams)holder.linearLayout.getLayoutParams();
            // Positions 0 to 3 get no top margin, and every later tile is pulled up by 17 dp;
            // setting the margin in both branches keeps a rebound holder from carrying the wrong
            // offset.
            if (position < 4) linearParams.setMargins(0, 0, 0, 0);
            else linearParams.setMargins(0, paddingPx, 0, 0);
            holder.linearLayout.setLayoutParams(linearParams);
        }
        final MenuGrid model = menuGrids.get(position);
        String icon = model.getmIconUrl();
        int iconDefault = model.getmIcon();

        holder.textView.setText(model.getnButton());
        // Color.parseColor throws IllegalArgumentException if the color string cannot be parsed.
        holder.textView.setTextColor(Color.parseColor(model.getmTextColor()));
        // A non-empty URL takes priority over the resource icon; with an empty URL and resource id
        // 0 the image is left untouched.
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

    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position becomes its own view type, so a holder is only ever recycled for the same
     * position.
     */
    public int getItemViewType(int position) {
        return position;
    }

    public interface onTextClickListener {
        void onItemClicked(View view, String nButton, int position);
    }
}
