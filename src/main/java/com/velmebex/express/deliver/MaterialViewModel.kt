/*
 * Each request runs in viewModelScope, so a pending call is cancelled when the view model is
 * cleared. Because that scope runs on the main dispatcher, each field's value is set on the main
 * thread. The repository's SingleResult is wrapped in ResultSuccess whatever it holds, so
 * observers find success or failure inside it.
 */
package com.velmebex.express.deliver

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.network.result.ResultSuccess
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Packing configuration and route checks. Each exposed field is written by the method of the same
 * name, once per call, after the repository call returns.
 */
@HiltViewModel
class MaterialViewModel @Inject constructor(private val repository: MaterialRepository) : ViewModel() {
    /**
     * Holds no value until config() is first called; later calls replace it.
     */
    val config = ResultLiveData<MaterialCategory>()
    /**
     * The same holds for these fields and their methods.
     */
    val prompt = ResultLiveData<List<Prompt>>()
    val codCheck = ResultLiveData<List<Prompt>>()
    val defaultDoc = ResultLiveData<List<DefaultDoc>>()
    val airTransport = ResultLiveData<Any>()
    val bizRules = ResultLiveData<BizRules>()

    /**
     * Calls may overlap. Each one launches on its own, so the field shows whichever result arrives
     * last, not the result of the last call.
     */
    fun config() {
        viewModelScope.launch { config.value = ResultSuccess(repository.config()) }
    }

    fun prompt(body: PromptBody) {
        viewModelScope.launch { prompt.value = ResultSuccess(repository.prompt(body)) }
    }

    fun codCheck(body: PromptBody) {
        viewModelScope.launch { codCheck.value = ResultSuccess(repository.codCheck(body)) }
    }

    fun defaultDoc(body: PromptBody) {
        viewModelScope.launch { defaultDoc.value = ResultSuccess(repository.defaultDoc(body)) }
    }

    fun bizRules(body: DeliveryMethodBody) {
        viewModelScope.launch { bizRules.value = ResultSuccess(repository.bizRules(body)) }
    }

    /**
     * The result reflects the server's verdict on whether the route flies. A refusal is not
     * toasted, because MaterialDataSource turns that off.
     */
    fun airTransport(body: DeliveryMethodBody) {
        viewModelScope.launch { airTransport.value = ResultSuccess(repository.airTransport(body)) }
    }
}
