package com.velmebex.problem.shipment.api.data

/**
 * An image code: the picture as base64.
 */
data class ImageCode(val image: String?)
