package com.velmebex.enterpriseuser.task

import com.velmebex.express.biz.speed.SpeedSLAInfoAreaData
import java.io.Serializable

/**
 * One parcel of an enterprise order, as the fill screen builds it ("business_parcel") and the rate and
 * submit requests send it. Money in cents, weight in grams, sizes in centimetres. A batch row also
 * carries the delivery time promise it was shown (speed_sla_dto).
 */
data class ParcelItem(
    val article_category: Int,
    val article_category_text: String?,
    val cod_amount: Int,
    val cod_enabled: Boolean,
    val dst_name: String?,
    val dst_phone: String?,
    val dst_home_phone: String?,
    val express_category: Int,
    val insure_declare_value: Int?,
    val insured: Boolean,
    val weight: Long,
    val dst_country_code: String?,
    val dst_province_code: String?,
    val dst_province_name: String?,
    val dst_city_code: String?,
    val dst_city_name: String?,
    val dst_district_code: String?,
    val dst_district_name: String?,
    val dst_postal_code: String?,
    val dst_detail_address: String?,
    var estimate_total_amount: Long = 0L,
    val cod_poundage_amount: Long = 0L,
    val parcel_amount: Int = 0,
    val length: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val up_country_note: String? = null,
    val freight_insure_amount: Int = 0,
    val freight_insure_enabled: Boolean = false,
    val insure_amount: Int = 0,
    val insurance_price: Int? = null,
    val speed_sla_dto: SpeedSLAInfoAreaData? = null,
    val restricted_enabled: Boolean? = null,
    val labor_express_type_id: String? = null,
    val labor_express_type_ids: List<String> = emptyList(),
    val weight_min: Long? = null,
    val weight_max: Long? = null,
    val recommend_request_id: String? = null,
    val recommend_address_id: String? = null,
    val speed_amount: Int = 0,
    val delivery_method_category: Int? = null,
    val delivery_method_category_text: String? = null,
    val opd_insure_enabled: Boolean = false,
    val opd_insure_amount: Int = 0,
    val cod_transfer_fee: Int = 0,
    val hub_cod_amount: Int? = null,
    val cod_view_enable: Boolean = true,
    val cod_error_msg: String? = null,
    val other_article_desc: String? = null,
    val cogs_amount: Int = 0,
    val air_transport: Boolean = false,
    val settlement_type: Int? = null,
    val settlement_type_text: String? = null,
    val promo_amount: Long = 0L,
    val promo_code: String? = null,
    val insure_type: Int = 0,
    val opd_insure_declare_value: Int? = null
) : Serializable {
    /** The address report waiting in ReportIdCache when the parcel was added (sent with the order). */
    var report_id: String? = null

    /** True when the parcel's item type limits its weight (weight_min .. weight_max). */
    val restrictedEnable: Boolean?
        get() = restricted_enabled

    val min_weight: Long?
        get() = weight_min

    val max_weight: Long?
        get() = weight_max
}
