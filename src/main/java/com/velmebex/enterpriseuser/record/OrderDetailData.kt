package com.velmebex.enterpriseuser.record

import com.velmebex.enterpriseuser.task.Amounts
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaData
import java.io.Serializable

/**
 * An order's details: the sender (src_*), the receiver (dst_*), the parcel and its services and COD
 * (amounts in cents, weight in grams).
 */
data class OrderDetailData(
    val id: String,
    val pno: String?,
    val src_name: String?,
    val src_phone: String?,
    val src_country_code: String?,
    val src_province_code: String?,
    val src_city_code: String?,
    val src_district_code: String?,
    val src_postal_code: String,
    val src_province_name: String?,
    val src_city_name: String?,
    val src_district_name: String?,
    val src_detail_address: String?,
    val dst_name: String?,
    val dst_phone: String?,
    val dst_home_phone: String?,
    val dst_country_code: String?,
    val dst_province_code: String?,
    val dst_city_code: String?,
    val dst_district_code: String?,
    val dst_postal_code: String,
    val dst_province_name: String?,
    val dst_city_name: String?,
    val dst_district_name: String?,
    val dst_detail_address: String?,
    val article_category: Long?,
    val article_category_text: String?,
    val weight: Long,
    val express_category: Int?,
    val express_category_text: String?,
    val cod_enabled: Boolean,
    val cod_amount: Long,
    val insured: Boolean,
    val insure_declare_value: Int,
    val insure_amount: Int,
    val estimate_cod_amount: Long = 0L,
    val estimate_total_amount: Long = 0L,
    val estimate_package_fee: Int = 0,
    val estimate_freight_insure_amount: Int = 0,
    val estimate_opd_insure_amount: Int = 0,
    val freight_insure_enabled: Boolean? = null,
    val opd_insure_enabled: Boolean = false,
    val speed_sla_dto: SpeedSLAInfoAreaData? = null,
    val speed_amount: Int = 0,
    val up_country_note: String? = null,
    val order_amounts: List<Amounts>? = null,
    val price_policy_text: String? = null,
    val length: Int? = null,
    val width: Int? = null,
    val height: Int? = null,
    val coupon_deduction_amount: Int = 0,
    val promo_amount: Int = 0,
    val delivery_method_category_text: String? = null,
    val other_article_desc: String? = null,
    val cogs_amount: Int = 0,
    val settlement_type_text: String? = null,
    val total_amount: Int = 0
) : Serializable
