package com.velmebex.express.biz.speed

import com.velmebex.core.netx.SingleResult

/** The delivery speed repository over its data source. */
class SpeedRepository(private val dataSource: SpeedDataSource) {
    suspend fun slaInfoArea(body: SpeedSLAInfoAreaBody): SingleResult<SpeedSLAInfoAreaData> = dataSource.slaInfoArea(body)

    suspend fun promotionDoc(): SingleResult<ServicePromotionData> = dataSource.promotionDoc()
}
