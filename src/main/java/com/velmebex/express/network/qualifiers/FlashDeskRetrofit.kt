package com.velmebex.express.network.qualifiers

import javax.inject.Qualifier

/** Marks the Retrofit on the help desk (flashdesk) API host (see NetworkModule). */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class FlashDeskRetrofit
