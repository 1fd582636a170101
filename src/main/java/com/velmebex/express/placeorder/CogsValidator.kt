package com.velmebex.express.placeorder

import appprofile.AppProfileConfig
import com.velmebex.express.user.api.common.AddressData
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Checks and conversions of the parcel form's amounts (typed in RM, kept in cents; weights typed in
 * kg, sent in grams), and the order bodies built from the parcels of an order.
 */
object CogsValidator {

    private const val DEFAULT_COGS_MAX = 5_000_000L

    /** True when the text is a number. */
    fun isNumber(text: String?): Boolean = text?.trim()?.toBigDecimalOrNull() != null

    /** The RM amount in cents (0 for a text that is not a number). */
    fun multiplyCod(amount: String?): Long =
        amount?.trim()?.toBigDecimalOrNull()?.multiply(BigDecimal(100))?.toLong() ?: 0L

    /** The cents in whole RM, e.g. "5000000" gives 50000 (0 for a text that is not a number). */
    fun divideCod(cents: String?): Long =
        (cents?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO).divide(BigDecimal(100), 0, RoundingMode.DOWN).toLong()

    /** The kg text in grams. */
    fun multiplyWeight(kg: String?): Long =
        kg?.trim()?.toBigDecimalOrNull()?.multiply(BigDecimal(1000))?.toLong() ?: 0L

    /**
     * True when the declared value (RM) cannot be used: empty, not a number, below 1 or above the
     * cap "cogs_max_insure" (cents) of the app profile.
     */
    fun cogsValue(declared: String?): Boolean {
        val cents = declared?.trim()?.toBigDecimalOrNull()?.multiply(BigDecimal(100)) ?: return true
        val max = AppProfileConfig.getCustomAppProfile("cogs_max_insure").toLongOrNull() ?: DEFAULT_COGS_MAX
        return cents < BigDecimal(100) || cents > BigDecimal(max)
    }

    /** The parcel without its quote, so it is priced again. */
    fun removeOrder(order: PlaceOrder): PlaceOrder = order.apply {
        order_amounts = null
        rateBatch = null
        express_category = 0
        settlement_type = null
        settlement_type_text = null
        delivery_method_category = null
        delivery_method_category_text = null
        promo_code = null
        promo_amount = 0L
    }

    /** The parcels of an order as the server takes them. */
    fun parcelArrayList(orders: List<PlaceOrder>): List<ParcelBody> = orders.map { parcel(it) }

    /** A consumer's order of these parcels from this sender. */
    fun cOrderBody(sender: AddressData, orders: List<PlaceOrder>): CSubmitBody = CSubmitBody(
        sender.name, sender.phone, sender.country_code, sender.province_code, sender.city_code,
        sender.district_code, sender.postal_code, sender.detail_address, parcelArrayList(orders)
    )

    /** The parcels of a placed order for the box check. */
    fun cParcelAnalysingBody(sender: AddressData, orders: List<PlaceOrder>): ParcelAnalysingBody =
        ParcelAnalysingBody(sender.postal_code, parcelArrayList(orders))

    private fun parcel(order: PlaceOrder): ParcelBody = ParcelBody(
        order.name, order.phone, order.phone2,
        order.mReceiverAddressTableItem?.country_code, order.mReceiverAddressTableItem?.province_code,
        order.mReceiverAddressTableItem?.city_code, order.mReceiverAddressTableItem?.district_code,
        order.mReceiverAddressTableItem?.postal_code, order.detail_address,
        order.mTypeData?.id, multiplyWeight(order.mWeightValue.toString()),
        order.mLength, order.mWidth, order.mHeight,
        order.express_category, order.settlement_type, order.delivery_method_category,
        order.insured, order.insure_declare_value, order.freight_insure_enabled, order.opd_insure_enabled,
        order.cod_enabled, order.cod_amount, order.cogs_amount, order.promo_code, order.otherArticleDesc,
        order.fruit_material_category, order.order_item_info_list
    )
}
