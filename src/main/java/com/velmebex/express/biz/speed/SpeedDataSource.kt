package com.velmebex.express.biz.speed

import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.user.api.UserCacheService
import retrofit2.Retrofit

/**
 * The delivery speed data source over its server; the component builds it from userRetrofit,
 * kaUserRetrofit, userCacheService. A request goes to the host of the user signed in (KA or common).
 */
class SpeedDataSource(private val userRetrofit: Retrofit, private val kaUserRetrofit: Retrofit, private val userCacheService: UserCacheService) {
    private val api get() = (if (userCacheService.kaUser() != null) kaUserRetrofit else userRetrofit).create(SpeedApi::class.java)

    suspend fun slaInfoArea(body: SpeedSLAInfoAreaBody): SingleResult<SpeedSLAInfoAreaData> = api.slaInfoArea(body).singleResult()

    suspend fun promotionDoc(): SingleResult<ServicePromotionData> = api.promotionDoc().singleResult()
}
