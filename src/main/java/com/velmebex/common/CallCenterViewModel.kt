package com.velmebex.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.callcenter.CallCenterRepository
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.network.result.ResultSuccess
import com.velmebex.express.utils.SchemeFromUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The call centre entry: callCenterPh() fetches the call centre's number and keeps it
 * (SchemeFromUtil.callCenterPh, which the entries read), getRedirect(phone) opens a live chat with
 * it and answers the chat session's id. callCenterFlag tells a screen to open the chat at once.
 */
@HiltViewModel
class CallCenterViewModel @Inject constructor(private val repository: CallCenterRepository) : ViewModel() {

    val callCenterFlag = ResultLiveData<Boolean>()
    val callCenterPh = ResultLiveData<String>()
    val getRedirect = ResultLiveData<Int>()

    fun callCenterPh() {
        viewModelScope.launch {
            val result = repository.callCenterPh()
            if (result is SingleResult.Success && result.data != null) {
                SchemeFromUtil(ExpressApplication.instance()).saveCallCenterPh(result.data)
            }
            callCenterPh.value = ResultSuccess(result)
        }
    }

    fun getRedirect(phone: String) {
        viewModelScope.launch {
            getRedirect.value = ResultSuccess(repository.getRedirect(phone))
        }
    }
}
