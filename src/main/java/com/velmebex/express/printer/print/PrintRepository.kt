package com.velmebex.express.printer.print

/** The label print repository over its data source. */
class PrintRepository(private val dataSource: PrintDataSource)
