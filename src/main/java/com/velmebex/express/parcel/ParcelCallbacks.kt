package com.velmebex.express.parcel

import com.velmebex.core.netx.call.FlashErrorResponseX
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Bridges a Retrofit callback into the suspended requests of ParcelDataSource, as its ParcelCallback
 * does: a 2xx answer resumes with the body; another status resumes with FlashErrorResponseX carrying
 * the raw error body; a failed call resumes with its exception.
 */
class ResponseCallback<T>(private val cont: CancellableContinuation<T>) : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            response.body()?.let { cont.resume(it) } ?: cont.resumeWithException(NullPointerException("Response's body is null!"))
        } else {
            cont.resumeWithException(
                FlashErrorResponseX(response.code(), response.message(), null, response.errorBody()?.string())
            )
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        cont.resumeWithException(t)
    }
}

/** The same bridge for a retried request. */
typealias RetryCallback<T> = ResponseCallback<T>

/** The same bridge for the phone detail request. */
typealias ParcelApiCallback<T> = ResponseCallback<T>

/** The same bridge for the retried phone detail request. */
typealias ParcelRetryCallback<T> = ResponseCallback<T>
