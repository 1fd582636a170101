package com.velmebex.common.upcountry

import retrofit2.Retrofit

/** The up-country fee data source over its server; the component builds it from autoUserRetrofit. */
class UpcountryDataSource(private val autoUserRetrofit: Retrofit)
