package com.velmebex.creditpay.repayment.record.record

import retrofit2.Retrofit

/** The repayment record data source over its server; the component builds it from fcpRetrofit. */
class RecordDataSource(private val fcpRetrofit: Retrofit)
