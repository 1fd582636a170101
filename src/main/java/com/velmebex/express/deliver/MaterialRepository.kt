/*
 * Sits between MaterialViewModel and MaterialDataSource. Hilt injects it, and it adds no caching,
 * mapping or retry.
 */
package com.velmebex.express.deliver

import com.velmebex.core.netx.SingleResult
import javax.inject.Inject

/** Hands each call to the data source and returns its SingleResult unchanged. */
class MaterialRepository @Inject constructor(private val dataSource: MaterialDataSource) {

    /**
     * Needs no route, unlike every other method here.
     */
    suspend fun config(): SingleResult<MaterialCategory> = dataSource.config()

    suspend fun prompt(body: PromptBody): SingleResult<List<Prompt>> = dataSource.prompt(body)

    suspend fun codCheck(body: PromptBody): SingleResult<List<Prompt>> = dataSource.codCheck(body)

    suspend fun defaultDoc(body: PromptBody): SingleResult<List<DefaultDoc>> = dataSource.defaultDoc(body)

    /**
     * bizRules and airTransport can take the same DeliveryMethodBody, so one route object serves
     * both checks.
     */
    suspend fun bizRules(body: DeliveryMethodBody): SingleResult<BizRules> = dataSource.bizRules(body)

    suspend fun airTransport(body: DeliveryMethodBody): SingleResult<Any> = dataSource.airTransport(body)
}
