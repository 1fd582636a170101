package com.velmebex.express.verifycode.api

import com.velmebex.core.net.ResponseData
import com.velmebex.express.login.data.ImageRequestBody
import com.velmebex.express.login.data.SmsRequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Verification codes for login and registration, on the user API.
 */
interface VerifyCodeApi {

    /** An image code for the mobile number; its text must be typed back with the SMS request. */
    @POST("verify/image_code")
    fun getImageCode(@Body body: ImageRequestBody): Call<ResponseData<ImageCodeData>>

    /** Sends an SMS code to the mobile number. */
    @POST("verify/sms_code")
    fun getSmsCode(@Body body: SmsRequestBody): Call<ResponseData<SmsCodeData>>
}
