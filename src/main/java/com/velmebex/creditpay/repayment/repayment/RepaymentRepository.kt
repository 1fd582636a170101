package com.velmebex.creditpay.repayment.repayment

/** The repayment repository over its data source. */
class RepaymentRepository(private val dataSource: RepaymentDataSource)
