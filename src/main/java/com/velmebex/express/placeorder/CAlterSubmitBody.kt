package com.velmebex.express.placeorder

/**
 * A consumer's change of an existing order: the sender, the new receiver (dst_*), then the parcel's
 * type, size, weight (grams), services and COD. The parameter order is the one callers rely on.
 */
data class CAlterSubmitBody(
    val name: String?,
    val phone: String?,
    val province_code: String?,
    val city_code: String?,
    val district_code: String?,
    val detail_address: String?,
    val postal_code: String?,
    val dst_name: String?,
    val dst_phone: String?,
    val dst_phone2: String?,
    val country_code: String?,
    val dst_province_code: String?,
    val dst_city_code: String?,
    val dst_district_code: String?,
    val dst_detail_address: String,
    val dst_postal_code: String?,
    val insured: Boolean,
    val insure_declare_value: Long?,
    val cod_enabled: Boolean,
    val cod_amount: Long,
    val express_category: Int,
    val express_type_id: Long,
    val express_label: String?,
    val article_category: Long?,
    val src_length: Int?,
    val src_width: Int?,
    val src_height: Int?,
    val weight: Long,
    val freight_insure_enabled: Boolean,
    val delivery_method_category: Int?,
    val opd_insure_enabled: Boolean,
    val otherArticleDesc: String?,
    val cogs_amount: Int,
    val settlement_type: Int?,
    val promo_code: String?,
    val order_item_info_list: ArrayList<CodItemType>?
)
