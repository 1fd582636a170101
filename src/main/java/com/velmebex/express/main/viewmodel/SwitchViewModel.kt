package com.velmebex.express.main.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.express.main.api.SwitchCfgData
import com.velmebex.express.main.data.UnpaidData
import com.velmebex.express.network.result.ResultLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import switcher.SwitchRepository
import javax.inject.Inject

/** The feature switches the send hub and the Mine tab show or hide, and the consent withdrawal. */
@HiltViewModel
class SwitchViewModel @Inject constructor(private val repository: SwitchRepository) : ViewModel() {

    val hideCfg = ResultLiveData<SwitchCfgData>()

    val disAgreeAgreement = ResultLiveData<List<String>>()

    /** The unpaid COD bills the home screen keeps on the switch. */
    val unpaid = ResultLiveData<UnpaidData>()

    fun hideCfg() {
        viewModelScope.launch { hideCfg.value = repository.hideCfg() }
    }

    fun unpaid() {
        viewModelScope.launch { unpaid.value = repository.unpaid() }
    }

    fun disAgreeAgreement() {
        viewModelScope.launch { disAgreeAgreement.value = repository.disAgreeAgreement() }
    }
}
