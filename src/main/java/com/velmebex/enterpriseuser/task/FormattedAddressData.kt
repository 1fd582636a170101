package com.velmebex.enterpriseuser.task

import java.io.Serializable

/**
 * An address picked on the map, in the order the map screens build it: point, formatted address,
 * postal code, country code and name.
 */
data class FormattedAddressData(
    val mLatitude: Double?,
    val mLongitude: Double?,
    val formattedAddress: String?,
    val mPostalCode: String?,
    val mCountryCode: String?,
    val mCountryName: String?
) : Serializable
