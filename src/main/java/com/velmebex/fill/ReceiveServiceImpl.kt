/*
 * Passes order-screen requests straight through to view models. Each body goes unchanged into one
 * MaterialViewModel or PlaceOrderViewModel call, and nothing is kept between calls. None of the
 * fragment arguments is read here.
 */
package com.velmebex.fill

import android.view.View
import com.velmebex.express.deliver.DeliveryMethodBody
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.placeorder.BasePlaceOrderFragment
import com.velmebex.express.placeorder.PlaceOrderViewModel
import com.velmebex.express.placeorder.RateBatchBody
import serviceapi.ReceiveServiceApi

import javax.inject.Inject

class ReceiveServiceImpl@Inject constructor() : ReceiveServiceApi {

    /**
     * Does nothing with its arguments. Only updatePrice sends a RateBatchBody on to the view
     * model.
     */
    override fun getPrice(
        viewModel: PlaceOrderViewModel,
        fragment: BasePlaceOrderFragment,
        body: RateBatchBody,
    ) {
    }

    /**
     * The island request becomes a prompt call with the same body.
     */
    override fun island(viewModel: MaterialViewModel, body: PromptBody) {
        viewModel.prompt(body)
    }

    /**
     * Both views are shown, and neither is ever hidden here.
     */
    override fun operationView(parseView: View, serviceView: View) {
        parseView.visibility = View.VISIBLE
        serviceView.visibility = View.VISIBLE
    }

    override fun airTransport(
        viewModel: MaterialViewModel,
        fragment: BasePlaceOrderFragment,
        body: DeliveryMethodBody,
    ) {
        viewModel.airTransport(body)
    }

    override fun codCheck(viewModel: MaterialViewModel, body: PromptBody) {
        viewModel.codCheck(body)
    }

    /**
     * Same arguments as getPrice, but this one forwards the body to updateRateBatch.
     */
    override fun updatePrice(
        viewModel: PlaceOrderViewModel,
        fragment: BasePlaceOrderFragment,
        body: RateBatchBody,
    ) {
        viewModel.updateRateBatch(body)
    }
}
