/*
 * A one-method contract for the delivery-method part of the service-and-charge screen: the
 * implementation gets the screen's fragment, material view model, request body and tab view, and
 * hands a DeliveryMethod back.
 */
package serviceapi

import com.velmebex.express.deliver.DeliveryMethod
import com.velmebex.express.deliver.DeliveryMethodBody
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.placeorder.ServiceAndChargeFragment
import com.velmebex.widget.tabview.UserTabView

/** The delivery-method choice of the service-and-charge screen (bound to com.velmebex.fill.DeliveryServiceImpl). */
interface DeliveryServiceApi {
    /**
     * Returns nothing, so the DeliveryMethod reaches the caller only through callback; the
     * category may be null.
     */
    fun deliveryMethod(
        delivery_method_category: Int?,
        viewModel: MaterialViewModel,
        fragment: ServiceAndChargeFragment,
        body: DeliveryMethodBody,
        delivery: UserTabView,
        callback: (data: DeliveryMethod) -> Unit
    )
}
