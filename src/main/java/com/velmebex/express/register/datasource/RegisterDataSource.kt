/*
 * Turns two endpoint calls into suspend functions that return a SingleResult: a registration
 * request sent through the user Retrofit instance, and a config fetch sent through the public one.
 * Each method enqueues its Retrofit call inside suspendCancellableCoroutine. It passes the decoded
 * body or the caught FlashErrorResponseX to the first matching handler from AppConfigHolder's
 * specified code handlers, and records the outcome as a DoubleResult of Success, Fail or Error. A
 * final when maps that DoubleResult to a SingleResult, treating only business code 1 as success
 * and optionally showing a Toast through the application context. The two methods share no state,
 * and each reads the handler list afresh per call.
 */
package com.velmebex.express.register.datasource

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.velmebex.express.register.api.RegisterApi
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.express.main.api.SwitchCfgData
import com.velmebex.express.network.qualifiers.PUBRetrofit
import com.velmebex.express.network.qualifiers.UserRetrofit
import com.velmebex.express.register.data.RegisterRequestBody
import com.velmebex.express.user.api.common.UserData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

class RegisterDataSource @Inject constructor(
    @UserRetrofit private val retrofit: Retrofit,
    @PUBRetrofit private val pubRetrofit: Retrofit
) {
    /**
     * Sends the registration fields and suspends until a SingleResult is ready. Network, HTTP and
     * server failures come back as Fail or Error rather than exceptions. A bad refereeStaffId is
     * the exception: it is converted before the try block.
     */
    suspend fun register(
        smscode: String,
        mobile: String,
        refereeMobile: String?,
        refereeStaffId: String?,
        password: String?
    ): SingleResult<UserData> {
        // refereeStaffId is filtered then parsed: null or an empty value becomes a null Long, and
        // "42" becomes 42L. Any non-numeric text throws NumberFormatException here, outside the
        // try, so it reaches the caller instead of becoming an Error result.
        val call = retrofit.create(RegisterApi::class.java).register(
            RegisterRequestBody(smscode, mobile,refereeMobile, refereeStaffId?.takeUnless { it.isEmpty() }?.toLong(), password)
        )
        // Read once per call, and the same list serves both the BIZ lookup on a decoded body and
        // the NET lookup on a FlashErrorResponseX.
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        // Only code 1 counts as success in the final mapping. Both toast flags are on here, so a
        // non-1 code, a Fail or an Error each shows a Toast unless it is intercepted or has no
        // message.
        val successCode = 1
        val toastFail = true
        val toastError = true

        val result: DoubleResult<UserData> = try {
            // Bridges Retrofit's callback API to the coroutine: the body resumes it, and any
            // failure resumes it with an exception that the catch clauses below sort into Fail or
            // Error. Cancelling the coroutine cancels the HTTP call.
            val data = suspendCancellableCoroutine<ResponseData<UserData>> { continuation ->
                continuation.invokeOnCancellation { call.cancel() }
                call.enqueue(object : Callback<ResponseData<UserData>> {
                    override fun onResponse(
                        call: Call<ResponseData<UserData>>,
                        response: Response<ResponseData<UserData>>
                    ) {
                        // body() is null for unsuccessful responses and for 204 or 205 replies.
                        // Wrapping the response in HttpException, which is not an IOException,
                        // sends it to the final Throwable clause. So a 500 reply becomes an Error
                        // whose message reads like "HTTP 500 Internal Server Error".
                        val body = response.body()
                        if (body != null) {
                            continuation.resume(body)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<UserData>>, t: Throwable) {
                        // Transport failures, such as DNS or connection errors, arrive here along
                        // with anything thrown while converting the response.
                        continuation.resumeWithException(t)
                    }
                })
            }
            // Business codes with a registered handler are passed to it before returning the response
            if (!handlers.isNullOrEmpty()) {
                // Only the first handler whose type is BIZ and whose handleCode equals the body's
                // code runs. Its returned HandleType is ignored, so the method still returns
                // Success with the original code, message and data.
                val handler = handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                if (handler != null) {
                    handler.handle(data.code, data.message, data.data, call.request())
                }
            }
            // Success here only means a body was decoded; its code is compared with successCode
            // later.
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX) {
            // With no handlers the error becomes a plain Fail. e.data is kept only if it is
            // already a UserData, otherwise it is null.
            if (handlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data as? UserData)
            } else {
                // NET handlers are matched on the error's code. For example, a FlashErrorResponseX
                // with code 5 runs only a handler whose codeType is NET and whose handleCode is 5.
                val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data as? UserData)
                } else {
                    // The raw error text is parsed as ResponseData<Any> first, which leaves data
                    // as generic maps. That data is then serialized again and parsed as UserData.
                    // Gson returns null for a null string and writes a null data as "null", so
                    // converted may be null.
                    val response = Gson().fromJson<ResponseData<Any>>(
                        e.oriString,
                        object : TypeToken<ResponseData<Any>>() {}.type
                    )
                    val converted = Gson().fromJson<UserData>(
                        Gson().toJson(response?.data),
                        object : TypeToken<UserData>() {}.type
                    )
                    // The handler's answer decides the outcome: RETRY sends the request once more,
                    // INTERCEPT marks the Fail so no Toast is shown, and any other value yields an
                    // ordinary Fail.
                    when (handler.handle(e.code, e.message, converted, call.request())) {
                        HandleType.RETRY -> {
                            try {
                                // A Retrofit Call can be executed only once, so the retry uses a
                                // clone carrying the same request.
                                val retryCall = call.clone()
                                for ((name, value) in call.request().headers) {
                                    retryCall.request().headers.newBuilder().add(name, value)
                                }
                                // The retry is a single attempt with its own catch clauses.
                                // Whatever it produces becomes the result without going back
                                // through the handlers.
                                val retryData = suspendCancellableCoroutine<ResponseData<UserData>> { continuation ->
                                    retryCall.enqueue(object : Callback<ResponseData<UserData>> {
                                        override fun onResponse(
                                            call: Call<ResponseData<UserData>>,
                                            response: Response<ResponseData<UserData>>
                                        ) {
                                            val body = response.body()
                                            if (body != null) {
                                                continuation.resume(body)
                                            } else {
                                                continuation.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<UserData>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? UserData)
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        // intercepted travels into the SingleResult below and stops the Fail
                        // Toast. The attached data is e.data, not the converted value.
                        HandleType.INTERCEPT -> DoubleResult.Fail<UserData>(e.code, e.message, e.data as? UserData).apply {
                            intercepted = true
                        }
                        else -> DoubleResult.Fail(e.code, e.message, e.data as? UserData)
                    }
                }
            }
        } catch (e: IOException) {
            // IOException and every other Throwable are both wrapped as Error, including
            // HttpException and the coroutine's CancellationException. FlashErrorResponseX is
            // listed first, so it is matched before these broader clauses.
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        // Converts the three outcomes to SingleResult. A Success with code 1 stays Success, and a
        // Success with any other code, say 0, becomes Fail and keeps its data. A DoubleResult.Fail
        // becomes Fail with null data.
        return when (result) {
            is DoubleResult.Success -> {
                if (result.code == successCode) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    // The server's message is shown through the application context, so no
                    // Activity is needed.
                    if (toastFail) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            result.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {
                // Intercepted failures skip the Toast and pass the flag on, so callers can tell
                // them apart.
                if (toastFail && !result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Data is dropped here, so callers never receive a payload from this path.
                SingleResult.Fail<UserData>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (toastError) {
                    val exception = result.exception
                    // Only these four types get the generic unreachable-network string.
                    // ConnectException is already a SocketException, and a SocketTimeoutException
                    // matches none of them, so it falls through to its own message.
                    if (exception is SocketException || exception is UnknownHostException ||
                        exception is ConnectException || exception is TimeoutException
                    ) {
                        val applicationContext: Context = ExpressApplication.instance().applicationContext
                        Toast.makeText(
                            applicationContext,
                            applicationContext.getString(ResourceIds.string.network_is_unreachable, 1),
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (exception is CancellationException) {
                        // Cancellation, which the Throwable clause turned into an Error, is only
                        // logged with the request URL and not shown.
                        Log.e("jobcancel", "${call.request().url} ${exception.message}")
                    } else {
                        // An exception without a message still returns Error, just with no Toast.
                        exception.message?.let {
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                it,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                // The exception is returned to the caller whichever branch ran.
                SingleResult.Error(result.exception)
            }
        }
    }

    /**
     * Fetches SwitchCfgData from the PUBRetrofit endpoint with no arguments, following the same
     * steps as register. With both toast flags off it never shows a Toast, so callers must report
     * its failures themselves.
     */
    suspend fun hideCfg(): SingleResult<SwitchCfgData> {
        val call = pubRetrofit.create(RegisterApi::class.java).hideCfg()
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val successCode = 1
        // With both flags false, every Toast branch below is skipped, and the Error branch does
        // not even log a cancellation.
        val toastFail = false
        val toastError = false

        val result: DoubleResult<SwitchCfgData> = try {
            // Same bridge as in register: a null body becomes HttpException, and cancelling the
            // coroutine cancels the call.
            val data = suspendCancellableCoroutine<ResponseData<SwitchCfgData>> { continuation ->
                continuation.invokeOnCancellation { call.cancel() }
                call.enqueue(object : Callback<ResponseData<SwitchCfgData>> {
                    override fun onResponse(
                        call: Call<ResponseData<SwitchCfgData>>,
                        response: Response<ResponseData<SwitchCfgData>>
                    ) {
                        val body = response.body()
                        if (body != null) {
                            continuation.resume(body)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<SwitchCfgData>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // Business codes with a registered handler are passed to it before returning the response
            if (!handlers.isNullOrEmpty()) {
                // A BIZ handler may run for this config response too, and its return value is
                // ignored in the same way.
                val handler = handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                if (handler != null) {
                    handler.handle(data.code, data.message, data.data, call.request())
                }
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX) {
            if (handlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data as? SwitchCfgData)
            } else {
                val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data as? SwitchCfgData)
                } else {
                    // The raw error text is parsed again so the handler receives SwitchCfgData
                    // rather than a generic map.
                    val response = Gson().fromJson<ResponseData<Any>>(
                        e.oriString,
                        object : TypeToken<ResponseData<Any>>() {}.type
                    )
                    val converted = Gson().fromJson<SwitchCfgData>(
                        Gson().toJson(response?.data),
                        object : TypeToken<SwitchCfgData>() {}.type
                    )
                    when (handler.handle(e.code, e.message, converted, call.request())) {
                        HandleType.RETRY -> {
                            try {
                                // The retry is a single cloned attempt whose errors are classified
                                // by its own catch clauses.
                                val retryCall = call.clone()
                                for ((name, value) in call.request().headers) {
                                    retryCall.request().headers.newBuilder().add(name, value)
                                }
                                val retryData = suspendCancellableCoroutine<ResponseData<SwitchCfgData>> { continuation ->
                                    retryCall.enqueue(object : Callback<ResponseData<SwitchCfgData>> {
                                        override fun onResponse(
                                            call: Call<ResponseData<SwitchCfgData>>,
                                            response: Response<ResponseData<SwitchCfgData>>
                                        ) {
                                            val body = response.body()
                                            if (body != null) {
                                                continuation.resume(body)
                                            } else {
                                                continuation.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<SwitchCfgData>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? SwitchCfgData)
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        // Marked intercepted so the flag reaches the caller, although with
                        // toastFail false there is no Toast to suppress.
                        HandleType.INTERCEPT -> DoubleResult.Fail<SwitchCfgData>(e.code, e.message, e.data as? SwitchCfgData).apply {
                            intercepted = true
                        }
                        else -> DoubleResult.Fail(e.code, e.message, e.data as? SwitchCfgData)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        return when (result) {
            is DoubleResult.Success -> {
                // Any code other than 1 becomes a silent Fail that keeps its data.
                if (result.code == successCode) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (toastFail) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            result.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {
                if (toastFail && !result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Fail data is dropped, as in register.
                SingleResult.Fail<SwitchCfgData>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (toastError) {
                    val exception = result.exception
                    if (exception is SocketException || exception is UnknownHostException ||
                        exception is ConnectException || exception is TimeoutException
                    ) {
                        val applicationContext: Context = ExpressApplication.instance().applicationContext
                        Toast.makeText(
                            applicationContext,
                            applicationContext.getString(ResourceIds.string.network_is_unreachable, 1),
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (exception is CancellationException) {
                        Log.e("jobcancel", "${call.request().url} ${exception.message}")
                    } else {
                        exception.message?.let {
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                it,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                // Errors, including cancellation, come back as SingleResult.Error without logging
                // or a Toast.
                SingleResult.Error(result.exception)
            }
        }
    }
}
