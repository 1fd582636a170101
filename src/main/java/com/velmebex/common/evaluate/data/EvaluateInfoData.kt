package com.velmebex.common.evaluate.data

/** A submitted evaluation as shown again: stars, text, label names, complaint flag and photos. */
data class EvaluateInfoData(
    val star_level: Float,
    val description: String?,
    val categories_names: List<String>?,
    val complaints: Boolean,
    val image_dtos: List<ImageDto>
) {
    data class ImageDto(val object_key: String?, val object_url: String?)
}
