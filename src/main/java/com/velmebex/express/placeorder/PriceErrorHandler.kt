/*
 * Handles a failed price request by asking the user to reselect service and charge, then removes
 * the order through CogsValidator and clears the fragment's data.
 */
package com.velmebex.express.placeorder

import com.velmebex.express.my.R
import com.velmebex.widget.input.ClearImageEditText
import toast.userToast
import com.velmebex.express.my.R as AppR

class PriceErrorHandler(private val fragment: BasePlaceOrderFragment) : Function2<Int,String,Unit> {
    override fun invoke(code: Int, p2: String) {
        // Only code 100307 also takes focus off codInput, and the text argument is ignored.
        if (code == 100307) {
            fragment.requireView().findViewById<ClearImageEditText>(AppR.id.codInput).clearFocus()
        }
        fragment.userToast(R.string.please_reselect_service_and_charge)
        fragment.orderData = CogsValidator.removeOrder(fragment.orderData)
        fragment.clearData()
    }
}
