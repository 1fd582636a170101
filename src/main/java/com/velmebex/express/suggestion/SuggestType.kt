package com.velmebex.express.suggestion

/**
 * A page of the user's feedback of one kind: question_type "1" suggestions, else complaints.
 */
data class SuggestType(
    val page: Int,
    val question_type: String?
)
