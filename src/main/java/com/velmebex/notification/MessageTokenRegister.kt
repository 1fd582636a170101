package com.velmebex.notification

import com.velmebex.core.app.AppUrls
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Registers this device's push token with the server for the signed-in session, so the user's
 * messages reach the device. An empty token unregisters the device (done on logout).
 */
object MessageTokenRegister {

    /** The push token the push service gave this device; empty until it gives one. */
    @Volatile
    var token: String = ""

    /**
     * Sends [token] for the push [channel] (1 Google, 2 Huawei) in the background; the answer
     * is not awaited.
     */
    fun sendRegistrationToServer(token: String, channel: Int) {
        Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(AppUrls.fetchCallUrl())
            .build()
            .create(PushTokenService::class.java)
            .registerToken(token, channel)
            .enqueue(object : Callback<ResponseData<Any>> {
                override fun onResponse(call: Call<ResponseData<Any>>, response: Response<ResponseData<Any>>) {}

                override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {}
            })
    }

    private interface PushTokenService {
        @FormUrlEncoded
        @POST("oms/customer/app/push/token")
        fun registerToken(@Field("token") token: String, @Field("channel") channel: Int): Call<ResponseData<Any>>
    }
}
