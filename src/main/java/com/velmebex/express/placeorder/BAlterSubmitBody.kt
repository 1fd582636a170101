package com.velmebex.express.placeorder

/**
 * A KA user's change of an existing order's receiver and parcel: the new receiver, then the parcel's
 * type, size, weight (grams), services and COD.
 */
data class BAlterSubmitBody(
    val name: String?,
    val phone: String?,
    val phone2: String?,
    val country_code: String?,
    val province_code: String?,
    val city_code: String?,
    val district_code: String?,
    val detail_address: String,
    val postal_code: String?,
    val insured: Boolean,
    val insure_declare_value: Long?,
    val cod_enabled: Boolean,
    val cod_amount: Long,
    val express_category: Int,
    val mExpressTypeId: Long,
    val mExpressLabel: String?,
    val mProductTypeId: Long?,
    val mLength: Int?,
    val mWidth: Int?,
    val mHeight: Int?,
    val weight: Long,
    val freight_insure_enabled: Boolean,
    val delivery_method_category: Int?,
    val opd_insure_enabled: Boolean,
    val remark: String?,
    val cogs_amount: Int,
    val settlement_type: Int?,
    val promo_code: String?,
    val order_item_info_list: ArrayList<CodItemType>?
)
