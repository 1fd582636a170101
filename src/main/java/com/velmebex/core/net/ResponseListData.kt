package com.velmebex.core.net

/**
 * A body whose data is a list.
 */
data class ResponseListData<T>(
    val code: Int,
    val message: String?,
    val data: List<T>?
)
