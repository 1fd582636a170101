/*
 * Turns Retrofit calls into suspending calls that return Result or DoubleResult values instead of
 * throwing. Each function enqueues the call inside suspendCancellableCoroutine and resumes with
 * the body on a 2xx reply. On any other status it parses the error body into a FlashErrorResponse
 * or FlashErrorResponseX, which is thrown through the continuation and caught further down. Caught
 * failures are matched against the code handlers from AppConfigHolder: NET handlers react to
 * failed replies, while BIZ handlers are only told about successful ones. A handler answering
 * RETRY leads to retryRequest or retryRequestX, which clone the call and map outcomes without
 * consulting handlers, so the flows here retry a call at most once.
 */
package com.velmebex.core.netx.extensions

import android.annotation.SuppressLint
import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeHandler
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.Result
import com.velmebex.core.net.call.FlashErrorResponse
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.lang.reflect.Type
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 请求执行的扩展函数
 */

/**
 * 异步请求，不弹出错误Toast
 */
@Deprecated("use singleResult() or doubleResult() instead")
suspend inline fun <T : Any, reified F : ResponseData<out Any>> Call<T>.awaitFlashResponse(): Result<out T, out F> {
    // Transport failures, a null body and an error body that neither parse accepts all end as
    // Result.Error through the catches at the bottom; only a parsed error body becomes Fail.
    return try {
        Result.Success(
            suspendCancellableCoroutine<T> { cont ->
                enqueue(object : Callback<T> {
                    override fun onFailure(call: Call<T>, t: Throwable) {
                        // The Throwable from Retrofit is rethrown at the suspension point and
                        // lands in the IOException or Throwable catch.
                        cont.resumeWithException(t)
                    }

                    override fun onResponse(call: Call<T>, response: Response<T>) {
                        if (response.isSuccessful) {
                            // A 2xx reply without a body resumes with a NullPointerException, so
                            // it becomes Result.Error rather than Success.
                            response.body()?.let { cont.resume(it) } ?: cont.resumeWithException(NullPointerException("Response's body is null!"))
                        } else {
                            // An OkHttp response body can be read only once, so the text is kept
                            // in a string for both parse attempts.
                            val err = response.errorBody()?.string()
                            try {
                                // F is reified, so the TypeToken carries the caller's concrete
                                // error type; the parsed object is wrapped in FlashErrorResponse
                                // and thrown to the outer catch.
                                Gson().fromJson<F>(err, object : TypeToken<F>() {}.type)
                                    .let { errResp1 ->
                                        cont.resumeWithException(
                                            FlashErrorResponse(
                                                errResp1
                                            )
                                        )
                                    }
                            } catch (e: Throwable) {
                                // 按 F 解析失败时退回按 ResponseData<Any> 解析
                                try {
                                    Gson().fromJson<ResponseData<Any>>(
                                        err,
                                        object : TypeToken<ResponseData<Any>>() {}.type
                                    )
                                        .let { errResp2 ->
                                            cont.resumeWithException(
                                                FlashErrorResponse(
                                                    errResp2
                                                )
                                            )
                                        }
                                } catch (e2: Throwable) {
                                    // When both parses fail, the first parse exception e is passed
                                    // on, not e2, and the call ends as Result.Error.
                                    cont.resumeWithException(e)
                                }
                            }
                        }
                    }
                })
            }
        )
    } catch (e: FlashErrorResponse) {
        // Handlers are read only after a failed reply. With none configured, the result is a plain
        // Fail whose data is null if the parsed object is not an F.
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        if (handlers.isEmpty()) {
            Result.Fail(e.data as? F)
        } else {
            // code is null when the wrapped data is not an F, for example after the
            // ResponseData<Any> fallback when F is a subclass. It is also null when the body had
            // no code.
            val code = (e.data as? F)?.code
            if (code == null) {
                Result.Fail(e.data as F)
            } else {
                // Only NET handlers apply to failed replies, and the first one whose handleCode
                // equals the code wins. Example: with handlers [NET 401 A, NET 401 B] and code
                // 401, only A is called.
                val handler = handlers.firstOrNull {
                    it.codeType == CodeType.NET && it.handleCode == code
                }
                if (handler == null) {
                    Result.Fail(e.data as F)
                } else {
                    // The handler gets the parsed code, message and payload plus this call's
                    // request, and the HandleType it returns picks the result.
                    when (handler.handle(
                        code,
                        (e.data as ResponseData<*>).message,
                        (e.data as ResponseData<*>).data,
                        request()
                    )) {
                        // RETRY sends a clone of this call once; the retry's own result replaces
                        // this one and no handler is consulted again.
                        HandleType.RETRY -> {
                            @Suppress("DEPRECATION")
                            val copied = retryRequest<T, F>()
                            copied
                        }
                        HandleType.INTERCEPT -> {
                            // INTERCEPT returns the same failure data as a plain Fail, only with
                            // the intercept flag set.
                            Result.Fail(e.data as F, intercept = true)
                        }
                        else -> {
                            // NORMAL and any other HandleType fall through to a plain Fail.
                            Result.Fail(e.data as F)
                        }
                    }
                }
            }
        }
    } catch (e: IOException) {
        Result.Error(e)
    } catch (e: Throwable) {
        // Coroutine cancellation also arrives here, because kotlinx's CancellationException is a
        // Throwable, so it is returned as Result.Error instead of propagating.
        Result.Error(e)
    }
}

