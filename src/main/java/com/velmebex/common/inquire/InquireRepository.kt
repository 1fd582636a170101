/*
 * Passes freight price inquiries unchanged to InquireDatasource, which sends them on the public
 * host.
 */
package com.velmebex.common.inquire

import com.velmebex.core.netx.SingleResult
import javax.inject.Inject

class InquireRepository @Inject constructor(private val dataSource: InquireDatasource) {

    suspend fun inquirePriceBatch(body: InquirePriceBatchBody): SingleResult<InquirePriceBatchData> =
        dataSource.inquirePriceBatch(body)
}
