/*
 * Binds a list of ChatMenu entries to single-text rows of a RecyclerView, each row showing the
 * entry's getChat_tv text. A tap on a row's text passes the tapped view and that same text to the
 * listener stored through setOnTextClickListener, then rebinds every row with
 * notifyDataSetChanged.
 */
package com.zalsato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.utils.ChatMenu;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {
    private ArrayList<ChatMenu> menuGrids;
    private Context context;

    /**
     * Held per instance, so each ChatAdapter uses the listener set on it. It must be set
     * before the first tap.
     */
    private onTextClickListener mListener;
    public interface onTextClickListener {
        void onItemClicked(View view, String chat);
    }

    public void setOnTextClickListener(onTextClickListener listener){
        this.mListener = listener;
    }

    public ChatAdapter(Context context, ArrayList<ChatMenu> menuGrids) {
        // The list is held by reference, not copied, so later edits the caller makes to it appear
        // after the next notify call.
        this.menuGrids = menuGrids;
        this.context = context;
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_chat, parent, false);
        return new ChatHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only recycled for the position it was
        // created at.
        return position;
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, final int position) {
        final ChatMenu menu = menuGrids.get(position);

        holder.textView.setText(menu.getChat_tv());
        holder.textView.setOnClickListener(view -> {
            mListener.onItemClicked(view, menu.getChat_tv());
            // Runs after the listener, so any change the listener makes to the held list is drawn.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return menuGrids.size();
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView textView;

        ChatHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            textView = itemView.findViewById(R.id.cek_chat);
        }
    }
}
