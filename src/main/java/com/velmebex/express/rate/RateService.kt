package com.velmebex.express.rate

import com.velmebex.core.net.ResponseData
import com.velmebex.express.rate.data.InsurePriceData
import com.velmebex.express.rate.data.InsureRequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Price quotes. */
interface RateService {
    /** The insurance fee for a declared value (both in cents). */
    @POST("oms/customer/app/rate/insure")
    fun calculateInsure(
        @Body
        body: InsureRequestBody
    ): Call<ResponseData<InsurePriceData>>
}
