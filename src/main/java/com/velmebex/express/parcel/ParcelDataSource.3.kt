package com.velmebex.express.parcel

import android.util.Log
import android.widget.Toast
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
import com.velmebex.express.record.data.ParcelInfoData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Retrofit
import java.io.IOException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ParcelDataSource(private val retrofit: Retrofit) {

    /**
     * 查询面单信息
     * @param pno 快件号
     */
    suspend fun parcelDetailV3(pno: String): com.velmebex.core.netx.SingleResult<ParcelInfoData> {
        val api = retrofit.create(ParcelApi::class.java)
        val call = api.parcelDetailV3(pno)

        val handlers = AppConfigHolder.instance.appConfig().specifiedCodeHandlers()
        val showToastForBusyError = true
        val showToastForNetworkError = true
        val succeedCode = 1

        // This covers every outcome: a non-2xx reply goes to the handlers, and any other throwable
        // becomes an Error.
        val doubleResult: com.velmebex.core.netx.DoubleResult<ParcelInfoData> = try {
            val response = awaitResponse(call)
            // A handler registered for this business code is notified; the response is returned unchanged
            if (!handlers.isNullOrEmpty()) {
                handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == response.code }
                    ?.handle(response.code, response.message, response.data, call.request())
            }
            com.velmebex.core.netx.DoubleResult.Success(response.code, response.message, response.data)
        } catch (flashErrorResponseX: FlashErrorResponseX) {
            handleFlashError(flashErrorResponseX, call, handlers)
        } catch (ioEx: IOException) {
            com.velmebex.core.netx.DoubleResult.Error(ioEx)
        } catch (e: Throwable) {
            com.velmebex.core.netx.DoubleResult.Error(e)
        }

        // Only business code 1 counts as success. Any other code toasts the server message but
        // still returns its data in Fail.
        val result: SingleResult<ParcelInfoData> = when (doubleResult) {
            is DoubleResult.Success<ParcelInfoData> -> if (doubleResult.code == succeedCode) {
                val res = SingleResult.Success<ParcelInfoData>(doubleResult.code, doubleResult.message, doubleResult.data)
                res
            } else {
                if (showToastForBusyError) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, doubleResult.message, Toast.LENGTH_LONG).show()
                }
                SingleResult.Fail<ParcelInfoData>(doubleResult.code, doubleResult.message, doubleResult.data)
            }
            is DoubleResult.Fail<ParcelInfoData> -> {
                if (showToastForBusyError && !doubleResult.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, doubleResult.message, Toast.LENGTH_LONG).show()
                }
                SingleResult.Fail<ParcelInfoData>(doubleResult.code, doubleResult.message, null).apply { intercepted = doubleResult.intercepted }
            }
            is DoubleResult.Error -> {
                if (showToastForNetworkError) {
                    when (doubleResult.exception) {
                        is SocketException, is UnknownHostException, is java.net.ConnectException, is java.util.concurrent.TimeoutException -> {
                            val ct = ExpressApplication.instance().applicationContext
                            Toast.makeText(ct, ct.getString(ResourceIds.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        }
                        is CancellationException -> {
                            // Cancellation is logged only, so the user sees no toast for a job
                            // that was stopped.
                            Log.e("jobcancel", call.request().url.toString() + " " + doubleResult.exception.message)
                        }
                        else -> {
                            // Other errors toast only when the exception has a message.
                            doubleResult.exception.message?.run { Toast.makeText(ExpressApplication.instance().applicationContext, this, Toast.LENGTH_LONG).show() }
                        }
                    }
                }
                SingleResult.Error(doubleResult.exception)
            }
        }

        return result
    }

    /**
     * Bridges the callback into a suspend call. It returns the body on 2xx and throws on anything
     * else.
     */
    private suspend fun awaitResponse(call: Call<ResponseData<ParcelInfoData>>): ResponseData<ParcelInfoData> =
        suspendCancellableCoroutine { continuation ->
            call.enqueue(ParcelCallback(continuation))
        }

    private suspend fun handleFlashError(
        x: FlashErrorResponseX,
        call: Call<ResponseData<ParcelInfoData>>,
        handlers: List<CodeHandler>
    ): DoubleResult<ParcelInfoData> {
        // With no handlers registered, an HTTP error is a plain, non-intercepted Fail.
        if (handlers.isEmpty()) {
            return DoubleResult.Fail(x.code, x.message, x.data as? ParcelInfoData)
        }

        // Only NET handlers match HTTP error codes. BIZ handlers are matched against business
        // codes at the call site instead.
        val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == x.code }
            ?: return DoubleResult.Fail(x.code, x.message, x.data as? ParcelInfoData)

        // The handler's data is parsed again from the raw error body, not taken from x.data. The
        // toJson/fromJson round trip turns the generic data into ParcelInfoData, and a missing
        // body gives null.
        val errorResponse: ResponseData<ParcelInfoData>? =
            Gson().fromJson(x.oriString, object : TypeToken<ResponseData<ParcelInfoData>>() {}.type)
        val handlerData = Gson().fromJson<ParcelInfoData>(
            Gson().toJson(errorResponse?.data),
            object : TypeToken<ParcelInfoData>() {}.type
        )

        val request = call.request()
        // A handler that returns no HandleType leaves the failure unhandled.
        val type = handler.handle(x.code, x.message, handlerData, request)
            ?: return DoubleResult.Fail(x.code, x.message, x.data as? ParcelInfoData)

        val doubleResult: DoubleResult<ParcelInfoData> = when (type) {
            HandleType.RETRY -> {
                try {
                    // A Retrofit Call can be executed only once, so the retry goes through a
                    // clone.
                    val dupCall = call.clone()
                    // The repeated request carries over every header of the original one
                    for ((name, value) in call.request().headers) {
                        dupCall.request().headers.add(name, value)
                    }
                    // The retry's outcome replaces the original failure, and handlers are not
                    // consulted again, so a retry happens at most once.
                    val response = awaitResponse(dupCall)
                    DoubleResult.Success(response.code, response.message, response.data)
                } catch (retryError: FlashErrorResponseX) {
                    DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? ParcelInfoData)
                } catch (ioEx: IOException) {
                    DoubleResult.Error(ioEx)
                } catch (t: Throwable) {
                    DoubleResult.Error(t)
                }
            }
            // Intercepted failures are returned without a toast, because the handler has already
            // dealt with them.
            HandleType.INTERCEPT -> DoubleResult.Fail<ParcelInfoData>(x.code, x.message, x.data as? ParcelInfoData).apply { intercepted = true }
            HandleType.NORMAL -> DoubleResult.Fail<ParcelInfoData>(x.code, x.message, x.data as? ParcelInfoData)
            else -> DoubleResult.Fail<ParcelInfoData>(x.code, x.message, x.data as? ParcelInfoData)
        }
        return doubleResult
    }

    private data class ParcelCallback(val cont: kotlinx.coroutines.CancellableContinuation<ResponseData<ParcelInfoData>>) : retrofit2.Callback<ResponseData<ParcelInfoData>> {
        override fun onResponse(call: Call<ResponseData<ParcelInfoData>>, response: retrofit2.Response<ResponseData<ParcelInfoData>>) {
            if (response.isSuccessful) {
                cont.resume(response.body()!!)
            } else {
                // Non-2xx responses become FlashErrorResponseX carrying the raw error body for
                // handleFlashError.
                cont.resumeWithException(FlashErrorResponseX(response.code(), response.message(), null, response.errorBody()!!.string()))
            }
        }

        override fun onFailure(call: Call<ResponseData<ParcelInfoData>>, t: Throwable) {
            cont.resumeWithException(t)
        }
    }

}
