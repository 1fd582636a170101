package com.velmebex.express.placeorder

import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Bridges a Retrofit callback into the suspended request of PlaceOrderDataSource: a 2xx answer with a
 * body resumes with the body; any other status or an empty body resumes with an HttpException, and
 * a failed call with its exception.
 */
class ContinuationCallback<T>(private val cont: CancellableContinuation<T>) : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            cont.resume(body)
        } else {
            cont.resumeWithException(HttpException(response))
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        cont.resumeWithException(t)
    }
}

/** The same bridge for the retried request. */
typealias RetryContinuationCallback<T> = ContinuationCallback<T>

/** The same bridge for the rate request. */
typealias RateBatchCallback<T> = ContinuationCallback<T>

/** The same bridge for the relation request. */
typealias RelationCallback<T> = ContinuationCallback<T>

/** The same bridge for the retried relation request. */
typealias RetryCallback<T> = ContinuationCallback<T>

/**
 * The bridge for calls declared with a nullable body type (the KA submit): resumes with the
 * non-null body, as ContinuationCallback does.
 */
class ResponseCallBack<T : Any>(private val cont: CancellableContinuation<T>) : Callback<T?> {
    override fun onResponse(call: Call<T?>, response: Response<T?>) {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            cont.resume(body)
        } else {
            cont.resumeWithException(HttpException(response))
        }
    }

    override fun onFailure(call: Call<T?>, t: Throwable) {
        cont.resumeWithException(t)
    }
}

/** The same bridge for the retried KA submit. */
typealias RetryCallBack<T> = ResponseCallBack<T>
