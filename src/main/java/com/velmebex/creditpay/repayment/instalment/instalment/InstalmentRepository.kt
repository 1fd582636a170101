package com.velmebex.creditpay.repayment.instalment.instalment

/** The instalment repository over its data source. */
class InstalmentRepository(private val dataSource: InstalmentDataSource)
