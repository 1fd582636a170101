/*
 * Sends each request through its own Retrofit: the call-centre number through the AutoUserRetrofit
 * one and the chat redirect through the FlashDeskRetrofit one. Each call builds its API from that
 * Retrofit and returns the outcome as a SingleResult.
 */
package com.velmebex.express.callcenter

import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.network.qualifiers.AutoUserRetrofit
import com.velmebex.express.network.qualifiers.FlashDeskRetrofit
import javax.inject.Inject
import retrofit2.Retrofit

class CallCenterDataSource @Inject constructor(
    @AutoUserRetrofit private val retrofit: Retrofit,
    @FlashDeskRetrofit private val flashDeskRetrofit: Retrofit
) {
    suspend fun callCenterPh(): SingleResult<String> =
        retrofit.create(CallCenterApi::class.java).callCenterPh().singleResult()

    suspend fun getRedirect(phone: String): SingleResult<Int> =
        flashDeskRetrofit.create(FlashDeskApi::class.java).getRedirect(RedirectBody(phone)).singleResult()
}
