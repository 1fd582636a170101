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
import com.velmebex.problem.shipment.api.data.PieceListBody
import com.velmebex.problem.shipment.api.data.ProblematicData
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

/**
 * Calls ProblemShipmentApi through Retrofit and folds the outcome into a SingleResult, showing a
 * toast for most non-success outcomes.
 */
class ProblemShipmentRepository(reToFit: Retrofit) : ProblemShipmentService {

    private val retrofit = reToFit

    override suspend fun pieceList(body: PieceListBody): SingleResult<ProblematicData> {
        val call = retrofit.create(ProblemShipmentApi::class.java).pieceList(body)
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        // Only this business code counts as success; toasts are shown for fails and errors
        val successCode = 1
        val showFailToast = true
        val showErrorToast = true

        val result: DoubleResult<ProblematicData> = try {
            // Bridges the enqueue callback into a suspend call; a response with a null body is
            // raised as HttpException, so it ends up as Error rather than Fail.
            val data = suspendCancellableCoroutine<ResponseData<ProblematicData>> { continuation ->
                call.enqueue(object : Callback<ResponseData<ProblematicData>> {
                    override fun onResponse(
                        call: Call<ResponseData<ProblematicData>>,
                        response: Response<ResponseData<ProblematicData>>
                    ) {
                        val responseBody = response.body()
                        if (responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<ProblematicData>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // Business codes may be handled by a configured handler; the result stays a success
            if (!handlers.isNullOrEmpty()) {
                // Only the first BIZ handler whose handleCode equals the business code runs; its
                // return value is ignored, and any code still becomes Success here and is checked
                // against successCode later.
                val handler = handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                handler?.handle(data.code, data.message, data.data, call.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (error: FlashErrorResponseX) {
            if (handlers.isNullOrEmpty()) {
                DoubleResult.Fail(error.code, error.message, error.data)
            } else {
                // Only a NET handler matching the error code changes the outcome; without one the
                // error is a plain Fail.
                val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == error.code }
                if (handler == null) {
                    DoubleResult.Fail(error.code, error.message, error.data)
                } else {
                    // The raw error body is parsed again so the handler gets typed data. If
                    // errorResponse is null, Gson writes "null" and errorData is null too.
                    val errorResponse = Gson().fromJson<ResponseData<ProblematicData>>(
                        error.oriString,
                        object : TypeToken<ResponseData<ProblematicData>>() {}.type
                    )
                    val errorData = Gson().fromJson<ProblematicData>(
                        Gson().toJson(errorResponse?.data),
                        object : TypeToken<ProblematicData>() {}.type
                    )
                    when (handler.handle(error.code, error.message, errorData, call.request())) {
                        HandleType.RETRY -> try {
                            // Retries once with a clone of the same request. The retry's outcome
                            // is not passed through the handlers again.
                            val retryCall = call.clone()
                            for ((name, value) in call.request().headers) {
                                retryCall.request().headers.add(name, value)
                            }
                            val retryData = suspendCancellableCoroutine<ResponseData<ProblematicData>> { continuation ->
                                retryCall.enqueue(object : Callback<ResponseData<ProblematicData>> {
                                    override fun onResponse(
                                        call: Call<ResponseData<ProblematicData>>,
                                        response: Response<ResponseData<ProblematicData>>
                                    ) {
                                        val responseBody = response.body()
                                        if (responseBody != null) {
                                            continuation.resume(responseBody)
                                        } else {
                                            continuation.resumeWithException(HttpException(response))
                                        }
                                    }

                                    override fun onFailure(call: Call<ResponseData<ProblematicData>>, t: Throwable) {
                                        continuation.resumeWithException(t)
                                    }
                                })
                            }
                            DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                        } catch (e: IOException) {
                            DoubleResult.Error(e)
                        } catch (e: Throwable) {
                            DoubleResult.Error(e)
                        }
                        // Marked intercepted so the Fail branch below skips its toast.
                        HandleType.INTERCEPT -> DoubleResult.Fail(error.code, error.message, error.data).apply {
                            intercepted = true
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

        // Collapses DoubleResult into SingleResult. A transport Success whose code is not
        // successCode becomes Fail, so code 1 is the only success.
        return when (result) {
            is DoubleResult.Success -> {
                if (result.code == successCode) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (showFailToast) {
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
                if (showFailToast && !result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Fail results drop their data and keep only code, message and the intercepted
                // flag.
                SingleResult.Fail<ProblematicData>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (showErrorToast) {
                    val exception = result.exception
                    // These network exceptions show the shared unreachable message instead of the
                    // exception text.
                    if (exception is SocketException || exception is UnknownHostException ||
                        exception is ConnectException || exception is TimeoutException
                    ) {
                        val applicationContext = ExpressApplication.instance().applicationContext
                        Toast.makeText(
                            applicationContext,
                            applicationContext.getString(ResourceIds.string.network_is_unreachable, 1),
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (exception is CancellationException) {
                        // Cancellation is only logged with the request URL, never toasted.
                        Log.e("jobcancel", "${call.request().url} ${exception.message}")
                    } else {
                        // Other errors are toasted only when they carry a message.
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
