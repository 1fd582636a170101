/*
 * Turns SuggestionService calls into SingleResult values and picks the Retrofit instance for each
 * call. Types, filing and the paged list use the PHP-qualified instance, while rating a reply and
 * the not-received report use the app-qualified one.
 */
package com.velmebex.express.suggestion

import com.velmebex.core.net.ErrorResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.network.qualifiers.APPRetrofit
import com.velmebex.express.network.qualifiers.PHPRetrofit
import javax.inject.Inject
import retrofit2.Retrofit

/**
 * Feedback calls: types, filing and the list go to the PHP host, the rating of a reply and a
 * receiver's not-received report to the app host.
 */
class SuggestionDataSource @Inject constructor(
    @PHPRetrofit private val phpRetrofit: Retrofit,
    @APPRetrofit private val appRetrofit: Retrofit
) {
    /**
     * Being a getter, it creates a new service proxy from phpRetrofit on every access rather than
     * once.
     */
    private val phpService get() = phpRetrofit.create(SuggestionService::class.java)

    suspend fun getSuggestTag(body: TagType): SingleResult<TypeResponse> =
        phpService.getSuggestTag(body).singleResult()

    suspend fun addSuggest(body: SuggestBody): SingleResult<ErrorResult> =
        phpService.addSuggest(body).singleResult()

    suspend fun getSuggestionList(body: SuggestType): SingleResult<SuggestionListData> =
        phpService.getSuggestionList(body).singleResult()

    /**
     * The proxy is created from appRetrofit on each call; no app-side instance is kept.
     */
    suspend fun suggestResolve(body: ResolveBody): SingleResult<Int> =
        appRetrofit.create(SuggestionService::class.java).suggestResolve(body).singleResult()

    suspend fun saveCustomerInquiry(body: SaveCustomerInquiryBody): SingleResult<Any> =
        appRetrofit.create(SuggestionService::class.java).saveCustomerInquiry(body).singleResult()
}
