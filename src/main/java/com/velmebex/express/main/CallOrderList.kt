package com.velmebex.express.main

import java.io.Serializable

/** The answer to a placed courier order: its resource (the order's detail) and the orders made. */
data class CallOrderResult(
    val resource_id: String?,
    val resource_url: String?,
    var data: CallOrderListData
)

/** The orders a courier call made, one per parcel. */
data class CallOrderListData(val order_list: List<OrderList>)

/** One order of a courier call: its parcel number, receiver and freight (cents). */
data class OrderList(
    val pno: String?,
    val dst_name: String?,
    val total_amount: Long
) : Serializable

/**
 * What the order pages show (OrderDetailActivity.ORDER_LIST): whether a coupon was applied, the
 * order's resource and its orders.
 */
data class CallOrderList(
    val useCoupon: Boolean,
    val resourceId: String?,
    val resourceUrl: String?,
    val orderList: List<OrderList>
) : Serializable
