package com.velmebex.problem.shipment.impl

import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.problem.shipment.api.data.ProblematicData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import shipmentapi.ProblemShipmentApi
import shipmentservice.ProblemShipmentService
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// Fetches the problematic shipment list and maps the response, errors and retries to a single result.
class ProblemShipmentRepository(private val retrofit: Retrofit) : ProblemShipmentService {
    override suspend fun getProblematicList(
        currentPage: Int,
        type: String,
    ): SingleResult<ProblematicData> {
        val call = retrofit.create(ProblemShipmentApi::class.java)
            .getProblematicList(currentPage, type)
        // Handlers come from app config. The first one matching both code type and code wins.
        val specifiedCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        return when (
            val result: DoubleResult<ProblematicData> =
                try {
                    val responseData = call.await()
                    // A BIZ handler is only notified. Its return value is ignored, and the
                    // response still becomes a Success here and is judged by its code below.
                    specifiedCodeHandlers
                        .find { it.codeType == CodeType.BIZ && it.handleCode == responseData.code }
                        ?.handle(
                            responseData.code,
                            responseData.message,
                            responseData.data,
                            call.request(),
                        )
                    DoubleResult.Success<ProblematicData>(
                        responseData.code,
                        responseData.message,
                        responseData.data,
                    )
                } catch (e: FlashErrorResponseX) {
                    val specifiedCodeHandler =
                        specifiedCodeHandlers.find { it.codeType == CodeType.NET && it.handleCode == e.code }
                    if (specifiedCodeHandler == null) {
                        DoubleResult.Fail(e.code, e.message, e.data)
                    } else {
                        // The original error body is parsed again so the handler receives typed
                        // data. This is null when the body or its data field is missing.
                        val in2ResponseData: ResponseData<ProblematicData>? =
                            Gson().fromJson(
                                e.oriString,
                                object : TypeToken<ResponseData<ProblematicData>>() {}.type,
                            )
                        // The JSON round trip turns the generically parsed data into a
                        // ProblematicData instance.
                        val data: ProblematicData? =
                            Gson().fromJson(
                                Gson().toJson(in2ResponseData?.data),
                                object : TypeToken<ProblematicData>() {}.type,
                            )

                        // The NET handler's verdict picks the outcome: RETRY sends the request
                        // once more, INTERCEPT marks the failure as already handled, and anything
                        // else is a plain Fail.
                        when (specifiedCodeHandler.handle(e.code, e.message, data, call.request())) {
                            HandleType.RETRY -> {
                                try {
                                    // Retrofit runs a Call only once, so the retry uses a clone.
                                    // There is exactly one retry, and its failures are not sent
                                    // back through the handlers.
                                    val responseData = call.clone().apply {
                                        call.request().headers.forEach {
                                            request().headers.add(it.first, it.second)
                                        }
                                    }.await()

                                    DoubleResult.Success(
                                        responseData.code,
                                        responseData.message,
                                        responseData.data,
                                    )
                                } catch (retryError: FlashErrorResponseX) {
                                    DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                                } catch (retryError: IOException) {
                                    DoubleResult.Error(retryError)
                                } catch (retryError: Throwable) {
                                    DoubleResult.Error(retryError)
                                }
                            }

                            HandleType.INTERCEPT -> {
                                DoubleResult.Fail<ProblematicData>(e.code, e.message, e.data).apply {
                                    intercepted = true
                                }
                            }

                            else -> {
                                DoubleResult.Fail(e.code, e.message, e.data)
                            }
                        }
                    }
                } catch (e: IOException) {
                    // IOException and any other Throwable both map to Error. Type checks happen
                    // later, in the mapping below.
                    DoubleResult.Error(e)
                } catch (e: Throwable) {
                    DoubleResult.Error(e)
                }
        ) {
            is DoubleResult.Success<ProblematicData> -> {
                // Only code 1 counts as success. Any other code is shown as a toast and becomes a
                // Fail that keeps the response data.
                if (result.code != 1) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG,
                    ).show()
                    SingleResult.Fail<ProblematicData>(
                        result.code,
                        result.message,
                        result.data,
                    )
                } else {
                    SingleResult.Success<ProblematicData>(result.code, result.message, result.data)
                }
            }

            is DoubleResult.Fail<ProblematicData> -> {
                // An intercepted failure was already dealt with by its handler, so no toast is
                // shown. The flag is passed on so callers can tell it apart.
                if (!result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG,
                    ).show()
                }
                // Failure data is dropped here, unlike the non-1 Success path above.
                SingleResult.Fail<ProblematicData>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }

            is DoubleResult.Error -> {
                // Connection-type errors show one generic message. Cancellation is only logged and
                // never toasted. Other errors show their own message.
                when (val ex: Throwable = result.exception) {
                    is SocketException,
                    is UnknownHostException,
                    is ConnectException,
                    is TimeoutException,
                    -> {
                        val applicationContext = ExpressApplication.instance().applicationContext
                        Toast.makeText(
                            applicationContext,
                            applicationContext.getString(
                                ResourceIds.string.network_is_unreachable,
                                Toast.LENGTH_LONG,
                            ),
                            Toast.LENGTH_LONG,
                        ).show()
                    }

                    is CancellationException -> {
                        Log.e("jobcancel", "${call.request().url} ${ex.message}")
                    }

                    else -> {
                        // Nothing is shown when the exception has no message.
                        ex.message?.let {
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                it,
                                Toast.LENGTH_LONG,
                            ).show()
                        }
                    }
                }
                // Every error kind returns the original exception to the caller.
                SingleResult.Error(result.exception)
            }
        }
    }
}

// Suspends until the call completes and rethrows its failure.
private suspend fun <T> Call<T>.await(): T =
    suspendCancellableCoroutine { continuation ->
        enqueue(
            object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // Retrofit gives a null body for unsuccessful responses, so those and empty
                    // bodies resume with an HttpException.
                    val body = response.body()
                    if (body != null) {
                        continuation.resume(body)
                    } else {
                        continuation.resumeWithException(HttpException(response))
                    }
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    continuation.resumeWithException(t)
                }
            },
        )
    }
