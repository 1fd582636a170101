package com.velmebex.enterpriseuser.record

import com.velmebex.core.net.ResponseData
import com.velmebex.express.record.data.ModifyParcelBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Order records: an order's detail, the orders of a pickup task, cancelling a task, changing an
 * order, and changing a sent parcel's receiver.
 */
interface RecordService {

    @GET("oms/customer/app/order/{orderId}/detail")
    fun getOrderDetail(@Path("orderId") orderId: String): Call<ResponseData<OrderDetailData>>

    /** The orders (parcels) of one pickup task. */
    @GET("oms/customer/app/ka/task/{taskId}/orders")
    fun getOrderList(@Path("taskId") taskId: String): Call<ResponseData<List<OrderListData>>>

    /** Takes one parcel (its number) out of an order that no courier has collected yet. */
    @POST("oms/customer/app/order/{orderId}/parcel/{pno}/delete")
    fun deleteParcel(@Path("orderId") orderId: String, @Path("pno") pno: String): Call<ResponseData<Any>>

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

    /** A sent parcel as the change screen shows it. */
    @GET("oms/customer/app/parcel/{pno}/change-detail")
    fun getPreParcelChangeDetail(@Path("pno") pno: String): Call<ResponseData<ParcelChangeDetail>>

    /** Gives a sent parcel that is not picked up yet a new receiver. */
    @POST("oms/customer/app/parcel/modify")
    fun modifyParcelMsg(@Body body: ModifyParcelBody): Call<ResponseData<Any>>

    /** The ways a signed parcel's exception can be handled; code "9999" shows the processing result. */
    @GET("oms/customer/app/parcel/{pno}/exception")
    fun getParcelException(@Path("pno") pno: String): Call<ResponseData<List<ProcessingStatus>>>

    /** The sender's choice of one of those ways. */
    @POST("oms/customer/app/parcel/{pno}/exception")
    fun reportParcelException(
        @Path("pno") pno: String,
        @Body body: ParcelExceptionBody
    ): Call<ResponseData<Any>>

    /** The platform's processing result of that choice. */
    @GET("oms/customer/app/parcel/{pno}/exception/result")
    fun getProcessingResults(@Path("pno") pno: String): Call<ResponseData<ProcessingResult>>
}
