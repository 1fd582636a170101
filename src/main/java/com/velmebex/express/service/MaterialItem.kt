/*
 * Holds one order as an immutable value: its id, a state number with its text, a creation time, a
 * list of Material values, and source and destination address parts, each given as both code and
 * name.
 */
package com.velmebex.express.service

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class MaterialItem(
    val cod_amount: Long,
    val created_at: Double,
    val dst_city_code: String,
    val dst_city_name: String,
    val dst_detail_address: String,
    val dst_district_code: String,
    val dst_district_name: String,
    val dst_name: String,
    val dst_phone: String,
    val dst_postal_code: String,
    val dst_province_code: String,
    val dst_province_name: String,
    val materials: List<Material>,
    val order_id: Long,
    val src_city_code: String,
    val src_city_name: String,
    val src_detail_address: String,
    val src_district_code: String,
    val src_district_name: String,
    val src_phone: String,
    val src_postal_code: String,
    val src_province_code: String,
    val src_province_name: String,
    val state: Int,
    val state_text: String
) : Serializable
