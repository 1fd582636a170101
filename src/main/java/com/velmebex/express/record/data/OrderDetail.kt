package com.velmebex.express.record.data

/**
 * One order of the user as the order-detail screen shows it: the sender, the receiver (its first
 * parcel), the item type and weight (grams), the remark and the total fee (cents).
 */
data class OrderDetail(
    val src_name: String?,
    val src_phone: String?,
    val src_detail_address: String?,
    val src_district_name: String?,
    val src_city_name: String?,
    val src_province_name: String?,
    val src_postal_code: String?,
    val dst_name: String?,
    val dst_phone: String?,
    val dst_home_phone: String?,
    val dst_detail_address: String?,
    val dst_district_name: String?,
    val dst_city_name: String?,
    val dst_province_name: String?,
    val dst_postal_code: String?,
    val article_category_text: String?,
    val weight: Long,
    val remark: String?,
    val total_amount: Long
)
