package com.velmebex.express.placeorder

import java.io.Serializable

/**
 * The prices of a parcel, one RatesItem per product. The parcel form reads price_result, the
 * service screen rates and the print order data.
 */
data class Rates(
    val price_result: List<RatesItem>?,
    val rates: List<RatesItem>,
    val data: List<RatesItem>?
)

/**
 * A product's price: the standard service first, an add-on service (e.g. a return service) second.
 */
data class RatesItem(val rates: List<RateBatch>) : Serializable

/**
 * The price of a parcel with one product: its amounts (order_amounts, one line per item and a
 * TOTAL_AMOUNT line) and the services, settlement and notes that go with it.
 */
data class RateBatch(
    val express_category: Int,
    val express_category_text: String?,
    val order_amounts: List<OrderAmount>,
    val cod_amount: Long,
    val insure_declare_value: Long,
    val freight_insure_enabled: Boolean,
    val opd_insure_enabled: Boolean,
    val delivery_method_category: Int?,
    val delivery_method_category_text: String?,
    val settlement_type: Int?,
    val settlement_type_text: String?,
    val promo_amount: Long,
    val restricted_enabled: Boolean,
    val support_freight_insure: Boolean,
    val support_insured: Boolean,
    val support_opd_insure: Boolean,
    val support_promo_code: Boolean,
    val tips: String?,
    val up_country_note: String?,
    val upcountry: Boolean,
    val region_surcharge_category: Int?,
    val fruit_material_enable: Boolean
) : Serializable

/**
 * One line of a price: amount (cents), whether it is hidden, the item code and its text.
 */
data class OrderAmount(
    val amount: Long,
    val currency: String?,
    val hidden: Boolean?,
    val item: String,
    val item_text: String?,
    val amount_text: String? = null
) : Serializable
