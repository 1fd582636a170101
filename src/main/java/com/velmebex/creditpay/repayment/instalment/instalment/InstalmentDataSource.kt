package com.velmebex.creditpay.repayment.instalment.instalment

import retrofit2.Retrofit

/** The instalment data source over its server; the component builds it from fcpRetrofit. */
class InstalmentDataSource(private val fcpRetrofit: Retrofit)
