/*
 * Declares the receiver form's checks. The two price methods take the place-order view model, the
 * fragment and a RateBatchBody. The island, COD and air-transport checks take the material view
 * model with a PromptBody or DeliveryMethodBody, and operationView sets up two views.
 */
package serviceapi

import android.view.View
import com.velmebex.express.deliver.DeliveryMethodBody
import com.velmebex.express.deliver.MaterialViewModel
import com.velmebex.express.deliver.PromptBody
import com.velmebex.express.placeorder.BasePlaceOrderFragment
import com.velmebex.express.placeorder.PlaceOrderViewModel
import com.velmebex.express.placeorder.RateBatchBody

/**
 * The receiver form's price and route checks (bound to com.velmebex.fill.ReceiveServiceImpl).
 */
interface ReceiveServiceApi {
    fun getPrice(viewModel: PlaceOrderViewModel, fragment: BasePlaceOrderFragment, body: RateBatchBody)

    fun island(viewModel: MaterialViewModel, body: PromptBody)

    /**
     * Takes the parse view and the service view together, unlike the one-view operationView of
     * PrintOrderServiceApi.
     */
    fun operationView(parseView: View, serviceView: View)

    fun airTransport(viewModel: MaterialViewModel, fragment: BasePlaceOrderFragment, body: DeliveryMethodBody)

    fun codCheck(viewModel: MaterialViewModel, body: PromptBody)

    fun updatePrice(viewModel: PlaceOrderViewModel, fragment: BasePlaceOrderFragment, body: RateBatchBody)
}
