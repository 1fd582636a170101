package com.velmebex.common.speed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.express.biz.speed.ServicePromotionData
import com.velmebex.express.biz.speed.SpeedRepository
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaBody
import com.velmebex.express.biz.speed.SpeedSLAInfoAreaData
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.network.result.ResultSuccess
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The speed (express) service promise of a route. */
@HiltViewModel
class SpeedViewModel @Inject constructor(private val repository: SpeedRepository) : ViewModel() {
    val slaInfoAreaResult = ResultLiveData<SpeedSLAInfoAreaData>()

    fun slaInfoArea(body: SpeedSLAInfoAreaBody) {
        viewModelScope.launch { slaInfoAreaResult.value = ResultSuccess(repository.slaInfoArea(body)) }
    }

    val promotionDocResult = ResultLiveData<ServicePromotionData>()

    fun promotionDoc() {
        viewModelScope.launch { promotionDocResult.value = ResultSuccess(repository.promotionDoc()) }
    }
}
