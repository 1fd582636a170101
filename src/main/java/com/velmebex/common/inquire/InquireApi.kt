package com.velmebex.common.inquire

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface InquireApi {
    @POST("oms/customer/app/price/inquire/batch")
    fun inquirePriceBatch(
        @Body
        body: InquirePriceBatchBody
    ): Call<ResponseData<InquirePriceBatchData>>
}
