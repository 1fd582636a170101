package com.velmebex.problem.shipment.api.data

/**
 * The page to open once the phone is verified.
 */
data class UrlData(val url: String)
