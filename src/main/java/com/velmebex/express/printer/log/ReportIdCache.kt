package com.velmebex.express.printer.log

/**
 * The id the server gave the last reported address parse; the next order or batch row created from
 * that parse carries it, then it is cleared.
 */
object ReportIdCache {
    var report_id: String? = null
}
