package com.velmebex.problem.shipment.impl

import android.util.Log
import android.widget.Toast
import api.ProblemShipmentApi
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.problem.shipment.api.data.ImageBody
import com.velmebex.problem.shipment.api.data.ImageCode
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

class ProblemShipmentRepository(
    private val retrofit: Retrofit,
    private val apiRetrofit: Retrofit
) : ProblemShipmentService {

    // Requests the image code, lets the configured code handlers react to business and
    // network codes, retries once when a handler asks for it, and toasts failures.
    override suspend fun getImageCode(body: ImageBody): SingleResult<ImageCode> {
        // These flags are fixed, so every failure and error path here may show a toast.
        val showFailToast = true
        val showErrorToast = true
        val responseCode = 1
        val call = apiRetrofit.create(ProblemShipmentApi::class.java).getImageCode(body)
        val specifiedCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val doubleResult = try {
            val awaitData = suspendCancellableCoroutine<ResponseData<ImageCode>> { continuation ->
                call.enqueue(object : Callback<ResponseData<ImageCode>> {
                    override fun onResponse(
                        requestCall: Call<ResponseData<ImageCode>>,
                        response: Response<ResponseData<ImageCode>>
                    ) {
                        val responseBody = response.body()
                        if (responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            // A missing body (such as a non-2xx reply) resumes with HttpException.
                            // That is not FlashErrorResponseX, so it ends in the Throwable catch
                            // as Error, not Fail.
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(requestCall: Call<ResponseData<ImageCode>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // Only the first handler registered for this BIZ code is used.
            if (!specifiedCodeHandlers.isNullOrEmpty()) {
                val handler = specifiedCodeHandlers.firstOrNull { h -> h.codeType == CodeType.BIZ && h.handleCode == awaitData.code }
                // A business code handler is only notified; its answer does not change the result.
                handler?.handle(awaitData.code, awaitData.message, awaitData.data, call.request())
            }
            DoubleResult.Success(awaitData.code, awaitData.message, awaitData.data)
        } catch (e : FlashErrorResponseX) {
            if (specifiedCodeHandlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                val handler = specifiedCodeHandlers.firstOrNull { h -> h.codeType == CodeType.NET && h.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data)
                } else {
                    // The raw error body is parsed again so the handler gets data as generic Gson
                    // values (maps, lists, numbers). If the body or its data is absent, errorData
                    // ends up null.
                    val errorResponse = Gson().fromJson<ResponseData<Any>>(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    val errorData = Gson().fromJson<Any>(Gson().toJson(errorResponse?.data), object : TypeToken<Any>() {}.type)
                    when (handler.handle(e.code, e.message, errorData, call.request())) {
                        HandleType.RETRY -> {
                            try {
                                // A Retrofit Call can be enqueued only once, so the retry runs on
                                // a clone that carries the same request.
                                val retryCall = call.clone()
                                for ((name, value) in call.request().headers) {
                                    retryCall.request().headers.add(name, value)
                                }
                                // The retry happens at most once. Its outcome is not passed to the
                                // code handlers again, so a second error code becomes a plain Fail
                                // or Error.
                                val retryData = suspendCancellableCoroutine<ResponseData<ImageCode>> { continuation ->
                                    retryCall.enqueue(object : Callback<ResponseData<ImageCode>> {
                                        override fun onResponse(
                                            requestCall: Call<ResponseData<ImageCode>>,
                                            response: Response<ResponseData<ImageCode>>
                                        ) {
                                            val responseBody = response.body()
                                            if (responseBody != null) {
                                                continuation.resume(responseBody)
                                            } else {
                                                continuation.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(requestCall: Call<ResponseData<ImageCode>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                            } catch (retryError : FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                            } catch (retryError : IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError : Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        HandleType.INTERCEPT -> {
                            // Marks the failure as intercepted so the Fail branch below skips its
                            // toast and the caller can tell that a handler took it over.
                            DoubleResult.Fail(e.code, e.message, e.data).apply { this.intercepted = true }
                        }
                        else -> {
                            DoubleResult.Fail(e.code, e.message, e.data)
                        }
                    }
                }
            }
        } catch (e : IOException) {
            DoubleResult.Error(e)
        } catch (e : Throwable) {
            DoubleResult.Error(e)
        }
        return when (doubleResult) {
            is DoubleResult.Success -> {
                // Only code 1 counts as success. Any other code returned in a readable body, for
                // example 0, is shown as a toast and reported as Fail.
                if (doubleResult.code == responseCode) {
                    SingleResult.Success(doubleResult.code, doubleResult.message, doubleResult.data)
                } else {
                    if (showFailToast) {
                        Toast.makeText(ExpressApplication.instance().applicationContext, doubleResult.message, Toast.LENGTH_LONG).show()
                    }
                    SingleResult.Fail(doubleResult.code, doubleResult.message, doubleResult.data)
                }
            }
            is DoubleResult.Fail -> {
                if (showFailToast && !doubleResult.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, doubleResult.message, Toast.LENGTH_LONG).show()
                }
                // Data from the failed response is dropped, and only code, message and the
                // intercepted flag are passed on.
                SingleResult.Fail<ImageCode>(doubleResult.code, doubleResult.message, null).apply { this.intercepted = doubleResult.intercepted }
            }
            is DoubleResult.Error -> {
                if (showErrorToast) {
                    val th = doubleResult.exception
                    when (th) {
                        is SocketException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                            val applicationContext = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                applicationContext,
                                applicationContext.getString(ResourceIds.string.network_is_unreachable, 1),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        is CancellationException -> {
                            Log.e("jobcancel", "${call.request().url} ${th.message}")
                        }
                        else -> {
                            // Other errors show a toast only when they carry a message.
                            th.message?.let {
                                Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                SingleResult.Error<ImageCode>(doubleResult.exception)
            }
        }
    }

}
