package com.velmebex.enterpriseuser.task

import com.velmebex.express.biz.speed.SpeedSLAInfoAreaData

/** The priced parcels of a batch, in the order of the request's parcel_list. */
data class RateOrderListData(val order_list: List<RateOrderItemData>)

/** One priced parcel: its receiver, total freight in cents and the delivery time promise. */
data class RateOrderItemData(
    val dst_name: String?,
    val total_amount: Long,
    val speed_sla_dto: SpeedSLAInfoAreaData?
)
