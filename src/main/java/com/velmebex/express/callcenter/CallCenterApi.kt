package com.velmebex.express.callcenter

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The call centre's number for the signed-in user. */
interface CallCenterApi {
    @GET("oms/customer/app/callcenter/phone")
    fun callCenterPh(): Call<ResponseData<String>>
}

/** The flash desk (live chat): opens a chat session with the call centre of a number. */
interface FlashDeskApi {
    /** The id of the chat session opened with the call centre that answers phone. */
    @POST("flashdesk/app/chat/redirect")
    fun getRedirect(@Body body: RedirectBody): Call<ResponseData<Int>>
}

data class RedirectBody(val phone: String)
