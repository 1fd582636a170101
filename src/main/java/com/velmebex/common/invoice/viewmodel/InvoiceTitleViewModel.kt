/*
 * Holds one result LiveData per invoice or invoice-title request. Each method launches its
 * repository call in viewModelScope and sets the return, wrapped in ResultSuccess, on the matching
 * field on the main thread. Screens observe the public fields, or the three private ones through
 * their getX() accessors. The home methods mirror the plain ones against the repository's home
 * variants. Calls are independent, so a field holds whichever call finished last.
 */
package com.velmebex.common.invoice.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.invoice.InvoiceData
import com.velmebex.express.invoice.InvoiceResData
import com.velmebex.express.invoice.InvoiceTitleRepository
import com.velmebex.express.invoice.SelectAll
import com.velmebex.express.invoice.data.model.InvoiceRiseDetail
import com.velmebex.express.invoice.data.model.InvoiceRiseDetailBody
import com.velmebex.express.invoice.data.model.InvoiceTitleDataItem
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.network.result.ResultSuccess
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Invoices and invoice titles. Each exposed field is written by the method of the same name (or,
 * for the getX() fields, by x()), once per call, after the repository call returns.
 */
@HiltViewModel
class InvoiceTitleViewModel @Inject constructor(private val repository: InvoiceTitleRepository) : ViewModel() {
    /**
     * Pages of invoices for the start to end range. isEnable is passed through, 0 listing parcels
     * still to invoice and 1 the invoiced ones, as the fh list page reads it.
     */
    val getList = ResultLiveData<InvoiceResData>()
    val selectAll = ResultLiveData<SelectAll>()
    val homeGetList = ResultLiveData<InvoiceResData>()
    val homeSelectAll = ResultLiveData<SelectAll>()
    val invoiceTitleListResult = ResultLiveData<List<InvoiceTitleDataItem>>()
    val invoiceRiseDetail = ResultLiveData<InvoiceRiseDetail>()
    val createInvoiceRise = ResultLiveData<Any>()
    val editInvoiceRise = ResultLiveData<Any>()
    val deleteInvoiceRise = ResultLiveData<Any>()
    /**
     * Private and exposed only as LiveData through getDefaultInvoiceRiseDetail, so observers
     * cannot set its value.
     */
    private val defaultInvoiceRiseDetail = ResultLiveData<InvoiceRiseDetail>()
    private val createInvoice = ResultLiveData<Any>()
    private val homeCreateInvoice = ResultLiveData<Any>()

    /**
     * page and isEnable reach the repository unchanged. Nothing is cached, so each call makes one
     * request and posts one value.
     */
    fun getList(start: String, end: String, page: Int, isEnable: Int) {
        viewModelScope.launch { getList.value = ResultSuccess(repository.getList(start, end, page, isEnable)) }
    }

    fun selectAll(start: String, end: String) {
        viewModelScope.launch { selectAll.value = ResultSuccess(repository.selectAll(start, end)) }
    }

    fun homeGetList(start: String, end: String, page: Int, isEnable: Int) {
        viewModelScope.launch { homeGetList.value = ResultSuccess(repository.homeGetList(start, end, page, isEnable)) }
    }

    fun homeSelectAll(start: String, end: String) {
        viewModelScope.launch { homeSelectAll.value = ResultSuccess(repository.homeSelectAll(start, end)) }
    }

    fun getInvoiceTitleList(page: Int) {
        viewModelScope.launch { invoiceTitleListResult.value = ResultSuccess(repository.getInvoiceTitleList(page)) }
    }

    fun defaultInvoiceRiseDetail() {
        viewModelScope.launch { defaultInvoiceRiseDetail.value = ResultSuccess(repository.defaultInvoiceRiseDetail()) }
    }

    fun getDefaultInvoiceRiseDetail(): LiveData<SingleResult<InvoiceRiseDetail>> = defaultInvoiceRiseDetail

    fun invoiceRiseDetail(id: String) {
        viewModelScope.launch { invoiceRiseDetail.value = ResultSuccess(repository.invoiceRiseDetail(id)) }
    }

    /**
     * The public field invoiceRiseDetail already compiles to a JVM getter named
     * getInvoiceRiseDetail(). Renaming this function keeps the two signatures from clashing.
     */
    @JvmName("invoiceRiseDetailResult")
    fun getInvoiceRiseDetail(): LiveData<SingleResult<InvoiceRiseDetail>> = invoiceRiseDetail

    /**
     * Posts to a private field read through getCreateInvoice. FhInvoiceApplyFragment uses the
     * homeCreateInvoice pair instead.
     */
    fun createInvoice(body: InvoiceData) {
        viewModelScope.launch { createInvoice.value = ResultSuccess(repository.createInvoice(body)) }
    }

    fun getCreateInvoice(): LiveData<SingleResult<Any>> = createInvoice

    fun homeCreateInvoice(body: InvoiceData) {
        viewModelScope.launch { homeCreateInvoice.value = ResultSuccess(repository.homeCreateInvoice(body)) }
    }

    fun getHomeCreateInvoice(): LiveData<SingleResult<Any>> = homeCreateInvoice

    fun createInvoiceRise(body: InvoiceRiseDetailBody) {
        viewModelScope.launch { createInvoiceRise.value = ResultSuccess(repository.createInvoiceRise(body)) }
    }

    fun editInvoiceRise(body: InvoiceRiseDetailBody) {
        viewModelScope.launch { editInvoiceRise.value = ResultSuccess(repository.editInvoiceRise(body)) }
    }

    fun deleteInvoiceRise(id: String) {
        viewModelScope.launch { deleteInvoiceRise.value = ResultSuccess(repository.deleteInvoiceRise(id)) }
    }
}
