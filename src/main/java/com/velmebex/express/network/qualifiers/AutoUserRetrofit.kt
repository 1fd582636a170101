package com.velmebex.express.network.qualifiers

import javax.inject.Qualifier

/** Marks the Retrofit on the the signed-in user's own API (KA or consumer) API host (see NetworkModule). */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AutoUserRetrofit
