package com.velmebex.enterpriseuser.record

import com.velmebex.express.record.data.ParcelInfoAmounts

/**
 * A sent parcel as the change screen (UpdateParcelFragment) shows it before its receiver is
 * changed: sender, receiver, goods, services and fees. Amounts in cents, weight in grams, sizes in
 * cm.
 */
data class ParcelChangeDetail(
    val pno: String,
    val src_name: String,
    val src_phone: String,
    val src_detail_address: String,
    val src_country_code: String?,
    val src_province_code: String?,
    val src_province_name: String,
    val src_city_code: String?,
    val src_city_name: String,
    val src_district_code: String?,
    val src_district_name: String?,
    val src_postal_code: String?,
    val dst_name: String,
    val dst_phone: String,
    val dst_home_phone: String?,
    val dst_detail_address: String,
    val dst_country_code: String?,
    val dst_province_code: String?,
    val dst_province_name: String,
    val dst_city_code: String?,
    val dst_city_name: String,
    val dst_district_code: String?,
    val dst_district_name: String?,
    val dst_postal_code: String?,
    val article_category: Int,
    val article_category_text: String?,
    val weight: Long,
    val length: Int,
    val width: Int,
    val height: Int,
    val express_category: Int,
    val cod_enabled: Boolean,
    val cod_amount: Long,
    val cod_poundage_amount: Long,
    val insured: Boolean,
    val insure_amount: Int,
    val insure_declare_value: Int,
    val freight_insure_enabled: Boolean,
    val freight_insure_amount: Long,
    val opd_insure_enabled: Boolean,
    val opd_insure_amount: Int,
    val speed_amount: Long,
    val region_surcharge_category: Int?,
    val delivery_method_category: Int?,
    val delivery_method_category_text: String?,
    val amount_list: List<ParcelInfoAmounts>?,
    val total_amount: Long
)
