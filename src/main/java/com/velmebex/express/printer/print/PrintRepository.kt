package com.velmebex.express.printer.print

import com.velmebex.core.netx.SingleResult

/** The label print repository over its data source. */
class PrintRepository(private val dataSource: PrintDataSource) {
    suspend fun printReport(body: PrintReportData): SingleResult<Any> = dataSource.printReport(body)
}
