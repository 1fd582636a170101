package com.velmebex.common.evaluate

/** Evaluates a delivery (labels of a delivery). */
class DeliveryEvaluateFragment : BaseEvaluateFragment() {
    init {
        isPickup = false
    }
}
