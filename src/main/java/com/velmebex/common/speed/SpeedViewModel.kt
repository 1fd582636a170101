package com.velmebex.common.speed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.core.netx.SingleResult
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

    /** The speed promise of one row of a list, with the row it was asked for. */
    val slaInfoAreaItemResult = MutableLiveData<SpeedSlaAreaItem>()

    /**
     * Asks the speed promise of the row at [position]; a refusal (no speed to that area) or a failed
     * request comes back as the row's speedErrorMsg.
     */
    fun slaInfoAreaItem(position: Int, body: SpeedSLAInfoAreaBody) {
        viewModelScope.launch {
            slaInfoAreaItemResult.value = when (val result = repository.slaInfoArea(body)) {
                is SingleResult.Success -> SpeedSlaAreaItem(position, result.data, null)
                is SingleResult.Fail -> SpeedSlaAreaItem(position, null, result.message ?: "")
                is SingleResult.Error -> SpeedSlaAreaItem(position, null, result.exception.message ?: "")
            }
        }
    }

    val promotionDocResult = ResultLiveData<ServicePromotionData>()

    fun promotionDoc() {
        viewModelScope.launch { promotionDocResult.value = ResultSuccess(repository.promotionDoc()) }
    }
}
