package com.velmebex.common.compensation

import com.velmebex.core.net.ResponseData
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** Compensation claims of the signed-in customer. */
interface CompensationService {
    /** The parcels with a claim being compensated (state 1) or compensated (state 2). */
    @GET("oms/customer/app/claim/list")
    fun claimList(@Query("state") state: Int, @Query("page") page: Int): Call<ResponseData<List<OrderListData>>>

    @GET("oms/customer/app/claim/{id}")
    fun claimDetail(@Path("id") claimId: String): Call<ResponseData<ClaimDetailData>>
}

/** The claims API, built the way the app's screens build their Retrofit clients. */
fun compensationService(): CompensationService = Retrofit.Builder()
    .client(HttpClientProvider.getClientInstance())
    .addConverterFactory(GsonConverterFactory.create())
    .baseUrl(AppUrls.fetchCallUrl())
    .build()
    .create(CompensationService::class.java)
