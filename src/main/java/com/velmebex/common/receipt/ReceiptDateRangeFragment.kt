/*
 * Reuses DateRangeFragment's range picker for receipts, limiting the calendar to the span between
 * two dates from DateUtils and scrolling to the later one. The title bar and the next button both
 * switch ElectronicReceiptActivity back to fragment 0. The next button first passes the picked
 * mStart and mEnd to mBlock.
 */
package com.velmebex.common.receipt

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.velmebex.common.invoice.DateRangeFragment
import com.velmebex.express.my.R
import com.velmebex.express.operation.DateUtils
import com.velmebex.widget.titlebar.TitleBar
import com.haibin.calendarview.CalendarView

class ReceiptDateRangeFragment : DateRangeFragment() {
    override fun goneView() {

    }
    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        super.onViewPrepared(view, savedInstanceState)

        // Each date string is read as year, month and day from characters 0–4, 4–6 and 6–8; the
        // range runs from the date returned for -29 to the one returned for 0.
        val dateBefore = DateUtils.getDateBefore(-29)
        val prefix = DateUtils.getDateBefore(0)
        requireView().findViewById<CalendarView>(R.id._calendar_view).setRange(
                Integer.parseInt(dateBefore.substring(0,4)),
                Integer.parseInt(dateBefore.substring(4,6)),
                Integer.parseInt(dateBefore.substring(6,8)),
                Integer.parseInt(prefix.substring(0,4)),
                Integer.parseInt(prefix.substring(4,6)),
                Integer.parseInt(prefix.substring(6,8))
                )

        requireView().findViewById<CalendarView>(R.id._calendar_view).scrollToCalendar(
                Integer.parseInt(prefix.substring(0,4)),
                Integer.parseInt(prefix.substring(4,6)),
                Integer.parseInt(prefix.substring(6,8))
        )
        requireView().findViewById<TitleBar>(R.id.titleBar).setOnClickListener(this::onCalendarBack)
        requireView().findViewById<Button>(R.id._next).setOnClickListener(this::onCalendarConfirm)

    }


    override fun getLayoutRes(): Int {
        return R.layout.fragment_receipt_data
    }
    /**
     * The hosting activity must be an ElectronicReceiptActivity, otherwise the cast throws
     * ClassCastException.
     */
    private fun onCalendarBack(view: View) {
        (_mActivity as ElectronicReceiptActivity).showHideFragment(0)

    }
    private fun onCalendarConfirm(view: View) {
        // Both ends must already be chosen; !! throws NullPointerException if either is null,
        // before the fragment switch happens.
        mBlock.invoke(mStart!!, mEnd!!)
        (_mActivity as ElectronicReceiptActivity).showHideFragment(0)
    }
}
