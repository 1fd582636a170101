package com.velmebex.core.netx

/**
 * Outcome of awaitFlashResponse: the body, the parsed error body, or the exception.
 */
sealed class Result<out T, out F> {
    class Success<out T>(val data: T) : Result<T, Nothing>()

    class Fail<out F>(val data: F?, val intercept: Boolean = false) : Result<Nothing, F>()

    class Error(val exception: Throwable) : Result<Nothing, Nothing>()
}
