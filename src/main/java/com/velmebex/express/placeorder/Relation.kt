package com.velmebex.express.placeorder

import java.io.Serializable

/**
 * The settlement (payment) types offered with a product.
 */
data class Relation(
    val expressCategory: Int,
    val settlementType: List<SettlementType>
) : Serializable

/**
 * A settlement type: its code and text.
 */
data class SettlementType(
    val settlementType: Int,
    val settlementTypeText: String?
) : Serializable
