package com.velmebex.creditpay.authentication.image

/** The credit authentication image repository over its data source. */
class CreditImageRepository(private val dataSource: CreditImageDataSource)
