package com.velmebex.configuration

import com.velmebex.configuration.api.data.ResourceData
import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The app's configuration resource (item types and the other configured lists). */
interface IConfiguration {
    /** The configuration resource newer than the given version (download_url empty when there is none). */
    @GET("oms/customer/app/resource/config")
    fun syncClientResource(@Query("resversion") resversion: Long): Call<ResponseData<ResourceData>>
}
