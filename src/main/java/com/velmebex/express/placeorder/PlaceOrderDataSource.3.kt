package com.velmebex.express.placeorder

import android.content.Context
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
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Runs the alter-parcel call, passes matching codes to the configured code handlers, shows a toast
 * for most failures and reduces the outcome to a SingleResult.
 */
class PlaceOrderDataSource {

    private val retrofit: Retrofit

    suspend fun cAlterParcelInfo(
        orderId: String,
        body: CAlterSubmitBody
    ): SingleResult<Any> {
        var result: DoubleResult<Any>
        val call = retrofit.create(PlaceOrderApi::class.java).cAlterParcelInfo(orderId, body)
        val specifiedCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        try {
            // Bridges Retrofit's callback into the coroutine. A non-2xx status or a null body
            // resumes with HttpException, which ends up as DoubleResult.Error rather than Fail.
            val data = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                call.enqueue(object : Callback<ResponseData<Any>> {
                    override fun onResponse(
                        call: Call<ResponseData<Any>>,
                        response: Response<ResponseData<Any>>
                    ) {
                        val responseBody = response.body()
                        if (response.isSuccessful && responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // A matching business code handler is notified; the response is still returned as is.
            if (!specifiedCodeHandlers.isNullOrEmpty()) {
                // Only the first BIZ handler whose code matches is called; its return value is
                // ignored here.
                val handler = specifiedCodeHandlers.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == data.code
                }
                handler?.handle(data.code, data.message, data.data, call.request())
            }
            result = DoubleResult.Success(data.code, data.message, data.data)
        } catch (t: FlashErrorResponseX) {
            // With no handlers configured, the error becomes a Fail with no further lookup.
            if (specifiedCodeHandlers.isEmpty()) {
                result = DoubleResult.Fail(t.code, t.message, t.data)
            } else {
                // Only NET handlers are matched against the error code, and the first match wins.
                val handler = specifiedCodeHandlers.firstOrNull {
                    it.codeType == CodeType.NET && it.handleCode == t.code
                }
                if (handler == null) {
                    result = DoubleResult.Fail(t.code, t.message, t.data)
                } else {
                    // Re-reads the raw error text so the handler gets the payload. A null parse
                    // result passes null data on, because serialising null gives "null" and that
                    // parses back to null.
                    val responseData: ResponseData<Any>? =
                        Gson().fromJson(t.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    val handlerData: Any? =
                        Gson().fromJson(Gson().toJson(responseData?.data), object : TypeToken<Any>() {}.type)
                    // The network code handler decides whether the call is retried, intercepted or failed.
                    val handleType = handler.handle(t.code, t.message, handlerData, call.request())
                    result = when (handleType) {
                        HandleType.RETRY -> try {
                            // A Retrofit Call runs only once, so the retry uses a fresh clone of
                            // the same request.
                            val retryCall = call.clone()
                            for (header in call.request().headers) {
                                retryCall.request().headers.add(header.first, header.second)
                            }
                            // The retry happens once. Its own failures become Fail or Error
                            // directly and are never passed to a handler again.
                            val retryData = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                                retryCall.enqueue(object : Callback<ResponseData<Any>> {
                                    override fun onResponse(
                                        call: Call<ResponseData<Any>>,
                                        response: Response<ResponseData<Any>>
                                    ) {
                                        val responseBody = response.body()
                                        if (response.isSuccessful && responseBody != null) {
                                            continuation.resume(responseBody)
                                        } else {
                                            continuation.resumeWithException(HttpException(response))
                                        }
                                    }

                                    override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                                        continuation.resumeWithException(t)
                                    }
                                })
                            }
                            DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                        } catch (retryError: IOException) {
                            DoubleResult.Error(retryError)
                        } catch (retryError: Throwable) {
                            DoubleResult.Error(retryError)
                        }
                        // The intercepted flag suppresses the failure toast below and is carried
                        // into the SingleResult.
                        HandleType.INTERCEPT -> DoubleResult.Fail(t.code, t.message, t.data).apply {
                            intercepted = true
                        }
                        else -> DoubleResult.Fail(t.code, t.message, t.data)
                    }
                }
            }
        } catch (t: IOException) {
            result = DoubleResult.Error(t)
        } catch (t: Throwable) {
            result = DoubleResult.Error(t)
        }

        // result is assigned on every path above. A Success whose code is not 1 becomes a Fail
        // that keeps its data. A real Fail drops its data.
        return when (result) {
            is DoubleResult.Success -> {
                // 1 is the success code
                if (result.code == 1) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (true) {
                        Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                    }
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {
                if (true) {
                    if (!result.intercepted) {
                        Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                    }
                }
                // Data is always null here, even when the server sent a payload with the error.
                SingleResult.Fail<Any>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (true) {
                    when (result.exception) {
                        is SocketException,
                        is UnknownHostException,
                        is ConnectException,
                        is TimeoutException -> {
                            val applicationContext: Context = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                applicationContext,
                                applicationContext.getString(R.string.network_is_unreachable, 1),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        is CancellationException -> {
                            // A cancelled call is only logged, with no toast.
                            Log.e("jobcancel", "${call.request().url} ${result.exception.message}")
                        }
                        else -> {
                            // Other errors show a toast only when they carry a message.
                            result.exception.message?.let {
                                Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }

                SingleResult.Error(result.exception)
            }
        }
    }
}
