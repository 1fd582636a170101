package com.velmebex.core.netx

/**
 * Outcome of a request: Success when a body arrived (whatever its business code), Fail when the
 * server answered with an error body, Error when the request itself failed.
 */
sealed class DoubleResult<out T> {
    class Success<out T>(val code: Int, val message: String?, val data: T?) : DoubleResult<T>()

    class Fail<out T>(val code: Int, val message: String?, responseData: Any?) : DoubleResult<T>() {
        val data: Any? = responseData

        /**
         * True when a code handler has already dealt with this failure.
         */
        var intercepted: Boolean = false
    }

    class Error<out T>(val exception: Throwable) : DoubleResult<T>()
}
