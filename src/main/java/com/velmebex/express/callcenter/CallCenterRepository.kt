/*
 * Passes both requests straight to CallCenterDataSource, so callers get its results and failures
 * unchanged.
 */
package com.velmebex.express.callcenter

import com.velmebex.core.netx.SingleResult
import javax.inject.Inject

class CallCenterRepository @Inject constructor(private val dataSource: CallCenterDataSource) {

    suspend fun callCenterPh(): SingleResult<String> = dataSource.callCenterPh()

    suspend fun getRedirect(phone: String): SingleResult<Int> = dataSource.getRedirect(phone)
}
