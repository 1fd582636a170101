package com.velmebex.express.printer.print

import com.velmebex.express.user.api.UserCacheService
import retrofit2.Retrofit

/** The label print data source over its server; the component builds it from userRetrofit, kaUserRetrofit, userCacheService. */
class PrintDataSource(private val userRetrofit: Retrofit, private val kaUserRetrofit: Retrofit, private val userCacheService: UserCacheService)
