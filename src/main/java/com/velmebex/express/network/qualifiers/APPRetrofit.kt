package com.velmebex.express.network.qualifiers

import javax.inject.Qualifier

/** Marks the Retrofit on the app (report) API host (see NetworkModule). */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class APPRetrofit
