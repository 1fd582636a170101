package com.velmebex.express.receipt

import com.velmebex.core.netx.SingleResult
import com.velmebex.express.receipt.data.ReceiptResponseData
import javax.inject.Inject

/** Hands each call to the data source and returns its SingleResult unchanged. */
class ElectronicReceiptRepository @Inject constructor(private val dataSource: ElectronicReceiptDataSource) {
    suspend fun getReceiptList(start: String, end: String, page: Int): SingleResult<ReceiptResponseData> =
        dataSource.getReceiptList(start, end, page)
}
