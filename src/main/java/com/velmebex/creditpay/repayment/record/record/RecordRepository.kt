package com.velmebex.creditpay.repayment.record.record

/** The repayment record repository over its data source. */
class RecordRepository(private val dataSource: RecordDataSource)
