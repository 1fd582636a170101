package com.velmebex.enterpriseuser.record

import java.io.Serializable

/**
 * One pickup task in the record list: its state, sender, parcels, amounts (cents), the courier and
 * the evaluation.
 */
data class RecordItemData(
    val id: String,
    val state: Int = 0,
    val state_text: String? = null,
    val created_at: Long = 0L,
    val timeout_at_text: String? = null,
    val parcel_number: Int = 0,
    val total_amount: Long = 0L,
    val estimate_total_amount: Long = 0L,
    val coupon_total_amount: Int = 0,
    val src_province_name: String? = null,
    val src_city_name: String? = null,
    val src_district_name: String? = null,
    val src_detail_address: String? = null,
    val dst_name: String? = null,
    val dst_phone: String? = null,
    val dst_detail_address: String? = null,
    val cancelable: Boolean = false,
    val update_enabled: Boolean = false,
    val staff_info_id: String? = null,
    val staff_info_name: String? = null,
    val staff_info_mobile: String? = null,
    val staff_phones: List<String> = emptyList(),
    val store_diff_phones: List<String> = emptyList(),
    val avatar_path: String? = null,
    val ticket_message: String? = null,
    var evaluation: Boolean? = null,
    val negative_evaluation: Boolean? = null,
    var can_evaluation: Boolean? = null
) : Serializable
