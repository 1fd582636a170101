/*
 * Requests one page of receipts for the start to end range in viewModelScope. The repository's
 * answer, wrapped in ResultSuccess, is set on receiptListResult.
 */
package com.velmebex.common.receipt.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.network.result.ResultSuccess
import com.velmebex.express.receipt.ElectronicReceiptRepository
import com.velmebex.express.receipt.data.ReceiptResponseData
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject

/** The receipt list: getReceiptList writes receiptListResult once per call. */
@HiltViewModel
class ElectrionicReceiptViewModel @Inject constructor(private val repository: ElectronicReceiptRepository) : ViewModel() {
    val receiptListResult = ResultLiveData<ReceiptResponseData>()

    /**
     * page is passed through unchanged. Each call is a new request, and the field keeps whichever
     * call finishes last.
     */
    fun getReceiptList(start: String, end: String, page: Int) {
        viewModelScope.launch { receiptListResult.value = ResultSuccess(repository.getReceiptList(start, end, page)) }
    }
}
