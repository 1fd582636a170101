package com.velmebex.common.inquire

/**
 * One freight inquiry: the sender and receiver regions, the weight in grams, the sizes in cm (all or
 * none) and who asks. Positional, in the order StandardPriceFragment passes them.
 */
data class InquirePriceBatchBody(
    val src_country_code: String?,
    val src_province_code: String?,
    val src_city_code: String?,
    val src_detail_address: String?,
    val dst_country_code: String?,
    val dst_province_code: String?,
    val dst_city_code: String?,
    val dst_detail_address: String?,
    val parcel_count: Long,
    val weight: Long,
    val insure_declare_value: Int,
    val cod_amount: Double,
    val src_district_code: String?,
    val dst_district_code: String?,
    val src_postal_code: String?,
    val dst_postal_code: String?,
    val delivery_types: List<Int>,
    val length: Int?,
    val width: Int?,
    val height: Int?,
    val customer_id: String?,
    val customer_attr: Int?,
    val delivery_method_category: Int?,
    val payment_type: Int?
)
