package com.velmebex.common.upcountry

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The up-country and travel-area surcharge of a delivery zone. */
interface UpcountryApi {
    @POST("oms/customer/app/address/upcountry")
    fun isUpcountry(@Body body: UpcountryReqData): Call<ResponseData<UpcountryData>>
}
