package com.velmebex.core.net

/**
 * A code handler's answer: NORMAL lets the failure through, RETRY repeats the request once,
 * INTERCEPT marks the failure as already dealt with.
 */
enum class HandleType {
    NORMAL,
    RETRY,
    INTERCEPT
}
