// Stand-in written for this project, replacing the ElegantNumberButton of com.cepheuen.elegantnumberbutton:lib.
package com.cepheuen.elegantnumberbutton.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A "-" button, the current number and a "+" button. The number stays within the range (1 and up
 * unless set), and the listener hears every press of either button.
 */
public class ElegantNumberButton extends LinearLayout {

    /** Told after "-" or "+" was pressed; the view passed is the pressed button. */
    public interface OnClickListener {
        void onClick(View view);
    }

    private final TextView numberView;
    private int min = 1;
    private int max = Integer.MAX_VALUE;
    private int number = 1;
    private OnClickListener listener;

    public ElegantNumberButton(Context context) {
        this(context, null);
    }

    public ElegantNumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(6 * density);
        border.setStroke(Math.round(density), 0xFF9E9E9E);
        setBackground(border);
        TextView minus = part("\u2212");
        numberView = part("");
        TextView plus = part("+");
        minus.setOnClickListener(v -> press(v, -1));
        plus.setOnClickListener(v -> press(v, 1));
        addView(minus, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(numberView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(plus, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        show();
    }

    public void setRange(Integer min, Integer max) {
        this.min = min;
        this.max = max;
        setValue(number);
    }

    public String getNumber() {
        return String.valueOf(number);
    }

    /** Sets the number, kept within the range; text that is not a number is ignored. */
    public void setNumber(String number) {
        try {
            setValue(Integer.parseInt(number.trim()));
        } catch (RuntimeException ignored) {
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    private void press(View button, int delta) {
        setValue((long) number + delta);
        if (listener != null) listener.onClick(button);
    }

    private void setValue(long value) {
        number = (int) Math.max(min, Math.min(max, value));
        show();
    }

    private void show() {
        numberView.setText(String.valueOf(number));
    }

    private TextView part(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
