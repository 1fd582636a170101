/*
 * Forwards each call unchanged to LoginDataSource and returns its SingleResult. Unlike
 * InvoiceTitleRepository it has no @Inject constructor, so whoever builds it must pass the data
 * source. loginOut is not exposed here.
 */
package com.velmebex.express.login.repositoy

import com.velmebex.core.netx.SingleResult
import com.velmebex.express.login.datasource.LoginDataSource
import com.velmebex.express.main.data.AgreementBody
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.user.api.ka.KAUserData

/**
 * The login calls of the login view model, from LoginDataSource.
 */
class LoginRepository(private val dataSource: LoginDataSource) {

    suspend fun login(mobile: String, password: String): SingleResult<UserData> = dataSource.login(mobile, password)

    suspend fun smsLogin(mobile: String, smsCode: String): SingleResult<UserData> = dataSource.smsLogin(mobile, smsCode)

    suspend fun kaLogin(account: String, password: String): SingleResult<KAUserData> = dataSource.kaLogin(account, password)

    suspend fun setPassword(password: String): SingleResult<Any> = dataSource.setPassword(password)

    suspend fun agreeAgreement(body: AgreementBody): SingleResult<List<String>> = dataSource.agreeAgreement(body)
}
