package com.velmebex.express.record

import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.google.gson.JsonObject
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Fetches one order's detail over the shared client and AppUrls.fetchCallUrl(); the answer is the
 * whole envelope, its "data" the ciphertext that AESHelper decrypts.
 */
class OrderRecordSource {

    private val api: OrderRecordApi
        get() = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(AppUrls.fetchCallUrl())
            .build().create(OrderRecordApi::class.java)

    suspend fun getOrderDetail1(orderId: String): JsonObject? = api.getOrderDetail1(orderId).await()
}
