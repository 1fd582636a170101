package com.velmebex.problem.shipment.impl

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
import com.velmebex.problem.shipment.api.data.SmsBody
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
import service.ProblemShipmentService
import api.ProblemShipmentApi

internal class ProblemShipmentRepository(
        private val retrofit: Retrofit
) : ProblemShipmentService {

    override suspend fun checkCode(body: SmsBody): SingleResult<Any> {
        val api = retrofit.create(ProblemShipmentApi::class.java)
        val call = api.checkCode(body)
        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        // Business code 1 is the only code treated as success.
        var expectedCode = 1
        var showToast: Boolean = true
        var showErrorToast: Boolean = true

        val doubleResult: DoubleResult<Any> = try {
            // This turns the enqueue callback into a suspend call. A non-2xx status or a null body
            // throws HttpException, which ends up as DoubleResult.Error.
            val data = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                call.enqueue(object : Callback<ResponseData<Any>> {
                    override fun onResponse(call: Call<ResponseData<Any>>, response: Response<ResponseData<Any>>) {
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
            // Business codes may be handled by a configured handler; the response is passed on either way
            if (!codeHandlers.isNullOrEmpty()) {
                // Only the first matching BIZ handler runs, and its return value is ignored; the
                // result is Success whatever it does.
                codeHandlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                        ?.handle(data.code, data.message, data.data, call.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX) {
            if (codeHandlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // Only NET handlers whose handleCode equals the error code are looked at here.
                val handler = codeHandlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data)
                } else {
                    val errorData: ResponseData<Any>? = Gson().fromJson(e.oriString,
                            object : TypeToken<ResponseData<Any>>() {}.type)
                    // Re-serialising the data turns it into plain Gson types, such as maps, lists,
                    // strings and doubles, before it is passed to the handler.
                    val handlerData: Any? = Gson().fromJson(Gson().toJson(errorData?.data),
                            object : TypeToken<Any>() {}.type)
                    // The handler's verdict decides the outcome: RETRY resends, INTERCEPT marks
                    // the failure, and anything else is an ordinary Fail.
                    when (handler.handle(e.code, e.message, handlerData, call.request())) {
                        HandleType.RETRY -> try {
                            // Send the same request once more
                            val retryCall = call.clone()
                            for ((name, value) in call.request().headers) {
                                retryCall.request().headers.add(name, value)
                            }
                            val retried = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                                retryCall.enqueue(object : Callback<ResponseData<Any>> {
                                    override fun onResponse(call: Call<ResponseData<Any>>, response: Response<ResponseData<Any>>) {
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
                            // The retried reply goes through no code handlers, but it is still
                            // checked against expectedCode below.
                            DoubleResult.Success(retried.code, retried.message, retried.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                        } catch (retryError: IOException) {
                            DoubleResult.Error(retryError)
                        } catch (retryError: Throwable) {
                            DoubleResult.Error(retryError)
                        }
                        HandleType.INTERCEPT -> DoubleResult.Fail(e.code, e.message, e.data).apply {
                            intercepted = true
                        }
                        else -> DoubleResult.Fail(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        // A 2xx reply is only a success when its business code equals expectedCode; any other code
        // becomes Fail with the server message shown as a toast.
        return when (val result = doubleResult) {
            is DoubleResult.Success -> when (result.code) {
                expectedCode -> SingleResult.Success(result.code, result.message, result.data)
                else -> {
                    if (showToast) {
                        Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                    }

                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {

                // Intercepted failures show no toast, since the handler has already dealt with
                // them.
                if (showToast && !result.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                }

                // Fail results drop the response data and keep only code, message and the
                // intercepted flag.
                SingleResult.Fail(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }

            }
            is DoubleResult.Error -> {
                if (showErrorToast) {
                    val exception = result.exception
                    when (exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                            ExpressApplication.instance().applicationContext.let {
                                // Socket, unknown-host, connect and timeout failures all show the
                                // same network message rather than the exception text.
                                Toast.makeText(it, it.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                            }
                        }
                        is CancellationException -> Log.e("jobcancel", "${call.request().url} ${exception.message}")
                        else -> exception.message?.apply { Toast.makeText(ExpressApplication.instance().applicationContext, this, Toast.LENGTH_LONG).show() }
                    }
                }
                SingleResult.Error(result.exception)
            }
        }
    }
}
