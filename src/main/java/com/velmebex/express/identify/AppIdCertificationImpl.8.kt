package com.velmebex.express.identify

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
import com.velmebex.identity.certification.AppIdCertification
import com.velmebex.identity.data.UpdateApproveBody
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class AppIdCertificationImpl : AppIdCertification {
    override suspend fun updateApprove(body: UpdateApproveBody): Boolean {
        // The business code that counts as success in the response body.
        val dataCode = 1
        val showToast = true
        val showError = true
        val requestCall =  Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(AppUrls.fetchCallUrl())
            .build()
            .create(IdentifyService::class.java)
            .updateApprove(body)
        // Fetched once and shared by the BIZ and NET handler lookups below.
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()

        val doubleResult = try {
            // Bridges the Retrofit callback into this coroutine. A non-2xx status or a null body
            // becomes a FlashErrorResponseX that carries the error body read once as a string, so
            // it must not be read again elsewhere.
            val data = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                requestCall.enqueue(object : Callback<ResponseData<Any>> {
                    override fun onResponse(call: Call<ResponseData<Any>>, response: Response<ResponseData<Any>>) {
                        val responseData = response.body()
                        if (response.isSuccessful && responseData != null) {
                            continuation.resume(responseData)
                        } else {
                            continuation.resumeWithException(
                                FlashErrorResponseX(response.code(), response.message(), null, response.errorBody()?.string())
                            )
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // A matching business-code handler is notified, the result stays a success
            if (!handlers.isNullOrEmpty()) {
                handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                    ?.handle(data.code, data.message, data.data, requestCall.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX) {
            if (handlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // Only NET handlers match here, keyed on the HTTP status code, and the first match
                // wins. BIZ handlers are only consulted for successful responses.
                val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data)
                } else {
                    val errorData: ResponseData<Any>? =
                        Gson().fromJson(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    // Round-trips data through JSON so the handler gets plain Gson structures. A
                    // missing error body yields null here rather than an exception.
                    val convertedData: Any? =
                        Gson().fromJson(Gson().toJson(errorData?.data), object : TypeToken<Any>() {}.type)
                    when (handler.handle(e.code, e.message, convertedData, requestCall.request())) {
                        // One retry only. Its outcome is final and never passes through the
                        // handlers again, so a handler that always answers RETRY cannot loop.
                        HandleType.RETRY -> try {
                            // Send the same request again with the original headers
                            val retryCall = requestCall.clone()
                            for ((name, value) in requestCall.request().headers) {
                                retryCall.request().headers.add(name, value)
                            }
                            val retryData = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                                retryCall.enqueue(object : Callback<ResponseData<Any>> {
                                    override fun onResponse(call: Call<ResponseData<Any>>, response: Response<ResponseData<Any>>) {
                                        val responseData = response.body()
                                        if (response.isSuccessful && responseData != null) {
                                            continuation.resume(responseData)
                                        } else {
                                            continuation.resumeWithException(
                                                FlashErrorResponseX(response.code(), response.message(), null, response.errorBody()?.string())
                                            )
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

                        // The intercepted flag suppresses the failure toast further down, on the
                        // assumption that the handler already dealt with the user.
                        HandleType.INTERCEPT -> DoubleResult.Fail(e.code, e.message, e.data).apply { intercepted = true }

                        else -> DoubleResult.Fail(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        // Folds the three-way outcome into SingleResult and shows any user-facing message before
        // returning.
        val result = when (doubleResult) {
            is DoubleResult.Success<*> -> {
                // Transport success is not enough. For example, HTTP 200 with body code 0 becomes
                // a Fail and its message is toasted.
                if (doubleResult.code == dataCode) {
                    SingleResult.Success(code = doubleResult.code, message = doubleResult.message, data = doubleResult.data)
                } else {
                    if (showToast) {
                        Toast.makeText(ExpressApplication.instance().applicationContext, doubleResult.message, Toast.LENGTH_LONG).show()
                    }
                    SingleResult.Fail(code = doubleResult.code, message = doubleResult.message, data = doubleResult.data)
                }
            }

            is DoubleResult.Fail<*> -> {
                if (showToast && !doubleResult.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, doubleResult.message, Toast.LENGTH_LONG).show()
                }
                // Failure data is dropped; callers only get code, message and the intercepted
                // flag.
                SingleResult.Fail(code = doubleResult.code, message = doubleResult.message, data = null)
                    .apply { intercepted = doubleResult.intercepted }
            }

            is DoubleResult.Error -> {
                if (showError) {
                    val exception = doubleResult.exception
                    when {
                        // These are connectivity failures, which show a generic
                        // unreachable-network message instead of the raw exception text.
                        exception is SocketException || exception is UnknownHostException
                                || exception is ConnectException || exception is TimeoutException -> {
                            val applicationContext = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                applicationContext,
                                applicationContext.getString(R.string.network_is_unreachable, Toast.LENGTH_LONG),
                                Toast.LENGTH_LONG
                            ).show()
                        }

                        // Cancellation is logged with the request URL and never shown to the user.
                        exception is CancellationException -> {
                            Log.e("jobcancel", requestCall.request().url.toString() + " " + exception.message)
                        }

                        else -> {
                            val message = exception.message
                            // Exceptions without a message fail silently.
                            if (message != null) {
                                Toast.makeText(ExpressApplication.instance().applicationContext, message, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                SingleResult.Error(exception = doubleResult.exception)
            }
        }
        // Only a Success with business code 1 yields true. Every other path returns false after
        // any toast has already been shown.
        return result is SingleResult.Success<*> && result.code == 1
    }
}
