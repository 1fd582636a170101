package com.velmebex.express.placeorder

import java.io.Serializable

/**
 * Re-prices the parcels of an order for a (new) sender: the sender and the parcels.
 */
data class NewRateOrderListBody(
    val name: String?,
    val phone: String?,
    val country_code: String?,
    val province_code: String?,
    val city_code: String?,
    val district_code: String?,
    val postal_code: String?,
    val address: String?,
    val list: List<ParcelBody>
) : Serializable
