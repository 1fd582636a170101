package com.velmebex.express.suggestion

/**
 * The user's rating of the reply to a feedback: status 2 resolved, 3 unresolved.
 */
data class ResolveBody(
    val id: Int,
    val status: Int
)
