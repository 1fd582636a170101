// Stand-in for com.haibin.calendarview (CalendarView library), written from this app's calls.
package com.haibin.calendarview;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row of weekday labels above the month grid. A subclass adds one child per weekday, left to
 * right; weekStart is a java.util.Calendar day of week (1 Sunday, 2 Monday, 7 Saturday).
 */
public abstract class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
    }

    /** A day was tapped (isClick) or otherwise selected. */
    protected abstract void onDateSelected(Calendar calendar, int weekStart, boolean isClick);

    /** The first day of the week changed; the labels are to be set again. */
    protected abstract void onWeekStartChange(int weekStart);

    /** The column (0 to 6) of the day in a week that starts on weekStart. */
    protected int getViewIndexByCalendar(Calendar calendar, int weekStart) {
        return (CalendarView.dayOfWeek(calendar) - weekStart + 7) % 7;
    }
}
