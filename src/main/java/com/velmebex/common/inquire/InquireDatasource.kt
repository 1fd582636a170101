package com.velmebex.common.inquire

import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.network.qualifiers.PUBRetrofit
import javax.inject.Inject
import retrofit2.Retrofit

/**
 * Freight inquiries on the public host, so they work before sign-in.
 */
class InquireDatasource @Inject constructor(@PUBRetrofit private val retrofit: Retrofit) {

    suspend fun inquirePriceBatch(body: InquirePriceBatchBody): SingleResult<InquirePriceBatchData> =
        retrofit.create(InquireApi::class.java).inquirePriceBatch(body).singleResult()
}
