package com.velmebex.enterpriseuser.record

/**
 * The warehouse a parcel (pno) was sent from, and whether it is within the pickup scope ("A").
 */
data class WareHouseBean(
    val pno: String?,
    val withinScope: String?,
    val id: String?,
    val name: String?,
    val phone: String?,
    val country_code: String?,
    val province_code: String?,
    val city_code: String?,
    val district_code: String?,
    val postal_code: String?,
    val province_name: String?,
    val city_name: String?,
    val district_name: String?,
    val detail_address: String?
)
