package com.velmebex.common.upcountry

/** The receiver's zone whose surcharge is asked: city, district and postal code. */
data class UpcountryReqData(
    val city_code: String?,
    val district_code: String?,
    val postal_code: String?
)
