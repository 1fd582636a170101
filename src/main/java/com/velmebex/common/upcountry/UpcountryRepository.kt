package com.velmebex.common.upcountry

import com.velmebex.core.netx.SingleResult

/** The up-country fee repository over its data source. */
class UpcountryRepository(private val dataSource: UpcountryDataSource) {
    suspend fun isUpcountry(body: UpcountryReqData): SingleResult<UpcountryData> = dataSource.isUpcountry(body)
}
