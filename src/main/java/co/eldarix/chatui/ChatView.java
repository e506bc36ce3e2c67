/*
 * Builds a chat screen in code and passes user actions on to listeners that the host sets. The
 * constructor pins an input bar to the bottom and fills the space above it with a RecyclerView.
 * The inner adapter and holder draw the shared messages list as bubbles aligned left or right. The
 * send button goes through send, which asks OnSentMessageListener and appends through addMessage
 * only when it returns true. addMessage and clearMessages move to the main thread first, so the
 * list and adapter are touched only there. A text watcher and a delayed Runnable on the
 * main-thread Handler turn keystrokes into start-typing and stop-typing events.
 */
package co.eldarix.chatui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import co.eldarix.chatui.models.ChatMessage;

/**
 * Chat screen built in code: a scrolling list of bubbles (sent on the right, received on the
 * left, each with its time) above an input bar with attach, contact, clear and send buttons.
 */
public class ChatView extends RelativeLayout {
    /**
     * send calls this with a new SENT message. Returning false adds nothing and leaves the text in
     * the input. If no listener is set, the send button does nothing.
     */
    public interface OnSentMessageListener {
        /** Return true to show the message as sent and empty the input. */
        boolean sendMessage(ChatMessage message);
    }

    /**
     * Both events are gated by the typing flag, so they alternate. The start event fires on the
     * first non-empty change after idle. The stop event fires after TYPING_TIMEOUT with no
     * changes, or at once when a message is sent.
     */
    public interface TypingListener {
        void userStartedTyping();

        void userStoppedTyping();
    }

    public interface OnAttachListener {
        void onAttach();
    }

    public interface OnContactListener {
        void onContact();
    }

    public interface OnClearListener {
        void onClear();
    }

    /**
     * Milliseconds without a non-empty text change before the stop-typing event fires.
     */
    private static final long TYPING_TIMEOUT = 1500;

