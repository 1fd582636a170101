package com.velmebex.problem.shipment.impl

import android.util.Log
import android.widget.Toast
import api.ProblemShipmentApi
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.CodeHandler as ICodeHandler
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.problem.shipment.api.data.ImageVerifyBody
import com.velmebex.problem.shipment.api.data.UrlData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import service.ProblemShipmentService
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// Verifies an image code through the API. The response is awaited, matching business
// codes are passed to the configured code handlers, network error codes may be handled
// and retried, and the outcome becomes a SingleResult, with toasts and logs on failure.
class ProblemShipmentRepository(private val retrofit: Retrofit, private val apiRetrofit: Retrofit) :
    ProblemShipmentService {

    override suspend fun verifyImageCode(body: ImageVerifyBody): SingleResult<UrlData> {
        val call = apiRetrofit.create(
            ProblemShipmentApi::class.java
        ).verifyImageCode(body)
        val config = AppConfigHolder.appConfig()
        val codeHandlers: List<ICodeHandler> = config.specifiedCodeHandlers()
        // This single value is the business success code and also the format argument for the
        // network-unreachable text.
        val serverComponent = 1
        // These flags are fixed true here, so the toast branches always run.
        val showToast = true
        val showServerError = true

        // Bridges the callback-based enqueue into suspension. A non-2xx response or a null body
        // resumes with HttpException, so only a parsed body reaches the code handlers.
        suspend fun <T> Call<ResponseData<T>>.await(): ResponseData<T> {
            return suspendCancellableCoroutine { k ->
                this.enqueue(
                    object : Callback<ResponseData<T>> {
                        override fun onResponse(
                            call: Call<ResponseData<T>>,
                            response: Response<ResponseData<T>>
                        ) {
                            val responseBody = response.body()
                            if (response.isSuccessful && responseBody != null) {
                                k.resume(responseBody)
                            } else {
                                k.resumeWithException(HttpException(response))
                            }
                        }

                        override fun onFailure(call: Call<ResponseData<T>>, t: Throwable) {
                            k.resumeWithException(t)
                        }
                    }
                )
            }
        }

        val result = try {
            val data = call.await()
            val handler =
                codeHandlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
            // A matching business-code handler is notified; the response is still returned as a success
            if (handler != null) {
                // The handler's return value is ignored on this path.
                handler.handle(data.code, data.message, data.data, call.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX) {
            val handler =
                codeHandlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
            if (handler == null) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // The handler gets the data re-parsed from the raw error string, not e.data.
                // Round-tripping it through JSON turns it into plain generic values such as maps
                // and lists.
                val errorData: ResponseData<Any>? = Gson().fromJson(
                    e.oriString,
                    object : TypeToken<ResponseData<Any>>() {}.type
                )
                val handleData: Any? = Gson().fromJson(
                    Gson().toJson(errorData?.data),
                    object : TypeToken<Any>() {}.type
                )
                when (handler.handle(e.code, e.message, handleData, call.request())) {
                    HandleType.RETRY -> {
                        try {
                            // A Retrofit Call runs only once, so the retry uses a clone. The retry
                            // happens once, and its result is not offered to the code handlers
                            // again.
                            val newCall = call.clone()
                            for ((name, value) in call.request().headers) {
                                newCall.request().headers.add(name, value)
                            }
                            val newData = newCall.await()
                            DoubleResult.Success(newData.code, newData.message, newData.data)
                        } catch (ex: FlashErrorResponseX) {
                            DoubleResult.Fail(ex.code, ex.message, ex.data)
                        } catch (ex: IOException) {
                            // IOException and other throwables map to the same Error result.
                            DoubleResult.Error(ex)
                        } catch (ex: Throwable) {
                            DoubleResult.Error(ex)
                        }
                    }
                    // Marking the result intercepted suppresses the failure toast further down,
                    // because the handler has already dealt with the user.
                    HandleType.INTERCEPT -> DoubleResult.Fail(e.code, e.message, e.data).apply {
                        intercepted = true
                    }
                    // 其他情况就算了 直接返回Fail
                    else -> DoubleResult.Fail(e.code, e.message, e.data)
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            // Kotlin coroutine cancellation is the same CancellationException type on the JVM, so
            // it is caught here too and returned as Error rather than rethrown.
            DoubleResult.Error(e)
        }
        return when (result) {
            is DoubleResult.Success -> {
                // A 2xx response counts as success only when its business code equals
                // serverComponent. For example, code 1 gives Success; any other code shows a toast
                // and becomes Fail, keeping the data.
                if (result.code == serverComponent) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (showToast) {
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
                if (showToast) {
                    if (!result.intercepted) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            result.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // A failed result always drops its data here, even when the server sent some.
                SingleResult.Fail<UrlData>(
                    result.code,
                    result.message,
                    null
                ).apply { intercepted = result.intercepted }
            }
            is DoubleResult.Error -> {
                if (showServerError) {
                    // 请根据异常进入对应的话术
                    when (result.exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                            val applicationContext = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                applicationContext,
                                applicationContext.getString(
                                    ResourceIds.string.network_is_unreachable,
                                    serverComponent
                                ),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        is CancellationException -> {
                            // A cancelled request is only logged. No toast is shown for it.
                            Log.e(
                                "jobcancel",
                                call.request().url.toString() + " " + result.exception.message
                            )
                        }
                        else -> {
                            // An exception without a message shows no toast.
                            result.exception.message?.let { msg ->
                                Toast.makeText(
                                    ExpressApplication.instance().applicationContext,
                                    msg,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }
                SingleResult.Error(result.exception)
            }
        }
    }
}
