package com.velmebex.problem.shipment.api.data

/**
 * A page of problem parcels of the given state (USER_PENDING or SOLVED) for a phone number.
 */
data class PieceListBody(
    val pageNum: Int,
    val state: String,
    val phone: String
)
