package com.velmebex.common.inquire

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface InquireApi {
    @POST("oms/customer/app/price/inquire/batch")
    fun inquirePriceBatch(
        @Body
        body: InquirePriceBatchBody
    ): Call<ResponseData<InquirePriceBatchData>>

    /** The route page of one parcel: cities, state, routes and (when asked) the sign info. */
    @GET("oms/customer/app/parcel/{pno}/route_info")
    fun inquireRouteInfo(
        @Path("pno") pno: String?,
        @Query("is_receive") isReceive: Boolean,
        @Query("show_sign_pic") showSignPic: Boolean
    ): Call<ResponseData<InquireRouteData>>
}
