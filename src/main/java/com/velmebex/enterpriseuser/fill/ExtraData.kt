package com.velmebex.enterpriseuser.fill

import java.io.Serializable

/**
 * What the parcel form needs from the order screen ("extraData_key"): whether the user may collect COD
 * and the sender's region, which the prices and rules depend on.
 */
class ExtraData(
    val codEnabled: Boolean,
    val phtotTakingId: Int,
    countryCode: String?,
    provinceCode: String?,
    cityCode: String?,
    postalCode: String?,
    districtCode: String?
) : Serializable {
    val country_code: String? = countryCode
    val province_code: String? = provinceCode
    val city_code: String? = cityCode
    val postal_code: String? = postalCode
    val district_code: String? = districtCode
}
