// Stand-in for com.haibin.calendarview (CalendarView library), written from this app's calls.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velmebex.express.my.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A month calendar that selects a range of days: the first tap picks the start, the second the end
 * (a day before the start begins again). Only days between the bounds of setRange can be picked.
 * The layout names the grid and the weekday bar to use by class name:
 * {@code app:month_view} (a RangeMonthView subclass) and {@code app:week_bar_view} (a WeekBar
 * subclass, optional). Weeks start on Sunday.
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarRangeSelectListener {
        /** A day outside the selectable range was tapped. */
        void onCalendarSelectOutOfRange(Calendar calendar);

        /** The range would break a length limit; this calendar sets none. */
        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        /** isEnd false: the day starts a new range; true: it ends the range begun before. */
        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnCalendarMultiSelectListener {
        void onCalendarMultiSelectOutOfRange(Calendar calendar);

        void onMultiSelectOutOfSize(Calendar calendar, int maxSize);

        void onCalendarMultiSelect(Calendar calendar, int curSize, int maxSize);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    private static final int WEEK_START = java.util.Calendar.SUNDAY;

    private final RangeMonthView monthView;
    private final WeekBar weekBar;
    private OnCalendarRangeSelectListener rangeListener;
    private OnMonthChangeListener monthListener;
    private OnYearChangeListener yearListener;
    private int minKey = 19000101;
    private int maxKey = 20991231;
    private int shownYear;
    private int shownMonth;
    private Calendar selectStart;
    private Calendar selectEnd;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        String monthClass = array.getString(R.styleable.CalendarView_month_view);
        String weekBarClass = array.getString(R.styleable.CalendarView_week_bar_view);
        array.recycle();
        if (monthClass == null) {
            throw new IllegalStateException("CalendarView needs app:month_view");
        }
        weekBar = weekBarClass == null ? null : (WeekBar) create(context, weekBarClass);
        if (weekBar != null) {
            weekBar.onWeekStartChange(WEEK_START);
            addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        monthView = (RangeMonthView) create(context, monthClass);
        monthView.calendarView = this;
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        java.util.Calendar today = java.util.Calendar.getInstance();
        shownYear = today.get(java.util.Calendar.YEAR);
        shownMonth = today.get(java.util.Calendar.MONTH) + 1;
        monthView.setDays(monthDays(shownYear, shownMonth));
    }

    private static Object create(Context context, String className) {
        try {
            return Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("CalendarView cannot create " + className, e);
        }
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        rangeListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    /** This calendar selects ranges only, so a multi-select listener is never called. */
    public void setOnCalendarMultiSelectListener(OnCalendarMultiSelectListener listener) {
    }

    /** The first and last selectable days (months 1 to 12); a selection outside them is cleared. */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minKey = minYear * 10000 + minMonth * 100 + minDay;
        maxKey = maxYear * 10000 + maxMonth * 100 + maxDay;
        if ((selectStart != null && !isInRange(selectStart)) || (selectEnd != null && !isInRange(selectEnd))) {
            selectStart = null;
            selectEnd = null;
        }
        monthView.invalidate();
    }

    /** Shows the month that holds the day and reports it to the month listener. */
    public void scrollToCalendar(int year, int month, int day) {
        showMonth(year, month);
    }

    /** Shows the next month, unless it starts after the last selectable day. */
    public void scrollToNext() {
        int year = shownMonth == 12 ? shownYear + 1 : shownYear;
        int month = shownMonth == 12 ? 1 : shownMonth + 1;
        if (year * 10000 + month * 100 + 1 <= maxKey) {
            showMonth(year, month);
        }
    }

    /** Shows the previous month, unless it ends before the first selectable day. */
    public void scrollToPre() {
        int year = shownMonth == 1 ? shownYear - 1 : shownYear;
        int month = shownMonth == 1 ? 12 : shownMonth - 1;
        if (year * 10000 + month * 100 + 31 >= minKey) {
            showMonth(year, month);
        }
    }

    private void showMonth(int year, int month) {
        boolean yearChanged = year != shownYear;
        shownYear = year;
        shownMonth = month;
        monthView.setDays(monthDays(year, month));
        if (monthListener != null) {
            monthListener.onMonthChange(year, month);
        }
        if (yearChanged && yearListener != null) {
            yearListener.onYearChange(year);
        }
    }

    boolean isInRange(Calendar calendar) {
        return calendar.key() >= minKey && calendar.key() <= maxKey;
    }

    boolean isSelected(Calendar calendar) {
        if (selectStart == null) {
            return false;
        }
        if (selectEnd == null) {
            return calendar.key() == selectStart.key();
        }
        return calendar.key() >= selectStart.key() && calendar.key() <= selectEnd.key();
    }

    void onDayClicked(Calendar calendar) {
        if (!isInRange(calendar)) {
            if (rangeListener != null) {
                rangeListener.onCalendarSelectOutOfRange(calendar);
            }
            return;
        }
        boolean isEnd = selectStart != null && selectEnd == null && calendar.key() >= selectStart.key();
        if (isEnd) {
            selectEnd = calendar;
        } else {
            selectStart = calendar;
            selectEnd = null;
        }
        if (weekBar != null) {
            weekBar.onDateSelected(calendar, WEEK_START, true);
        }
        monthView.invalidate();
        if (rangeListener != null) {
            rangeListener.onCalendarRangeSelect(calendar, isEnd);
        }
    }

    /** The days of the month in whole weeks, with the neighbouring months' days filling the first and last week. */
    private static List<Calendar> monthDays(int year, int month) {
        java.util.Calendar cursor = java.util.Calendar.getInstance();
        cursor.clear();
        cursor.set(year, month - 1, 1);
        int leading = (cursor.get(java.util.Calendar.DAY_OF_WEEK) - WEEK_START + 7) % 7;
        int cells = (leading + cursor.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
        cursor.add(java.util.Calendar.DAY_OF_MONTH, -leading);
        java.util.Calendar now = java.util.Calendar.getInstance();
        int todayKey = now.get(java.util.Calendar.YEAR) * 10000 + (now.get(java.util.Calendar.MONTH) + 1) * 100
                + now.get(java.util.Calendar.DAY_OF_MONTH);
        List<Calendar> days = new ArrayList<>(cells);
        for (int n = 0; n < cells; n++) {
            Calendar day = of(cursor);
            day.currentMonth = day.getMonth() == month;
            day.currentDay = day.key() == todayKey;
            days.add(day);
            cursor.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private static Calendar of(java.util.Calendar date) {
        return new Calendar(date.get(java.util.Calendar.YEAR), date.get(java.util.Calendar.MONTH) + 1,
                date.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private static java.util.Calendar toJava(Calendar calendar) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
        return date;
    }

    static Calendar plusDays(Calendar calendar, int days) {
        java.util.Calendar date = toJava(calendar);
        date.add(java.util.Calendar.DAY_OF_MONTH, days);
        return of(date);
    }

    /** java.util.Calendar day of week: 1 Sunday to 7 Saturday. */
    static int dayOfWeek(Calendar calendar) {
        return toJava(calendar).get(java.util.Calendar.DAY_OF_WEEK);
    }
}
