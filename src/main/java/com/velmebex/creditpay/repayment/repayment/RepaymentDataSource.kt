package com.velmebex.creditpay.repayment.repayment

import retrofit2.Retrofit

/** The repayment data source over its server; the component builds it from fcpRetrofit. */
class RepaymentDataSource(private val fcpRetrofit: Retrofit)
