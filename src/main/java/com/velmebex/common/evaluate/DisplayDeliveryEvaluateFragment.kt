package com.velmebex.common.evaluate

/** Shows the evaluation submitted for a delivery, read-only. */
class DisplayDeliveryEvaluateFragment : BaseEvaluateFragment() {
    init {
        isPickup = false
        isEvaluate = false
    }

    override fun onViewPrepared() {
        super.onViewPrepared()
        getEvaluateInfo()
    }

    override fun getEvaluateInfo() = loadEvaluateInfo { displayEvaluateInfo(it) }
}
