package com.velmebex.express.email.datasource

import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.email.api.EmailService
import retrofit2.Retrofit

/** The e-mail data source over its server; the component builds it from autoUserRetrofit. */
class EmailDataSource(private val autoUserRetrofit: Retrofit) {

    suspend fun updateEmail(email: String): SingleResult<Any> =
        autoUserRetrofit.create(EmailService::class.java).updateEmail(email).singleResult()
}
