package com.velmebex.express.placeorder

import android.util.Log
import android.widget.Toast

import com.velmebex.core.app.AppConfigHolder as AppConfigProvider
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.express.network.qualifiers.AutoUserRetrofit
import com.velmebex.express.network.qualifiers.FlashGetWayRetrofit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

import javax.inject.Inject

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

class PlaceOrderDataSource @Inject constructor(
    @AutoUserRetrofit private val retrofit: Retrofit,
    @FlashGetWayRetrofit private val wayRetrofit: Retrofit,
) {

    /**
     * Submits the altered parcel info for the order and reduces every outcome to a SingleResult.
     * Except for intercepted failures and cancellation, each non-success shows a long toast.
     */
    suspend fun bAlterParcelInfo(orderId: String, body: BAlterSubmitBody): SingleResult<out Any?> {
        val call = retrofit.create(PlaceOrderApi::class.java)
            .bAlterParcelInfo(orderId, body)
        val specifiedCodeHandlers = AppConfigProvider.appConfig().specifiedCodeHandlers()
        val result = try {
            // This bridges the callback into the coroutine. A non-2xx status or an empty body
            // resumes with an HttpException, which the catches below turn into an Error.
            val responseData = suspendCancellableCoroutine<ResponseData<Any>> { cont ->
                call.enqueue(object : Callback<ResponseData<Any>> {
                    override fun onResponse(
                        call: Call<ResponseData<Any>>,
                        response: Response<ResponseData<Any>>
                    ) {
                        val responseBody = response.body()
                        if (response.isSuccessful && responseBody != null) {
                            cont.resume(responseBody)
                        } else {
                            cont.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                        cont.resumeWithException(t)
                    }
                })
            }

            val retCode = responseData.code
            val retMsg = responseData.message
            val retData = responseData.data

            if (!specifiedCodeHandlers.isNullOrEmpty()) {
                // The labeled run lets return@breakDuplicate stop the loop after the first BIZ
                // handler whose code matches, so at most one handler runs for a response.
                run breakDuplicate@{
                    specifiedCodeHandlers.forEach {
                        if (it.codeType == CodeType.BIZ &&
                            it.handleCode == responseData.code
                        ) {
                            // The handler's result does not change the returned response
                            it.handle(
                                responseData.code, responseData.message,
                                responseData.data, call.request()
                            )
                            return@breakDuplicate
                        }
                    }
                }
            }
            DoubleResult.Success(
                retCode,
                retMsg,
                retData
            )
        } catch (e: FlashErrorResponseX) {
            if (specifiedCodeHandlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // Only the first NET handler whose code matches the error code is consulted.
                val handler = specifiedCodeHandlers.firstOrNull {
                    it.codeType == CodeType.NET && it.handleCode == e.code
                }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data)
                } else {
                    // The raw error body is parsed again to hand its data to the handler
                    val errorData: ResponseData<Any>? = Gson().fromJson<ResponseData<Any>>(
                        e.oriString,
                        object : TypeToken<ResponseData<Any>>() {}.type
                    )
                    // Round-tripping the data through JSON hands the handler a plain Gson tree
                    // (maps, lists, doubles) instead of a typed object; if the raw body fails to
                    // parse into a response, the handler receives null.
                    val handleData: Any? = Gson().fromJson<Any>(
                        Gson().toJson(errorData?.data),
                        object : TypeToken<Any>() {}.type
                    )
                    // The handler's verdict picks the outcome. RETRY re-sends the request once.
                    // INTERCEPT keeps the failure but flags it so no toast is shown. Any other
                    // verdict gives a plain failure.
                    when (handler.handle(e.code, e.message, handleData, call.request())) {
                        HandleType.RETRY -> {
                            try {
                                // A Retrofit Call can be executed only once, so the retry runs on
                                // a clone carrying the same request.
                                val newCall = call.clone()
                                call.request().headers().forEach {
                                    newCall.request().headers().add(it.first, it.second)
                                }
                                val retryData = suspendCancellableCoroutine<ResponseData<Any>> { cont ->
                                    newCall.enqueue(object : Callback<ResponseData<Any>> {
                                        override fun onResponse(
                                            call: Call<ResponseData<Any>>,
                                            response: Response<ResponseData<Any>>
                                        ) {
                                            val responseBody = response.body()
                                            if (response.isSuccessful && responseBody != null) {
                                                cont.resume(responseBody)
                                            } else {
                                                cont.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                                            cont.resumeWithException(t)
                                        }
                                    })
                                }
                                // A retried response still passes through the code check below, so
                                // it counts as success only with code 1. A failing retry is not
                                // handed to any handler again.
                                DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        HandleType.INTERCEPT -> {
                            DoubleResult.Fail(e.code, e.message, e.data).apply {
                                this.intercepted = true
                            }
                        }
                        else -> {
                            DoubleResult.Fail(e.code, e.message, e.data)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (t: Throwable) {
            DoubleResult.Error(t)
        }
        val singleResult = when (result) {
            is DoubleResult.Success -> {
                // Only business code 1 counts as success. Any other code becomes a failure that
                // keeps the response data.
                if (result.code == 1) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    val showErrorToast = true
                    if (showErrorToast) {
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
                val showErrorToast = true
                if (showErrorToast) {
                    // Failures a handler intercepted skip the toast, and the flag is carried onto
                    // the returned result.
                    if (!result.intercepted) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            result.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // Unlike a business-code failure, this result drops the error data.
                SingleResult.Fail(result.code, result.message, null).apply {
                    this.intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                val showErrorToast = true
                if (showErrorToast)
                    // Connection-level exceptions show a generic unreachable-network message.
                    // Coroutine cancellation is caught by the Throwable branch above and ends up
                    // here, where it is only logged. Any other exception is toasted only when it
                    // has a message.
                    when (result.exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                            val applicationContext = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                applicationContext,
                                applicationContext.getString(R.string.network_is_unreachable, 1),
                                Toast.LENGTH_LONG
                            )
                                .show()
                        }
                        is CancellationException -> {
                            Log.e("jobcancel", "${call.request().url()} ${result.exception.message}")
                        }
                        else -> {
                            val msg = result.exception.message
                            if (msg != null) {
                                Toast.makeText(
                                    ExpressApplication.instance().applicationContext,
                                    msg,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }

                SingleResult.Error(result.exception)
            }
        }
        return singleResult
    }
}
