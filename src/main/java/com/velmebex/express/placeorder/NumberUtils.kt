package com.velmebex.express.placeorder

import profile.AppProfileUtils
import java.math.BigDecimal
import java.math.RoundingMode

/** Amount text as the user types it (ringgit, up to two decimals) and the cents the server keeps. */
object NumberUtils {
    /** True when the text reads as a number, e.g. "12.5". */
    fun isNumber(text: String): Boolean = text.toDoubleOrNull() != null

    /** Ringgit text to cents: "12.34" gives 1234. */
    fun multiplyCod(text: String): Long =
        BigDecimal(text.trim()).multiply(BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).toLong()

    /** Cents text to whole ringgit: "700000" gives 7000. */
    fun divideCod(text: String): Long =
        BigDecimal(text.trim()).divide(BigDecimal(100), 0, RoundingMode.DOWN).toLong()

    /** KG text to grams, as CogsValidator.multiplyWeight: "1.5" gives 1500. */
    fun multiplyWeight(kg: String?): Long = CogsValidator.multiplyWeight(kg)

    /** True when the declared value text is not a number from 1 to cogs_max_insure (cents) in ringgit. */
    fun cogsValue(text: String): Boolean {
        val value = text.trim().toDoubleOrNull() ?: return true
        val max = AppProfileUtils.getCustomAppProfile("cogs_max_insure").toLongOrNull()?.div(100) ?: return value < 1
        return value < 1 || value > max
    }

    /** The first price request of a parcel: zones, type, size, weight (kg to grams) and COD (ringgit text). */
    fun getRateBatchBody(order: PlaceOrder, cod: String): RateBatchBody {
        val codAmount = if (isNumber(cod)) multiplyCod(cod) else 0L
        val sender = order.mDeliverAddressData
        val receiver = order.mReceiverAddressTableItem
        return RateBatchBody(
            sender?.country_code, sender?.province_code, sender?.city_code, sender?.district_code, sender?.postal_code,
            receiver?.country_code, receiver?.province_code, receiver?.city_code, receiver?.district_code, receiver?.postal_code,
            order.mTypeData?.id, order.mLength, order.mWidth, order.mHeight,
            BigDecimal(order.mWeightValue).multiply(BigDecimal(1000)).toDouble(),
            if (codAmount > 0) 1 else 0, codAmount
        )
    }

    /** A price request for a parcel whose product, settlement and services are already chosen. */
    fun updateRateBatchBody(order: PlaceOrder, cod: String): RateBatchBody = getRateBatchBody(order, cod).copy(
        freight_insured = if (order.freight_insure_enabled) 1 else 0,
        insured = if (order.insured) 1 else 0,
        insure_declare_value = order.insure_declare_value ?: 0L,
        opd_insured = if (order.opd_insure_enabled) 1 else 0,
        settlement_type = order.settlement_type,
        delivery_method_category = order.delivery_method_category,
        promo_code = order.promo_code,
        receipt_service_code = order.fruit_material_category
    )
}

fun isNumber(text: String): Boolean = NumberUtils.isNumber(text)

fun multiplyCod(text: String): Long = NumberUtils.multiplyCod(text)
