package com.velmebex.common.evaluate

/** Shows the evaluation submitted for a pickup, read-only. */
class DisplayPickEvaluateFragment : BaseEvaluateFragment() {
    init {
        isPickup = true
        isEvaluate = false
    }

    override fun onViewPrepared() {
        super.onViewPrepared()
        getEvaluateInfo()
    }

    override fun getEvaluateInfo() = loadEvaluateInfo { displayEvaluateInfo(it) }
}
