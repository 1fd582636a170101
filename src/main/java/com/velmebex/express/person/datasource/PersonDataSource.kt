/*
 * Fetches the current person's info with a Retrofit call run as a suspending coroutine, and turns
 * the outcome into a SingleResult for callers. The first stage produces a three-way DoubleResult.
 * A decoded body becomes Success, a FlashErrorResponseX becomes Fail, and any other throwable
 * becomes Error. Code handlers from AppConfigHolder may act on business codes, and on net codes
 * they may retry or intercept. The second stage treats only code 1 as success and shows toasts for
 * failures and network errors unless a handler intercepted. Coroutine cancellation is rethrown
 * instead of being returned as a result.
 */
package com.velmebex.express.person.datasource

import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.express.network.qualifiers.AutoUserRetrofit
import com.velmebex.express.person.api.PersonInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import com.velmebex.express.person.api.PersonApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class PersonDataSource @Inject constructor(
    @AutoUserRetrofit private val retrofit: Retrofit
) {
    /**
     * Returns a result for every outcome except coroutine cancellation, which propagates as an
     * exception. Both stages are computed inside this one method.
     */
    suspend fun getPersonInfo(): SingleResult<PersonInfo> {
        // These three values are fixed locals, so toasts and error messages are always enabled.
        // Only a body code equal to 1 counts as success, so a body with code 2 ends as
        // SingleResult.Fail.
        val showError = true
        val showToast = true
        val successCode = 1
        // A new API proxy and call are made on each invocation. The same call is later cloned for
        // a retry and read for its URL when a cancellation is logged.
        val api = retrofit.create(PersonApi::class.java)
        val call = api.getPersonInfo()
        // The handler list is read once and used for both the business-code check on success and
        // the net-code check on FlashErrorResponseX.
        val specifiedCodeHandler =
                AppConfigHolder.appConfig().specifiedCodeHandlers()
        val result: DoubleResult<PersonInfo> =
                try {
                    // This bridges Retrofit's enqueue callback into the coroutine.
                    // invokeOnCancellation cancels the HTTP call when the coroutine is cancelled,
                    // so the request does not keep running for a caller that has gone away.
                    val responseData = suspendCancellableCoroutine<ResponseData<PersonInfo>> { continuation ->
                        continuation.invokeOnCancellation { call.cancel() }
                        call.enqueue(object : Callback<ResponseData<PersonInfo>> {
                            override fun onResponse(
                                    call: Call<ResponseData<PersonInfo>>,
                                    response: Response<ResponseData<PersonInfo>>
                            ) {
                                // Retrofit returns a null body for non-2xx responses and for empty
                                // ones. Either case becomes an IOException, which reaches the
                                // Error branch below.
                                val body = response.body()
                                if (body != null) {
                                    continuation.resume(body)
                                } else {
                                    continuation.resumeWithException(IOException("Empty response body"))
                                }
                            }

                            // The throwable is rethrown from the suspension point, so the catch
                            // below can separate FlashErrorResponseX from other failures.
                            override fun onFailure(call: Call<ResponseData<PersonInfo>>, throwable: Throwable) {
                                continuation.resumeWithException(throwable)
                            }
                        })
                    }
                    // Only the first handler whose type is BIZ and whose handleCode equals the
                    // body's code runs. Its return value is not used, and Success is built whether
                    // or not a handler matched.
                    specifiedCodeHandler
                            .firstOrNull {
                                it.codeType == CodeType.BIZ && it.handleCode == responseData.code
                            }
                            ?.handle(responseData.code, responseData.message, responseData.data, call.request())
                    // Success here holds any code. Whether the code means success is decided later
                    // by the comparison with successCode.
                    DoubleResult.Success(
                            responseData.code,
                            responseData.message,
                            responseData.data
                    )
                } catch (t: Throwable) {
                    // This sorts the failure into Fail, a retried or intercepted Fail, or Error.
                    // Cancellation is rethrown before it can become a result.
                    when (t) {
                        is FlashErrorResponseX -> {
                            val netCodeHandler =
                                    specifiedCodeHandler.firstOrNull {
                                        it.codeType == CodeType.NET && it.handleCode == t.code
                                    }
                            // Without a NET handler whose handleCode equals t.code, the error
                            // becomes a plain Fail carrying the server's code, message and data.
                            if (specifiedCodeHandler.isEmpty() || netCodeHandler == null) {
                                DoubleResult.Fail(t.code, t.message, t.data)
                            } else {
                                // The raw response text is parsed again into ResponseData. Its
                                // data is then round-tripped through JSON into an untyped Any, so
                                // Gson produces maps, lists or primitives and the handler receives
                                // data that is not a PersonInfo. If the parse gives null, the
                                // handler receives null.
                                val responseData: ResponseData<PersonInfo>? =
                                        Gson().fromJson(
                                                t.oriString,
                                                object : TypeToken<ResponseData<PersonInfo>>() {}.type
                                        )
                                val jsonObject =
                                        Gson().fromJson<Any>(
                                                Gson().toJson(responseData?.data),
                                                object : TypeToken<Any>() {}.type
                                        )

                                // RETRY reissues the request once, INTERCEPT returns a Fail marked
                                // as intercepted, and any other decision returns a plain Fail.
                                when (netCodeHandler.handle(t.code, t.message, jsonObject, call.request())) {
                                    HandleType.RETRY -> {
                                        try {
                                            // Repeat the request on a cloned call carrying the original headers
                                            val retrofitCall = call.clone()
                                            for (header in call.request().headers) {
                                                retrofitCall.request().headers.newBuilder().add(header.first, header.second)
                                            }
                                            // The retry is a single attempt and its response is
                                            // not passed to the handlers again. A second net-code
                                            // failure therefore ends as a plain Fail.
                                            val retrofitResponseData =
                                                    suspendCancellableCoroutine<ResponseData<PersonInfo>> { continuation ->
                                                        continuation.invokeOnCancellation { retrofitCall.cancel() }
                                                        retrofitCall.enqueue(object : Callback<ResponseData<PersonInfo>> {
                                                            override fun onResponse(
                                                                    call: Call<ResponseData<PersonInfo>>,
                                                                    response: Response<ResponseData<PersonInfo>>
                                                            ) {
                                                                val body = response.body()
                                                                if (body != null) {
                                                                    continuation.resume(body)
                                                                } else {
                                                                    continuation.resumeWithException(
                                                                            IOException("Empty response body")
                                                                    )
                                                                }
                                                            }

                                                            override fun onFailure(
                                                                    call: Call<ResponseData<PersonInfo>>,
                                                                    throwable: Throwable
                                                            ) {
                                                                continuation.resumeWithException(throwable)
                                                            }
                                                        })
                                                    }
                                            DoubleResult.Success(
                                                    retrofitResponseData.code,
                                                    retrofitResponseData.message,
                                                    retrofitResponseData.data
                                            )
                                        } catch (e: CancellationException) {
                                            // Cancellation is rethrown so the caller's coroutine
                                            // is cancelled instead of receiving an Error result.
                                            throw e
                                        } catch (e: FlashErrorResponseX) {
                                            DoubleResult.Fail(e.code, e.message, e.data)
                                        } catch (e: IOException) {
                                            DoubleResult.Error(e)
                                        } catch (e: Throwable) {
                                            DoubleResult.Error(e)
                                        }
                                    }

                                    // The intercepted flag is copied onto the SingleResult below
                                    // and suppresses the failure toast.
                                    HandleType.INTERCEPT -> DoubleResult.Fail<PersonInfo>(t.code, t.message, t.data).apply {
                                        intercepted = true
                                    }

                                    else -> DoubleResult.Fail(t.code, t.message, t.data)
                                }
                            }
                        }
                        is CancellationException -> throw t
                        is IOException -> {
                            // IOExceptions and all other throwables both become Error. Which
                            // message the user sees is decided by the exception type in the second
                            // stage.
                            DoubleResult.Error(t)
                        }
                        else -> {
                            DoubleResult.Error(t)
                        }
                    }
                }
        // The second stage maps each DoubleResult case to SingleResult and shows any user-facing
        // message along the way.
        return when (result) {
            is DoubleResult.Success -> {
                // For example, a body with code 1 returns Success with its data. A body with code
                // 0 shows its message as a toast and returns Fail, keeping the data.
                if (result.code == successCode) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (showToast) {
                        Toast.makeText(
                                        ExpressApplication.instance().applicationContext,
                                        result.message,
                                        Toast.LENGTH_LONG
                                )
                                .show()
                    }
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {
                // Failures carrying a net code show the server message unless a handler
                // intercepted them. Unlike the business-code Fail above, this result drops the
                // data and returns null in its place.
                if (showToast && !result.intercepted) {
                    Toast.makeText(
                                    ExpressApplication.instance().applicationContext,
                                    result.message,
                                    Toast.LENGTH_LONG
                            )
                            .show()
                }
                SingleResult.Fail<PersonInfo>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (showError) {
                    // Connection, DNS, socket and timeout exceptions show a fixed string resource
                    // instead of the exception's own message.
                    when (result.exception) {
                        is SocketException,
                        is UnknownHostException,
                        is ConnectException,
                        is SocketTimeoutException,
                        is TimeoutException -> {
                            ExpressApplication.instance().applicationContext.let {
                                Toast.makeText(
                                                it,
                                                it.getString(
                                                        ResourceIds.string.network_is_unreachable,
                                                        Toast.LENGTH_LONG
                                                ),
                                                Toast.LENGTH_LONG
                                        )
                                        .show()
                            }
                        }
                        is CancellationException -> {
                            // On the JVM, kotlinx's CancellationException is this class; coroutine
                            // cancellation is rethrown above, so only other cancellations land here. It is only
                            // logged with the URL, never shown to the user.
                            Log.e("jobcancel", "${call.request().url} ${result.exception.message}")
                        }
                        else -> {
                            // A toast is shown only when the exception has a non-null message;
                            // otherwise the error is returned without any visible message.
                            result.exception.message
                                    ?.let { ExpressApplication.instance().applicationContext }
                                    ?.let {
                                        Toast.makeText(it, result.exception.message, Toast.LENGTH_LONG)
                                                .show()
                                    }
                        }
                    }
                }
                // The exception is returned whether or not anything was shown, so callers can
                // still react to it.
                SingleResult.Error(result.exception)
            }
        }
    }

}
