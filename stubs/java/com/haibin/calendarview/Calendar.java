// Stand-in for com.haibin.calendarview (CalendarView library), written from this app's calls.
package com.haibin.calendarview;

/** One day of the grid: its date, whether it lies in the month shown, and whether it is today. */
public final class Calendar {
    private final int year;
    private final int month;
    private final int day;
    boolean currentMonth;
    boolean currentDay;

    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    /** 1 to 12. */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    /** yyyyMMdd as a number, so days compare in date order. */
    int key() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).key() == key();
    }

    @Override
    public int hashCode() {
        return key();
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
