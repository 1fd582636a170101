package com.velmebex.express.placeorder

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The parcels of the order being placed, shared by the delivery screen and the parcel and service
 * forms of one activity, and the parcel currently open in a form.
 */
@HiltViewModel
class OrderFillViewModel @Inject constructor() : ViewModel() {
    val placeOrdersLiveData = MutableLiveData<ArrayList<PlaceOrder>>()

    /** The parcel open in a form (also read and written through getCurrentOrder/setCurrentOrder). */
    @get:JvmName("currentOrderValue")
    @set:JvmName("currentOrderValue")
    var currentOrder: PlaceOrder? = null

    /** Adds a parcel to the order's parcels. */
    fun addOrdersData(order: PlaceOrder) {
        val orders = placeOrdersLiveData.value ?: ArrayList()
        orders.add(order)
        placeOrdersLiveData.value = orders
    }

    fun getOrdersData(): ArrayList<PlaceOrder>? = placeOrdersLiveData.value

    fun getCurrentOrder(): PlaceOrder? = currentOrder

    fun setCurrentOrder(order: PlaceOrder) {
        currentOrder = order
    }
}
