package com.velmebex.express.parcel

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
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.parcel.data.ParcelSearchBody
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 *   Description: 包裹 datasource
 */
class ParcelDataSource(private val retrofit: Retrofit) {

    /**
     * 包裹查询
     */
    suspend fun parcelSearch(body: ParcelSearchBody): SingleResult<List<OrderListData>> {
        val call = retrofit.create(ParcelApi::class.java).parcelSearch(body)
        val successCode = 1
        // Both flags are fixed to true, so every failure that is not intercepted is shown to the
        // user.
        val showToast = true
        val showError = true
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()

        // Every outcome is first folded into a DoubleResult; the final when maps it to a
        // SingleResult and decides what the user sees.
        val result: DoubleResult<List<OrderListData>> = try {
            // Turns Retrofit's callback into a suspend call. A non-null body resumes with it, a
            // missing body (such as a non-2xx status) resumes with an HttpException, and a
            // transport failure is thrown into the catch blocks below.
            val data = suspendCancellableCoroutine<ResponseData<List<OrderListData>>> { continuation ->
                call.enqueue(object : Callback<ResponseData<List<OrderListData>>> {
                    override fun onResponse(
                        call: Call<ResponseData<List<OrderListData>>>,
                        response: Response<ResponseData<List<OrderListData>>>
                    ) {
                        val responseBody = response.body()
                        if (responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<List<OrderListData>>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // Business codes may be handled by a configured handler; its outcome does not change the result
            if (!handlers.isNullOrEmpty()) {
                // Only the first handler matching both CodeType.BIZ and the response code runs.
                // Its return value is ignored, so the business code still decides success further
                // down.
                val handler = handlers.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == data.code
                }
                if (handler != null) {
                    handler.handle(data.code, data.message, data.data, call.request())
                }
            }
            // A delivered body is a Success here even when its code is not successCode; that check
            // is made when mapping to SingleResult.
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX) {
            if (handlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data as? List<OrderListData>)
            } else {
                // NET handlers are matched against the error code; with no match the error becomes
                // a plain Fail.
                val handler = handlers.firstOrNull {
                    it.codeType == CodeType.NET && it.handleCode == e.code
                }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data as? List<OrderListData>)
                } else {
                    // The raw error body is parsed twice: first as a generic ResponseData, then
                    // its data is written back to JSON and read as List<OrderListData> so the
                    // handler gets typed data. A null data field leaves handleData null.
                    val responseData: ResponseData<Any>? = Gson().fromJson(
                        e.oriString,
                        object : TypeToken<ResponseData<Any>>() {}.type
                    )
                    val handleData: List<OrderListData>? = Gson().fromJson(
                        Gson().toJson(responseData?.data),
                        object : TypeToken<List<OrderListData>>() {}.type
                    )
                    // The handler's answer picks the outcome: RETRY sends the request once more,
                    // INTERCEPT gives a Fail marked intercepted so no toast is shown, and anything
                    // else is a plain Fail.
                    when (handler.handle(e.code, e.message, handleData, call.request())) {
                        HandleType.RETRY -> {
                            // Failures of the retry are caught here and become Fail or Error. A
                            // retry is never retried again.
                            try {
                                // A Retrofit Call can be enqueued only once, so the retry needs a
                                // clone.
                                val retryCall = call.clone()
                                for ((name, value) in call.request().headers) {
                                    retryCall.request().headers.add(name, value)
                                }
                                val retryData =
                                    suspendCancellableCoroutine<ResponseData<List<OrderListData>>> { continuation ->
                                        retryCall.enqueue(object : Callback<ResponseData<List<OrderListData>>> {
                                            override fun onResponse(
                                                call: Call<ResponseData<List<OrderListData>>>,
                                                response: Response<ResponseData<List<OrderListData>>>
                                            ) {
                                                val responseBody = response.body()
                                                if (responseBody != null) {
                                                    continuation.resume(responseBody)
                                                } else {
                                                    continuation.resumeWithException(HttpException(response))
                                                }
                                            }

                                            override fun onFailure(
                                                call: Call<ResponseData<List<OrderListData>>>,
                                                t: Throwable
                                            ) {
                                                continuation.resumeWithException(t)
                                            }
                                        })
                                    }
                                DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(
                                    retryError.code,
                                    retryError.message,
                                    retryError.data as? List<OrderListData>
                                )
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        HandleType.INTERCEPT -> DoubleResult.Fail(
                            e.code,
                            e.message,
                            e.data as? List<OrderListData>
                        ).apply { intercepted = true }
                        else -> DoubleResult.Fail(e.code, e.message, e.data as? List<OrderListData>)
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
                // Only code 1 counts as success. Any other code in a delivered body is shown as a
                // toast and returned as Fail.
                if (result.code == successCode) {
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
                if (showToast && !result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Data is dropped from a Fail, so callers get only the code, the message and the
                // intercepted flag.
                SingleResult.Fail<List<OrderListData>>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (showError) {
                    val exception = result.exception
                    // Connectivity exceptions show a generic network-unreachable text instead of
                    // the exception message.
                    if (exception is SocketException || exception is UnknownHostException ||
                        exception is ConnectException || exception is TimeoutException
                    ) {
                        val applicationContext = ExpressApplication.instance().applicationContext
                        Toast.makeText(
                            applicationContext,
                            applicationContext.getString(R.string.network_is_unreachable, 1),
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (exception is CancellationException) {
                        // Cancellation is only logged, so a cancelled request raises no toast.
                        Log.e("jobcancel", "${call.request().url} ${exception.message}")
                    } else {
                        // Other errors show a toast only when they carry a non-null message.
                        exception.message?.let {
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                it,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                SingleResult.Error(result.exception)
            }
        }
    }
}
