// Stand-in for com.haibin.calendarview (CalendarView library), written from this app's calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/** A single week row of a CalendarView in range mode; a subclass draws each day. */
public abstract class RangeWeekView extends RangeGridView {

    public RangeWeekView(Context context) {
        super(context);
    }

    /**
     * Draws the mark of a day that has a scheme. The app gives no day a scheme, so the row never
     * calls it.
     */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, boolean isSelected);

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme,
                                       boolean isSelected);

    @Override
    void drawDay(Canvas canvas, Calendar calendar, int x, int y, boolean selected,
                 boolean selectedPre, boolean selectedNext) {
        if (selected) {
            onDrawSelected(canvas, calendar, x, false, selectedPre, selectedNext);
        }
        onDrawText(canvas, calendar, x, false, selected);
    }
}
