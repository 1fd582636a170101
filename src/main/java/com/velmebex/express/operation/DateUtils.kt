package com.velmebex.express.operation

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Dates as the date-range screens use them, in the device's time zone. */
object DateUtils {
    /** The day [days] days from today (negative: before), as yyyyMMdd. */
    fun getDateBefore(days: Int): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, days)
        return SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.time)
    }

    /** The day of a time in seconds, as yyyy-MM-dd. */
    fun getYearMonthDay(seconds: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(seconds * 1000))

    /** The month of a time in seconds, as yyyy-MM. */
    fun getYearMonth(seconds: Long): String = SimpleDateFormat("yyyy-MM", Locale.US).format(Date(seconds * 1000))
}
