/*
 * Retrofit declarations for the packing configuration and the route checks. MaterialDataSource
 * creates this interface twice, on the user's server and on the public one, so any one endpoint
 * works on either host. Each call answers with a ResponseData envelope.
 */
package com.velmebex.express.deliver

import com.velmebex.core.net.ResponseData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Only MaterialDataSource chooses which Retrofit host serves each method.
 */
interface MaterialApi {
    @GET("oms/customer/app/material/config")
    fun config(): Call<ResponseData<MaterialCategory>>

    /**
     * prompt, codCheck and defaultDoc all take the same PromptBody and differ only in endpoint and
     * answer type.
     */
    @POST("oms/customer/app/prompt/list")
    fun prompt(@Body body: PromptBody): Call<ResponseData<List<Prompt>>>

    @POST("oms/customer/app/prompt/cod_check")
    fun codCheck(@Body body: PromptBody): Call<ResponseData<List<Prompt>>>

    @POST("oms/customer/app/prompt/default_doc")
    fun defaultDoc(@Body body: PromptBody): Call<ResponseData<List<DefaultDoc>>>

    /**
     * bizRules and airTransport take the same DeliveryMethodBody route.
     */
    @POST("oms/customer/app/delivery/biz_rules")
    fun bizRules(@Body body: DeliveryMethodBody): Call<ResponseData<BizRules>>

    /**
     * The answer's data is typed Any and never read; only success or refusal matters.
     */
    @POST("oms/customer/app/delivery/air_transport")
    fun airTransport(@Body body: DeliveryMethodBody): Call<ResponseData<Any>>
}
