package com.velmebex.express.problematic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.problem.shipment.api.ProblemShipmentService
import com.velmebex.problem.shipment.api.data.ImageBody
import com.velmebex.problem.shipment.api.data.ImageCode
import com.velmebex.problem.shipment.api.data.ImageVerifyBody
import com.velmebex.problem.shipment.api.data.UrlData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The order-verification page: an image code for the phone, then the check of the typed code,
 * which answers the page to open. Each field is set by the method of the same name.
 */
@HiltViewModel
class ProblematicViewModel @Inject constructor(
    private val repository: ProblemShipmentService
) : ViewModel() {
    val getImageCode = ResultLiveData<ImageCode>()
    val verifyImageCode = ResultLiveData<UrlData>()

    fun getImageCode(body: ImageBody) {
        viewModelScope.launch {
            getImageCode.value = repository.getImageCode(body)
        }
    }

    fun verifyImageCode(body: ImageVerifyBody) {
        viewModelScope.launch {
            verifyImageCode.value = repository.verifyImageCode(body)
        }
    }
}
