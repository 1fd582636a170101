package com.velmebex.express.placeorder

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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Retrofit

class PlaceOrderDataSource {

    private lateinit var retrofit2: Retrofit
    private lateinit var retrofit: Retrofit

    suspend fun rateBatch(
        body: RateBatchBody
    ): SingleResult<Rates> {
        // code treated as success, toast on business failures, toast on exceptions
        val successCode = 1
        val toast = false
        val checkException = true

        val call = retrofit2.create(PlaceOrderApi::class.java).rateBatch(body)
        val handles = AppConfigHolder.appConfig().specifiedCodeHandlers()

        val result: DoubleResult<Rates> = try {
            val response = suspendCancellableCoroutine<ResponseData<Rates>> { continuation ->
                call.enqueue(RateBatchCallback(continuation))
            }
            if (!handles.isNullOrEmpty()) {
                // a handler registered for the business code is notified; the response is kept as it is
                val handle = handles.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == response.code
                }
                handle?.handle(response.code, response.message, response.data, call.request())
            }
            DoubleResult.Success(response.code, response.message, response.data)
        } catch (e: FlashErrorResponseX) {
            if (handles.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data as? Rates)
            } else {
                // Only the first network handler whose code matches is consulted. If none matches,
                // the error becomes a plain Fail with no re-parsing.
                val handle = handles.firstOrNull {
                    it.codeType == CodeType.NET && it.handleCode == e.code
                }
                if (handle == null) {
                    DoubleResult.Fail(e.code, e.message, e.data as? Rates)
                } else {
                    // The raw error body is parsed again because the thrown error carries untyped
                    // data; round-tripping it through JSON turns it into a Rates object for the
                    // handler.
                    val response: ResponseData<Any>? =
                        Gson().fromJson(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    val data: Rates? =
                        Gson().fromJson(Gson().toJson(response?.data), object : TypeToken<Rates>() {}.type)
                    when (handle.handle(e.code, e.message, data, call.request())) {
                        HandleType.RETRY -> {
                            try {
                                // A Retrofit call can run only once, so the retry uses a clone.
                                // Only this single retry is made, and its own failure is never
                                // passed back to the handlers.
                                val retryCall = call.clone()
                                for (headerPair in call.request().headers()) {
                                    retryCall.request().headers().newBuilder()
                                        .add(headerPair.first, headerPair.second)
                                }
                                val retryResponse =
                                    suspendCancellableCoroutine<ResponseData<Rates>> { continuation ->
                                        retryCall.enqueue(RetryContinuationCallback(continuation))
                                    }
                                DoubleResult.Success(
                                    retryResponse.code,
                                    retryResponse.message,
                                    retryResponse.data
                                )
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? Rates)
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }

                        HandleType.INTERCEPT -> {
                            // Marking the failure as intercepted suppresses the failure toast
                            // below. The flag is also carried into the returned result.
                            DoubleResult.Fail(e.code, e.message, e.data as? Rates).apply {
                                intercepted = true
                            }
                        }

                        else -> DoubleResult.Fail(e.code, e.message, e.data as? Rates)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            // Catching Throwable also catches coroutine cancellation, so a cancelled request
            // returns as an Error instead of propagating.
            DoubleResult.Error(e)
        }

        return when (result) {
            is DoubleResult.Success -> {
                // A response that parses successfully is still a business failure unless its code
                // equals successCode. For example, code 0 with a message becomes
                // SingleResult.Fail.
                val handlesResult = when (result.code) {
                    successCode -> {
                        SingleResult.Success(
                            result.code, result.message, result.data
                        )
                    }

                    else -> {
                        if (toast) {
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                result.message
                                ,
                                Toast.LENGTH_LONG
                            ).show()
                        }

                        SingleResult.Fail(result.code, result.message, result.data)
                    }
                }
                handlesResult
            }

            is DoubleResult.Fail -> {
                if (toast) {

                    if (!result.intercepted) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            result.message
                            ,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // Failure data is not passed on. Callers get only the code, the message and the
                // intercepted flag.
                SingleResult.Fail<Rates>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }

            is DoubleResult.Error -> {

                if (checkException) {
                    when (result.exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                            val context = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                context,
                                context.getString(R.string.network_is_unreachable, 1),
                                Toast.LENGTH_LONG
                            ).show()
                        }

                        is CancellationException -> {
                            // Cancellation is only logged, so an abandoned request never shows a
                            // toast.
                            Log.e("jobcancel", "${call.request().url()} ${result.exception.message}")
                        }

                        else -> {
                            // Other exceptions show a toast only when they carry a message.
                            result.exception.message?.let {
                                Toast.makeText(
                                    ExpressApplication.instance().applicationContext,
                                    it
                                    ,
                                    Toast.LENGTH_LONG
                                ).show()
                            }

                        }
                    }
                }

                SingleResult.Error(result.exception)
            }

        }
    }


}
