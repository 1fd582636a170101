/*
 * Exposes the material list and the order actions to the UI. Each public function launches a
 * coroutine in viewModelScope, waits for the matching repository call and posts its result,
 * wrapped in ResultSuccess, to a private ResultLiveData. Observers read that holder through the
 * getter of the same name, so materialList() fills materialList and orderList(1) fills orderList.
 */
package com.velmebex.express.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.network.result.ResultSuccess
import com.velmebex.express.repository.MaterialRepository2
import com.velmebex.express.service.MaterialDatas
import com.velmebex.express.service.MaterialOrder
import com.velmebex.express.service.MaterialOrderBody
import com.velmebex.express.service.MaterialOrderList
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class MaterialOrderViewModel @Inject constructor(private val repository: MaterialRepository2) : ViewModel() {

    /**
     * The getter returns this same instance, so observers subscribed once see every later value
     * posted here.
     */
    private val materialListData = ResultLiveData<MaterialDatas>()
    val materialList get() = materialListData

    private val orderData = ResultLiveData<MaterialOrder>()
    val order get() = orderData

    private val orderCancelData = ResultLiveData<Any>()
    val orderCancel get() = orderCancelData

    private val orderListData = ResultLiveData<MaterialOrderList>()
    val orderList get() = orderListData

    fun materialList() {
        viewModelScope.launch {
            val result = repository.materialList()
            materialListData.value = ResultSuccess(result)
        }
    }

    fun order(body: MaterialOrderBody) {
        viewModelScope.launch {
            val result = repository.order(body)
            orderData.value = ResultSuccess(result)
        }
    }

    fun orderCancel(orderId: String) {
        viewModelScope.launch {
            val result = repository.orderCancel(orderId)
            orderCancelData.value = ResultSuccess(result)
        }
    }

    /**
     * pageNum goes to the repository unchanged, and each page replaces the previous value in
     * orderListData rather than being appended to it.
     */
    fun orderList(pageNum: Int) {
        viewModelScope.launch {
            val result = repository.orderList(pageNum)
            orderListData.value = ResultSuccess(result)
        }
    }
}
