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
 * Wraps the place-order API calls and turns each outcome into a SingleResult, showing toasts as a
 * side effect.
 */
class PlaceOrderDataSource(
    private val retrofit: Retrofit,
    private val retrofit2: Retrofit,
) {

    /**
     * Only a business code of 1 counts as success. Every other outcome shows a toast unless it was
     * intercepted or cancelled.
     */
    suspend fun labelExpressCategory(body: LabelRateBatchBody): SingleResult<Rates> {
        val successCode = 1
        val showToast = true
        val showError = true
        val call = retrofit2.create(PlaceOrderApi::class.java).labelExpressCategory(body)
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val result: DoubleResult<Rates> = try {
            // Suspends until the enqueued call reports back. A non-2xx status or an empty body is
            // raised as HttpException, so data is never null past this point.
            val data = suspendCancellableCoroutine<ResponseData<Rates>> { continuation ->
                call.enqueue(object : Callback<ResponseData<Rates>> {
                    override fun onResponse(call: Call<ResponseData<Rates>>, response: Response<ResponseData<Rates>>) {
                        val responseBody = response.body()
                        if (response.isSuccessful && responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<Rates>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // A handler registered for this business code is notified; the response still counts as a success
            if (!handlers.isNullOrEmpty()) {
                // Only the first BIZ handler whose code matches is notified, and its return value
                // is ignored.
                handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                    ?.handle(data.code, data.message, data.data, call.request())
            }
            // Here Success means only that transport and parsing worked. The business code is
            // checked later against successCode.
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX) {
            if (handlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data as? Rates)
            } else {
                // NET handlers are matched by the error code, and only the first match is used.
                val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data as? Rates)
                } else {
                    // The error body is parsed again from the raw string. Its data is then
                    // serialized and read back as Rates, because it first comes out as an untyped
                    // Any.
                    val errorData: ResponseData<Any>? =
                        Gson().fromJson(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    val errorRates: Rates? =
                        Gson().fromJson(Gson().toJson(errorData?.data), object : TypeToken<Rates>() {}.type)
                    when (handler.handle(e.code, e.message, errorRates, call.request())) {
                        // The request is retried once. If the retry fails, no handler is consulted
                        // again.
                        HandleType.RETRY -> try {
                            // A Retrofit Call can be executed only once, so a clone is sent
                            // instead.
                            val newCall = call.clone()
                            for ((name, value) in call.request().headers) {
                                newCall.request().headers.newBuilder().add(name, value)
                            }
                            val retried = suspendCancellableCoroutine<ResponseData<Rates>> { continuation ->
                                newCall.enqueue(object : Callback<ResponseData<Rates>> {
                                    override fun onResponse(call: Call<ResponseData<Rates>>, response: Response<ResponseData<Rates>>) {
                                        val responseBody = response.body()
                                        if (response.isSuccessful && responseBody != null) {
                                            continuation.resume(responseBody)
                                        } else {
                                            continuation.resumeWithException(HttpException(response))
                                        }
                                    }

                                    override fun onFailure(call: Call<ResponseData<Rates>>, t: Throwable) {
                                        continuation.resumeWithException(t)
                                    }
                                })
                            }
                            DoubleResult.Success(retried.code, retried.message, retried.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? Rates)
                        } catch (retryError: IOException) {
                            DoubleResult.Error(retryError)
                        } catch (retryError: Throwable) {
                            DoubleResult.Error(retryError)
                        }
                        // Marked intercepted so that no failure toast is shown below.
                        HandleType.INTERCEPT -> DoubleResult.Fail(e.code, e.message, e.data as? Rates).apply {
                            intercepted = true
                        }
                        else -> DoubleResult.Fail(e.code, e.message, e.data as? Rates)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }
        // For example, a Success with code 0 becomes a Fail and shows its message as a toast.
        return when (result) {
            is DoubleResult.Success -> if (result.code == successCode) {
                SingleResult.Success(result.code, result.message, result.data)
            } else {
                if (showToast) Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                SingleResult.Fail(result.code, result.message, result.data)
            }
            is DoubleResult.Fail -> {
                if (showToast && !result.intercepted) Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                // A failure never carries Rates data to the caller.
                SingleResult.Fail<Rates>(result.code, result.message, null).apply {
                    this.intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (showError) {
                    val t = result.exception
                    when (t) {
                        is SocketException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                            val applicationContext: Context = ExpressApplication.instance().applicationContext
                            Toast.makeText(applicationContext,
                                applicationContext.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        }
                        is CancellationException -> Log.e("jobcancel", "${call.request().url} ${t.message}")
                        else -> t.message?.let { Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show() }
                    }
                }
                SingleResult.Error(result.exception)
            }
        }
    }
}
