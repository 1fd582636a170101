/*
 * Applies a fixed visibility layout: the product and payment views are shown, and the
 * delivery-method and service views are hidden.
 */
package com.velmebex.fill

import android.view.View
import serviceapi.ServiceAndChargeApi

import javax.inject.Inject

class ServiceAndChargeServiceImpl@Inject constructor() : ServiceAndChargeApi {
    override fun operationServiceView(
        productView: View,
        paymentView: View,
        deliveryMethodView: View,
        serviceView: View,
    ) {
        productView.visibility = View.VISIBLE
        paymentView.visibility = View.VISIBLE
        // GONE, unlike INVISIBLE, also frees the layout space these two views took up.
        deliveryMethodView.visibility = View.GONE
        serviceView.visibility = View.GONE
    }
}
