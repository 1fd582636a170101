package com.velmebex.core.net

/**
 * A code and message of a failed request, kept for showing an empty or error state.
 */
class ErrorResult {
    var code: Int = 0
    var message: String? = null
}
