/*
 * Each method builds the request body where one is needed, creates a LoginService proxy from the
 * matching Retrofit and converts the response with singleResult(). All three Retrofits share the
 * one service interface, so the server a call reaches depends only on the Retrofit chosen here.
 * LoginRepository forwards to these methods.
 */
package com.velmebex.express.login.datasource

import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.login.data.KALoginRequestBody
import com.velmebex.express.login.data.LoginRequestBody
import com.velmebex.express.login.data.PasswordRequestBody
import com.velmebex.express.login.data.SmsLoginRequestBody
import com.velmebex.express.login.service.LoginService
import com.velmebex.express.main.data.AgreementBody
import com.velmebex.express.network.qualifiers.FlashGetWayRetrofit
import com.velmebex.express.network.qualifiers.KAUserRetrofit
import com.velmebex.express.network.qualifiers.UserRetrofit
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.user.api.ka.KAUserData
import retrofit2.Retrofit
import javax.inject.Inject

/**
 * The login calls: consumer login on the user API, KA login on the KA API, agreement consent on
 * the gateway. Failures keep the server's code (2001: wrong account or password) and message, and
 * are toasted here as in the other data sources.
 */
class LoginDataSource @Inject constructor(
    @UserRetrofit private val userRetrofit: Retrofit,
    @KAUserRetrofit private val kaUserRetrofit: Retrofit,
    @FlashGetWayRetrofit private val gatewayRetrofit: Retrofit
) {

    /**
     * A new LoginService proxy is created on every call; none is kept in a field.
     */
    suspend fun login(mobile: String, password: String): SingleResult<UserData> =
        userRetrofit.create(LoginService::class.java).login(LoginRequestBody(mobile, password)).singleResult()

    suspend fun smsLogin(mobile: String, smsCode: String): SingleResult<UserData> =
        userRetrofit.create(LoginService::class.java).smsLogin(SmsLoginRequestBody(mobile, smsCode)).singleResult()

    /**
     * Only kaLogin uses the KA Retrofit, and it returns KAUserData instead of UserData.
     */
    suspend fun kaLogin(account: String, password: String): SingleResult<KAUserData> =
        kaUserRetrofit.create(LoginService::class.java).kaLogin(KALoginRequestBody(account, password)).singleResult()

    suspend fun setPassword(password: String): SingleResult<Any> =
        userRetrofit.create(LoginService::class.java).setPassword(PasswordRequestBody(password)).singleResult()

    /**
     * Only agreeAgreement goes through the gateway Retrofit, and the caller builds the
     * AgreementBody.
     */
    suspend fun agreeAgreement(body: AgreementBody): SingleResult<List<String>> =
        gatewayRetrofit.create(LoginService::class.java).agreeAgreement(body).singleResult()

    /**
     * LoginRepository has no method for loginOut.
     */
    suspend fun loginOut(): SingleResult<Any> =
        userRetrofit.create(LoginService::class.java).loginOut().singleResult()
}
