/*
 * Retrofit declarations of the problem-parcel endpoints. Each method only builds a Call, and
 * nothing is sent until the caller executes or enqueues it. Every answer is wrapped in
 * ResponseData. GET methods put their arguments in the query string, and POST methods send a
 * single body object through the converter of the Retrofit instance that creates this interface.
 */
package com.velmebex.problem.shipment.api

import com.velmebex.core.net.BaseData
import com.velmebex.core.net.ErrorResult
import com.velmebex.core.net.ResponseData
import com.velmebex.problem.shipment.api.data.ChangeInfoBody
import com.velmebex.problem.shipment.api.data.ChangeProblematicBody
import com.velmebex.problem.shipment.api.data.ImageBody
import com.velmebex.problem.shipment.api.data.ImageCode
import com.velmebex.problem.shipment.api.data.ImageVerifyBody
import com.velmebex.problem.shipment.api.data.PieceListBody
import com.velmebex.problem.shipment.api.data.ProblematicData
import com.velmebex.problem.shipment.api.data.SmsBody
import com.velmebex.problem.shipment.api.data.UntreatHearBeat
import com.velmebex.problem.shipment.api.data.UrlData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Problem parcels: the customer's list by state, the untreated count, the choice the customer
 * makes for a parcel (continue, return, discard), a new receiver, and the phone check of
 * the order-verification page (image code, SMS code, short link).
 */
interface ProblemShipmentApi {

    /**
     * The Kotlin names differ from the wire names: currentPage goes out as pageNum and type as
     * state. The returned page's last_page says whether to ask for the next one.
     */
    @GET("oms/customer/app/problem/list")
    fun getProblematicList(
        @Query("pageNum") currentPage: Int,
        @Query("state") type: String
    ): Call<ResponseData<ProblematicData>>

    /**
     * Returns the same page shape as getProblematicList, but page, state and phone travel together
     * in the request body instead of the query string.
     */
    @POST("oms/customer/app/problem/piece/list")
    fun pieceList(@Body body: PieceListBody): Call<ResponseData<ProblematicData>>

    @GET("oms/customer/app/problem/untreated/count")
    fun getUntreatNum(): Call<ResponseData<UntreatHearBeat>>

    @POST("oms/customer/app/problem/status")
    fun changeProblematicStatus(@Body body: ChangeProblematicBody): Call<ResponseData<ErrorResult>>

    /**
     * changeParcelInfo and changeInfo post the same body type to the same path.
     */
    @POST("oms/customer/app/problem/receiver")
    fun changeParcelInfo(@Body body: ChangeInfoBody): Call<ResponseData<BaseData>>

    @POST("oms/customer/app/problem/receiver")
    fun changeInfo(@Body body: ChangeInfoBody): Call<ResponseData<BaseData>>

    @POST("oms/customer/app/problem/image/code")
    fun getImageCode(@Body body: ImageBody): Call<ResponseData<ImageCode>>

    @POST("oms/customer/app/problem/image/verify")
    fun verifyImageCode(@Body body: ImageVerifyBody): Call<ResponseData<UrlData>>

    @POST("oms/customer/app/problem/sms/code")
    fun smsCode(@Body body: SmsBody): Call<ResponseData<Any>>

    @POST("oms/customer/app/problem/sms/check")
    fun checkCode(@Body body: SmsBody): Call<ResponseData<Any>>

    @GET("oms/customer/app/problem/short/url")
    fun shortUrl(@Query("phone") phone: String): Call<ResponseData<String>>
}
