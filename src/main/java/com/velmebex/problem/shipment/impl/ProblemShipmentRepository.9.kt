package com.velmebex.problem.shipment.impl

import android.util.Log
import android.widget.Toast
import api.ProblemShipmentApi
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeHandler
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.problem.shipment.api.data.SmsBody
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import service.ProblemShipmentService
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

class ProblemShipmentRepository(private val retrofit: Retrofit) : ProblemShipmentService {

    override suspend fun smsCode(body: SmsBody): SingleResult<out Any> {
        val call = retrofit.create(ProblemShipmentApi::class.java).smsCode(body)
        val specifiedCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val showToast = true
        val expectedCode = 1
        val showNetworkError = true
        val result: DoubleResult<*> = try {
            val r: ResponseData<*> = awaitBody(call)
            if (!specifiedCodeHandlers.isNullOrEmpty()) {
                // A matching business-code handler is notified; its result does not change the outcome
                specifiedCodeHandlers.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == r.code
                }?.handle(r.code, r.message, r.data, call.request())
            }
            DoubleResult.Success(r.code, r.message, r.data)
        } catch (e: FlashErrorResponseX) {
            // Error responses go only to NET-type handlers, which may retry or intercept. Business
            // codes in a successful body go only to BIZ handlers.
            failFromResponse(call, specifiedCodeHandlers, e)
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (t: Throwable) {
            DoubleResult.Error(t)
        }
        return when (result) {
            is DoubleResult.Success -> if(result.code == expectedCode) {
                SingleResult.Success(result.code, result.message, result.data)
            } else {
                if (showToast) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                SingleResult.Fail(result.code, result.message, result.data)
            }
            is DoubleResult.Fail -> {
                if (showToast && !result.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                }
                // Data is dropped here, unlike the non-1 code branch above.
                SingleResult.Fail<Any>(result.code, result.message, null)
                    .apply { intercepted = result.intercepted }
            }
            is DoubleResult.Error -> {
                if (showNetworkError) {
                    when (val e = result.exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                            val context = ExpressApplication.instance().applicationContext
                            Toast.makeText(context, context.getString(ResourceIds.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        }
                        is CancellationException -> {
                            Log.e("jobcancel", "${call.request().url} ${e.message}")
                        }
                        else -> {
                            val message = e.message
                            // Exceptions without a message show nothing.
                            if (message != null) {
                                Toast.makeText(ExpressApplication.instance().applicationContext, message, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                SingleResult.Error(result.exception)
            }
        }
    }

    /** Enqueues the call and suspends until its callback delivers the body or a failure. */
    private suspend fun awaitBody(call: Call<ResponseData<*>>): ResponseData<*> =
        suspendCancellableCoroutine { continuation ->
            call.enqueue(object : Callback<ResponseData<*>> {
                override fun onResponse(call: Call<ResponseData<*>>, response: Response<ResponseData<*>>) {
                    // A missing body makes `!!` throw, and runCatching hands that
                    // NullPointerException to the caller, where it becomes DoubleResult.Error.
                    continuation.resumeWith(runCatching { response.body()!! })
                }

                override fun onFailure(call: Call<ResponseData<*>>, t: Throwable) {
                    continuation.resumeWith(Result.failure(t))
                }
            })
        }

    private suspend fun failFromResponse(
        call: Call<ResponseData<*>>,
        specifiedCodeHandlers: List<CodeHandler>,
        e: FlashErrorResponseX
    ): DoubleResult<*> {
        // With no handlers registered, an error response becomes a plain Fail without parsing
        // oriString.
        if (specifiedCodeHandlers.isEmpty()) {
            return DoubleResult.Fail(e.code, e.message, e.data)
        }
        val handler = specifiedCodeHandlers.firstOrNull {
            it.codeType == CodeType.NET && it.handleCode == e.code
        } ?: return DoubleResult.Fail(e.code, e.message, e.data)
        // The handler gets data re-parsed from the raw error string. The Gson round trip turns it
        // into plain maps, lists and primitives. If oriString parses to null, origin is null and
        // the handler receives null.
        val origin: ResponseData<*>? = Gson().fromJson(e.oriString, object : TypeToken<ResponseData<*>>() {}.type)
        val j = Gson().fromJson<Any>(Gson().toJson(origin?.data), object : TypeToken<Any>() {}.type)
        val type = handler.handle(e.code, e.message, j, call.request())
        return when (type) {
            // A retry's outcome replaces this failure. A retried Success still has to pass the
            // expectedCode check in smsCode.
            HandleType.RETRY -> retryCall(call)
            // Setting intercepted suppresses the failure toast in smsCode and is copied onto the
            // returned SingleResult.Fail.
            HandleType.INTERCEPT -> DoubleResult.Fail(e.code, e.message, e.data).apply { intercepted = true }
            else -> DoubleResult.Fail(e.code, e.message, e.data)
        }
    }

    /** Re-sends a clone of the call with the original request headers copied over. */
    private suspend fun retryCall(call: Call<ResponseData<*>>): DoubleResult<*> {
        return try {
            // A Retrofit Call can be executed only once, so the retry sends a clone rather than
            // the original call.
            val call1 = call.clone()
            val headers = call.request().headers
            for (index in 0 until headers.size) {
                call1.request().headers.add(headers.name(index), headers.value(index))
            }
            awaitBody(call1).let { DoubleResult.Success(it.code, it.message, it.data) }
        } catch (e: FlashErrorResponseX) {
            DoubleResult.Fail(e.code, e.message, e.data)
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (t: Throwable) {
            DoubleResult.Error(t)
        }
    }
}
