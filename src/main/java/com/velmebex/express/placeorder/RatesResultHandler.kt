/*
 * Takes the first rate of the first price result as the order's express category, amounts and COD
 * amount, then enables the estimated price box and shows its TOTAL_AMOUNT line as money text with
 * an RM prefix.
 */
package com.velmebex.express.placeorder

import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import money.AmountCalculator
import com.velmebex.express.my.R as AppR

class RatesResultHandler(private val fragment: BasePlaceOrderFragment) : Function3<Int,String,Rates,Unit> {
    override fun invoke(p1: Int, p2: String, rates: Rates) {
        // A missing or empty result leaves both the order and the view unchanged.
        if (rates.price_result.isNullOrEmpty()) return
        fragment.orderData.express_category = rates.price_result!![0].rates[0].express_category
        fragment.orderData.order_amounts = rates.price_result!![0].rates[0].order_amounts
        fragment.orderData.cod_amount = rates.price_result!![0].rates[0].cod_amount
        fragment.orderData.cod_enabled = fragment.orderData.cod_amount > 0
        fragment.requireView().findViewById<AppCompatCheckBox>(AppR.id.fill_est_price).isEnabled = true
        fragment.requireView().findViewById<TextView>(AppR.id.fill_est_price).text =
                "RM" + AmountCalculator.getMoneyText(fragment.orderData!!.order_amounts!!.filter { it.item == "TOTAL_AMOUNT" }[0].amount)
    }
}
