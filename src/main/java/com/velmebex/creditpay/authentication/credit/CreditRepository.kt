package com.velmebex.creditpay.authentication.credit

/** The credit authentication repository over its data source. */
class CreditRepository(private val dataSource: CreditDataSource)
