package com.velmebex.express.record

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/** The consumer's order detail, whose data the server sends encrypted (see AESHelper). */
interface OrderRecordApi {

    @GET("oms/customer/app/order/{orderId}/encrypted_detail")
    fun getOrderDetail1(@Path("orderId") orderId: String): Call<JsonObject>
}
