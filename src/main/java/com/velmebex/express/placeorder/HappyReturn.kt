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
 * A return-service offer: when it shows (show_condition) and the prompt it shows.
 */
data class HappyReturnItems(
    val show_condition: ShowCondition,
    val prompt_message: String?
)

/**
 * The product (express category) an offer applies to, and whether declared-value insurance goes
 * with it.
 */
data class ShowCondition(
    val expressCategory: Int,
    val support_insured: Boolean?
)
