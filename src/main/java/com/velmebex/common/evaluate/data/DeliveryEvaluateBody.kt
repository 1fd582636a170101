package com.velmebex.common.evaluate.data

/**
 * An evaluation: stars (1 to 5), the text, the parcel or order key it is for, the chosen label ids,
 * the object keys of the uploaded photos and whether it is a complaint.
 */
data class DeliveryEvaluateBody(
    val star_level: Int,
    val description: String,
    val key: String,
    val categories: List<Int>,
    val images: List<String>,
    val complaints: Boolean
)
