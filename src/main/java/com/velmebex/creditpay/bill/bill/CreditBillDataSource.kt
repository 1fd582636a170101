package com.velmebex.creditpay.bill.bill

import retrofit2.Retrofit

/** The credit bill data source over its server; the component builds it from fcpRetrofit. */
class CreditBillDataSource(private val fcpRetrofit: Retrofit)
