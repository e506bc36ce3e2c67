// Stand-in written for this project, replacing the SwitchMultiButton library (lib.kingja.switchbutton).
package lib.kingja.switchbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs of which one is selected. The tabs come from the XML attribute app:switchTabs (a
 * string-array reference, or a comma list), the first selection from app:selectedTab and the colour
 * from app:selectedColor.
 */
public class SwitchMultiButton extends LinearLayout {

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    private String[] tabs = {"L", "R"};
    private int selectedTab;
    private int color = 0xffeb7b00;
    private OnSwitchListener listener;

    public SwitchMultiButton(Context context) {
        this(context, null);
    }

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Attributes are matched by bare name, and only these three are read; the library's other
        // attributes, such as textSize and strokeWidth, are ignored here, so text is always 14sp
        // and the border always 1dp wide.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            int res = attrs.getAttributeResourceValue(i, 0);
            try {
                if ("switchTabs".equals(name)) {
                    tabs = res != 0 ? getResources().getStringArray(res) : attrs.getAttributeValue(i).split(",");
                } else if ("selectedTab".equals(name)) {
                    selectedTab = attrs.getAttributeIntValue(i, 0);
                } else if ("selectedColor".equals(name)) {
                    color = res != 0 ? getResources().getColor(res, null) : attrs.getAttributeIntValue(i, color);
                }
            } catch (RuntimeException ignored) {
                // A value of an unexpected type keeps the default.
            }
        }
        build();
    }

    public SwitchMultiButton setText(String... texts) {
        tabs = texts;
        build();
        return this;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public SwitchMultiButton setSelectedTab(int tab) {
        if (tab < 0 || tab >= tabs.length) return this;
        selectedTab = tab;
        refresh();
        if (listener != null) listener.onSwitch(tab, tabs[tab]);
        return this;
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener l) {
        listener = l;
        return this;
    }

    private void build() {
        removeAllViews();
        if (selectedTab >= tabs.length) selectedTab = 0;
        float dp = getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(4 * dp);
        border.setStroke(Math.round(dp), color);
        setBackground(border);
        for (int i = 0; i < tabs.length; i++) {
            final int pos = i;
            TextView tv = new TextView(getContext());
            tv.setText(tabs[i].trim());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setPadding(0, Math.round(6 * dp), 0, Math.round(6 * dp));
            tv.setOnClickListener(v -> {
                if (pos != selectedTab && isEnabled()) setSelectedTab(pos);
            });
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            boolean on = i == selectedTab;
            tv.setBackgroundColor(on ? color : Color.TRANSPARENT);
            tv.setTextColor(on ? Color.WHITE : color);
        }
    }
}
