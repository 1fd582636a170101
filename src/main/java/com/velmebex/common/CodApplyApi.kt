package com.velmebex.common

import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.ResponseData
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.user.api.common.UserData
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import toast.ToastUtils

/** A consumer's application for a COD account, with the mobile the COD account is opened for. */
data class CodApplyBody(val mobile: String?)

/** The COD application of a consumer (a KA account applies on the start-cod web page alone). */
interface CodApplyApi {
    @POST("oms/customer/app/cod/apply")
    fun applyCod(@Body body: CodApplyBody): Call<ResponseData<Any>>
}

/**
 * Sends the consumer's COD application; true once the server has taken it. A refusal (overdue COD
 * bills, an application still under review ...) shows the server's message, a failed request its
 * toast, and gives false.
 */
suspend fun requestCodApply(user: UserData): Boolean {
    val answer = Retrofit.Builder()
        .client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(AppUrls.fetchCallUrl())
        .build()
        .create(CodApplyApi::class.java)
        .applyCod(CodApplyBody(user.profile?.mobile))
        .awaitFlashResponse() ?: return false
    if (answer.code != 1) {
        ToastUtils.userToast(ExpressApplication.instance(), answer.message)
    }
    return answer.code == 1
}
