// Stand-in written for this project, replacing the date range picker library com.archit.calendardaterangepicker (DateRangeCalendarView).
package com.archit.calendardaterangepicker.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month calendar with previous/next buttons. The first tap picks a start date, the next tap on
 * the same or a later day picks the range end (an earlier day starts over). Dates handed to the
 * listener are at midnight.
 */
public class DateRangeCalendarView extends LinearLayout {

    private final Calendar month = Calendar.getInstance();
    private final TextView title;
    private final TextView[] cells = new TextView[42];
    private final Calendar[] cellDates = new Calendar[42];
    private final int accent;
    private Calendar start;
    private Calendar end;
    private CalendarListener listener;

    public DateRangeCalendarView(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to LinearLayout. This stub reads none of the styling attributes that
     * the library's view takes from XML, so its colors come from the theme's colorPrimary or a
     * fixed blue.
     */
    public DateRangeCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedValue value = new TypedValue();
        accent = context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT ? value.data : 0xFF2196F3;
        clearTime(month);
        month.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = cell("\u2039", 24);
        TextView next = cell("\u203A", 24);
        title = cell("", 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        prev.setOnClickListener(v -> moveMonth(-1));
        next.setOnClickListener(v -> moveMonth(1));
        header.addView(prev, new LayoutParams(dp(48), dp(48)));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(dp(48), dp(48)));
        addView(header);

        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout weekdays = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            int day = (month.getFirstDayOfWeek() - 1 + i) % 7 + 1;
            TextView name = cell(names[day], 12);
            name.setTextColor(Color.GRAY);
            weekdays.addView(name, new LayoutParams(0, dp(32), 1f));
        }
        addView(weekdays);

        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                final int index = row * 7 + col;
                cells[index] = cell("", 14);
                cells[index].setOnClickListener(v -> onDayTapped(cellDates[index]));
                week.addView(cells[index], new LayoutParams(0, dp(40), 1f));
            }
            addView(week);
        }
        render();
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    /** Clears the picked dates. */
    public void resetAllSelectedViews() {
        start = null;
        end = null;
        render();
    }

    private void onDayTapped(Calendar day) {
        if (day == null) return;
        if (start == null || end != null || day.before(start)) {
            start = (Calendar) day.clone();
            end = null;
            if (listener != null) listener.onFirstDateSelected((Calendar) start.clone());
        } else {
            end = (Calendar) day.clone();
            if (listener != null) listener.onDateRangeSelected((Calendar) start.clone(), (Calendar) end.clone());
        }
        render();
    }

    private void moveMonth(int delta) {
        month.add(Calendar.MONTH, delta);
        render();
    }

    private void render() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        Calendar day = (Calendar) month.clone();
        int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DATE, -offset);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            cellDates[i] = inMonth ? (Calendar) day.clone() : null;
            cell.setText(inMonth ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
            boolean edge = inMonth && (day.equals(start) || day.equals(end));
            boolean inside = inMonth && start != null && end != null && day.after(start) && day.before(end);
            cell.setBackgroundColor(edge ? accent : inside ? (accent & 0x00FFFFFF) | 0x40000000 : Color.TRANSPARENT);
            cell.setTextColor(edge ? Color.WHITE : Color.BLACK);
            day.add(Calendar.DATE, 1);
        }
    }

    private TextView cell(String text, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
