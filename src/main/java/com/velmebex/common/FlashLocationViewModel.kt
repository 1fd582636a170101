/*
 * Runs four map lookups through the injected repository, each in its own coroutine on
 * viewModelScope, and posts the repository's answer, wrapped in ResultSuccess, on the
 * ResultLiveData named like the request. A screen observes a field and calls the method of the
 * same name; getAddressGps feeds addressGps. The lookups are cancelled with viewModelScope when
 * the view model is cleared.
 */
package com.velmebex.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.common.location.AddressData
import com.velmebex.common.location.AddressDetailBody
import com.velmebex.common.location.AddressGps
import com.velmebex.common.location.AddressGpsBody
import com.velmebex.common.location.FlashLocationRepository
import com.velmebex.common.location.NewAddressSuggestionBody
import com.velmebex.common.location.NewCoordinateData
import com.velmebex.common.location.NewCoordinateRequestBody
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.network.result.ResultSuccess
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Map lookups for the location screens: each request posts its result on the LiveData of the same
 * name.
 */
@HiltViewModel
class FlashLocationViewModel @Inject constructor(private val repository: FlashLocationRepository) : ViewModel() {

    /**
     * Nothing here clears these, so a newly attached observer is handed the last result at once.
     */
    val newGetCoordinate = ResultLiveData<List<NewCoordinateData>>()
    val newGetSuggestionAddress = ResultLiveData<List<AddressData>>()
    val newGetDetailAddress = ResultLiveData<NewCoordinateData>()
    val addressGps = ResultLiveData<AddressGps>()

    fun newGetCoordinate(body: NewCoordinateRequestBody) {
        // Setting value directly needs the main thread, which viewModelScope's dispatcher gives.
        // If two calls overlap, the field keeps whichever answer finishes last.
        viewModelScope.launch { newGetCoordinate.value = ResultSuccess(repository.newGetCoordinate(body)) }
    }

    fun newGetSuggestionAddress(body: NewAddressSuggestionBody) {
        viewModelScope.launch { newGetSuggestionAddress.value = ResultSuccess(repository.newGetSuggestionAddress(body)) }
    }

    fun newGetDetailAddress(body: AddressDetailBody) {
        viewModelScope.launch { newGetDetailAddress.value = ResultSuccess(repository.newGetDetailAddress(body)) }
    }

    /**
     * The only request whose method name differs from its field's name.
     */
    fun getAddressGps(body: AddressGpsBody) {
        viewModelScope.launch { addressGps.value = ResultSuccess(repository.getAddressGps(body)) }
    }
}
