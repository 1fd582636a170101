package com.velmebex.common.evaluate.data

/** The labels to choose from: good and bad ones for a pickup (receipt) and a delivery (pie), bad ones for a problem parcel. */
data class EvaluateLabelData(
    val receipt_good: List<LabelItemData>,
    val receipt_bad: List<LabelItemData>,
    val pie_good: List<LabelItemData>,
    val pie_bad: List<LabelItemData>,
    val abnormal_bad: List<LabelItemData>
)
