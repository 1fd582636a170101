package com.velmebex.common.location

import java.io.Serializable

/** A geocoded place: its point and address parts. */
data class NewCoordinateData(
    val lat: Double,
    val lng: Double,
    val detailAddress: String?,
    val postalCode: String?,
    val countryCode: String?,
    val countryName: String?
) : Serializable

/** One place suggestion: placeId asks for its details; mainText and secondaryText are shown. */
data class AddressData(
    val placeId: String,
    val mainText: String?,
    val secondaryText: String?
)

/** The GPS point of an address. */
data class AddressGps(
    val lat: Double,
    val lng: Double
) : Serializable
