package com.velmebex.express.suggestion

/**
 * A new suggestion (question_type "1") or complaint ("2"): its text, its type id, the
 * object keys of its uploaded photos and, for a complaint, the parcel number.
 */
data class SuggestBody(
    val content: String,
    val type: Int,
    val images: List<String>,
    val pno: String = "",
    val question_type: String = "1"
)
