package com.velmebex.enterpriseuser.record

/**
 * Why a pickup task is cancelled: the chosen reason, free text, the ids of the complaint categories
 * about the courier and the complaint text (needed for category 4).
 */
data class CancelReasonBody(
    val cancel_reason: Int,
    val other_reason: String,
    val complaint_categories: List<Int>,
    val complaint_content: String
)
