package com.velmebex.express.biz.speed

import java.io.Serializable

/** The promotions on offer for a parcel, one strategy each (speed, declare_insure ...). */
data class ServicePromotionData(
    val strategy_list: List<ServicePromotionItemData>?
) : Serializable

/** One promotion strategy: its name, whether it is on, and its factors. */
data class ServicePromotionItemData(
    val strategy_name: String?,
    val strategy_enabled: Boolean,
    val factor_list: List<ServiceFactorData>? = null
) : Serializable
