package com.velmebex.express.login.service

import com.velmebex.core.net.ResponseData
import com.velmebex.express.login.data.KALoginRequestBody
import com.velmebex.express.login.data.LoginRequestBody
import com.velmebex.express.login.data.PasswordRequestBody
import com.velmebex.express.login.data.SmsLoginRequestBody
import com.velmebex.express.main.data.AgreementBody
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.user.api.ka.KAUserData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Signing in and out. The consumer calls go to the user API, kaLogin to the KA API and
 * agreeAgreement to the gateway; each login answer opens a session (session_id).
 */
interface LoginService {

    @POST("auth/login")
    fun login(@Body body: LoginRequestBody): Call<ResponseData<UserData>>

    @POST("auth/sms_login")
    fun smsLogin(@Body body: SmsLoginRequestBody): Call<ResponseData<UserData>>

    @POST("auth/ka_login")
    fun kaLogin(@Body body: KALoginRequestBody): Call<ResponseData<KAUserData>>

    /** Sets the signed-in user's password. */
    @POST("auth/password")
    fun setPassword(@Body body: PasswordRequestBody): Call<ResponseData<Any>>

    /** Consent to the agreements; the answer is the user's full agreement list. */
    @POST("oms/customer/app/agreement/agree")
    fun agreeAgreement(@Body body: AgreementBody): Call<ResponseData<List<String>>>

    /** Closes the session this request carries. */
    @POST("auth/logout")
    fun loginOut(): Call<ResponseData<Any>>
}
