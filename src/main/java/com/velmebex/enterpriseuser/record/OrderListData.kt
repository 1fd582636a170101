package com.velmebex.enterpriseuser.record

import java.io.Serializable

/**
 * One order (parcel) in a list: of a pickup task, of the parcels sent or received, or of a search.
 * Amounts in cents, weight in grams, created_at in seconds.
 */
data class OrderListData(
    val id: String,
    val pno: String = "",
    val recent_pno: String = "",
    val state: Int = 0,
    val state_text: String? = null,
    val src_name: String? = null,
    val src_phone: String = "",
    val src_phone_show_enable: Boolean = false,
    val src_province_name: String? = null,
    val src_country_code: String? = null,
    val src_province_code: String? = null,
    val src_city_code: String? = null,
    val src_district_code: String? = null,
    val src_city_name: String? = null,
    val src_district_name: String? = null,
    val src_detail_address: String? = null,
    val src_postal_code: String? = null,
    val dst_name: String = "",
    val dst_phone: String = "",
    val dst_home_phone: String? = null,
    val dst_province_name: String = "",
    val dst_country_name: String = "",
    val dst_country_code: String = "",
    val dst_province_code: String = "",
    val dst_city_name: String = "",
    val dst_city_code: String = "",
    val dst_district_name: String = "",
    val dst_district_code: String = "",
    val dst_postal_code: String = "",
    val dst_detail_address: String? = null,
    val article_category_text: String? = null,
    val express_category: Int? = null,
    val express_category_text: String? = null,
    val settlement_type_text: String? = null,
    val weight: Long = 0L,
    val cod_enabled: Boolean = false,
    val cod_amount: Long = 0L,
    val estimate_total_amount: Long = 0L,
    val store_total_amount: Long = 0L,
    val created_at: String = "0",
    val finished_at: Long? = null,
    val staff_info_name: String? = null,
    var evaluation: Boolean = false,
    val negative_evaluation: Boolean = false,
    val complained: Boolean = false,
    val hide_claims_button_enabled: Boolean = false,
    val signed_not_received_enabled: Int = 0,
    var package_status: Int = 0,
    val credit_pay: Boolean = false,
    val update_enabled: Boolean = false,
    val claim_button_state_v2: Int = 0,
    val store_claim_button: String? = null,
    val store_claim_button_text: String = "",
    val show_claim_detail: String? = null,
    val claim_id: String = "",
    val claim_button_text: String? = null,
    val confirm_text: String? = null,
    val staff_info_id: String? = null,
    val avatar_path: String? = null
) : Serializable {
    /** Still on its way to the receiver: picked up, in transit or out for delivery (states 1 to 3). */
    fun isDeliverType(): Boolean = state in 1..3

    /** Signed for by the receiver (state 5). */
    fun isSignedType(): Boolean = state == 5

    /** The receiver's area is complete (country, province, city, district, postal code): it can be sent again. */
    fun checkNotNullParameter(): Boolean =
        listOf(dst_country_code, dst_province_code, dst_city_code, dst_district_code, dst_postal_code)
            .all { !it.isNullOrEmpty() }
}
