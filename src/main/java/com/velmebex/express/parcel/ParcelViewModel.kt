/*
 * Runs parcel requests for the UI. Each public method launches a coroutine in viewModelScope,
 * waits on the ParcelRepository call of the same name, wraps the returned SingleResult in
 * ResultSuccess and assigns it to the ResultLiveData field of the same name. The six fields are
 * the only state, one for each request type. Coroutines are cancelled when the ViewModel is
 * cleared, so a response that arrives after that is never posted.
 */
package com.velmebex.express.parcel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.enterpriseuser.record.CheckCodMsg
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.record.ParcelListData
import com.velmebex.enterpriseuser.record.PhoneDetail
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.network.result.ResultSuccess
import com.velmebex.express.parcel.data.CheckCodReturnBoy
import com.velmebex.express.parcel.data.ParcelDetailBody
import com.velmebex.express.parcel.data.ParcelInfoListBody
import com.velmebex.express.parcel.data.ParcelSearchBody
import com.velmebex.express.record.data.ParcelInfoData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class ParcelViewModel @Inject constructor(private val repository: ParcelRepository) : ViewModel() {
    /**
     * Each field keeps only the latest assigned result. Overlapping calls to one method post in
     * the order they finish, so the last response to arrive wins, not the last request made.
     */
    val parcelInfoList = ResultLiveData<ParcelListData>()
    val parcelDetail = ResultLiveData<ParcelInfoData>()
    val parcelSearch = ResultLiveData<List<OrderListData>>()
    val parcelDetailV3 = ResultLiveData<ParcelInfoData>()
    val phoneDetail = ResultLiveData<PhoneDetail>()
    val checkCodSigneRefund = ResultLiveData<CheckCodMsg>()

    fun checkCodSigneRefund(body: CheckCodReturnBoy){
        viewModelScope.launch {
            // Setting value directly works here because viewModelScope dispatches on the main
            // thread.
            checkCodSigneRefund.value = ResultSuccess(repository.checkCodSigneRefund(body))
        }
    }
    fun parcelDetail(body: ParcelDetailBody) {
        viewModelScope.launch {
            parcelDetail.value = ResultSuccess(repository.parcelDetail(body))
        }
    }

    fun parcelDetailV3(pno: String) {
        viewModelScope.launch {
            parcelDetailV3.value = ResultSuccess(repository.parcelDetailV3(pno))
        }
    }

    fun parcelInfoList(body: ParcelInfoListBody) {
        viewModelScope.launch {
            parcelInfoList.value = ResultSuccess(repository.parcelInfoList(body))
        }
    }

    fun parcelSearch(body: ParcelSearchBody) {
        viewModelScope.launch {
            parcelSearch.value = ResultSuccess(repository.parcelSearch(body))
        }
    }

    fun phoneDetail(pno: String) {
        viewModelScope.launch {
            phoneDetail.value = ResultSuccess(repository.phoneDetail(pno))
        }
    }
}
