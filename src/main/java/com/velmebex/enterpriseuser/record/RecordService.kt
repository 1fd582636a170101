package com.velmebex.enterpriseuser.record

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Order records: an order's detail, the orders of a pickup task, cancelling a task and changing an
 * order.
 */
interface RecordService {

    @GET("oms/customer/app/order/{orderId}/detail")
    fun getOrderDetail(@Path("orderId") orderId: String): Call<ResponseData<OrderDetailData>>

    /** The orders (parcels) of one pickup task. */
    @GET("oms/customer/app/ka/task/{taskId}/orders")
    fun getOrderList(@Path("taskId") taskId: String): Call<ResponseData<List<OrderListData>>>

    /** Cancels a pickup task that no courier has collected yet. */
    @POST("oms/customer/app/ka/task/{taskId}/cancel")
    fun cancelTask(
        @Path("taskId") taskId: String,
        @Body body: CancelReasonBody
    ): Call<ResponseData<Any>>

    /** Changes the receiver, parcel and services of an order not yet picked up. */
    @POST("oms/customer/app/order/{orderId}/alter")
    fun alterParcelInfo(
        @Path("orderId") id: String,
        @Body body: AlterSubmitBody
    ): Call<ResponseData<Any>>

    /** Whether the parcel's receiver may still be changed. */
    @GET("oms/customer/app/parcel/{pno}/pre-change")
    fun getPreParcelChange(@Path("pno") pno: String): Call<ResponseData<PreParcelChangeData>>
}
