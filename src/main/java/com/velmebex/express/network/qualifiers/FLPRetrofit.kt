package com.velmebex.express.network.qualifiers

import javax.inject.Qualifier

/** Marks the Retrofit on the wallet (flp) API host (see NetworkModule). */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class FLPRetrofit
