package results

import androidx.lifecycle.LifecycleOwner

/**
 * Object forms of the result callbacks (see result.onSuccess / onFail / onResponse).
 * httpCode is 200 for a delivered success; 0 where the result does not carry it.
 */
interface OnSuccessHandler<T> {
    fun handle(httpCode: Int, code: Int, message: String, data: T?)
}

interface OnFailHandler {
    fun handle(httpCode: Int, code: Int, message: String, data: Any?)
}

/**
 * Called once per result, whatever its kind: doSomethingStart, then doSomethingStop.
 */
interface OnResponseHandler {
    val dialogHost: LifecycleOwner

    fun doSomethingStart()

    fun doSomethingStop()
}
