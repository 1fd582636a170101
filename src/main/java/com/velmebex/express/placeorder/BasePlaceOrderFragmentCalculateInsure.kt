/*
 * Requests an insurance calculation for the given amount and delivers the outcome to a
 * CalculateInsureCallback built from the fragment and that amount. callSuspend builds a Retrofit
 * call and suspends on it through the awaitResponse extension. It folds the response, the
 * exceptions and any configured code handlers into a DoubleResult, then narrows that into a
 * SingleResult, showing a toast for most failures. Handlers from AppConfigHolder can observe
 * business codes on success, and for network error codes can trigger one retry or mark the failure
 * as intercepted.
 */
package com.velmebex.express.placeorder

import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.my.R
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.express.rate.RateService
import com.velmebex.express.rate.data.InsureRequestBody
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import result.ResultHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The amount is sent as the request body and is also passed on to the callback with the fragment.
 */
internal class BasePlaceOrderFragmentCalculateInsure(private val amount: Long, val fragment: BasePlaceOrderFragment) {
    suspend fun callSuspend() {
        // A new Retrofit instance is built on every call, using the shared client and the base URL
        // from AppUrls.fetchCallUrl.
        val call = Retrofit.Builder().client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(url())
            .build().create(RateService::class.java).calculateInsure(InsureRequestBody(amount))
        val handles = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val result: DoubleResult<Any> = try {
            // Suspends until the enqueued call completes; a non-2xx status or a missing body
            // arrives as an HttpException, which the final Throwable branch turns into an Error.
            val responseData = call.awaitResponse()
            if (!handles.isNullOrEmpty()) {
                // a matching business-code handler is notified, the response is still returned as is
                handles.firstOrNull { code -> code.codeType == CodeType.BIZ && code.handleCode == responseData.code }
                    ?.handle(responseData.code, responseData.message, responseData.data, call.request())
            }
            // A business code other than 1 still yields Success here; the success-code check
            // happens in the mapping below.
            DoubleResult.Success(responseData.code, responseData.message, responseData.data)
        } catch (e: FlashErrorResponseX) {
            if (handles.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // Only NET-type handlers whose code equals the error code are consulted, and the
                // first match wins.
                val firstOrNull = handles.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (firstOrNull == null) {
                    DoubleResult.Fail(e.code, e.message, e.data)
                } else {
                    val gson = Gson()
                    val responseData = gson.fromJson<ResponseData<Any>>(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    // Round-trips the parsed data through JSON so the handler receives a plain
                    // Gson tree of maps, lists and primitives, not a typed object.
                    val info = gson.fromJson<Any>(gson.toJson(responseData?.data), object : TypeToken<Any>() {}.type)
                    val handleType = firstOrNull.handle(e.code, e.message, info, call.request())
                    when (handleType) {
                        HandleType.RETRY -> {
                            try {
                                // A Retrofit Call can run only once, so the retry uses a clone; it
                                // is tried a single time and its failure is not passed to the
                                // handlers again.
                                val retryCall = call.clone()
                                val responseData1 = retryCall.awaitResponse()
                                DoubleResult.Success(responseData1.code, responseData1.message, responseData1.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        // The intercepted flag suppresses the toast when the Fail is mapped below.
                        HandleType.INTERCEPT -> DoubleResult.Fail<Any>(e.code, e.message, e.data).apply { intercepted = true }
                        else -> DoubleResult.Fail(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }
        val singleResult: SingleResult<Any> = when (result) {
            is DoubleResult.Success -> {
                // code 1 is the success code
                if (result.code == 1) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    // For example, a response with code 0 becomes a Fail, and its server message
                    // is toasted.
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {
                if (!result.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                }
                // The error data is dropped, while the intercepted flag is carried over so
                // ResultHandler can see it.
                SingleResult.Fail<Any>(result.code, result.message, null).apply { intercepted = result.intercepted }
            }
            is DoubleResult.Error -> {
                val exception = result.exception
                // Connectivity and timeout exceptions all show the same network_is_unreachable
                // string, formatted with the argument 1.
                if (exception is SocketException || exception is UnknownHostException
                    || exception is ConnectException || exception is SocketTimeoutException || exception is TimeoutException
                ) {
                    val applicationContext = ExpressApplication.instance().applicationContext
                    Toast.makeText(
                        applicationContext,
                        applicationContext.getString(R.string.network_is_unreachable, 1),
                        Toast.LENGTH_LONG
                    ).show()
                } else if (exception is CancellationException) {
                    // Cancellation is only logged with the request URL, and no toast is shown.
                    Log.e("jobcancel", "${call.request().url} ${exception.message}")
                } else {
                    // An exception without a message produces no toast.
                    exception.message?.let {
                        Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
                    }
                }
                SingleResult.Error(result.exception)
            }
        }
        afterCallback(singleResult)
    }

    private fun url(): String {
       return AppUrls.fetchCallUrl()
    }

    private fun afterCallback(singleResult: SingleResult<Any>) {
        // Every SingleResult variant, whether Success, Fail or Error, is passed here together with
        // the fragment and the amount.
        ResultHandler.onSuccess(singleResult, CalculateInsureCallback(fragment,amount))
    }

}

/**
 * Bridges Retrofit's callback API to a suspending call by resuming the coroutine from onResponse
 * or onFailure.
 */
private suspend fun <T> Call<T>.awaitResponse(): T = suspendCancellableCoroutine { continuation ->
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            // A 200 response with a null body counts as a failure and resumes with HttpException.
            if (response.isSuccessful && body != null) {
                continuation.resume(body)
            } else {
                continuation.resumeWithException(HttpException(response))
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Transport failures such as an unreachable host resume with the original Throwable,
            // which reaches the exception checks in callSuspend.
            continuation.resumeWithException(t)
        }
    })
}
