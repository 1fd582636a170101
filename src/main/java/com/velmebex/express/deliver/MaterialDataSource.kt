package com.velmebex.express.deliver

import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.network.qualifiers.AutoUserRetrofit
import com.velmebex.express.network.qualifiers.PUBRetrofit
import javax.inject.Inject
import retrofit2.Retrofit

/**
 * The packing configuration goes to the signed-in user's host; the route prompts and checks to the
 * public host.
 */
class MaterialDataSource @Inject constructor(
    @AutoUserRetrofit private val retrofit: Retrofit,
    @PUBRetrofit private val pubRetrofit: Retrofit
) {
    private val userApi get() = retrofit.create(MaterialApi::class.java)
    private val pubApi get() = pubRetrofit.create(MaterialApi::class.java)

    suspend fun config(): SingleResult<MaterialCategory> = userApi.config().singleResult()

    suspend fun prompt(body: PromptBody): SingleResult<List<Prompt>> = pubApi.prompt(body).singleResult()

    suspend fun codCheck(body: PromptBody): SingleResult<List<Prompt>> = pubApi.codCheck(body).singleResult()

    suspend fun defaultDoc(body: PromptBody): SingleResult<List<DefaultDoc>> = pubApi.defaultDoc(body).singleResult()

    suspend fun bizRules(body: DeliveryMethodBody): SingleResult<BizRules> = pubApi.bizRules(body).singleResult()

    /** A refusal means the route does not fly: the forms hide the declared value panel, with no message. */
    suspend fun airTransport(body: DeliveryMethodBody): SingleResult<Any> =
        pubApi.airTransport(body).singleResult(toastFail = false)
}
