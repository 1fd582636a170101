/*
 * Custom month-grid renderer for the range-selection calendar library. It draws outlined scheme
 * rings, a band across selected date ranges, and day numbers whose paint depends on selection,
 * today and range state. onPreviewHook sizes circleRadius from q and p and styles the paints. The
 * draw callbacks read those values, so circleRadius stays 0 until that hook has run. Each cell is
 * placed from the x and y the library passes, offset by half of q and of p.
 */
package com.velmebex.common.invoice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.velmebex.express.my.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeMonthView;

public class CustomRangeMonthView extends RangeMonthView {
    /**
     * Radius shared by the scheme rings, the selection circles and half the band height; it is set
     * only in onPreviewHook.
     */
    private int circleRadius;
    protected Paint circlePaint = new Paint();
    public CustomRangeMonthView(Context context) {
        super(context);
    }

    //绘制标记
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        // Draws the ring centred in the cell with paint h. onPreviewHook switches h to stroke
        // style, so the ring is an outline, not a filled dot.
        canvas.drawCircle(x+  q / 2, y + p / 2, circleRadius, h);
    }

    //日期选中范围
        @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext) {
        // There are four cases. A day inside a range, with both neighbours selected, gets a band
        // across the whole cell. The last day gets a band up to the centre plus a circle. The
        // first day gets a band from the centre plus a circle. A lone day gets only the circle.
        // Bands are 2 * circleRadius tall, so they meet the top and bottom of the circles.
        final int cx = x +  q / 2;
        final int cy = p / 2 + y;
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
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // Text is centred on cx, and its baseline is y offset by r.
        int cx = x + q / 2;
        //文本绘制的基线Y坐标值
        float baseLine = r + y;
        //获取日期是否在范围内
        boolean isInRange = isInRange(calendar);
        //获取日期是否可点击
        boolean isDisable = !onCalendarIntercept(calendar);
        // Selected days use paint k. Otherwise today uses l. Otherwise a current-month day that is
        // in range, and for which onCalendarIntercept returns false, uses j when it has a scheme
        // and b when it does not. Every other day uses c. isDisable is the negation of
        // onCalendarIntercept, so it is true for days the intercept lets through.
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
        // Integer division runs before the doubling: with q 100 and p 80, 80 / 5 = 16, and
        // doubling gives 32.
        circleRadius = Math.min(q, p) / 5 * 2;
        h.setStyle(Paint.Style.STROKE);

        // circlePaint is an anti-aliased filled paint in the color_ffea resource color, used only
        // for the selection circles.
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(getContext().getResources().getColor(R.color.color_ffea));
    }
}
