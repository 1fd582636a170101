package com.velmebex.common.call

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CallService {
    /** The service points near the pickup point, nearest first. */
    @GET("oms/customer/app/pickup/store/list")
    fun getStoreList(
        @Query("lat")
        lat: String,
        @Query("lng")
        lng: String
    ): Call<StoreListResponse>

    /** Creates the pickup ticket; the courier comes from the body's store. */
    @POST("oms/customer/app/pickup/call")
    fun callCourier(
        @Body
        body: CallBody
    ): Call<ResponseData<Any>>
}
