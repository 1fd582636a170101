package com.velmebex.express.biz.speed

/**
 * The speed service promise asked for a route: the user type (1 common user, 2 KA user) and id, the
 * sender's province, city and district, the receiver's postal code, and the time asked (seconds).
 */
data class SpeedSLAInfoAreaBody(
    val user_type: Int,
    val user_id: String?,
    val src_province_code: String?,
    val src_city_code: String?,
    val src_district_code: String?,
    val dst_postal_code: String?,
    val timestamp: Long
)
