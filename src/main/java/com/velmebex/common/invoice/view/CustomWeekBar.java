/*
 * Week header bar for the calendar library. It inflates its own label layout onto a white
 * background, relabels every child when the week start changes, and moves the selected state to
 * the label of the chosen date's weekday.
 */
package com.velmebex.common.invoice.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.velmebex.express.my.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekBar;

public class CustomWeekBar extends WeekBar {
    /**
     * Index of the child currently marked selected. It starts at 0, so the first selection clears
     * child 0.
     */
    private int selectedIndex;
    public CustomWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.custom_week_bar, this, true);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Rotates the index into the label array by weekStart. A weekStart of 1 reads it unchanged. A
     * weekStart of 2 shifts it forward one and wraps 6 to 0. Any other value shifts it back one
     * and wraps 0 to 6. For example, weekStart 2 with position 6 reads weekDays[0]. The array
     * needs at least seven entries.
     */
    private String getWeekLabel(int position, int weekStart) {
        String[] weekDays = getContext().getResources().getStringArray(R.array.english_week_string_array);
        // 按一周的起始日偏移标签数组的下标
        switch (weekStart) {
            case 1:
                return weekDays[position];
            case 2:
                if (position == 6) {
                    position = 0;
                } else {
                    position++;
                }
                return weekDays[position];
            default:
                if (position == 0) {
                    position = 6;
                } else {
                    position--;
                }
                return weekDays[position];
        }
    }

    @Override
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
        // Clears the old selection before setting the new one, so only one child is selected at a
        // time.
        getChildAt(selectedIndex).setSelected(false);
        int index = getViewIndexByCalendar(calendar, weekStart);
        getChildAt(index).setSelected(true);
        selectedIndex = index;
    }

    @Override
    protected void onWeekStartChange(int weekStart) {
        // Each child is cast to TextView, so the inflated layout must hold only TextViews; the
        // label array is reloaded for every child.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setText(getWeekLabel(i, weekStart));
        }
    }
}
