package com.velmebex.problem.shipment.api.data

/**
 * Asks an image code for a phone number.
 */
data class ImageBody(val phone: String)
