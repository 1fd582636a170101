package com.velmebex.common.upcountry

import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import retrofit2.Retrofit

/** The up-country fee data source over its server; the component builds it from autoUserRetrofit. */
class UpcountryDataSource(private val autoUserRetrofit: Retrofit) {
    private val api get() = autoUserRetrofit.create(UpcountryApi::class.java)

    suspend fun isUpcountry(body: UpcountryReqData): SingleResult<UpcountryData> = api.isUpcountry(body).singleResult()
}
