package com.velmebex.express.placeorder

import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Retrofit
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

class PlaceOrderDataSource(
    private val retrofit: Retrofit,
    private val retrofitX: Retrofit
) {

    /**
     * Handles the relation request: it calls the API, runs the matching code handler,
     * retries when a network-code handler asks for it, and turns the outcome into a
     * SingleResult for the caller.
     */
    suspend fun relation(): SingleResult<List<Relation>> {
        // Only business code 1 counts as success; any other code in a parsed response becomes
        // SingleResult.Fail with a toast.
        val code = 1
        val showResultToast = true
        val errToast = true
        val api = retrofitX.create(PlaceOrderApi::class.java)
        val response = api.relation()
        // Handlers are read once per call, so the first request and the retry use the same list.
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        return try {
            // Suspends until the callback resumes; the catch blocks below expect failures to
            // arrive as exceptions from this point.
            val responseData = suspendCancellableCoroutine<ResponseData> { continuation ->
                response.enqueue(RelationCallback(continuation))
            }

            if (!handlers.isNullOrEmpty()) {
                val handler = handlers.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == responseData.code
                }
                // The business-code handler runs, but its answer does not change the result
                handler?.handle(responseData.code, responseData.message, responseData.data, response.request())
            }
            DoubleResult.Success(responseData.code, responseData.message, responseData.data)
        } catch (e: FlashErrorResponseX) {
            if (handlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                val handler = handlers.firstOrNull {
                    it.codeType == CodeType.NET && it.handleCode == e.code
                }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data)
                } else {
                    val errorData: ResponseData? =
                        Gson().fromJson(e.oriString, object : TypeToken<ResponseData>() {}.type)
                    // The error payload is serialized again and read back as List<Relation> so the
                    // handler gets typed data; a missing data field becomes null here.
                    val handlerData: List<Relation>? =
                        Gson().fromJson(Gson().toJson(errorData?.data), object : TypeToken<List<Relation>>() {}.type)
                    when (handler.handle(e.code, e.message, handlerData, response.request())) {
                        HandleType.RETRY -> {
                            try {
                                // A Retrofit Call can run only once, so the retry sends a clone of
                                // the same request rather than re-enqueuing the original.
                                val newCall = response.clone()
                                response.request().headers().forEach {
                                    newCall.request().headers().add(it.first, it.second)
                                }
                                val newData = suspendCancellableCoroutine<ResponseData> { continuation ->
                                    newCall.enqueue(RetryCallback(continuation))
                                }
                                // A retried response is wrapped as Success whatever its code, so
                                // the code check below still decides the final result.
                                DoubleResult.Success(newData.code, newData.message, newData.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                            } catch (ioException: IOException) {
                                DoubleResult.Error(ioException)
                            } catch (throwable: Throwable) {
                                DoubleResult.Error(throwable)
                            }
                        }
                        HandleType.INTERCEPT -> {
                            val fail = DoubleResult.Fail(e.code, e.message, e.data)
                            // The intercepted flag stops the failure toast below and is copied
                            // onto the SingleResult for the caller.
                            fail.intercepted = true
                            fail
                        }
                        else -> DoubleResult.Fail(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (throwable: Throwable) {
            // Coroutine cancellation also lands here and becomes DoubleResult.Error.
            DoubleResult.Error(throwable)
        }.let {
            when (it) {
                is DoubleResult.Success -> {
                    if (it.code == code) {
                        SingleResult.Success(it.code, it.message, it.data)
                    } else {
                        if (showResultToast) {
                            Toast.makeText(ExpressApplication.instance().applicationContext, it.message, Toast.LENGTH_LONG).show()
                        }
                        SingleResult.Fail(it.code, it.message, it.data)
                    }
                }
                is DoubleResult.Fail -> {
                    if (showResultToast && !it.intercepted) Toast.makeText(ExpressApplication.instance().applicationContext, it.message, Toast.LENGTH_LONG).show()
                    // Failure data is dropped; callers get only the code and message.
                    val fail = SingleResult.Fail<List<Relation>>(it.code, it.message, null)
                    fail.intercepted = it.intercepted
                    fail
                }
                is DoubleResult.Error -> {
                    if (errToast) {
                        val toastTips =  when(it.exception) {
                            is SocketException,
                            is UnknownHostException,
                            is ConnectException,
                            is TimeoutException -> ExpressApplication.instance().applicationContext.getString(R.string.network_is_unreachable, 1)
                            is CancellationException -> {
                                // Cancellation is only logged with the request URL; toastTips is
                                // null, so no toast appears.
                                Log.e("jobcancel", "${response.request().url()} ${it.exception.message}")
                                null
                            }
                            else -> it.exception.message
                        }
                        // No toast appears when there is no tip, which also covers an exception
                        // with a null message.
                        toastTips?.let { str ->
                            Toast.makeText(ExpressApplication.instance().applicationContext, str, Toast.LENGTH_LONG).show()
                        }
                    }
                    SingleResult.Error(it.exception)
                }
            }
        }
    }

}
