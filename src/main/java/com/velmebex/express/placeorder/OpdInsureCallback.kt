/*
 * Shows the OPD insurance recommendation dialog using the stored prompt text and the returned
 * amount; null text becomes empty and a null amount becomes 0.
 */
package com.velmebex.express.placeorder

class OpdInsureCallback(private val fragment: BasePlaceOrderFragment) : (Int, String, OpdInsureData?) -> Unit {

    override fun invoke(p1: Int, p2: String, data: OpdInsureData?) {

        val dia = RecommendBoxShieldDialog(fragment.lastAddressText ?: "",data?.amount ?: 0)
        dia.mCallback = ReBoxShieldCallback(fragment, data)
        dia.show(fragment.childFragmentManager, "dialog_fragment")

    }

}
