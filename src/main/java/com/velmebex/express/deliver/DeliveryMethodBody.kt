package com.velmebex.express.deliver

/** A route by its address codes, receiver first, then sender. */
data class DeliveryMethodBody(
    val receiver_country_code: String? = null,
    val receiver_province_code: String? = null,
    val receiver_city_code: String? = null,
    val receiver_district_code: String? = null,
    val sender_country_code: String? = null,
    val sender_province_code: String? = null,
    val sender_city_code: String? = null,
    val sender_district_code: String? = null,
    // The region whose business rules (delivery methods) are asked.
    val country_code: String? = null,
    val province_code: String? = null,
    val city_code: String? = null,
    val district_code: String? = null
)
