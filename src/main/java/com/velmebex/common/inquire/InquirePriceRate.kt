package com.velmebex.common.inquire

/**
 * The price of one delivery type, amounts in cents. region_surcharge_category: 1 upcountry area,
 * 2 travel area; upcountry_amount is that surcharge.
 */
data class InquirePriceRate(
    val parcel_amount: Int,
    val price_policy_text: String?,
    val upcountry_amount: Int?,
    val region_surcharge_category: Int?
)

/**
 * The answer to a freight inquiry: the standard and the bulky rate, each null when that type does
 * not apply, with a tip for each.
 */
data class InquirePriceBatchData(
    val standard: InquirePriceRate?,
    val standard_tips: String?,
    val bulky: InquirePriceRate?,
    val bulky_tips: String?
)
