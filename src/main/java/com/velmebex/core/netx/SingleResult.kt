package com.velmebex.core.netx

/**
 * Outcome handed to screens: Success only for business code 1, Fail for any other code or an
 * error body, Error when the request itself failed.
 */
sealed class SingleResult<out T> {
    class Success<out T>(val code: Int, val message: String?, val data: T?) : SingleResult<T>()

    class Fail<out T>(val code: Int, val message: String?, val data: Any?) : SingleResult<T>() {
        /**
         * True when a code handler has already dealt with this failure.
         */
        var intercepted: Boolean = false
    }

    class Error<out T>(val exception: Throwable) : SingleResult<T>()
}
