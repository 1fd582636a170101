package com.velmebex.express.record

import com.velmebex.common.VoucherData
import com.velmebex.core.net.ResponseData
import com.velmebex.core.net.ResponseListData
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.record.data.CustomerRecordData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The consumer's orders: the record list, cancelling an order that is not picked up yet, and the
 * parcels of one order.
 */
interface ParcelAlterApi {

    @GET("oms/customer/app/order/records")
    fun getRecordList(): Call<ResponseListData<CustomerRecordData>>

    @POST("oms/customer/app/order/{orderId}/cancel")
    fun cancelOrder(@Path("orderId") id: String): Call<ResponseData<Any>>

    @GET("oms/customer/app/order/{orderId}/parcels")
    fun getParcelList(@Path("orderId") taskId: String): Call<ResponseListData<OrderListData>>

    /** The voucher with this number, refused when there is none or it has ended. */
    @GET("oms/customer/app/coupon/voucher/{voucherNo}")
    fun queryCoupon(@Path("voucherNo") voucherNo: String): Call<ResponseData<VoucherData>>
}
