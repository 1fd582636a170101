package com.velmebex.express.placeorder

/**
 * Asks which return-service offers apply to a parcel of this type and weight (grams); the empty
 * body asks for all of them.
 */
data class HappyReturnBody(
    val article_category: Long? = null,
    val weight: Long? = null
)

/**
 * A return-service offer: when it shows (show_condition), the prompt it shows and the activity it
 * belongs to ("add_service_recommend" recommends the insurance services).
 */
data class HappyReturnItems(
    val show_condition: ShowCondition,
    val prompt_message: String,
    val activity_name: String? = null
)

/**
 * When an offer shows: the product (express category), COD (needCod 1/0), a coupon in use
 * (couponEnabled 1/0) and the settlement type the order must have; whether declared-value and OPD
 * insurance go with it, and which service the prompt recommends (recommend_type 1 insurance, 2 OPD).
 */
data class ShowCondition(
    val expressCategory: Int,
    val support_insured: Boolean?,
    val support_opd_insure: Boolean?,
    val needCod: Int,
    val couponEnabled: Int,
    val settlementType: Int?,
    val recommend_type: Int?
)
