package com.velmebex.express.record.data

/**
 * The consumer's changed order (CAlterParcelFragment): the sender as the order had it, the new
 * receiver, the parcel and its services (weight in grams, money in cents, sizes in centimetres).
 */
data class AlterSubmitBody(
    val src_name: String?,
    val src_phone: String?,
    val src_province_code: String?,
    val src_city_code: String?,
    val src_district_code: String?,
    val src_detail_address: String?,
    val src_postal_code: String?,
    val customer_name: String?,
    val customer_mobile: String?,
    val customer_phone: String?,
    val country_code: String?,
    val province_code: String?,
    val city_code: String?,
    val district_code: String?,
    val detail_address: String?,
    val postal_code: String?,
    val order_weight: Long,
    val insured: Boolean,
    val declared_value: Int?,
    val cod_enabled: Boolean,
    val cod_amount: Int,
    val express_category: Int,
    val product_type: Int,
    val total_fee: Long,
    val price_policy_id: String?,
    val length: Int,
    val width: Int,
    val height: Int,
    val upcountry: Boolean,
    val upcountry_amount: Int,
    val small_member_flag: Boolean,
    val request_id: String?,
    val src_addr_detail_id: String?,
    val delivery_method: Int?,
    val packaging: Boolean,
    val other_article_desc: String?,
    val goods_price: Int,
    val settlement_currency: Int?,
    val coupon: String?
)
