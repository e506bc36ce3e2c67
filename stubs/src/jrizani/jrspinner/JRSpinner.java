// Stand-in written for this project, replacing the JRSpinner library (jrizani.jrspinner).
package jrizani.jrspinner;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A read-only field that opens a list dialog of its items when clicked; the chosen item is shown in
 * the field and its position is passed to the listener.
 */
public class JRSpinner extends AppCompatEditText {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private String[] items = new String[0];
    private OnItemClickListener listener;

    public JRSpinner(Context context) {
        this(context, null);
    }

    public JRSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setCursorVisible(false);
        setLongClickable(false);
        setOnClickListener(v -> showDialog());
    }

    public void setItems(String[] items) {
        this.items = items == null ? new String[0] : items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the item at position in the field without calling the listener. */
    public void select(int position) {
        if (position >= 0 && position < items.length) setText(items[position]);
    }

    public void clear() {
        setText("");
    }

    private void showDialog() {
        if (!isEnabled()) return;
        CharSequence title = getHint();
        new AlertDialog.Builder(getContext())
                .setTitle(title == null ? "" : title)
                .setItems(items, (dialog, which) -> {
                    setText(items[which]);
                    if (listener != null) listener.onItemClick(which);
                })
                .show();
    }
}
