/*
 * Declares one Retrofit call: a GET whose three arguments become the start_date, end_date and page
 * query parameters.
 */
package com.velmebex.express.receipt

import com.velmebex.core.net.ResponseData
import com.velmebex.express.receipt.data.ReceiptResponseData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** Electronic receipts of the signed-in customer's pickups. */
interface ReceiptApi {
    /**
     * Returns an unstarted Call, so nothing is sent until the caller executes or awaits it.
     */
    @GET("oms/customer/app/receipt/list")
    fun getReceiptList(
        @Query("start_date") start_date: String,
        @Query("end_date") end_date: String,
        @Query("page") page: Int
    ): Call<ResponseData<ReceiptResponseData>>
}
