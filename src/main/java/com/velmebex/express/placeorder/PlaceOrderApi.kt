/*
 * Declares the Retrofit endpoints as Call objects, which PlaceOrderDataSource turns into
 * suspending requests through ContinuationCallback or ResponseCallBack. The paths are relative, so
 * the base URL comes from the Retrofit instance that creates this interface. A request is sent
 * only when its Call is enqueued or executed.
 */
package com.velmebex.express.placeorder

import com.velmebex.core.net.ResponseData
import com.velmebex.enterpriseuser.record.WareHouseBean
import com.velmebex.enterpriseuser.task.CourierData
import com.velmebex.express.rate.data.OrderSuccessData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Placing orders: prices, submits for consumer (C) and enterprise (KA/B) users, receiver changes and
 * the add-on services offered with a parcel.
 */
interface PlaceOrderApi {

    /**
     * The orderId argument fills {orderId}. This is the KA form of cAlterParcelInfo, with its own
     * body type.
     */
    @POST("oms/customer/app/ka/order/{orderId}/parcel_info")
    fun bAlterParcelInfo(
        @Path("orderId") orderId: String,
        @Body body: BAlterSubmitBody
    ): Call<ResponseData<Any>>

    /**
     * The nullable body type is why the KA submit is bridged with ResponseCallBack instead of
     * ContinuationCallback.
     */
    @POST("oms/customer/app/ka/order")
    fun bSubmitOrder(@Body body: BSubmitBody): Call<ResponseData<CourierData?>?>

    @POST("oms/customer/app/order/{orderId}/parcel_info")
    fun cAlterParcelInfo(
        @Path("orderId") orderId: String,
        @Body body: CAlterSubmitBody
    ): Call<ResponseData<Any>>

    @POST("oms/customer/app/order")
    fun cSubmitOrder(@Body body: CSubmitBody): Call<ResponseData<OrderSuccessData>>

    @POST("oms/customer/app/happy_return/find")
    fun find(@Body body: HappyReturnBody): Call<ResponseData<List<HappyReturnItems>>>

    @POST("oms/customer/app/rate/label_express_category")
    fun labelExpressCategory(@Body body: LabelRateBatchBody): Call<ResponseData<Rates>>

    @POST("oms/customer/app/rate/opd_insure")
    fun opdInsure(@Body body: OpdInsureBody): Call<ResponseData<OpdInsureData>>

    @POST("oms/customer/app/rate/batch")
    fun rateBatch(@Body body: RateBatchBody): Call<ResponseData<Rates>>

    /**
     * Takes no body and no path value.
     */
    @GET("oms/customer/app/settlement/relation")
    fun relation(): Call<ResponseData<List<Relation>>>

    @GET("oms/customer/app/ka/warehouse/parcel/{pno}")
    fun selectWareHouse(@Path("pno") pno: String): Call<ResponseData<WareHouseBean>>

    /**
     * The orderNo argument fills the path, and the body is the one that
     * CogsValidator.cParcelAnalysingBody builds.
     */
    @POST("oms/customer/app/order/{orderNo}/box_verification")
    fun verificationOrderBox(
        @Path("orderNo") orderNo: String,
        @Body body: ParcelAnalysingBody
    ): Call<ResponseData<Any>>
}
