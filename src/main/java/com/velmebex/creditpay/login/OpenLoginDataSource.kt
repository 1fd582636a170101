package com.velmebex.creditpay.login

import retrofit2.Retrofit

/** The credit-pay open login data source over its server; the component builds it from fcpRetrofit. */
class OpenLoginDataSource(private val fcpRetrofit: Retrofit)
