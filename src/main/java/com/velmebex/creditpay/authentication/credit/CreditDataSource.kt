package com.velmebex.creditpay.authentication.credit

import retrofit2.Retrofit

/** The credit authentication data source over its server; the component builds it from fcpRetrofit. */
class CreditDataSource(private val fcpRetrofit: Retrofit)
