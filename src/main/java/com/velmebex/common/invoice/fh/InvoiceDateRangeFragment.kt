/*
 * Date-range picker built on CalendarView that hands the chosen start and end dates to a callback.
 * onViewPrepared wires the month arrows, title bar and Next button. It limits the calendar to the
 * dates from getDateBefore(-89) through getDateBefore(-1) and scrolls to the end date. Each range
 * tap rewrites mStart and mEnd as yyyy-MM-dd strings and enables Next. Next passes both strings to
 * mBlock, which must first be set through setDataClick, and then calls showHideFragment(0) on the
 * host. The title bar does that too. Both actions cast _mActivity, so this fragment must sit
 * inside FhInvoiceActivity.
 */
package com.velmebex.common.invoice.fh

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.widget.titlebar.TitleBar
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.velmebex.express.my.R.id as ViewIds

open class InvoiceDateRangeFragment : BaseFragment(), CalendarView.OnMonthChangeListener,
    CalendarView.OnYearChangeListener, CalendarView.OnCalendarRangeSelectListener,
    CalendarView.OnCalendarMultiSelectListener, CalendarView.OnCalendarInterceptListener {

    var mStart: String? = null
        set(_mStart) {
            field = _mStart
        }

    var mEnd: String? = null
        set(_mEnd) {
            field = _mEnd
        }

    /**
     * Because this is lateinit, clicking Next before setDataClick has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBlock: (String, String) -> Unit

    override fun getLayoutRes(): Int {
        return R.layout.fragment_invoice_data
    }

    open fun goneView() {
        if ("MY" == "PH") {
            requireView().findViewById<TextView>(ViewIds._tips4).visibility = View.GONE
        }
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        goneView()
        requireView().findViewById<ImageView>(ViewIds._right_month).setOnClickListener { scrollToNextMonth(it) }
        requireView().findViewById<ImageView>(ViewIds._left_month).setOnClickListener { scrollToPreviousMonth(it) }

        requireView().findViewById<CalendarView>(ViewIds._calendar_view).setOnMonthChangeListener(this)
        requireView().findViewById<CalendarView>(ViewIds._calendar_view).setOnYearChangeListener(this)
        requireView().findViewById<CalendarView>(ViewIds._calendar_view).setOnCalendarRangeSelectListener(this)
        requireView().findViewById<CalendarView>(ViewIds._calendar_view)
            .setOnCalendarMultiSelectListener(this)
        requireView().findViewById<TitleBar>(ViewIds.titleBar).setOnClickListener {
            onTitleBarClick(it)
        }
        requireView().findViewById<Button>(ViewIds._next).setOnClickListener {
            onNextClick(it)
        }
        // The strings are parsed by position: characters 0-3 are the year, 4-5 the month and 6-7
        // the day.
        val start = com.velmebex.express.operation.DateUtils.getDateBefore(-89)
        val end = com.velmebex.express.operation.DateUtils.getDateBefore(-1)
        requireView().findViewById<CalendarView>(ViewIds._calendar_view).setRange(
            start.substring(0, 4).toInt(),
            start.substring(4, 6).toInt(),
            start.substring(6, 8).toInt(),
            end.substring(0, 4).toInt(),
            end.substring(4, 6).toInt(),
            end.substring(6, 8).toInt()
        )
        // The view opens on the month that holds the last selectable date.
        requireView().findViewById<CalendarView>(ViewIds._calendar_view).scrollToCalendar(
            end.substring(0, 4).toInt(), end.substring(4, 6).toInt(),
            end.substring(6, 8).toInt()
        )

        requireView().findViewById<TextView>(ViewIds._tips3)
            .text = getString(R.string.you_can_make_out_invoices_after_sending_for_3_day)
        // After goneView, _tips4 is hidden here in every case.
        requireView().findViewById<TextView>(ViewIds._tips4).visibility = View.GONE
    }

    private fun scrollToNextMonth(view: View) {
        requireView().findViewById<CalendarView>(ViewIds._calendar_view).scrollToNext()
    }

    private fun scrollToPreviousMonth(view: View) {
        requireView().findViewById<CalendarView>(ViewIds._calendar_view).scrollToPre()
    }

    private fun onTitleBarClick(view: View) {
        (_mActivity as FhInvoiceActivity).showHideFragment(0)
    }

    private fun onNextClick(view: View) {
        // Both values are non-null once any range tap has happened, and that same tap is what
        // enables this button.
        mBlock(
            mStart!!,
            mEnd!!
        )
        (_mActivity as FhInvoiceActivity).showHideFragment(0)
    }

    override fun onMonthChange(year: Int, month: Int) {
        // The month is not padded, so month 7 shows as "-7" after the year.
        requireView().findViewById<TextView>(ViewIds._cur_month).text =
            "$year-$month"
    }

    /**
     * No intercept listener is registered in onViewPrepared, so the calendar doesn't call this in
     * the code shown.
     */
    override fun onCalendarIntercept(calendar: Calendar?): Boolean {
        return true
    }

    override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
    }

    override fun onCalendarSelectOutOfRange(calendar: Calendar?) {
    }

    override fun onCalendarMultiSelect(calendar: Calendar?, curSize: Int, maxSize: Int) {
    }

    override fun onCalendarMultiSelectOutOfRange(calendar: Calendar?) {

    }

    override fun onMultiSelectOutOfSize(calendar: Calendar?, maxSize: Int) {
    }

    override fun onCalendarRangeSelect(calendar: Calendar?, isEnd: Boolean) {
        // The first tap of a range sets start and end to the same day, so a single-day range is
        // already valid. The second tap (isEnd) moves only the end.
        if (isEnd)
            mEnd = formatDate(calendar!!)
        else {
            mStart = formatDate(calendar!!)
            mEnd = formatDate(calendar)
        }
        // Each branch above leaves both fields set, so the button is enabled after any range tap.
        requireView().findViewById<Button>(ViewIds._next).isEnabled = mEnd != null && mStart != null
    }

    private fun formatDate(c: Calendar): String {
        // Month and day get a leading zero below 10. For example, month 3 and day 9 give
        // "year-03-09".
        return "${c.year}-${if (c.month < 10) "0${c.month}" else c.month}-${if (c.day < 10) "0${c.day}" else c.day}"
    }

    override fun onSelectOutOfRange(calendar: Calendar?, isEnd: Boolean) {
    }

    override fun onYearChange(year: Int) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The callback receives the start and end in the yyyy-MM-dd form built by formatDate.
     */
    fun setDataClick(block: (String, String) -> Unit) {
        this.mBlock = block
    }
}
