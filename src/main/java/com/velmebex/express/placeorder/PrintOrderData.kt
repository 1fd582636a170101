package com.velmebex.express.placeorder

import java.io.Serializable

/**
 * The service choices of a print order, handed to PrintOrderServiceFragment under
 * print_order_data and returned from it on confirm: the product (express category), the
 * settlement type, the insurance services the product supports and those chosen.
 */
class PrintOrderData : Serializable {
    var express_category: Int = 0
    var express_category_txt: String? = null
    var settlement_type: Int = 0
    var settlement_type_txt: String? = null
    var support_insured = false
    var support_opd_insure = false
    var insured = false
    var insure_declare_value: Long? = 0
    var insure_amount: Long? = 0
    var otherArticleDesc: String? = null
    var order_item_info_list: ArrayList<CodItemType>? = null
    var freight_insure_enabled = false
    var opd_insure_enabled = false
    /** Whether the promotion prompt may still be shown once on confirm. */
    var mIsShowPromotionDialog = false
}
