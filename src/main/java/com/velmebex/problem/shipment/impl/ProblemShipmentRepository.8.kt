package com.velmebex.problem.shipment.impl

import android.content.Context
import android.util.Log
import android.widget.Toast
import api.ProblemShipmentApi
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
import kotlinx.coroutines.suspendCancellableCoroutine
import repository.ProblemShipmentDataSource
import retrofit2.Call
import retrofit2.Callback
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

class ProblemShipmentRepository(private val retrofit: Retrofit) : ProblemShipmentDataSource {

    override suspend fun shortUrl(phone: String): SingleResult<String> {
        val call = retrofit.create(ProblemShipmentApi::class.java).shortUrl(phone)
        val customCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        // This is the server status code that counts as success in the final mapping.
        val successStatusOfServer = 1
        val tryRequest = try {
            val response = suspendCancellableCoroutine<ResponseData<String>> { continuation ->
                call.enqueue(object : Callback<ResponseData<String>> {
                    override fun onResponse(
                        requestCall: Call<ResponseData<String>>,
                        result: Response<ResponseData<String>>
                    ) {
                        val body = result.body()
                        if (body == null) {
                            // A missing body is raised as an exception so it ends up in the
                            // Throwable catch as an Error. The error toast then shows this
                            // message.
                            continuation.resumeWithException(NullPointerException("Response body is null"))
                        } else {
                            continuation.resume(body)
                        }
                    }

                    override fun onFailure(requestCall: Call<ResponseData<String>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // BIZ handlers only run when a body was parsed. Their return value is ignored, so they
            // cannot turn the response into a failure.
            if (!customCodeHandlers.isNullOrEmpty()) {
                // Business-code handlers are notified, but the response is still returned as a success
                val handle = customCodeHandlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == response.code }
                handle?.handle(
                    response.code,
                    response.message,
                    response.data,
                    call.request()
                )
            }
            DoubleResult.Success(response.code, response.message, response.data)
        } catch (e: FlashErrorResponseX) {
            // NET handlers are matched by the FlashErrorResponseX code. With no match, the error
            // becomes a plain Fail.
            val handle = if (customCodeHandlers.isEmpty()) {
                null
            } else {
                customCodeHandlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
            }
            if (handle == null) {
                //如果没有针对该code的用户自定义code handler则照常返回fail
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // The raw error body is parsed again to get data as a generic Any. If oriString
                // yields null, then toJson(null) gives "null" and errorData is null.
                val errorResponse: ResponseData<Any>? = Gson().fromJson(
                    e.oriString,
                    object : TypeToken<ResponseData<Any>>() {}.type
                )
                val errorData: Any? = Gson().fromJson(
                    Gson().toJson(errorResponse?.data),
                    object : TypeToken<Any>() {}.type
                )
                // RETRY re-sends the request once. A failure of the retry goes straight to Fail or
                // Error and is never passed back to the handlers, so a request is retried at most
                // once.
                when (handle.handle(e.code, e.message, errorData, call.request())) {
                    HandleType.RETRY -> try {
                        // A Retrofit Call can be executed only once, so the retry has to go
                        // through a clone.
                        val clone = call.clone()
                        val oldRequest = call.request()
                        for (header in oldRequest.headers()) {
                            clone.request().headers().add(header.first, header.second)
                        }

                        val retryResponse = suspendCancellableCoroutine<ResponseData<String>> { continuation ->
                            clone.enqueue(object : Callback<ResponseData<String>> {
                                override fun onResponse(
                                    requestCall: Call<ResponseData<String>>,
                                    result: Response<ResponseData<String>>
                                ) {
                                    val body = result.body()
                                    if (body == null) {
                                        continuation.resumeWithException(NullPointerException("Response body is null"))
                                    } else {
                                        continuation.resume(body)
                                    }
                                }

                                override fun onFailure(requestCall: Call<ResponseData<String>>, t: Throwable) {
                                    continuation.resumeWithException(t)
                                }
                            })
                        }
                        DoubleResult.Success(
                            retryResponse.code,
                            retryResponse.message,
                            retryResponse.data
                        )
                    } catch (retryError: FlashErrorResponseX) {
                        DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                    } catch (retryError: IOException) {
                        DoubleResult.Error(retryError)
                    } catch (retryError: Throwable) {
                        DoubleResult.Error(retryError)
                    }

                    // Marking the result as intercepted suppresses the toast in the Fail branch
                    // below, because the handler has already dealt with it.
                    HandleType.INTERCEPT -> DoubleResult.Fail(e.code, e.message, e.data).also {
                        it.intercepted = true
                    }

                    else -> DoubleResult.Fail(e.code, e.message, e.data)
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        // The result is mapped in two stages. The transport outcome becomes a DoubleResult, and
        // then the server code decides the final result. Only code 1 becomes SingleResult.Success.
        // Any other code becomes Fail and shows the server message as a toast.
        return when (tryRequest) {
            is DoubleResult.Success -> {
                if (tryRequest.code == successStatusOfServer) {
                    SingleResult.Success(tryRequest.code, tryRequest.message, tryRequest.data)
                } else {
                    Toast.makeText(
                        ExpressApplication.InstanceHolder.instance().applicationContext,
                        tryRequest.message,
                        Toast.LENGTH_LONG
                    ).show()
                    SingleResult.Fail(tryRequest.code, tryRequest.message, tryRequest.data)
                }
            }

            is DoubleResult.Fail -> {
                // A toast is shown only when no handler intercepted this code.
                if (!tryRequest.intercepted) {
                    Toast.makeText(
                        ExpressApplication.InstanceHolder.instance().applicationContext,
                        tryRequest.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Fail results always drop the payload, so data is null here.
                SingleResult.Fail<String>(tryRequest.code, tryRequest.message, null).also {
                    it.intercepted = tryRequest.intercepted
                }
            }

            is DoubleResult.Error -> {
                // Connectivity errors show one generic message instead of the exception text.
                // Cancellation is only logged. Other errors show a toast only when they carry a
                // message.
                val exception = tryRequest.exception
                if (exception is SocketException || exception is UnknownHostException
                    || exception is ConnectException || exception is TimeoutException
                ) {
                    val applicationContext: Context =
                        ExpressApplication.InstanceHolder.instance().applicationContext
                    Toast.makeText(
                        applicationContext,
                        applicationContext.getString(R.string.network_is_unreachable, 1),
                        Toast.LENGTH_LONG
                    ).show()
                } else if (exception is CancellationException) {
                    Log.e("jobcancel", "${call.request().url()} ${exception.message}")
                } else {
                    exception.message?.let {
                        Toast.makeText(
                            ExpressApplication.InstanceHolder.instance().applicationContext,
                            it,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                SingleResult.Error(exception)
            }
        }
    }

}
