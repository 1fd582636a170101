package com.velmebex.enterpriseuser.task

/**
 * An enterprise pickup order: the warehouse it is picked up from, the sender contact and address (src_*),
 * the estimated total (freight plus material, in cents), remarks, the confirmed pickup location and the
 * parcels.
 */
data class SubmitBody(
    val warehouse_id: String?,
    val src_name: String?,
    val src_phone: String?,
    val src_country_code: String?,
    val src_province_code: String?,
    val src_city_code: String?,
    val src_district_code: String?,
    val src_postal_code: String?,
    val src_detail_address: String?,
    val estimate_total_amount: Long,
    val coupon_amount: Int,
    val coupon_enabled: Boolean,
    val remark: String?,
    val src_lat: String?,
    val src_lng: String?,
    val parcels: List<ParcelItem>,
    val coupon_code: String?,
    val cod_poundage_amount: Long,
    val cod_number: Int,
    val bulkyEnterEnabled: Boolean = false
)
