package com.velmebex.common.location

/**
 * Reverse geocoding of a map point; sourceType and source name the screen that asks (e.g. "3",
 * "app_android_createOrder").
 */
data class NewCoordinateRequestBody(
    val lat: Double,
    val lng: Double,
    val sourceType: String,
    val source: String
)

/**
 * Place suggestions for typed text, optionally near lat/lng; the token groups one search session.
 */
data class NewAddressSuggestionBody(
    val lat: Double?,
    val lng: Double?,
    val input: String,
    val token: String,
    val sourceType: String,
    val source: String
)

/** The details (point and address) of a suggested place. */
data class AddressDetailBody(
    val placeId: String,
    val token: String,
    val sourceType: String,
    val source: String
)

/** The GPS point of the sender's region and map address. */
data class AddressGpsBody(
    val channel_category: Int?,
    val src_province_code: String?,
    val src_city_code: String?,
    val src_district_code: String?,
    val src_postal_code: String?,
    val src_map_address: String?
)
