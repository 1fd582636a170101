/*
 * Custom week-row renderer for the range-selection calendar library, matching the month view's
 * look. It draws outlined scheme rings, bands across selected ranges and day numbers whose paint
 * depends on selection, today and range state. onPreviewHook computes circleRadius from q and p
 * and styles the paints before the draw callbacks use them, so the radius is 0 until that hook
 * runs. Vertical positions come from p and r alone, with no y offset, while x is offset by half of
 * q.
 */
package com.velmebex.common.invoice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.velmebex.express.my.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeWeekView;

public class CustomRangeWeekView extends RangeWeekView {
    /**
     * Shared radius for the scheme rings, the selection circles and half the band height; it is
     * assigned only in onPreviewHook.
     */
    private int circleRadius;
    protected Paint circlePaint = new Paint();
    public CustomRangeWeekView(Context context) {
        super(context);
    }
    //绘制标记
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, boolean isSelected) {
        // The ring uses paint h, which onPreviewHook sets to stroke style, so only its outline is
        // drawn, centred in the cell.
        canvas.drawCircle(x+  q / 2, p / 2, circleRadius, h);
    }

    //日期选中范围
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext) {
        // A middle-of-range day, with both neighbours selected, is bridged by a band across the
        // full cell. The range end gets a band from x to the centre plus a circle. The range start
        // gets a band from the centre to x + q plus a circle. An isolated day gets only the
        // circle. The band height of 2 * circleRadius lines its edges up with the circles.
        final int cx = x +  q / 2;
        final int cy = p / 2;
        if(isSelectedPre){
            if(isSelectedNext){
                canvas.drawRect(x, cy-circleRadius, x+q, cy+ circleRadius, i);
            }else {
                canvas.drawRect(x, cy-circleRadius, cx, cy+ circleRadius, i);
                canvas.drawCircle(cx, cy, circleRadius, circlePaint);
            }
        }else {
            if(isSelectedNext){
                canvas.drawRect(cx, cy-circleRadius, x+q, cy+ circleRadius, i);
            }
            canvas.drawCircle(cx, cy, circleRadius, circlePaint);
        }
        return false;
    }
    //绘制文本
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // Every label is centred at cx on baseline r.
        int cx = x + q / 2;
        //文本绘制的基线Y坐标值
        float baseLine = r;
        //获取日期是否在范围内
        boolean isInRange = isInRange(calendar);
        //获取日期是否可点击
        boolean isDisable = !onCalendarIntercept(calendar);
        // Selected days use paint k. Otherwise today uses l. Otherwise a current-month, in-range
        // day whose onCalendarIntercept is false uses j with a scheme and b without one. All
        // remaining days use c. isDisable holds the inverse of the intercept result.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, k);
        }else if(hasScheme){
            if (calendar.isCurrentDay()) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, l);
            }else if(calendar.isCurrentMonth() && isInRange && isDisable){
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, j);
            }else{
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, c);
            }
        }else {
            if (calendar.isCurrentDay()) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, l);
            }else if(calendar.isCurrentMonth() && isInRange && isDisable){
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, b);
            }else{
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, c);
            }
        }
    }

    @Override
    protected void onPreviewHook() {
        // The division truncates before the doubling: with q 90 and p 120, 90 / 5 = 18, and
        // doubling gives 36.
        circleRadius = Math.min(q, p) / 5 * 2;
        h.setStyle(Paint.Style.STROKE);

        // Anti-aliased fill paint in the color_ffea resource color, used for the selection
        // circles.
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(getContext().getResources().getColor(R.color.color_ffea));
    }
}
