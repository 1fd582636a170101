package com.velmebex.core.netx.extensions

import android.widget.Toast
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs the call and returns its body. An error status throws FlashErrorResponseX with the code,
 * message and data of the error body (or the HTTP status when the body is not a ResponseData) and
 * the raw body in oriString; a failed request or an empty body throws IOException. Code handlers
 * are left to the caller.
 */
suspend fun <T : Any> Call<ResponseData<T>>.awaitCallResultX(): ResponseData<T> {
    return suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { cancel() }
        enqueue(object : Callback<ResponseData<T>> {
            override fun onFailure(call: Call<ResponseData<T>>, t: Throwable) {
                cont.resumeWithException(t)
            }

            override fun onResponse(call: Call<ResponseData<T>>, response: Response<ResponseData<T>>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        cont.resume(body)
                    } else {
                        cont.resumeWithException(IOException("Empty response body"))
                    }
                } else {
                    val err = response.errorBody()?.string()
                    val errResp: ResponseData<Any>? = try {
                        Gson().fromJson(err, object : TypeToken<ResponseData<Any>>() {}.type)
                    } catch (e: Exception) {
                        null
                    }
                    cont.resumeWithException(
                        if (errResp != null) {
                            FlashErrorResponseX(errResp.code, errResp.message, errResp.data, err)
                        } else {
                            FlashErrorResponseX(response.code(), response.message(), null, err)
                        }
                    )
                }
            }
        })
    }
}

/**
 * Runs the call through doubleResult (code handlers, retry, toasts) and keeps business code 1 as
 * the only Success: a body with another code becomes Fail, with a toast when toastFail is set.
 */
suspend fun <T : Any> Call<ResponseData<T>>.singleResult(
    toastFail: Boolean = true,
    toastError: Boolean = true
): SingleResult<T> {
    val successCode = 1
    return when (val result = doubleResult<T, Any>(toastFail, toastError)) {
        is DoubleResult.Success -> {
            if (result.code == successCode) {
                SingleResult.Success(result.code, result.message, result.data)
            } else {
                if (toastFail) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext, result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                SingleResult.Fail(result.code, result.message, result.data)
            }
        }
        is DoubleResult.Fail -> SingleResult.Fail<T>(result.code, result.message, result.data).apply {
            intercepted = result.intercepted
        }
        is DoubleResult.Error -> SingleResult.Error(result.exception)
    }
}
