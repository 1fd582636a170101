/*
 * Checks range selection on a CalendarView whose month view and week bar are CustomRangeMonthView
 * and CustomWeekBar. Two taps on the month view pick a start day and an end day, and the listener
 * must report them in that order. The week bar must then mark the end day's column as selected,
 * and the month view must draw exactly the days of the range with one shared Paint. The view is
 * measured and laid out by hand at 700 pixels wide, so each of the seven day columns is 100
 * pixels, which the tap coordinates rely on.
 */
package com.velmebex.common.invoice.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.velmebex.express.my.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalendarRangeSelectionTest {

    /**
     * A Canvas that records each drawText call with its Paint instead of drawing, so the test can
     * tell which day numbers were drawn with which paint.
     */
    private class TextRecorder(bitmap: Bitmap) : Canvas(bitmap) {
        val texts = mutableListOf<Pair<String, Paint>>()
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            texts += text to paint
        }
    }

    @Test
    fun tappingStartAndEndSelectsTheRangeThroughTheCustomViews() {
        // The custom views are given by class name in attributes, as a layout file would give
        // them, and CalendarView builds them from these names.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.month_view, CustomRangeMonthView::class.java.name)
            .addAttribute(R.attr.week_bar_view, CustomWeekBar::class.java.name)
            .build()
        val calendarView = CalendarView(RuntimeEnvironment.getApplication(), attrs)
        // Collects each range callback as year-month-day text, paired with whether that pick ended
        // the range.
        val picked = mutableListOf<Pair<String, Boolean>>()
        calendarView.setOnCalendarRangeSelectListener(object : CalendarView.OnCalendarRangeSelectListener {
            override fun onCalendarSelectOutOfRange(calendar: Calendar?) {}
            override fun onSelectOutOfRange(calendar: Calendar?, isOutOfMinRange: Boolean) {}
            override fun onCalendarRangeSelect(calendar: Calendar?, isEnd: Boolean) {
                picked += "${calendar!!.year}-${calendar.month}-${calendar.day}" to isEnd
            }
        })
        // The allowed range ends with the tapped month, and the scroll brings that month on screen
        // before layout.
        calendarView.setRange(2023, 1, 1, 2023, 3, 31)
        calendarView.scrollToCalendar(2023, 3, 31)
        calendarView.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        calendarView.layout(0, 0, 700, calendarView.measuredHeight)
        // The week bar is child 0 and the month view child 1; the casts fail if the attributes
        // were not applied.
        val weekBar = calendarView.getChildAt(0) as CustomWeekBar
        val monthView = calendarView.getChildAt(1) as CustomRangeMonthView

        // March 2023 starts on a Wednesday: five week rows from Sunday 26 February, so the 6th
        // and the 9th sit in the second row, in the Monday and Thursday columns.
        val cell = monthView.height / 5
        // With 100-pixel columns, x = 150 is the middle of column 1 and x = 450 the middle of
        // column 4; y = cell × 1.5 is the middle of row 1, the second of five.
        tap(monthView, 1 * 100 + 50f, cell * 1.5f)
        tap(monthView, 4 * 100 + 50f, cell * 1.5f)

        // The first tap starts the range (isEnd false), and the second ends it (isEnd true).
        assertEquals(listOf("2023-3-6" to false, "2023-3-9" to true), picked)
        // Child 4 is the fifth weekday label, the end day's column, which the week bar shows as
        // selected.
        assertTrue(weekBar.getChildAt(4).isSelected)
        val canvas = TextRecorder(Bitmap.createBitmap(700, monthView.height, Bitmap.Config.ARGB_8888))
        monthView.draw(canvas)
        // The paint of the start day's number stands for the selected paint; === compares Paint
        // objects, so only days drawn with that same instance count, and they must be the four
        // days from start to end.
        val selectedPaint = canvas.texts.first { it.first == "6" }.second
        assertEquals(listOf("6", "7", "8", "9"), canvas.texts.filter { it.second === selectedPaint }.map { it.first })
    }

    /**
     * A down and an up 50 ms later at the same point, which the month view takes as a tap on that
     * cell.
     */
    private fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}
