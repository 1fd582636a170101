package com.velmebex.express.email.datasource

import retrofit2.Retrofit

/** The e-mail data source over its server; the component builds it from autoUserRetrofit. */
class EmailDataSource(private val autoUserRetrofit: Retrofit)
