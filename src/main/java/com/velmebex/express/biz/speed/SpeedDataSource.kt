package com.velmebex.express.biz.speed

import com.velmebex.express.user.api.UserCacheService
import retrofit2.Retrofit

/** The delivery speed data source over its server; the component builds it from userRetrofit, kaUserRetrofit, userCacheService. */
class SpeedDataSource(private val userRetrofit: Retrofit, private val kaUserRetrofit: Retrofit, private val userCacheService: UserCacheService)
