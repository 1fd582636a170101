/*
 * Sits between the invoice screens and InvoiceTitleDataSource, and is built through its @Inject
 * constructor. Each method passes its arguments straight to the data-source method of the same
 * name and returns that SingleResult. It adds no caching, mapping or error handling, so any change
 * to a request belongs in the data source or the API.
 */
package com.velmebex.express.invoice

import com.velmebex.core.netx.SingleResult
import com.velmebex.express.invoice.data.model.InvoiceRiseDetail
import com.velmebex.express.invoice.data.model.InvoiceRiseDetailBody
import com.velmebex.express.invoice.data.model.InvoiceTitleDataItem
import javax.inject.Inject

/** Hands each call to the data source and returns its SingleResult unchanged. */
class InvoiceTitleRepository @Inject constructor(private val dataSource: InvoiceTitleDataSource) {

    suspend fun getList(start: String, end: String, page: Int, isEnable: Int): SingleResult<InvoiceResData> =
        dataSource.getList(start, end, page, isEnable)

    suspend fun selectAll(start: String, end: String): SingleResult<SelectAll> = dataSource.selectAll(start, end)

    suspend fun createInvoice(body: InvoiceData): SingleResult<Any> = dataSource.createInvoice(body)

    suspend fun homeGetList(start: String, end: String, page: Int, isEnable: Int): SingleResult<InvoiceResData> =
        dataSource.homeGetList(start, end, page, isEnable)

    /**
     * The home variants mirror getList, selectAll and createInvoice but go to their own endpoints.
     */
    suspend fun homeSelectAll(start: String, end: String): SingleResult<SelectAll> = dataSource.homeSelectAll(start, end)

    suspend fun homeCreateInvoice(body: InvoiceData): SingleResult<Any> = dataSource.homeCreateInvoice(body)

    suspend fun getInvoiceTitleList(page: Int): SingleResult<List<InvoiceTitleDataItem>> =
        dataSource.getInvoiceTitleList(page)

    suspend fun defaultInvoiceRiseDetail(): SingleResult<InvoiceRiseDetail> = dataSource.defaultInvoiceRiseDetail()

    suspend fun invoiceRiseDetail(id: String): SingleResult<InvoiceRiseDetail> = dataSource.invoiceRiseDetail(id)

    suspend fun createInvoiceRise(body: InvoiceRiseDetailBody): SingleResult<Any> = dataSource.createInvoiceRise(body)

    /**
     * The id is taken from body.id. When it is null, the data source sends an empty id, so set it
     * before calling.
     */
    suspend fun editInvoiceRise(body: InvoiceRiseDetailBody): SingleResult<Any> = dataSource.editInvoiceRise(body)

    suspend fun deleteInvoiceRise(id: String): SingleResult<Any> = dataSource.deleteInvoiceRise(id)
}
