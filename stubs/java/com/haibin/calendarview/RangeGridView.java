// Stand-in for com.haibin.calendarview (CalendarView library), written from this app's calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of seven day cells that select a range through the CalendarView that holds them. Each day is
 * drawn by the subclass through its onDrawSelected / onDrawText hooks, with the cell size and the
 * paints below.
 */
abstract class RangeGridView extends View {
    /** Text of a selectable day of the month shown. */
    protected Paint b = textPaint(0xFF333333);
    /** Text of any other day (outside the selectable range or of a neighbouring month). */
    protected Paint c = textPaint(0xFFBBBBBB);
    /** Scheme mark. */
    protected Paint h = fillPaint(0xFFFF8F00);
    /** Band behind the selected days. */
    protected Paint i = fillPaint(0xFFFFF3C4);
    /** Text of a selectable day that has a scheme. */
    protected Paint j = textPaint(0xFF333333);
    /** Text of a selected day. */
    protected Paint k = textPaint(0xFF000000);
    /** Text of today. */
    protected Paint l = textPaint(0xFF0190FF);
    /** Cell height. */
    protected int p;
    /** Cell width. */
    protected int q;
    /** Text baseline from the top of a cell. */
    protected float r;

    CalendarView calendarView;
    final List<Calendar> days = new ArrayList<>();

    RangeGridView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        float textSize = 15 * context.getResources().getDisplayMetrics().scaledDensity;
        for (Paint paint : new Paint[]{b, c, j, k, l}) {
            paint.setTextSize(textSize);
        }
        k.setFakeBoldText(true);
        p = (int) (48 * density);
    }

    private static Paint textPaint(int color) {
        Paint paint = fillPaint(color);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    private static Paint fillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /** Whether the day lies within the selectable range set by CalendarView.setRange. */
    protected boolean isInRange(Calendar calendar) {
        return calendarView != null && calendarView.isInRange(calendar);
    }

    /**
     * Whether the day is intercepted (shown but not pickable). The app registers no interceptor,
     * so no day is.
     */
    protected boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    /** Called before each drawing, once p, q and r hold the cell size and baseline. */
    protected void onPreviewHook() {
    }

    /** Draws one cell; selectedPre / selectedNext tell whether the days before and after it are selected too. */
    abstract void drawDay(Canvas canvas, Calendar calendar, int x, int y, boolean selected,
                          boolean selectedPre, boolean selectedNext);

    void setDays(List<Calendar> newDays) {
        days.clear();
        days.addAll(newDays);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = (days.size() + 6) / 7;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * p);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        q = w / 7;
        Paint.FontMetrics metrics = b.getFontMetrics();
        r = p / 2f - (metrics.ascent + metrics.descent) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onPreviewHook();
        for (int index = 0; index < days.size(); index++) {
            Calendar day = days.get(index);
            boolean selected = calendarView != null && calendarView.isSelected(day);
            boolean pre = selected && calendarView.isSelected(CalendarView.plusDays(day, -1));
            boolean next = selected && calendarView.isSelected(CalendarView.plusDays(day, 1));
            drawDay(canvas, day, (index % 7) * q, (index / 7) * p, selected, pre, next);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && q > 0) {
            int column = Math.min(6, (int) (event.getX() / q));
            int index = (int) (event.getY() / p) * 7 + column;
            if (index >= 0 && index < days.size() && calendarView != null) {
                calendarView.onDayClicked(days.get(index));
            }
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
