package com.velmebex.express.identify

import android.util.Log
import android.widget.Toast

import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.CodeHandler
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.my.R
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.identity.certification.AppIdCertification
import com.velmebex.identity.data.RejectBody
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

import me.yokeyword.fragmentation.SupportActivity as f_2

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AppIdCertificationImpl : AppIdCertification {

    /**
     * Calls the reject endpoint, passes the response through the configured code handlers and
     * shows a toast on failure. Returns the reject body only when the response code is 1.
     */
    override suspend fun getApproveReject(activity: f_2): RejectBody? {
        val showErrorToast = true
        val showMessageToast = true
        val context = ExpressApplication.instance().applicationContext

        val service: IdentifyService = Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(fetchCallUrl())
            .build()
            .create(IdentifyService::class.java)
        val call: Call<ResponseData<RejectBody>> = service.findReject()
        val specifiedCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()

        var doubleResult: DoubleResult<RejectBody>

        try {
            // Suspends until the enqueued call reports back. A non-2xx status or an empty body
            // resumes with HttpException, which is not a FlashErrorResponseX or IOException, so it
            // falls through to the Throwable branch.
            val serverCall = suspendCancellableCoroutine<ResponseData<RejectBody>> { continuation ->
                call.enqueue(object : Callback<ResponseData<RejectBody>> {
                    override fun onResponse(
                        requestCall: Call<ResponseData<RejectBody>>,
                        response: Response<ResponseData<RejectBody>>
                    ) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            continuation.resume(body)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(requestCall: Call<ResponseData<RejectBody>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            val needHandle = !specifiedCodeHandlers.isNullOrEmpty()
            if (needHandle) {
                // A matching business-code handler is notified; its answer does not change the result.
                specifiedCodeHandlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == serverCall.code }
                    ?.handle(serverCall.code, serverCall.message, serverCall.data, call.request())
            }
            doubleResult = DoubleResult.Success(serverCall.code, serverCall.message, serverCall.data)
        } catch (e: FlashErrorResponseX) {
            // Only NET-type handlers are consulted for error responses. BIZ handlers run only on
            // the success path above.
            doubleResult = if (specifiedCodeHandlers.isEmpty())
                DoubleResult.Fail(e.code, e.message, e.data)
            else {
                val codeHandler = specifiedCodeHandlers.firstOrNull { handler: CodeHandler -> handler.codeType == CodeType.NET && handler.handleCode == e.code }
                if (codeHandler == null)
                    DoubleResult.Fail(e.code, e.message, e.data)
                else {
                    // Re-reads the raw error text to recover the payload. If oriString is null,
                    // Gson returns null, and element ends up null.
                    val response: ResponseData<RejectBody>? = Gson().fromJson(e.oriString, object : TypeToken<ResponseData<RejectBody>>() {}.type)
                    // Round-trips the data through JSON to get a RejectBody. A null data
                    // serializes to "null", which parses back to null.
                    val element: RejectBody? = Gson().fromJson(Gson().toJson(response?.data), object : TypeToken<RejectBody>() {}.type)
                    when (codeHandler.handle(e.code, e.message, element, call.request())) {
                        // The retry happens at most once. Its failures map straight to Fail or
                        // Error, and no handler is consulted for them.
                        HandleType.RETRY -> {
                            // Repeat the request once with the original headers.
                            try {
                                // A Retrofit Call can be executed only once, so the retry needs a
                                // fresh copy.
                                val mCall = call.clone()
                                for ((name, value) in call.request().headers) {
                                    mCall.request().headers.add(name, value)
                                }
                                val res = suspendCancellableCoroutine<ResponseData<RejectBody>> { continuation ->
                                    mCall.enqueue(object : Callback<ResponseData<RejectBody>> {
                                        override fun onResponse(
                                            requestCall: Call<ResponseData<RejectBody>>,
                                            response: Response<ResponseData<RejectBody>>
                                        ) {
                                            val body = response.body()
                                            if (response.isSuccessful && body != null) {
                                                continuation.resume(body)
                                            } else {
                                                continuation.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(requestCall: Call<ResponseData<RejectBody>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                DoubleResult.Success(res.code, res.message, res.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        // The intercepted flag suppresses the failure toast below and is carried
                        // over to the SingleResult.
                        HandleType.INTERCEPT -> DoubleResult.Fail(e.code, e.message, e.data).apply { intercepted = true }
                        else -> DoubleResult.Fail(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e: IOException) {
            // Includes the network failures that the toast branch below treats specially.
            doubleResult = DoubleResult.Error(e)
        } catch (e: Throwable) {
            doubleResult = DoubleResult.Error(e)
        }

        // Collapses the three-way result, showing one toast per failure. A transport success whose
        // business code is not 1 becomes a Fail.
        val singleResult = when (doubleResult) {
            is DoubleResult.Success -> {
                val successCode = 1
                if (doubleResult.code == successCode) {
                    SingleResult.Success(doubleResult.code, doubleResult.message, doubleResult.data)
                } else {
                    if (showMessageToast) {
                        Toast.makeText(context, doubleResult.message, Toast.LENGTH_LONG).show()
                    }
                    SingleResult.Fail(doubleResult.code, doubleResult.message, doubleResult.data)
                }
            }
            is DoubleResult.Fail -> {
                if (showMessageToast && !doubleResult.intercepted) {
                    Toast.makeText(context, doubleResult.message, Toast.LENGTH_LONG).show()
                }
                // The payload is dropped for failures, even when one was parsed.
                SingleResult.Fail(doubleResult.code, doubleResult.message, null).apply { intercepted = doubleResult.intercepted }
            }
            is DoubleResult.Error -> {
                if (showErrorToast) {
                    // Socket, unknown-host, connect and timeout errors all share one
                    // unreachable-network message.
                    when (val exception = doubleResult.exception) {
                        is SocketException -> Toast.makeText(context, context.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        is UnknownHostException -> Toast.makeText(context, context.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        is ConnectException -> Toast.makeText(context, context.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        is TimeoutException -> Toast.makeText(context, context.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        is CancellationException -> Log.e("jobcancel", call.request().url.toString() + " " + exception.message)
                        else -> exception.message?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
                    }
                }
                SingleResult.Error(doubleResult.exception)
            }
        }

        // Only business code 1 yields a body. Every failure, error, interception or cancellation
        // returns null, so callers cannot tell them apart.
        var result: RejectBody? = null
        if (singleResult is SingleResult.Success) {
            val successCode = 1
            if (singleResult.code == successCode) {
                result = singleResult.data
            }
        }
        return result
    }
}
