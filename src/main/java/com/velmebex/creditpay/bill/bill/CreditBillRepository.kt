package com.velmebex.creditpay.bill.bill

/** The credit bill repository over its data source. */
class CreditBillRepository(private val dataSource: CreditBillDataSource)
