/*
 * Runs batch price inquiries for the estimate page: each call launches in viewModelScope and puts
 * the repository's result into a live data that the page can observe.
 */
package com.velmebex.common.estimate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.common.inquire.InquirePriceBatchBody
import com.velmebex.common.inquire.InquirePriceBatchData
import com.velmebex.common.inquire.InquireRepository
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.network.result.ResultSuccess
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class InquireViewModel @Inject constructor(private val repository: InquireRepository) : ViewModel() {

    private val inquirePriceBatchData = ResultLiveData<InquirePriceBatchData>()
    val inquirePriceBatchResult get() = inquirePriceBatchData

    fun inquirePriceBatch(body: InquirePriceBatchBody) {
        viewModelScope.launch {
            // The repository's result is wrapped in ResultSuccess whatever it holds, and
            // overlapping calls set the value in the order they finish.
            inquirePriceBatchData.value = ResultSuccess(repository.inquirePriceBatch(body))
        }
    }
}
