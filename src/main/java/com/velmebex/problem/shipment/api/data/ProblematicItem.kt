package com.velmebex.problem.shipment.api.data

import java.io.Serializable

/**
 * One problem parcel of the customer: its number, the problem record id, the problem's category
 * text, the deadline for the customer's choice (seconds) and, once solved, the outcome's text.
 */
data class ProblematicItem(
    val pno: String,
    val customer_diff_id: String,
    val diff_marker_category_text: String?,
    val user_operated_end_at: Long,
    val negotiation_result_text: String?
) : Serializable
