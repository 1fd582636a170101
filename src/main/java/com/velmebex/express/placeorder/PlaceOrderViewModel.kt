/*
 * Serves the place-order screens: each public method starts a coroutine in viewModelScope, awaits
 * one suspend call on PlaceOrderRepository and assigns the answer, wrapped in ResultSuccess, to a
 * ResultLiveData field that the screens observe. The fields are the only state the class keeps,
 * and nothing is cached between calls. Calling a method twice sends two requests, and the field
 * ends up holding whichever answer is assigned last. Only returned answers are wrapped; no failure
 * result is built here.
 */
package com.velmebex.express.placeorder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.enterpriseuser.record.OrderDetailData
import com.velmebex.enterpriseuser.record.WareHouseBean
import com.velmebex.enterpriseuser.task.CourierData
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.network.result.ResultSuccess
import com.velmebex.express.rate.data.OrderSuccessData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Each exposed field is written by the method of the same name, once per call, after the
 * repository call returns. updateRateBatch re-prices a parcel whose quote is already applied, and
 * onlyOpdFee asks the OPD fee alone; both use the same requests as rateBatch and opdInsure but
 * report on their own fields, so their screens can tell the answers apart.
 */
@HiltViewModel
class PlaceOrderViewModel @Inject constructor(private val repository: PlaceOrderRepository) : ViewModel() {
    /**
     * Each entry pairs a product's express category with the settlement types offered for it.
     */
    val relation = ResultLiveData<List<Relation>>()
    val find = ResultLiveData<List<HappyReturnItems>>()
    val rateBatch = ResultLiveData<Rates>()
    val updateRateBatch = ResultLiveData<Rates>()
    val selectWareHouse = ResultLiveData<WareHouseBean>()
    val opdInsure = ResultLiveData<OpdInsureData>()
    val onlyOpdFee = ResultLiveData<OpdInsureData>()
    val labelExpressCategory = ResultLiveData<Rates>()
    val getOrderDetail = ResultLiveData<OrderDetailData>()
    val cSubmitOrder = ResultLiveData<OrderSuccessData>()
    /**
     * Typed Any because the body is never read here; observers react only to the value arriving.
     */
    val cAlterParcelInfo = ResultLiveData<Any>()
    val bSubmitOrder = ResultLiveData<CourierData>()
    val bAlterParcelInfo = ResultLiveData<Any>()
    val verificationOrderBox = ResultLiveData<Any>()

    fun relation() {
        // viewModelScope runs on the main dispatcher, so assigning value directly from the
        // coroutine is allowed.
        viewModelScope.launch { relation.value = ResultSuccess(repository.relation()) }
    }

    fun find(body: HappyReturnBody) {
        viewModelScope.launch { find.value = ResultSuccess(repository.find(body)) }
    }

    fun rateBatch(body: RateBatchBody) {
        viewModelScope.launch { rateBatch.value = ResultSuccess(repository.rateBatch(body)) }
    }

    fun updateRateBatch(body: RateBatchBody) {
        viewModelScope.launch { updateRateBatch.value = ResultSuccess(repository.rateBatch(body)) }
    }

    fun selectWareHouse(pno: String) {
        viewModelScope.launch { selectWareHouse.value = ResultSuccess(repository.selectWareHouse(pno)) }
    }

    fun opdInsure(body: OpdInsureBody) {
        viewModelScope.launch { opdInsure.value = ResultSuccess(repository.opdInsure(body)) }
    }

    fun onlyOpdFee(body: OpdInsureBody) {
        viewModelScope.launch { onlyOpdFee.value = ResultSuccess(repository.opdInsure(body)) }
    }

    fun labelExpressCategory(body: LabelRateBatchBody) {
        viewModelScope.launch {
            labelExpressCategory.value = ResultSuccess(repository.labelExpressCategory(body))
        }
    }

    fun getOrderDetail(orderId: String) {
        viewModelScope.launch { getOrderDetail.value = ResultSuccess(repository.getOrderDetail(orderId)) }
    }

    fun cSubmitOrder(body: CSubmitBody) {
        viewModelScope.launch { cSubmitOrder.value = ResultSuccess(repository.cSubmitOrder(body)) }
    }

    /**
     * orderId names the order to change, and body carries its new parcel data; both are passed
     * through unchanged.
     */
    fun cAlterParcelInfo(orderId: String, body: CAlterSubmitBody) {
        viewModelScope.launch {
            cAlterParcelInfo.value = ResultSuccess(repository.cAlterParcelInfo(orderId, body))
        }
    }

    fun bSubmitOrder(body: BSubmitBody) {
        viewModelScope.launch { bSubmitOrder.value = ResultSuccess(repository.bSubmitOrder(body)) }
    }

    fun bAlterParcelInfo(orderId: String, body: BAlterSubmitBody) {
        viewModelScope.launch {
            bAlterParcelInfo.value = ResultSuccess(repository.bAlterParcelInfo(orderId, body))
        }
    }

    /**
     * The body comes first and the order number second, in the same order the repository takes
     * them.
     */
    fun verificationOrderBox(body: ParcelAnalysingBody, orderNo: String) {
        viewModelScope.launch {
            verificationOrderBox.value = ResultSuccess(repository.verificationOrderBox(body, orderNo))
        }
    }
}
