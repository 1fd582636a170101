package com.velmebex.core.net

/**
 * The body every API answers with: a business code (1 is success), a message and the data.
 */
data class ResponseData<T>(
    val code: Int,
    val message: String?,
    val data: T?
)
