package com.velmebex.express.placeorder

import java.io.Serializable

/**
 * One parcel of an order being placed: the receiver (dst_*), the parcel's type, size (cm), weight
 * (grams), the product and services chosen for it, and its COD (cents).
 */
data class ParcelBody(
    val dst_name: String?,
    val dst_phone: String?,
    val dst_phone2: String?,
    val dst_country_code: String?,
    val dst_province_code: String?,
    val dst_city_code: String?,
    val dst_district_code: String?,
    val dst_postal_code: String?,
    val dst_detail_address: String?,
    val article_category: Long?,
    val weight: Long,
    val length: Int?,
    val width: Int?,
    val height: Int?,
    val express_category: Int,
    val settlement_type: Int?,
    val delivery_method_category: Int?,
    val insured: Boolean,
    val insure_declare_value: Long?,
    val freight_insure_enabled: Boolean,
    val opd_insure_enabled: Boolean,
    val cod_enabled: Boolean,
    val cod_amount: Long,
    val cogs_amount: Int,
    val promo_code: String?,
    val remark: String?,
    val fruit_material_category: Long?,
    val order_item_info_list: ArrayList<CodItemType>?
) : Serializable

/**
 * A consumer's order: the sender (src_*) and its parcels, then the remark, the pickup location,
 * the estimated total (cents), the entry flags and the map use, set before it is sent.
 */
data class CSubmitBody(
    val src_name: String?,
    val src_phone: String?,
    val src_country_code: String?,
    val src_province_code: String?,
    val src_city_code: String?,
    val src_district_code: String?,
    val src_postal_code: String?,
    val src_detail_address: String?,
    val parcels: List<ParcelBody>
) {
    var remark: String? = null
    var src_lat: String? = null
    var src_lng: String? = null
    var estimate_total_amount: Long = 0L
    var bulky_enter_enabled: Boolean = false
    var fruit_product_enable: Boolean = false
    var flash_maps: GoogleMapsData? = null
}

/**
 * A KA user's order from a warehouse: the warehouse, the sender (src_*) and its parcels, then the
 * remark, the pickup location, the number of COD parcels, the estimated total (cents), the entry
 * flags and the map use, set before it is sent.
 */
data class BSubmitBody(
    val warehouse_id: String?,
    val src_name: String?,
    val src_phone: String?,
    val src_country_code: String?,
    val src_province_code: String?,
    val src_city_code: String?,
    val src_district_code: String?,
    val src_postal_code: String?,
    val src_detail_address: String?,
    val parcels: List<ParcelBody>
) {
    var remark: String? = null
    var src_lat: String? = null
    var src_lng: String? = null
    var cod_number: Int = 0
    var estimate_total_amount: Long = 0L
    var bulky_enter_enabled: Boolean = false
    var fruit_product_enable: Boolean = false
    var flash_maps: GoogleMapsData? = null
}

/**
 * The parcels of a placed order, sent after it for the box check: the sender's postal code and each
 * parcel's type, size and weight.
 */
data class ParcelAnalysingBody(
    val src_postal_code: String?,
    val parcels: List<ParcelBody>
)
