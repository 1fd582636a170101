package com.velmebex.common.evaluate.data

/** A label of an evaluation. */
data class LabelItemData(val id: Int, val name: String)
