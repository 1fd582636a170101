package com.velmebex.creditpay.authentication.image

import retrofit2.Retrofit

/** The credit authentication image data source over its server; the component builds it from fcpImageRetrofit. */
class CreditImageDataSource(private val fcpImageRetrofit: Retrofit)
