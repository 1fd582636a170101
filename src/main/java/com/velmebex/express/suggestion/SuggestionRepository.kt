/*
 * Forwards every suggestion request to SuggestionDataSource and returns its SingleResult
 * unchanged, with no caching, mapping or change of thread.
 */
package com.velmebex.express.suggestion

import com.velmebex.core.net.ErrorResult
import com.velmebex.core.netx.SingleResult
import javax.inject.Inject

/**
 * The user's suggestions and complaints, from SuggestionDataSource.
 */
class SuggestionRepository @Inject constructor(private val dataSource: SuggestionDataSource) {

    /**
     * Request bodies are passed on as given, so any checking of their fields is left to the
     * callers.
     */
    suspend fun getSuggestTag(body: TagType): SingleResult<TypeResponse> = dataSource.getSuggestTag(body)

    suspend fun addSuggest(body: SuggestBody): SingleResult<ErrorResult> = dataSource.addSuggest(body)

    suspend fun getSuggestionList(body: SuggestType): SingleResult<SuggestionListData> =
        dataSource.getSuggestionList(body)

    suspend fun suggestResolve(body: ResolveBody): SingleResult<Int> = dataSource.suggestResolve(body)

    suspend fun saveCustomerInquiry(body: SaveCustomerInquiryBody): SingleResult<Any> =
        dataSource.saveCustomerInquiry(body)
}
