package com.velmebex.express.register.api

import com.velmebex.core.net.ResponseData
import com.velmebex.express.main.api.SwitchCfgData
import com.velmebex.express.register.data.RegisterRequestBody
import com.velmebex.express.user.api.common.UserData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Registration (user API) and the feature switches (pub API).
 */
interface RegisterApi {

    /** Opens a consumer account with the SMS code; the answer is the signed-in user. */
    @POST("auth/register")
    fun register(@Body body: RegisterRequestBody): Call<ResponseData<UserData>>

    /** Which features the signed-in user sees (invoices, coupons, receipts ...). */
    @GET("config/hide_cfg")
    fun hideCfg(): Call<ResponseData<SwitchCfgData>>
}
