package com.velmebex.common.restrict

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface RestrictApi {
    /** The weight restrictions that apply to the orders of the given scene. */
    @GET("oms/customer/app/parcel/restricted_rule")
    fun restrictedRule(@Query("scene") scene: String): Call<ResponseData<RestrictData>>
}
