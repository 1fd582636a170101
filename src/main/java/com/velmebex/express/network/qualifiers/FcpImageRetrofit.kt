package com.velmebex.express.network.qualifiers

import javax.inject.Qualifier

/** Marks the Retrofit on the credit-pay image (credit_image) API host (see NetworkModule). */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class FcpImageRetrofit
