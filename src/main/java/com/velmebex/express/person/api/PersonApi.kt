/*
 * Declares one argument-free Retrofit GET that yields a Call over ResponseData wrapping
 * PersonInfo.
 */
package com.velmebex.express.person.api

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.GET

/** The signed-in user's own data. */
interface PersonApi {
    @GET("oms/customer/app/person/info")
    fun getPersonInfo(): Call<ResponseData<PersonInfo>>
}
