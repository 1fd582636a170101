package com.velmebex.problem.shipment.api.data

/**
 * The customer's choice for a problem parcel: status is a ProblematicStatus name.
 */
data class ChangeProblematicBody(
    val status: String,
    val pno: String,
    val customer_diff_id: String
)
