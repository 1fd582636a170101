package com.velmebex.problem.shipment.impl

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.ErrorResult
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import api.ProblemShipmentApi
import service.ProblemShipmentService
import com.velmebex.problem.shipment.api.data.ChangeProblematicBody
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

class ProblemShipmentRepository(
    private val retrofit: Retrofit,
) : ProblemShipmentService {

    @Suppress("UNCHECKED_CAST")
    override suspend fun changeProblematicStatus(body: ChangeProblematicBody): SingleResult<out ErrorResult> {
        val call = retrofit.create(ProblemShipmentApi::class.java).changeProblematicStatus(body)
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        // The flags are fixed here, so every non-success path always reports to the user except
        // cancellation and intercepted failures.
        val successCode = 1
        val showToast = true
        val showError = true
        val result: DoubleResult<*> = try {
            val data = suspendCancellableCoroutine<ResponseData<ErrorResult>> { continuation ->
                call.enqueue(object : Callback<ResponseData<ErrorResult>> {
                    override fun onResponse(
                        call: Call<ResponseData<ErrorResult>>,
                        response: Response<ResponseData<ErrorResult>>
                    ) {
                        val responseBody = response.body()
                        // A non-2xx status or an empty body resumes with HttpException. That is
                        // not a FlashErrorResponseX, so it lands in the generic catch and becomes
                        // DoubleResult.Error.
                        if (response.isSuccessful && responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<ErrorResult>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // A business-code handler only gets notified; the response is still returned as a success
            if (!handlers.isNullOrEmpty()) {
                // Only the first BIZ handler whose code matches is invoked, and its return value
                // is ignored.
                handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                    ?.handle(data.code, data.message, data.data, call.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (error: FlashErrorResponseX) {
            if (handlers.isEmpty()) {
                DoubleResult.Fail(error.code, error.message, error.data)
            } else {
                // Only the first NET handler whose handleCode equals the error code is used. With
                // no match, the error is a plain failure.
                val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == error.code }
                if (handler == null) {
                    DoubleResult.Fail(error.code, error.message, error.data)
                } else {
                    // The raw error body is parsed again so the NET handler receives the payload
                    // as an ErrorResult. The data is first read as Any, then round-tripped through
                    // JSON to reach that type; a null raw body or null data yields a null payload.
                    val response: ResponseData<Any>? = Gson().fromJson(
                        error.oriString,
                        object : TypeToken<ResponseData<Any>>() {}.type
                    )
                    val converted: ErrorResult? = Gson().fromJson(
                        Gson().toJson(response?.data),
                        object : TypeToken<ErrorResult>() {}.type
                    )
                    // Only RETRY triggers one more attempt. The retry's outcome is mapped
                    // directly, and its failures never reach the handlers again.
                    when (handler.handle(error.code, error.message, converted, call.request())) {
                        HandleType.RETRY -> {
                            try {
                                // A Retrofit Call can be executed only once, so the retry runs on
                                // a clone of the original call rather than the call itself.
                                val cloned = call.clone()
                                for (pair in call.request().headers()) {
                                    cloned.request().headers().add(pair.first, pair.second)
                                }
                                val retried = suspendCancellableCoroutine<ResponseData<ErrorResult>> { continuation ->
                                    cloned.enqueue(object : Callback<ResponseData<ErrorResult>> {
                                        override fun onResponse(
                                            call: Call<ResponseData<ErrorResult>>,
                                            response: Response<ResponseData<ErrorResult>>
                                        ) {
                                            val responseBody = response.body()
                                            if (response.isSuccessful && responseBody != null) {
                                                continuation.resume(responseBody)
                                            } else {
                                                continuation.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<ErrorResult>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                DoubleResult.Success(retried.code, retried.message, retried.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                            } catch (e: IOException) {
                                DoubleResult.Error(e)
                            } catch (e: Throwable) {
                                DoubleResult.Error(e)
                            }
                        }
                        HandleType.INTERCEPT -> {
                            // The intercepted flag suppresses the failure toast below, because the
                            // handler has already dealt with this code.
                            DoubleResult.Fail(error.code, error.message, error.data).also { failure ->
                                failure.intercepted = true
                            }
                        }
                        else -> DoubleResult.Fail(error.code, error.message, error.data)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        val singleResult: SingleResult<*> = when (val it = result) {
            is DoubleResult.Success<*> -> {
                // A transport success is a business success only when the code equals successCode
                // (1). Any other code becomes Fail and shows the server message as a toast.
                if (it.code == successCode) {
                    SingleResult.Success(it.code, it.message, it.data)
                } else {
                    if (showToast) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            it.message,
                            Toast.LENGTH_LONG
                        ).show();
                    }
                    SingleResult.Fail(it.code, it.message, it.data)
                }
            }
            is DoubleResult.Fail<*> -> {
                // Intercepted failures show no toast. Every other failure shows the server
                // message.
                if (showToast && !it.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        it.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // The payload is dropped here: callers get code and message only, plus the
                // intercepted flag.
                SingleResult.Fail(it.code, it.message, null).also { failure ->
                    failure.intercepted = it.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (showError) {
                    it.exception.let { exception ->
                        when (exception) {
                            is SocketException, is UnknownHostException,
                            is ConnectException, is TimeoutException -> {
                                val applicationContext: Context = ExpressApplication.instance().applicationContext
                                Toast.makeText(
                                    applicationContext,
                                    applicationContext.getString(R.string.network_is_unreachable, 1),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            is CancellationException ->
                                Log.e("jobcancel", "${call.request().url} ${exception.message}")
                            else -> {
                                // Other errors show a toast only when the exception carries a
                                // message.
                                exception.message?.also { message ->
                                    Toast.makeText(
                                        ExpressApplication.instance().applicationContext,
                                        message,
                                        Toast.LENGTH_LONG
                                    ).show();
                                }
                            }
                        }
                    }
                }
                SingleResult.Error(it.exception)
            }
        }
        // The result is built with star projections, so the return type is restored by an
        // unchecked cast; @Suppress on the function exists for this cast.
        return singleResult as SingleResult<out ErrorResult>
    }
}
