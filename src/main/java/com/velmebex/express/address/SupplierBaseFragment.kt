package com.velmebex.express.address

/**
 * The address form for pages that may be the sender's page (whose phone starts as the signed-in
 * user's mobile).
 */
abstract class SupplierBaseFragment : AddressSupplierFragment() {

    @JvmName("markDeliveryAddressPage")
    fun setDeliveryAddressPage(deliveryAddressPage: Boolean) {
        isDeliveryAddressPage = deliveryAddressPage
    }
}