/**
 * 异步请求，新的错误处理方式
 */
suspend inline fun <T : Any, reified F> Call<ResponseData<T>>.awaitFlashResponseX(): DoubleResult<out T> {
    // Handlers are fetched once before the request, so the success and failure branches see the
    // same list.
    val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
    return try {
        // The body is expected to be the ResponseData envelope; its code is read below even on
        // success.
        val responseData = suspendCancellableCoroutine<ResponseData<T>> { cont ->
            enqueue(object : Callback<ResponseData<T>> {
                override fun onFailure(call: Call<ResponseData<T>>, t: Throwable) {
                    cont.resumeWithException(t)
                }

                override fun onResponse(
                    call: Call<ResponseData<T>>,
                    response: Response<ResponseData<T>>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.let { cont.resume(it) } ?: cont.resumeWithException(NullPointerException("Response's body is null!"))
                    } else {
                        try {
                            // 优先按 ResponseData<F> 解析，失败则退回 ResponseData<Any>
                            val type: Type = try {
                                object : TypeToken<ResponseData<F>>() {}.type
                            } catch (e: Throwable) {
                                object : TypeToken<ResponseData<Any>>() {}.type
                            }
                            val err = response.errorBody()?.string()
                            // For a missing or empty error body Gson returns null, so reading
                            // errResp.code throws and the call ends as DoubleResult.Error rather
                            // than Fail.
                            val errResp = Gson().fromJson<ResponseData<*>>(err, type)
                            cont.resumeWithException(
                                FlashErrorResponseX(
                                    errResp.code,
                                    errResp.message,
                                    errResp.data
                                ).apply {
                                    // The raw error text is kept so that a NET handler can be
                                    // given the payload reparsed as ResponseData<Any>, whatever F
                                    // is.
                                    oriString = err
                                }
                            )
                        } catch (e: Throwable) {
                            cont.resumeWithException(e)
                        }
                    }
                }
            })
        }
        // On success only BIZ handlers are checked, matched on the envelope's code. The handler's
        // return value is ignored, so the result stays Success whatever it answers.
        val handler: CodeHandler? = handlers.firstOrNull {
            it.codeType == CodeType.BIZ && it.handleCode == responseData.code
        }
        handler?.handle(responseData.code, responseData.message, responseData.data, request())
        DoubleResult.Success(
            responseData.code,
            responseData.message,
            responseData.data
        )
    } catch (se: FlashErrorResponseX) {
        // Without handlers, Fail carries the parsed code and message; responseData is the payload
        // when it is an F, otherwise null.
        if (handlers.isEmpty()) {
            DoubleResult.Fail(
                code = se.code,
                message = se.message,
                responseData = se.data as? F
            )
        } else {
            val handler = handlers.firstOrNull {
                it.codeType == CodeType.NET && it.handleCode == se.code
            }
            if (handler == null) {
                DoubleResult.Fail(
                    code = se.code,
                    message = se.message,
                    responseData = se.data as? F
                )
            } else {
                // The raw error text is parsed again as ResponseData<Any>. If oriString is null,
                // data is null and the handler gets null as its payload.
                val data = Gson().fromJson<ResponseData<*>>(
                    se.oriString,
                    object : TypeToken<ResponseData<Any>>() {}.type
                )
                when (handler.handle(
                    se.code,
                    se.message,
                    Gson().fromJson(Gson().toJson(data?.data), object : TypeToken<Any>() {}.type),
                    request()
                )) {
                    // NORMAL gives the same Fail as the no-handler case, and so does any
                    // HandleType that is not listed.
                    HandleType.NORMAL -> {
                        DoubleResult.Fail(
                            code = se.code,
                            message = se.message,
                            responseData = se.data as? F
                        )
                    }
                    // RETRY returns whatever the cloned call yields (Success, Fail or Error) with
                    // no further handler lookup.
                    HandleType.RETRY -> {
                        val copied: DoubleResult<out T> = retryRequestX<T, F>()
                        copied
                    }
                    HandleType.INTERCEPT -> {
                        // INTERCEPT returns the same Fail with intercepted set to true, so callers
                        // still get the code, message and payload.
                        DoubleResult.Fail<T>(
                            code = se.code,
                            message = se.message,
                            responseData = se.data as? F
                        ).apply {
                            this.intercepted = true
                        }
                    }
                    else -> {
                        DoubleResult.Fail(
                            code = se.code,
                            message = se.message,
                            responseData = se.data as? F
                        )
                    }
                }
            }
        }
    } catch (e: IOException) {
        DoubleResult.Error(e)
    } catch (e: Throwable) {
        // Cancelling the coroutine while it waits also lands here and becomes DoubleResult.Error.
        DoubleResult.Error(e)
    }
}

