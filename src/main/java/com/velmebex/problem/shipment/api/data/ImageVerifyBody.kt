package com.velmebex.problem.shipment.api.data

/**
 * The phone number, the image code typed for it and the seller type of the verification page.
 */
data class ImageVerifyBody(
    val phone: String,
    val code: String,
    val seller_type: Int
)
