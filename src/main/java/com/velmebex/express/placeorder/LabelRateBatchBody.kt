package com.velmebex.express.placeorder

/**
 * The price request of a print order: sender (s*) and receiver (d*) country, province, city,
 * district and postal code, and the product (settlement) type.
 */
data class LabelRateBatchBody(
    val sl: String?,
    val sp: String?,
    val sc: String?,
    val sd: String?,
    val sz: String?,
    val dl: String?,
    val dp: String?,
    val dc: String?,
    val dd: String?,
    val dz: String?,
    val product_type: Int
) : java.io.Serializable {
    var settlement_type: Int? = null
}
