package com.velmebex.express.radar.datasource

import retrofit2.Retrofit

/** The radar data source over its server; the component builds it from appRetrofit. */
class RadarDataSource(private val appRetrofit: Retrofit)
