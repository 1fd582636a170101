package com.velmebex.configuration

import com.velmebex.configuration.api.data.ResourceData
import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The resources the app keeps locally. */
interface ResourceApi {
    /** The address library newer than the given version (download_url empty when there is none). */
    @GET("oms/customer/app/resource/address")
    fun getAddressResource(@Query("resversion") resversion: Int): Call<ResponseData<ResourceData>>
}
