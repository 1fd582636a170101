/*
 * Supplies DeliveryServiceApi for injection. Its deliveryMethod takes a category, view models, a
 * fragment, a body and a tab view, but it reads none of them and never invokes the callback.
 */
package com.velmebex.fill

import com.velmebex.express.deliver.DeliveryMethod
import com.velmebex.express.deliver.DeliveryMethodBody
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.placeorder.ServiceAndChargeFragment
import com.velmebex.widget.tabview.UserTabView
import serviceapi.DeliveryServiceApi

import javax.inject.Inject

class DeliveryServiceImpl@Inject constructor() : DeliveryServiceApi {
    override fun deliveryMethod(
        delivery_method_category: Int?,
        viewModel: MaterialViewModel,
        fragment: ServiceAndChargeFragment,
        body: DeliveryMethodBody,
        delivery: UserTabView,
        callback: (data: DeliveryMethod) -> Unit
    ) {

    }
}
