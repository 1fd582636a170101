package serviceapi

import android.view.View

/**
 * Which parts of a service-and-charge screen show: product, payment, delivery method and extra
 * services (bound to com.velmebex.fill.ServiceAndChargeServiceImpl).
 */
interface ServiceAndChargeApi {
    fun operationServiceView(productView: View, paymentView: View, deliveryMethodView: View, serviceView: View)
}
