package com.velmebex.problem.shipment.api.data

/**
 * A new receiver for a problem parcel: name, phone, second phone and address.
 */
data class ChangeInfoBody(
    val name: String,
    val phone: String,
    val phone2: String,
    val address: String,
    val pno: String,
    val customer_diff_id: String
)
