/*
 * Updates the fragment's remote district fee line from a surcharge result. The line is hidden
 * first. It is shown for category 1 only when a charge applies with a positive amount, and it is
 * always shown for category 2. Each time it is shown, its text gets a clickable span whose
 * listener receives the fragment.
 */
package com.velmebex.express.order.print

import android.view.View
import android.widget.TextView
import com.velmebex.express.my.R as AppRes
import com.velmebex.common.upcountry.UpcountryData
import com.velmebex.express.my.R
import com.velmebex.express.utils.SpannableUtils
import money.MoneyFormatter

class UpcountryFeeHandler(private val fragment: BasePrintOrderFragment) : Function3<Int, String, UpcountryData, Unit> {

    override fun invoke(code: Int, msg: String, result: UpcountryData) {
        val vId = AppRes.id.remoteDistrictFee
        // Hiding the line first means that any other category leaves it hidden instead of showing
        // the result of a previous call.
        fragment.requireView().findViewById<TextView>(vId).visibility = View.GONE

        when (result.region_surcharge_category) {
            1 -> {
                // Both the charge flag and a positive amount are required, so a zero amount keeps
                // the line hidden even when charging is on.
                if (result.upcountry_charge && result.upcountry_amount > 0) {
                    fragment.requireView().findViewById<TextView>(vId).visibility = View.VISIBLE
                    SpannableUtils.addClickSpannable(
                        fragment.requireView().findViewById<TextView>(vId),
                        fragment.getString(R.string.upcountry_tip) + MoneyFormatter.getMoneyText(result.upcountry_amount),
                        fragment.getString(R.string.upcountry),
                        UpcountryClickListener(fragment)
                    )
                } else {
                    fragment.requireView().findViewById<TextView>(vId).visibility = View.GONE
                }
            }
            // Category 2 shows a fixed message with no amount and does not read the upcountry
            // fields.
            2 -> {
                fragment.requireView().findViewById<TextView>(vId).visibility = View.VISIBLE
                SpannableUtils.addClickSpannable(
                    fragment.requireView().findViewById<TextView>(vId),
                    fragment.getString(R.string.include_travel_area_fee),
                    fragment.getString(R.string.travel_area),
                    TravelAreaClickListener(fragment)
                )
            }
        }
    }
}
