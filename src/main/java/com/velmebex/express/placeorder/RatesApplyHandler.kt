/*
 * Applies a rates response to the fragment's order by picking the rate whose express_category
 * matches the order's current category. If the response has no price results, or none of them
 * holds a matching rate, the user is asked to reselect service and charge, CogsValidator removes
 * the order and the fragment data is cleared. Otherwise the matched RateBatch's fields are copied
 * into orderData and the fragment is initialized again from it. The integer and string arguments
 * are ignored.
 */
package com.velmebex.express.placeorder

import com.velmebex.express.my.R
import toast.userToast

class RatesApplyHandler(private val fragment: BasePlaceOrderFragment) : Function3<Int, String, Rates, Unit> {
    override fun invoke(p1: Int, p2: String, rates: Rates) {
        if (rates.price_result.isNullOrEmpty()) {
            fragment.userToast(R.string.please_reselect_service_and_charge)
            fragment.orderData = CogsValidator.removeOrder(fragment.orderData)
            fragment.clearData()
            return
        }
        // Every price result is scanned in order and a later match overwrites an earlier one, so
        // the first matching rate of the last matching result wins; if results A and B both hold
        // the category, B's rate is kept.
        var rateBatch: RateBatch? = null
        rates.price_result!!.forEach { result ->
            if (result.rates.filter { it.express_category == fragment.orderData.express_category }
                            .isNotEmpty()) {
                rateBatch = result.rates.filter { it.express_category == fragment.orderData.express_category }[0]
            }
        }
        if (rateBatch == null) {
            fragment.userToast(R.string.please_reselect_service_and_charge)
            fragment.orderData = CogsValidator.removeOrder(fragment.orderData)
            fragment.clearData()
        } else {
            rateBatch!!.let { rb ->
                fragment.orderData.cod_amount = rb.cod_amount
                // cod_enabled is derived rather than copied: a cod_amount of 0 gives false and
                // 1200 gives true, and insured follows insure_declare_value the same way.
                fragment.orderData.cod_enabled = fragment.orderData.cod_amount > 0
                fragment.orderData.freight_insure_enabled = rb.freight_insure_enabled
                fragment.orderData.delivery_method_category = rb.delivery_method_category
                fragment.orderData.delivery_method_category_text = rb.delivery_method_category_text
                fragment.orderData.freight_insure_enabled = rb.freight_insure_enabled
                fragment.orderData.insure_declare_value = rb.insure_declare_value
                fragment.orderData.insured = rb.insure_declare_value > 0
                fragment.orderData.opd_insure_enabled = rb.opd_insure_enabled
                fragment.orderData.promo_amount = rb.promo_amount
                fragment.orderData.restrictedEnable = rb.restricted_enabled
                fragment.orderData.settlement_type = rb.settlement_type
                fragment.orderData.settlement_type_text = rb.settlement_type_text
                fragment.orderData.support_freight_insure = rb.support_freight_insure
                fragment.orderData.support_insured = rb.support_insured
                fragment.orderData.support_opd_insure = rb.support_opd_insure
                fragment.orderData.tips = rb.tips
                fragment.orderData.promo_amount = rb.promo_amount
                fragment.orderData.up_country_note = rb.up_country_note
                fragment.orderData.upcountry = rb.upcountry
                fragment.orderData.order_amounts = rb.order_amounts
                // The whole matched batch is stored next to the copied fields.
                fragment.orderData.rateBatch = rb
                fragment.orderData.support_promo_code = rb.support_promo_code
                fragment.orderData.region_surcharge_category = rb.region_surcharge_category
                // initData runs only after every field has been copied, so it works from the
                // complete updated order.
                fragment.initData(fragment.orderData, false)
            }
        }

    }
}
