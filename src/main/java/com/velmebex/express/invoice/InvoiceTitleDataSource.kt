/*
 * Wraps the invoice endpoints reached through the gateway Retrofit. Each method calls the
 * InvoiceTitleApi method of the same name with its arguments unchanged and turns the reply into a
 * SingleResult with singleResult(). InvoiceTitleRepository forwards to these methods without
 * changing anything, so this is where the HTTP interface meets the rest of the module. List,
 * select-all and create each come in a plain and a home variant.
 */
package com.velmebex.express.invoice

import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.invoice.data.model.InvoiceRiseDetail
import com.velmebex.express.invoice.data.model.InvoiceRiseDetailBody
import com.velmebex.express.invoice.data.model.InvoiceTitleDataItem
import com.velmebex.express.network.qualifiers.FlashGetWayRetrofit
import retrofit2.Retrofit
import javax.inject.Inject

/** Runs the invoice requests; each answer is a SingleResult (code 1 is the only success). */
class InvoiceTitleDataSource @Inject constructor(@FlashGetWayRetrofit private val retrofit: Retrofit) {
    /**
     * This is a getter, so retrofit.create runs on every access and each call builds a fresh
     * InvoiceTitleApi proxy; nothing is kept between calls.
     */
    private val api: InvoiceTitleApi get() = retrofit.create(InvoiceTitleApi::class.java)

    suspend fun getList(start: String, end: String, page: Int, isEnable: Int): SingleResult<InvoiceResData> =
        api.getList(start, end, page, isEnable).singleResult()

    suspend fun selectAll(start: String, end: String): SingleResult<SelectAll> = api.selectAll(start, end).singleResult()

    suspend fun createInvoice(body: InvoiceData): SingleResult<Any> = api.createInvoice(body).singleResult()

    suspend fun homeGetList(start: String, end: String, page: Int, isEnable: Int): SingleResult<InvoiceResData> =
        api.homeGetList(start, end, page, isEnable).singleResult()

    suspend fun homeSelectAll(start: String, end: String): SingleResult<SelectAll> =
        api.homeSelectAll(start, end).singleResult()

    suspend fun homeCreateInvoice(body: InvoiceData): SingleResult<Any> = api.homeCreateInvoice(body).singleResult()

    suspend fun getInvoiceTitleList(page: Int): SingleResult<List<InvoiceTitleDataItem>> =
        api.getInvoiceTitleList(page).singleResult()

    suspend fun defaultInvoiceRiseDetail(): SingleResult<InvoiceRiseDetail> =
        api.defaultInvoiceRiseDetail().singleResult()

    suspend fun invoiceRiseDetail(id: String): SingleResult<InvoiceRiseDetail> = api.invoiceRiseDetail(id).singleResult()

    suspend fun createInvoiceRise(body: InvoiceRiseDetailBody): SingleResult<Any> =
        api.createInvoiceRise(body).singleResult()

    /**
     * The id goes both as its own argument and inside the body. When body.id is null, an empty
     * string is sent in its place instead of the call failing here.
     */
    suspend fun editInvoiceRise(body: InvoiceRiseDetailBody): SingleResult<Any> =
        api.editInvoiceRise(body.id ?: "", body).singleResult()

    suspend fun deleteInvoiceRise(id: String): SingleResult<Any> = api.deleteInvoiceRise(id).singleResult()
}
