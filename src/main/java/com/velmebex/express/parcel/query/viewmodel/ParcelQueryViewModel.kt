/*
 * Runs the parcel route query in viewModelScope and publishes the SingleResult through
 * queryResult, which QuickInquireRouteFragment observes.
 */
package com.velmebex.express.parcel.query.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.parcel.query.api.InquireReturnData
import com.velmebex.express.parcel.query.repository.ParcelQueryRepositoryImpl
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject

/** The parcel query view model over its repository: the route of one parcel, with its signature. */
@HiltViewModel
class ParcelQueryViewModel @Inject constructor(private val repository: ParcelQueryRepositoryImpl) : ViewModel() {

    val queryResult = ResultLiveData<List<InquireReturnData>>()

    fun queryParcel(pno: String, pubQuery: Boolean) {
        // Assigning value directly works because viewModelScope runs on the main thread. Each call
        // launches its own coroutine, and when several are running, whichever finishes last sets
        // queryResult.
        viewModelScope.launch { queryResult.value = repository.queryParcel(listOf(pno), pubQuery, true) }
    }
}
