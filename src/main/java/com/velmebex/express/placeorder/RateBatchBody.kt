package com.velmebex.express.placeorder

/**
 * A price request for one parcel: sender and receiver zones, type, size (cm), weight (grams), COD
 * (cents), the insurances asked for (1 = yes), settlement, delivery method, promotion code and the
 * material (receipt service) chosen.
 */
data class RateBatchBody(
    val sender_country_code: String?,
    val sender_province_code: String?,
    val sender_city_code: String?,
    val sender_district_code: String?,
    val sender_postal_code: String?,
    val receiver_country_code: String?,
    val receiver_province_code: String?,
    val receiver_city_code: String?,
    val receiver_district_code: String?,
    val receiver_postal_code: String?,
    val params_category: Long?,
    val params_length: Int?,
    val params_width: Int?,
    val params_height: Int?,
    val params_weight: Double,
    val cod_enabled: Int,
    val cod_amount: Long,
    val freight_insured: Int = 0,
    val insured: Int = 0,
    val insure_declare_value: Long = 0L,
    val opd_insured: Int = 0,
    val settlement_type: Int? = null,
    val delivery_method_category: Int? = null,
    val promo_code: String? = null,
    val receipt_service_code: Long? = null
)
