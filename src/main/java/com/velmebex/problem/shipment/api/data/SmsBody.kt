package com.velmebex.problem.shipment.api.data

/**
 * A phone number and, when checking, the SMS code sent to it.
 */
data class SmsBody(
    val phone: String,
    val code: String? = null
)