    /**
     * Backing list for the adapter. It is changed only on the main thread, and each change is
     * followed by a notify call so RecyclerView stays in step.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in one field so that removeCallbacks can cancel the pending timeout; a fresh lambda on
     * each call would never match it.
     */
    private final Runnable stoppedTyping = this::stopTyping;
    private final RecyclerView list;
    private final EditText input;
    private OnSentMessageListener sentListener;
    private TypingListener typingListener;
    private OnAttachListener attachListener;
    private OnContactListener contactListener;
    private OnClearListener clearListener;
    /**
     * True between a userStartedTyping call and the matching userStoppedTyping call.
     */
    private boolean typing;

    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        // The list's ABOVE rule near the end of the constructor needs this id.
        bar.setId(View.generateViewId());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bar, barParams);

        bar.addView(button(android.R.drawable.ic_menu_add, "Menu",
                v -> { if (attachListener != null) attachListener.onAttach(); }));
        bar.addView(button(android.R.drawable.ic_menu_call, "Kontak",
                v -> { if (contactListener != null) contactListener.onContact(); }));
        // The clear button only asks for confirmation; the actual clearing is left to the
        // OnClearListener.
        bar.addView(button(android.R.drawable.ic_menu_delete, "Hapus", v -> confirmClear()));
        input = new EditText(context);
        input.setHint("Ketik pesan");
        input.setMaxLines(4);
        // Zero width with weight 1 lets the input take all the bar width the four buttons leave.
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(button(android.R.drawable.ic_menu_send, "Kirim", v -> send()));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This early return stops send's setText("") from restarting the timer after
                // stopTyping has run. Deleting all text by hand therefore ends typing only through
                // the timeout.
                if (s.length() == 0) return;
                if (!typing) {
                    typing = true;
                    if (typingListener != null) typingListener.userStartedTyping();
                }
                // Each change pushes the deadline back, so the stop event fires 1500 ms after the
                // last change: changes at 0, 1000 and 2000 ms give a stop at 3500 ms.
                handler.removeCallbacks(stoppedTyping);
                handler.postDelayed(stoppedTyping, TYPING_TIMEOUT);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        list = new RecyclerView(context);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        // Stacking from the end keeps a short conversation at the bottom, next to the input bar.
        manager.setStackFromEnd(true);
        list.setLayoutManager(manager);
        list.setAdapter(new MessageAdapter());
        LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listParams.addRule(ABOVE, bar.getId());
        addView(list, listParams);
    }

    public void setOnSentMessageListener(OnSentMessageListener listener) {
        sentListener = listener;
    }

    public void setTypingListener(TypingListener listener) {
        typingListener = listener;
    }

    public void setOnAttachListener(OnAttachListener listener) {
        attachListener = listener;
    }

    public void setOnContactListener(OnContactListener listener) {
        contactListener = listener;
    }

    public void setOnClearListener(OnClearListener listener) {
        clearListener = listener;
    }

    public EditText getInputEditText() {
        return input;
    }

    public String getTypedMessage() {
        return input.getText().toString();
    }

    /** Appends a bubble and scrolls to it; may be called from any thread. */
    public void addMessage(ChatMessage message) {
        // A call from another thread is re-posted to the main looper and returns at once. The
        // bubble appears later, in the order the posts were made.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> addMessage(message));
            return;
        }
        messages.add(message);
        // Only the new row is announced, then the list scrolls to it. For example, the fourth
        // message is inserted and scrolled to at index 3.
        list.getAdapter().notifyItemInserted(messages.size() - 1);
        list.scrollToPosition(messages.size() - 1);
    }

    public void clearMessages() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::clearMessages);
            return;
        }
        messages.clear();
        // Every row is gone, so a full refresh is used instead of a range notification.
        list.getAdapter().notifyDataSetChanged();
    }

    private void send() {
        // Trimming makes whitespace-only input do nothing and strips leading and trailing spaces
        // from the sent text.
        String text = getTypedMessage().trim();
        if (text.isEmpty()) return;
        ChatMessage message = new ChatMessage(text, System.currentTimeMillis(),
                ChatMessage.Type.SENT, ChatMessage.ContentType.TEXT);
        if (sentListener != null && sentListener.sendMessage(message)) {
            addMessage(message);
            input.setText("");
            // Sending ends the typing state at once instead of waiting for the timeout.
            stopTyping();
        }
    }

    private void stopTyping() {
        // Cancelling the pending timeout first keeps the timer from running after a direct call.
        // The typing flag makes any second call report nothing.
        handler.removeCallbacks(stoppedTyping);
        if (typing) {
            typing = false;
            if (typingListener != null) typingListener.userStoppedTyping();
        }
    }

    private void confirmClear() {
        // Without a clear listener the dialog is never shown, because confirming would have no
        // effect.
        if (clearListener == null) return;
        new AlertDialog.Builder(getContext())
                .setMessage("Hapus semua pesan?")
                .setPositiveButton("Hapus", (d, w) -> clearListener.onClear())
                .setNegativeButton("Batal", null)
                .show();
    }

    private ImageButton button(int icon, String label, OnClickListener click) {
        ImageButton b = new ImageButton(getContext());
        b.setImageResource(icon);
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setContentDescription(label);
        b.setOnClickListener(click);
        return b;
    }

    /**
     * Converts density-independent pixels to screen pixels, truncating the result. For example, 10
     * dp at density 2.0 gives 20.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Reads the enclosing view's messages list directly, so every change to that list must be
     * followed by a notify call.
     */
    private class MessageAdapter extends RecyclerView.Adapter<BubbleHolder> {
        @NonNull
        @Override
        public BubbleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a full-width FrameLayout, so the bubble inside it can be pushed to
            // either side by gravity.
            return new BubbleHolder(new FrameLayout(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull BubbleHolder holder, int position) {
            holder.bind(messages.get(position));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    /**
     * The bubble views are built once per holder, and bind changes only their content and
     * placement. RecyclerView reuses holders across positions.
     */
    private class BubbleHolder extends RecyclerView.ViewHolder {
        final LinearLayout bubble = new LinearLayout(getContext());
        final TextView sender = new TextView(getContext());
        final TextView text = new TextView(getContext());
        final TextView time = new TextView(getContext());

        BubbleHolder(FrameLayout row) {
            super(row);
            row.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(dp(10), dp(6), dp(10), dp(6));
            sender.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            sender.setTextColor(Color.rgb(0, 121, 107));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(Color.BLACK);
            text.setTextIsSelectable(true);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            time.setTextColor(Color.GRAY);
            time.setGravity(Gravity.END);
            bubble.addView(sender);
            bubble.addView(text);
            bubble.addView(time, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(bubble);
        }

        void bind(ChatMessage message) {
            // Any type other than SENT, including null, is drawn as a received bubble.
            boolean sent = message.getType() == ChatMessage.Type.SENT;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    sent ? Gravity.END : Gravity.START);
            // The margins are mirrored: a sent bubble keeps 48 dp free on the left and 8 dp on the
            // right, a received one the reverse. As a result, no bubble spans the full width.
            params.setMargins(sent ? dp(48) : dp(8), dp(4), sent ? dp(8) : dp(48), dp(4));
            bubble.setLayoutParams(params);
            // A new background is made on each bind because a reused holder may switch direction
            // and therefore colour.
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dp(10));
            shape.setColor(sent ? Color.rgb(220, 248, 198) : Color.WHITE);
            bubble.setBackground(shape);
            // A name shows only on received bubbles with a non-empty sender. Otherwise the view is
            // set back to GONE, because a reused holder may have shown a name before.
            boolean named = !sent && !TextUtils.isEmpty(message.getSender());
            sender.setVisibility(named ? VISIBLE : GONE);
            sender.setText(named ? message.getSender() : "");
            text.setText(message.getMessage());
            time.setText(message.getFormattedTime());
        }
    }
}
