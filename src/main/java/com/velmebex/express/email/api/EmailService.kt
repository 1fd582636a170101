/*
 * The form-encoded e-mail update, which EmailDataSource creates on the user's Retrofit.
 */
package com.velmebex.express.email.api

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The signed-in user's e-mail on the server. */
interface EmailService {
    @FormUrlEncoded
    @POST("oms/customer/app/person/email")
    fun updateEmail(@Field("email") email: String): Call<ResponseData<Any>>
}
