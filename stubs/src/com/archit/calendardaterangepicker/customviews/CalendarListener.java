// Stand-in written for this project, replacing the date range picker library com.archit.calendardaterangepicker (CalendarListener).
package com.archit.calendardaterangepicker.customviews;

import java.util.Calendar;

/** Told by a {@link DateRangeCalendarView} when the user taps a first date and then a range end. */
public interface CalendarListener {
    void onFirstDateSelected(Calendar startDate);

    void onDateRangeSelected(Calendar startDate, Calendar endDate);
}
