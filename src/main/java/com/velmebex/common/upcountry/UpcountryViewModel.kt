package com.velmebex.common.upcountry

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.network.result.ResultSuccess
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The surcharge of a receiver's zone, asked for a row of a list (the row is the caller's to keep). */
@HiltViewModel
class UpcountryViewModel @Inject constructor(private val repository: UpcountryRepository) : ViewModel() {
    val indexedUpcountryResult = ResultLiveData<UpcountryData>()

    fun positionIsUpcountry(position: Int, body: UpcountryReqData) {
        viewModelScope.launch { indexedUpcountryResult.value = ResultSuccess(repository.isUpcountry(body)) }
    }
}
