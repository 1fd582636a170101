package result

import com.velmebex.core.net.ErrorResult
import com.velmebex.core.netx.SingleResult
import results.OnFailHandler
import results.OnResponseHandler
import results.OnSuccessHandler

/** (code, message, data) of a result; a lambda with declared parameters converts to it. */
fun interface ResultBlock<in T> {
    fun invoke(code: Int, message: String, data: T)
}

/** (code, message, data) of a failure, which may carry no data. */
fun interface FailDataBlock<in T> {
    fun invoke(code: Int, message: String, data: T?)
}

/** (code, message) of a failure. */
fun interface FailBlock {
    fun invoke(code: Int, message: String)
}

/** (code, message, exception) of an error. */
fun interface ErrorBlock {
    fun invoke(code: Int, message: String, exception: Throwable)
}

/**
 * Callbacks over a SingleResult. Each runs only for its kind of result and hands the result
 * back, so they chain: result.onResponse { }.onSuccess { }.onFail { }.onError { }.
 * onSuccess gets the data (or code, message and data); onFail gets the failure as an
 * ErrorResult (or code and message, or code, message and data); onError gets the exception;
 * onResponse runs for every result.
 */
object ResultHandler {

    @JvmStatic
    fun <T> onSuccess(result: SingleResult<T>, block: (T) -> Unit): SingleResult<T> =
        result.onSuccess(block)

    @JvmStatic
    fun <T> onSuccess(result: SingleResult<T>, block: ResultBlock<T>): SingleResult<T> =
        result.onSuccess(block)

    @JvmStatic
    fun <T> onFail(result: SingleResult<T>, block: (ErrorResult) -> Unit): SingleResult<T> =
        result.onFail(block)

    @JvmStatic
    fun <T> onFail(result: SingleResult<T>, block: FailBlock): SingleResult<T> =
        result.onFail(block)

    @JvmStatic
    fun <T> onResponse(result: SingleResult<T>, block: (SingleResult<T>) -> Unit): SingleResult<T> =
        result.onResponse(block)
}

@Suppress("UNCHECKED_CAST")
fun <T> SingleResult<T>.onSuccess(block: (T) -> Unit): SingleResult<T> {
    if (this is SingleResult.Success) block(data as T)
    return this
}

@Suppress("UNCHECKED_CAST")
fun <T> SingleResult<T>.onSuccess(block: ResultBlock<T>): SingleResult<T> {
    if (this is SingleResult.Success) block.invoke(code, message ?: "", data as T)
    return this
}

@Suppress("UNCHECKED_CAST")
fun <T> SingleResult<T>.onSuccess(handler: OnSuccessHandler<T>): SingleResult<T> {
    if (this is SingleResult.Success) handler.handle(200, code, message ?: "", data as T?)
    return this
}

fun <T> SingleResult<T>.onFail(block: (ErrorResult) -> Unit): SingleResult<T> {
    if (this is SingleResult.Fail) {
        val error = ErrorResult()
        error.code = code
        error.message = message ?: ""
        error.data = data
        error.intercepted = intercepted
        block(error)
    }
    return this
}

fun <T> SingleResult<T>.onFail(block: FailBlock): SingleResult<T> {
    if (this is SingleResult.Fail) block.invoke(code, message ?: "")
    return this
}

@Suppress("UNCHECKED_CAST")
fun <T> SingleResult<T>.onFail(block: FailDataBlock<T>): SingleResult<T> {
    if (this is SingleResult.Fail) block.invoke(code, message ?: "", data as T?)
    return this
}

fun <T> SingleResult<T>.onFail(handler: OnFailHandler): SingleResult<T> {
    if (this is SingleResult.Fail) handler.handle(0, code, message ?: "", data)
    return this
}

fun <T> SingleResult<T>.onError(block: (Throwable) -> Unit): SingleResult<T> {
    if (this is SingleResult.Error) block(exception)
    return this
}

/** An error has no business code: -1, and the exception's message. */
fun <T> SingleResult<T>.onError(block: ErrorBlock): SingleResult<T> {
    if (this is SingleResult.Error) block.invoke(-1, exception.message ?: "", exception)
    return this
}

fun <T> SingleResult<T>.onResponse(block: (SingleResult<T>) -> Unit): SingleResult<T> {
    block(this)
    return this
}

fun <T> SingleResult<T>.onResponse(handler: OnResponseHandler): SingleResult<T> {
    handler.doSomethingStart()
    handler.doSomethingStop()
    return this
}

@JvmName("onSuccessOf")
fun <T> onSuccess(result: SingleResult<T>, block: (T) -> Unit): SingleResult<T> = result.onSuccess(block)

@JvmName("onSuccessOf")
fun <T> onSuccess(result: SingleResult<T>, block: ResultBlock<T>): SingleResult<T> =
    result.onSuccess(block)

@JvmName("onFailOf")
fun <T> onFail(result: SingleResult<T>, block: (ErrorResult) -> Unit): SingleResult<T> = result.onFail(block)

@JvmName("onResponseOf")
fun <T> onResponse(result: SingleResult<T>, block: (SingleResult<T>) -> Unit): SingleResult<T> =
    result.onResponse(block)
