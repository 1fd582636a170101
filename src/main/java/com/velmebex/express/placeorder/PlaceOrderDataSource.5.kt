package com.velmebex.express.placeorder

import android.content.Context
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

class PlaceOrderDataSource {
    private val retrofit: Retrofit = run {
        val baseUrl = AppConfigProvider.appConfig().baseUrl()
        val authenticationToken = AuthenticationToken

        HttpRequestExtensionKt.buildRetrofit(baseUrl) {
            setHeaders {
                mapOf("Accept" to "*/*")
            }
            setParams {
                letResult(authenticationToken) {
                    arrayOf(Params.TOKEN to it)
                }
            }
        }
    }

    private val retrofit2: Retrofit =
        HttpRequestExtensionKt.buildRetrofit(AppConfigProvider.appConfig().imsUrl()) {
            setHeaders {
                mapOf("Accept" to "*/*")
            }
            setParams {
                // The token parameter is always sent on this client; orEmpty replaces a null
                // token.
                mapOf(Params.TOKEN to AuthenticationToken.orEmpty())
            }
        }

    /**
     * Requests go to the IMS base URL through retrofit2. The outcome is always returned as a
     * SingleResult and never thrown, and toasts are shown as a side effect.
     */
    suspend fun find(body: HappyReturnBody): SingleResult<List<HappyReturnItems>> {
        val call = retrofit2
            .create(PlaceOrderApi::class.java)
            .find(body)
        // The handlers are read once per call, so handlers registered while the request is in
        // flight are not seen.
        val specifiedCodeHandlers = AppConfigProvider.appConfig().specifiedCodeHandlers()
        // These settings are fixed for this endpoint: no toast for business failures, and a toast
        // for errors.
        val successCode = 1
        val toastFail = false
        val toastError = true

        val result: DoubleResult<List<HappyReturnItems>> =
            try {
                val response = suspendCancellableCoroutine<ResponseData<List<HappyReturnItems>>> { cont ->
                    call.enqueue(object : Callback<ResponseData<List<HappyReturnItems>>> {
                        override fun onResponse(
                            call: Call<ResponseData<List<HappyReturnItems>>>,
                            response: Response<ResponseData<List<HappyReturnItems>>>
                        ) {
                            val responseBody = response.body()
                            // A non-2xx status or an empty body becomes an HttpException, which
                            // the Throwable catch turns into DoubleResult.Error rather than Fail.
                            if (response.isSuccessful && responseBody != null) {
                                cont.resume(responseBody)
                            } else {
                                cont.resumeWithException(HttpException(response))
                            }
                        }

                        override fun onFailure(call: Call<ResponseData<List<HappyReturnItems>>>, t: Throwable) {
                            cont.resumeWithException(t)
                        }
                    })
                }

                // A handler registered for the business code is notified; the response is returned unchanged
                if (!specifiedCodeHandlers.isNullOrEmpty()) {
                    // Only the first handler whose code matches is used. Its return value is
                    // ignored, so a BIZ code can never trigger a retry or an intercept.
                    val handler = specifiedCodeHandlers.firstOrNull {
                        it.codeType == CodeType.BIZ && it.handleCode == response.code
                    }
                    if (handler != null) {
                        handler.handle(response.code, response.message, response.data, call.request())
                    }
                }

                DoubleResult.Success(response.code, response.message, response.data)
            } catch (e: FlashErrorResponseX) {
                if (specifiedCodeHandlers.isEmpty()) {
                    DoubleResult.Fail(e.code, e.message, e.data as? List<HappyReturnItems>)
                } else {
                    val handler = specifiedCodeHandlers.firstOrNull {
                        it.codeType == CodeType.NET && it.handleCode == e.code
                    }
                    if (handler == null) {
                        DoubleResult.Fail(e.code, e.message, e.data as? List<HappyReturnItems>)
                    } else {
                        // Re-parses the raw error body because e.data is untyped; a null or
                        // unparsable body leaves errorResponse null.
                        val errorResponse: ResponseData<List<HappyReturnItems>>? = Gson().fromJson(
                            e.oriString,
                            object : TypeToken<ResponseData<List<HappyReturnItems>>>() {}.type
                        )
                        // Round-trips the data through JSON to turn Gson's generic maps into
                        // HappyReturnItems; a null data serialises to "null" and comes back as
                        // null.
                        val errorData: List<HappyReturnItems>? = Gson().fromJson(
                            Gson().toJson(errorResponse?.data),
                            object : TypeToken<List<HappyReturnItems>>() {}.type
                        )
                        val handleType = handler.handle(e.code, e.message, errorData, call.request())

                        when (handleType) {
                            HandleType.RETRY -> {
                                // Repeat the request with a copy of the call carrying the same headers
                                try {
                                    // A Retrofit Call runs only once, so the retry uses a clone.
                                    // There is one retry only, and the handlers are not consulted
                                    // again for it.
                                    val retryCall = call.clone()
                                    for (header in call.request().headers) {
                                        retryCall.request().headers.add(header.first, header.second)
                                    }
                                    val retryResponse =
                                        suspendCancellableCoroutine<ResponseData<List<HappyReturnItems>>> { cont ->
                                            retryCall.enqueue(object : Callback<ResponseData<List<HappyReturnItems>>> {
                                                override fun onResponse(
                                                    call: Call<ResponseData<List<HappyReturnItems>>>,
                                                    response: Response<ResponseData<List<HappyReturnItems>>>
                                                ) {
                                                    val responseBody = response.body()
                                                    if (response.isSuccessful && responseBody != null) {
                                                        cont.resume(responseBody)
                                                    } else {
                                                        cont.resumeWithException(HttpException(response))
                                                    }
                                                }

                                                override fun onFailure(
                                                    call: Call<ResponseData<List<HappyReturnItems>>>,
                                                    t: Throwable
                                                ) {
                                                    cont.resumeWithException(t)
                                                }
                                            })
                                        }

                                    // A retried response is not checked against the BIZ handlers;
                                    // successCode below still decides whether it counts as
                                    // success.
                                    DoubleResult.Success(retryResponse.code, retryResponse.message, retryResponse.data)
                                } catch (retryError: FlashErrorResponseX) {
                                    DoubleResult.Fail(
                                        retryError.code,
                                        retryError.message,
                                        retryError.data as? List<HappyReturnItems>
                                    )
                                } catch (retryError: IOException) {
                                    DoubleResult.Error(retryError)
                                } catch (retryError: Throwable) {
                                    DoubleResult.Error(retryError)
                                }
                            }
                            // Flagged so the Fail branch below skips its toast and callers can
                            // tell the handler has dealt with it.
                            HandleType.INTERCEPT -> DoubleResult.Fail(
                                e.code,
                                e.message,
                                e.data as? List<HappyReturnItems>
                            ).apply { intercepted = true }
                            else -> DoubleResult.Fail(e.code, e.message, e.data as? List<HappyReturnItems>)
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
                // Transport success is not business success: any code other than 1 becomes a Fail
                // that still carries the data.
                if (result.code == successCode) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (toastFail) {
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
                if (toastFail && !result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Unlike a non-1 success code, this Fail always drops the data, including data
                // from the error body.
                SingleResult.Fail<List<HappyReturnItems>>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (toastError) {
                    val exception = result.exception
                    // Connectivity failures get a generic message instead of the exception text.
                    if (exception is SocketException || exception is UnknownHostException ||
                        exception is ConnectException || exception is TimeoutException
                    ) {
                        val applicationContext: Context = ExpressApplication.instance().applicationContext
                        Toast.makeText(
                            applicationContext,
                            applicationContext.getString(R.string.network_is_unreachable, 1),
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (exception is CancellationException) {
                        // A cancelled coroutine lands here as an Error through the Throwable
                        // catch; it is logged and never shown to the user.
                        Log.e("jobcancel", "${call.request().url} ${exception.message}")
                    } else {
                        // An exception without a message produces no toast.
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
