package com.velmebex.common.evaluate

/** Evaluates a pickup (labels of a pickup). */
class PickEvaluateFragment : BaseEvaluateFragment() {
    init {
        isPickup = true
    }
}
