package com.velmebex.express.record

import com.velmebex.common.VoucherData
import com.velmebex.core.net.ResponseData
import com.velmebex.express.main.CallOrderResult
import com.velmebex.express.rate.data.OrderListRequestBody
import com.velmebex.core.net.ResponseListData
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.record.data.AlterSubmitBody
import com.velmebex.express.record.data.CustomerRecordData
import com.velmebex.express.record.data.RecordListData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The consumer's orders: the record list, cancelling an order that is not picked up yet, and the
 * parcels of one order.
 */
interface ParcelAlterApi {

    @GET("oms/customer/app/order/records")
    fun getRecordList(): Call<ResponseListData<CustomerRecordData>>

    @POST("oms/customer/app/order/{orderId}/cancel")
    fun cancelOrder(@Path("orderId") id: String): Call<ResponseData<Any>>

    /** The user's pickup tasks (an order with its parcels each), newest first, a page at a time. */
    @GET("oms/customer/app/order/tasks")
    fun getTaskList(@Query("page") page: Int): Call<ResponseData<RecordListData>>

    /** A new receiver, parcel and services for an order that is not picked up yet. */
    @POST("oms/customer/app/order/{orderId}/alter")
    fun alterParcelInfo(@Path("orderId") id: String, @Body body: AlterSubmitBody): Call<ResponseData<Any>>

    @GET("oms/customer/app/order/{orderId}/parcels")
    fun getParcelList(@Path("orderId") taskId: String): Call<ResponseListData<OrderListData>>

    /** The voucher with this number, refused when there is none or it has ended. */
    @GET("oms/customer/app/coupon/voucher/{voucherNo}")
    fun queryCoupon(@Path("voucherNo") voucherNo: String): Call<ResponseData<VoucherData>>

    /** Places the consumer's courier order: the sender, its parcels, remarks, coupon and materials. */
    @POST("oms/customer/app/order/submit")
    fun submitOrderList(@Body body: OrderListRequestBody): Call<ResponseData<CallOrderResult>>
}
