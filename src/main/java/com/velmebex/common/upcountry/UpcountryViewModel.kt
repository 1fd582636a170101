package com.velmebex.common.upcountry

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.core.netx.SingleResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The surcharge of a receiver's zone, asked for a row of a list. */
@HiltViewModel
class UpcountryViewModel @Inject constructor(private val repository: UpcountryRepository) : ViewModel() {
    /** The surcharge with the row ([IndexedValue.index]) it was asked for. */
    val indexedUpcountryResult = ResultLiveData<IndexedValue<UpcountryData>>()

    fun positionIsUpcountry(position: Int, body: UpcountryReqData) {
        viewModelScope.launch {
            indexedUpcountryResult.value = when (val result = repository.isUpcountry(body)) {
                is SingleResult.Success -> SingleResult.Success(result.code, result.message, result.data?.let { IndexedValue(position, it) })
                is SingleResult.Fail -> SingleResult.Fail(result.code, result.message, result.data)
                is SingleResult.Error -> SingleResult.Error(result.exception)
            }
        }
    }
}