/**
 * 执行请求，新的错误处理方式
 * @param toastFail 是否显示失败吐司
 * @param toastError 是否显示异常吐司
 */
@SuppressLint("StringFormatInvalid")
suspend inline fun <T : Any, reified F> Call<ResponseData<T>>.doubleResult(
    toastFail: Boolean = true,
    toastError: Boolean = true
): DoubleResult<out T> {
    // Up to the toast block, this body follows awaitFlashResponseX step for step: the same
    // parsing, BIZ check on success and NET dispatch on failure. Only the toasts after it differ.
    val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
    val result = try {
        val responseData = suspendCancellableCoroutine<ResponseData<T>> { cont ->
            enqueue(object : Callback<ResponseData<T>> {
                override fun onFailure(call: Call<ResponseData<T>>, t: Throwable) {
                    cont.resumeWithException(t)
                }

                override fun onResponse(
                    call: Call<ResponseData<T>>,
                    response: Response<ResponseData<T>>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.let { cont.resume(it) } ?: cont.resumeWithException(NullPointerException("Response's body is null!"))
                    } else {
                        try {
                            // 优先按 ResponseData<F> 解析，失败则退回 ResponseData<Any>
                            val type: Type = try {
                                object : TypeToken<ResponseData<F>>() {}.type
                            } catch (e: Throwable) {
                                object : TypeToken<ResponseData<Any>>() {}.type
                            }
                            val err = response.errorBody()?.string()
                            // As in awaitFlashResponseX, a null or empty error body makes errResp
                            // null, and the call ends as Error rather than Fail.
                            val errResp = Gson().fromJson<ResponseData<*>>(err, type)
                            cont.resumeWithException(
                                FlashErrorResponseX(
                                    errResp.code,
                                    errResp.message,
                                    errResp.data
                                ).apply {
                                    oriString = err
                                }
                            )
                        } catch (e: Throwable) {
                            cont.resumeWithException(e)
                        }
                    }
                }
            })
        }
        val handler: CodeHandler? = handlers.firstOrNull {
            it.codeType == CodeType.BIZ && it.handleCode == responseData.code
        }
        // The BIZ handler's answer does not change the Success result.
        handler?.handle(responseData.code, responseData.message, responseData.data, request())
        DoubleResult.Success(
            responseData.code,
            responseData.message,
            responseData.data
        )
    } catch (se: FlashErrorResponseX) {
        if (handlers.isEmpty()) {

            DoubleResult.Fail(
                code = se.code,
                message = se.message,
                responseData = se.data as? F
            )
        } else {
            val handler = handlers.firstOrNull {
                it.codeType == CodeType.NET && it.handleCode == se.code
            }
            if (handler == null) {
                DoubleResult.Fail(
                    code = se.code,
                    message = se.message,
                    responseData = se.data as? F
                )
            } else {
                val data = Gson().fromJson<ResponseData<*>>(
                    se.oriString,
                    object : TypeToken<ResponseData<Any>>() {}.type
                )
                val handleType = handler.handle(
                    se.code,
                    se.message,
                    Gson().fromJson(Gson().toJson(data?.data), object : TypeToken<Any>() {}.type),
                    request()
                )
                when (handleType) {
                    HandleType.NORMAL -> {
                        DoubleResult.Fail(
                            code = se.code,
                            message = se.message,
                            responseData = se.data as? F
                        )
                    }
                    HandleType.RETRY -> {
                        // A retried result goes through the toast block below like any other
                        // result, so a failed retry is toasted too.
                        val copied: DoubleResult<out T> = retryRequestX<T, F>()
                        copied
                    }
                    HandleType.INTERCEPT -> {
                        DoubleResult.Fail<T>(
                            code = se.code,
                            message = se.message,
                            responseData = se.data as? F
                        ).apply {
                            this.intercepted = true
                        }
                    }
                    else -> {
                        DoubleResult.Fail(
                            code = se.code,
                            message = se.message,
                            responseData = se.data as? F
                        )
                    }
                }
            }
        }
    } catch (e: IOException) {
        DoubleResult.Error(e)
    } catch (e: Throwable) {
        DoubleResult.Error(e)
    }

    //统一处理吐司
    if (result is DoubleResult.Fail) {
        // Fail toasts the server's message, including an intercepted Fail, whenever toastFail is
        // true.
        if (toastFail) {
            Toast.makeText(
                ExpressApplication.instance().applicationContext, result.message,
                Toast.LENGTH_LONG
            ).show()
        }
    } else if (result is DoubleResult.Error) {
        if (toastError) {
            // With toastError on, the exception type decides between the network toast, a log line
            // or the exception's own message.
            when (result.exception) {
                is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                    //断网超时异常提示网络不可用
                    val context = ExpressApplication.instance().applicationContext
                    // Every exception in this group, timeouts included, gets the same
                    // network-unreachable string instead of its own message.
                    Toast.makeText(
                        context,
                        context.getString(ResourceIds.string.network_is_unreachable, 1),
                        Toast.LENGTH_LONG
                    ).show()
                }
                is CancellationException -> {
                    // Cancellation is only logged with the request URL and never toasted, even
                    // when toastError is true.
                    Log.e("jobcancel", "${request().url} ${result.exception.message}")
                }
                else -> {
                    // Other exceptions toast their message, and one with a null message shows
                    // nothing. Example: a 2xx reply without a body toasts "Response's body is
                    // null!".
                    result.exception.message?.let { message ->
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext, message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }
    // The result is returned as it is; the toasts are only side effects.
    return result
}

/**
 * Uses the same request and error parsing as awaitFlashResponse, but on a clone and with no
 * handler lookup, so a second failure is returned as it is.
 */
@Deprecated("use retryRequestX() instead")
suspend inline fun <T : Any, reified F : ResponseData<out Any>> Call<T>.retryRequest(): Result<out T, out F> {
    return try {
        // A Retrofit Call can be executed only once, so the retry runs on a clone that holds the
        // same request.
        val retryCall = clone()
        Result.Success(
            suspendCancellableCoroutine<T> { cont ->
                retryCall.enqueue(object : Callback<T> {
                    override fun onFailure(call: Call<T>, t: Throwable) {
                        cont.resumeWithException(t)
                    }

                    override fun onResponse(call: Call<T>, response: Response<T>) {
                        if (response.isSuccessful) {
                            response.body()?.let { cont.resume(it) } ?: cont.resumeWithException(NullPointerException("Response's body is null!"))
                        } else {
                            val err = response.errorBody()?.string()
                            try {
                                // Parsing mirrors awaitFlashResponse: F first, then
                                // ResponseData<Any>, and if both fail, the first parse error.
                                Gson().fromJson<F>(err, object : TypeToken<F>() {}.type)
                                    .let { errResp1 ->
                                        cont.resumeWithException(
                                            FlashErrorResponse(
                                                errResp1
                                            )
                                        )
                                    }
                            } catch (e: Throwable) {
                                // 按 F 解析失败时退回按 ResponseData<Any> 解析
                                try {
                                    Gson().fromJson<ResponseData<Any>>(
                                        err,
                                        object : TypeToken<ResponseData<Any>>() {}.type
                                    )
                                        .let { errResp2 ->
                                            cont.resumeWithException(
                                                FlashErrorResponse(
                                                    errResp2
                                                )
                                            )
                                        }
                                } catch (e2: Throwable) {
                                    cont.resumeWithException(e)
                                }
                            }
                        }
                    }
                })
            }
        )
    } catch (e: FlashErrorResponse) {
        // A parsed error body becomes Fail with no handler consulted and no intercept flag.
        Result.Fail(e.data as F)
    } catch (e: IOException) {
        Result.Error(e)
    } catch (e: Throwable) {
        Result.Error(e)
    }
}

/**
 * Retry counterpart of awaitFlashResponseX: it parses errors the same way and maps the envelope
 * straight to Success or Fail. No BIZ or NET handler is called, so it cannot set off another
 * retry.
 */
suspend inline fun <T : Any, reified F> Call<ResponseData<T>>.retryRequestX(): DoubleResult<out T> {
    return try {
        val retryCall = clone()
        suspendCancellableCoroutine<ResponseData<T>> { cont ->
            retryCall.enqueue(object : Callback<ResponseData<T>> {
                override fun onFailure(call: Call<ResponseData<T>>, t: Throwable) {
                    cont.resumeWithException(t)
                }

                override fun onResponse(
                    call: Call<ResponseData<T>>,
                    response: Response<ResponseData<T>>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.let { cont.resume(it) } ?: cont.resumeWithException(NullPointerException("Response's body is null!"))
                    } else {
                        try {
                            // 优先按 ResponseData<F> 解析，失败则退回 ResponseData<Any>
                            val type: Type = try {
                                object : TypeToken<ResponseData<F>>() {}.type
                            } catch (e: Throwable) {
                                object : TypeToken<ResponseData<Any>>() {}.type
                            }
                            val err = response.errorBody()?.string()
                            // A null or empty error body ends as Error here too, not Fail.
                            val errResp = Gson().fromJson<ResponseData<*>>(err, type)
                            cont.resumeWithException(
                                FlashErrorResponseX(
                                    errResp.code,
                                    errResp.message,
                                    errResp.data
                                ).apply {
                                    oriString = err
                                }
                            )
                        } catch (e: Throwable) {
                            cont.resumeWithException(e)
                        }
                    }
                }
            })
        }.let { responseData ->
            DoubleResult.Success(
                responseData.code,
                responseData.message,
                responseData.data
            )
        }
    } catch (se: FlashErrorResponseX) {
        // Fail leaves intercepted unset, and responseData is null when the payload is not an F.
        DoubleResult.Fail(
            code = se.code,
            message = se.message,
            responseData = se.data as? F
        )
    } catch (e: IOException) {
        DoubleResult.Error(e)
    } catch (e: Throwable) {
        // Cancellation during the retry is caught here as well and returned as Error.
        DoubleResult.Error(e)
    }
}
