/*
 * Lets the user pick a start and end day on a CalendarView and hands both back as strings through
 * a callback. onViewPrepared wires the arrows, listeners and buttons, and limits the calendar to a
 * window built from two DateUtils results. Range-select events store formatted days in startDate
 * and endDate, which mStart and mEnd expose. The host must call setDataClick before _next can be
 * tapped, since mBlock is lateinit, and it must be an InvoiceActivity because both exits cast
 * _mActivity to it.
 */
package com.velmebex.common.invoice

import android.os.Bundle
import android.view.View

import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.express.operation.DateUtils
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

import kotlinx.android.synthetic.main.fragment_invoice_data.*

open class DateRangeFragment : BaseFragment(), CalendarView.OnCalendarRangeSelectListener, CalendarView.OnMonthChangeListener, CalendarView.OnYearChangeListener, CalendarView.OnCalendarMultiSelectListener, CalendarView.OnCalendarInterceptListener {
	private var startDate: String? = null
	private var endDate: String? = null
	lateinit var mBlock:(start:String,end:String) -> Unit
	var mStart:String?
		get() = startDate
		set(value) {
            startDate = value
        }
	var mEnd:String?
		get() = endDate
		set(value) {
            endDate = value
        }
    	override fun getLayoutRes(): Int {
    		return R.layout.fragment_invoice_data
    	}
    
    	override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
    		goneView()
    
    		_right_month.setOnClickListener {
    			_calendar_view.scrollToNext()
    		}
    		_left_month.setOnClickListener {
    			_calendar_view.scrollToPre()
    		}
    
    		_calendar_view.setOnMonthChangeListener(this)
    		_calendar_view.setOnYearChangeListener(this)
    		_calendar_view.setOnCalendarRangeSelectListener(this)
    		_calendar_view.setOnCalendarMultiSelectListener(this)
    
    		// Closing through the title bar returns to the host's fragment 0 without calling
    		// mBlock, so no range is delivered.
    		titleBar.setOnClickListener {
    			(_mActivity as InvoiceActivity).showHideFragment(0)
    		}
    
    
    		_next.setOnClickListener {
    			mBlock.invoke(startDate!!, endDate!!)
    			(_mActivity as InvoiceActivity).showHideFragment(0)
    		}
    
    		// Both strings are read as digits by position: chars 0-3 are the year, 4-5 the month
    		// and 6-7 the day. Any other layout makes toInt fail or picks the wrong fields. The
    		// calendar then opens on the end month.
    		val start = DateUtils.getDateBefore(-89)
    		val end = DateUtils.getDateBefore(-1)
    		_calendar_view.setRange(start.substring(0, 4).toInt(),
    				start.substring(4, 6).toInt(),
    				start.substring(6, 8).toInt(),
    				end.substring(0, 4).toInt(),
    				end.substring(4, 6).toInt(),
    				end.substring(6, 8).toInt())
    		_calendar_view.scrollToCalendar(end.substring(0, 4).toInt(),
    				end.substring(4, 6).toInt(),
    				end.substring(6, 8).toInt())
    	}
    
    	open fun goneView() {
    		// The tip is only hidden in the PH country build
    		if ("MY" == "PH"){
    			_tips4.visibility = View.GONE
    		}
    
    
    
    	}
    
    	override fun onYearChange(year: Int) {
    	}
    
    	override fun onMonthChange(year: Int, month: Int) {
    		// The month is not padded, so month 3 of year Y shows as "Y-3".
    		_cur_month.text = "$year-$month"
    	}
    
    	override fun onSelectOutOfRange(calendar: Calendar?, isOutOfMinRange: Boolean) {
    
    	}
    
    	override fun onCalendarSelectOutOfRange(calendar: Calendar?) {
    
    	}
    
    	override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
    
    	}
    
    	override fun onCalendarIntercept(calendar: Calendar?): Boolean {
    		return true
    	}
    
    	override fun onCalendarMultiSelect(calendar: Calendar?, curSize: Int, maxSize: Int) {
    
    	}
    
    	override fun onMultiSelectOutOfSize(calendar: Calendar?, maxSize: Int) {
    
    	}
    
    	override fun onCalendarMultiSelectOutOfRange(calendar: Calendar?) {
    
    	}
    
    	private fun formatDate(calendar: Calendar): String {
    		// Zero-pads month and day to two digits: month 3, day 7 of year Y gives "Y-03-07".
    		return "${calendar.year}-${if (calendar.month < 10) "0${calendar.month}" else calendar.month}-" + "${if (calendar.day < 10) "0${calendar.day}" else calendar.day}"
    	}
    
    	override fun onCalendarRangeSelect(calendar: Calendar?, isEnd: Boolean) {
    		// The first tap of a range sets both ends to the same day, so a single-day pick is
    		// already complete, and the end tap then overwrites only endDate. After any tap both
    		// are non-null, so _next becomes enabled.
    		if (isEnd) {
    			endDate = formatDate(calendar!!)
    		} else {
    			startDate = formatDate(calendar!!)
    			endDate = startDate
    		}
    		_next.isEnabled = (startDate != null && endDate != null)
    	}
    
    	override fun onDestroyView() {
    		super.onDestroyView()
    	}
    
    	fun setDataClick(block: (start:String,end:String) -> Unit){
    		mBlock = block
    	}
    }
