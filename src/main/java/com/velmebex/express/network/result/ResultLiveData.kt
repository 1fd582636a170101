package com.velmebex.express.network.result

import androidx.lifecycle.MutableLiveData
import com.velmebex.core.netx.SingleResult

/**
 * The LiveData a view model posts its request results on; screens observe it with ResultObserver.
 */
class ResultLiveData<T> : MutableLiveData<SingleResult<T>>()

/**
 * Hands a request's result on as the value of a ResultLiveData, as it came from the repository
 * (a result whose data may be null is the same result: SingleResult carries its data as T?).
 */
@Suppress("FunctionName", "UNCHECKED_CAST")
fun <T> ResultSuccess(result: SingleResult<T?>): SingleResult<T> = result as SingleResult<T>
