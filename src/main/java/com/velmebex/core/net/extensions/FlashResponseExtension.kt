package com.velmebex.core.net.extensions

import android.widget.Toast
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.ResponseData
import com.velmebex.core.net.call.FlashErrorResponse
import com.velmebex.express.my.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs the call and returns its body, or null when it failed.
 *
 * An error status becomes FlashErrorResponse with the error body parsed as [type] (the HTTP status
 * and reason when the body does not parse); a failed request stays an IOException.
 * @param shouldNotify toast the failure here (the server's message, or "network unreachable")
 * @param cancelable cancel the HTTP request when the calling coroutine is cancelled
 * @param throwError rethrow the failure to the caller after any toast instead of returning null
 */
suspend fun <T : Any> Call<T>.awaitFlashResponse(
    shouldNotify: Boolean = true,
    cancelable: Boolean = false,
    throwError: Boolean = false,
    type: Type = object : TypeToken<ResponseData<Any>>() {}.type
): T? {
    return try {
        suspendCancellableCoroutine { cont ->
            if (cancelable) {
                cont.invokeOnCancellation { cancel() }
            }
            enqueue(object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    cont.resumeWithException(t)
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null) {
                            cont.resume(body)
                        } else {
                            cont.resumeWithException(IOException("Empty response body"))
                        }
                    } else {
                        val err = response.errorBody()?.string()
                        val errorResponse: ResponseData<*>? = try {
                            Gson().fromJson(err, type)
                        } catch (e: Exception) {
                            null
                        }
                        cont.resumeWithException(
                            FlashErrorResponse(
                                errorResponse ?: ResponseData(response.code(), response.message(), null)
                            )
                        )
                    }
                }
            })
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (shouldNotify) {
            val context = ExpressApplication.instance().applicationContext
            val message = when (e) {
                is FlashErrorResponse -> e.errorResponse.message
                is IOException -> context.getString(R.string.network_is_unreachable)
                else -> e.message
            }
            if (message != null) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        }
        if (throwError) {
            throw e
        }
        null
    }
}
