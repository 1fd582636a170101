/*
 * Fetches parcel, COD sign-refund and phone data from ParcelApi through the injected Retrofit and
 * turns each reply into a SingleResult for the caller. Every public suspend method follows the
 * same pipeline. It builds the call and suspends on its async enqueue. A successful body is
 * reported to a matching BIZ code handler. A FlashErrorResponseX goes to a matching NET handler,
 * which can retry once on a cloned call, intercept, or leave a plain failure. The resulting
 * DoubleResult is then mapped to SingleResult, with a toast or a log as a side effect.
 */
package com.velmebex.express.parcel

import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeHandler
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.enterpriseuser.record.CheckCodMsg
import com.velmebex.express.network.qualifiers.FlashGetWayRetrofit
import com.velmebex.express.parcel.data.CheckCodReturnBoy
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import android.content.Context
import com.velmebex.core.net.CodeHandler as SpecifiedCodeHandler
import com.velmebex.express.parcel.data.ParcelDetailBody
import com.velmebex.express.record.data.ParcelInfoData
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.enterpriseuser.record.ParcelListData
import com.velmebex.express.parcel.data.ParcelInfoListBody
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.express.parcel.data.ParcelSearchBody
import com.velmebex.enterpriseuser.record.PhoneDetail

/**
 * Holds no mutable state besides the injected Retrofit. Each method creates its own ParcelApi
 * proxy and Call and reads the code handlers from AppConfigHolder per request, so concurrent
 * requests share only that handler list.
 */
class ParcelDataSource @Inject constructor(
        @FlashGetWayRetrofit private val wayRetrofit: Retrofit
){


    /**
     * Works in two steps. getCheckCodSigneRefundResult produces a DoubleResult without any UI, and
     * the when below maps it to SingleResult. Only a decoded body with code 1 becomes Success. For
     * example, a body with code 0 and message "x" becomes Fail(0, "x", data) after a toast showing
     * "x".
     */
    suspend fun checkCodSigneRefund(body: CheckCodReturnBoy): SingleResult<CheckCodMsg>{
        val call = wayRetrofit.create(ParcelApi::class.java).checkCodSigneRefund(body)
        // The handler list is read at call time, so a config change applies from the next request
        // on.
        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val checkCodsigneResult = getCheckCodSigneRefundResult(call, codeHandlers)
        return when (checkCodsigneResult) {
            is DoubleResult.Success -> {
                // code 1 marks a successful business response
                if (checkCodsigneResult.code == 1) {
                    // Success keeps the body's code, message and data as they arrived.
                    SingleResult.Success<CheckCodMsg>(checkCodsigneResult.code, checkCodsigneResult.message, checkCodsigneResult.data)
                } else {
                    // A body with any code other than 1 is still a decoded reply. The server's own
                    // message is shown, and the data is kept in the Fail.
                    Toast.makeText(ExpressApplication.instance().applicationContext, checkCodsigneResult.message, Toast.LENGTH_LONG).show()
                    SingleResult.Fail<CheckCodMsg>(checkCodsigneResult.code, checkCodsigneResult.message, checkCodsigneResult.data)
                }
            }
            is DoubleResult.Fail -> {
                // A Fail that a NET handler marked as intercepted skips the toast. The flag is
                // copied onto the SingleResult so the caller can tell the two kinds of Fail apart.
                if (!checkCodsigneResult.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, checkCodsigneResult.message, Toast.LENGTH_LONG).show()
                }
                // Transport-level failures always carry null data, unlike the business-code Fail
                // above, which keeps the body's data.
                SingleResult.Fail<CheckCodMsg>(checkCodsigneResult.code, checkCodsigneResult.message, null).apply {
                    intercepted = checkCodsigneResult.intercepted
                }
            }
            is DoubleResult.Error -> {
                val exception = checkCodsigneResult.exception
                // Socket, DNS, connect and timeout errors all share one localized unreachable
                // message instead of the raw exception text.
                if (exception is SocketException || exception is UnknownHostException
                        || exception is ConnectException || exception is SocketTimeoutException || exception is TimeoutException) {
                    val applicationContext = ExpressApplication.instance().applicationContext
                    Toast.makeText(applicationContext,
                            applicationContext.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                } else if (exception is CancellationException) {
                    // Coroutine cancellation reaches this branch as a CancellationException caught
                    // by the fetch's Throwable catch. It is only logged together with the request
                    // URL and never shown to the user.
                    Log.e("jobcancel", "${call.request().url} ${exception.message}")
                } else {
                    // Any other exception is toasted only when it has a message; an exception
                    // without a message produces no toast.
                    exception.message?.let {
                        Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
                    }
                }
                // The exception object is returned as it is, so callers can still branch on its
                // type.
                SingleResult.Error(exception)
            }
        }
    }

    /**
     * Runs the request and classifies the outcome. A decoded body becomes Success whatever its
     * code. A FlashErrorResponseX becomes Fail, possibly after a retry. Any other throwable
     * becomes Error. The awaitResponse extension resumes a non-2xx reply with Retrofit's
     * HttpException. That exception is not an IOException, so it ends in the final Throwable catch
     * as Error.
     */
    private suspend fun getCheckCodSigneRefundResult(
            call: Call<ResponseData<CheckCodMsg>>,
            codeHandlers: List<CodeHandler>
    ) : DoubleResult<CheckCodMsg> {
        return try {
            val data = call.awaitResponse()
            // BIZ handlers are matched on the body's code and only notified. Their return value is
            // ignored, and the Success below is built from the unchanged response.
            if (!codeHandlers.isNullOrEmpty()) {
                codeHandlers.find { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                        ?.handle(data.code, data.message, data.data, call.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch(e: FlashErrorResponseX){
            // With an empty handler list there is nothing to consult, so the error maps straight
            // to Fail with its own code, message and data.
            if (codeHandlers.isEmpty()) {
                return DoubleResult.Fail<CheckCodMsg>(e.code, e.message, e.data)
            }
            // Only the first handler whose type is NET and whose code equals the HTTP error code
            // is used. Without a match, a plain Fail is returned early.
            val handler = codeHandlers.find { it.codeType == CodeType.NET && it.handleCode == e.code }
                    ?: return DoubleResult.Fail<CheckCodMsg>(e.code, e.message, e.data)
            // The raw error text is parsed as a ResponseData envelope, and its data is serialized
            // and parsed again as CheckCodMsg for the handler. A null oriString or null data
            // yields null, because Gson returns null for null input and for the JSON text null. A
            // malformed body makes Gson throw inside this catch block, and that exception leaves
            // the method, since sibling catches do not cover it.
            val errorData: ResponseData<CheckCodMsg>? = Gson().fromJson(e.oriString,
                    object : TypeToken<ResponseData<CheckCodMsg>>() {}.type)
            val handlerData: CheckCodMsg? = Gson().fromJson(Gson().toJson(errorData?.data),
                    object : TypeToken<CheckCodMsg>() {}.type)
            // The HandleType decides the result. RETRY resends once, INTERCEPT returns a Fail
            // flagged as intercepted, and every other type returns a plain Fail.
            when (handler.handle(e.code, e.message, handlerData, call.request())) {
                HandleType.RETRY -> try {
                    // A Retrofit Call can be executed only once, so the retry uses a clone
                    // carrying the same request. The retry's outcome is not passed through the
                    // handlers again, so a second error cannot start another retry.
                    val cloneRequest = call.clone()
                    cloneRequest.awaitResponse().run {
                        DoubleResult.Success(code, message, data)
                    }
                } catch (retryError: FlashErrorResponseX) {
                    DoubleResult.Fail<CheckCodMsg>(retryError.code, retryError.message, retryError.data)
                } catch (retryError: IOException) {
                    DoubleResult.Error(retryError)
                } catch (retryError: Throwable) {
                    DoubleResult.Error(retryError)
                }
                // Setting intercepted here is what suppresses the toast later in
                // checkCodSigneRefund.
                HandleType.INTERCEPT -> DoubleResult.Fail<CheckCodMsg>(e.code, e.message, e.data).apply { intercepted = true }
                else -> DoubleResult.Fail<CheckCodMsg>(e.code, e.message, e.data)
            }
        } catch (e: IOException){
            // Both this catch and the Throwable catch produce the same Error, so splitting out
            // IOException does not change the result.
            DoubleResult.Error(e)
        } catch(e: Throwable){
            DoubleResult.Error(e)
        }
    }

    // Suspends until the call completes and hands back its response body
    private suspend fun <T> Call<T>.awaitResponse(): T = suspendCancellableCoroutine { continuation ->
        enqueue(object : Callback<T> {
            // A reply counts only when it is 2xx and has a non-null body. A 2xx reply with an
            // empty body and every non-2xx reply both resume with an HttpException that wraps the
            // response.
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val responseBody = response.body()
                if (response.isSuccessful && responseBody != null) {
                    continuation.resume(responseBody)
                } else {
                    continuation.resumeWithException(HttpException(response))
                }
            }

            // Transport failures are rethrown unchanged at the suspension point, so the caller's
            // catches see the original exception type.
            override fun onFailure(call: Call<T>, t: Throwable) {
                continuation.resumeWithException(t)
            }
        })
    }



    /**
     * 运单信息
     */
    suspend fun parcelDetail(
        body: ParcelDetailBody
    ): SingleResult<ParcelInfoData> {
        // data holds the running outcome and is overwritten as the error path proceeds. error
        // keeps the FlashErrorResponseX, so handler processing happens after the try block,
        // outside its catches.
        var data: DoubleResult<ParcelInfoData>
        var error: FlashErrorResponseX? = null
        val call = wayRetrofit.create(ParcelApi::class.java).parcelDetail(body)
        // The same handler list serves both the BIZ lookup inside the try and the NET lookup after
        // it.
        val specifiedCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        try {
            // The request is awaited through ResponseCallback. Whatever exception it resumes with
            // is sorted by the catches below.
            val responseData: ResponseData<ParcelInfoData> = suspendCancellableCoroutine { continuation ->
                call.enqueue(ResponseCallback(continuation))
            }
            if (!specifiedCodeHandlers.isNullOrEmpty()) {
                val specifiedCodeHandler: SpecifiedCodeHandler? = specifiedCodeHandlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == responseData.code }
                // A business-code handler is only notified; the response is returned as it came.
                specifiedCodeHandler?.handle(
                    responseData.code,
                    responseData.message,
                    responseData.data,
                    call.request()
                )
            }
            // The BIZ handler's return value is ignored; the original response becomes the
            // Success.
            data = DoubleResult.Success(responseData.code, responseData.message, responseData.data)
        } catch (e: FlashErrorResponseX) {
            // A Fail is recorded first. It remains the result only if no NET handler matches the
            // code.
            data = DoubleResult.Fail(e.code, e.message, e.data)
            // Only FlashErrorResponseX is kept for the handler stage; IOException and other
            // throwables stay as Error and skip it.
            error = e
        } catch (e: IOException) {
            data = DoubleResult.Error(e)
        } catch (e: Throwable) {
            data = DoubleResult.Error(e)
        }
        // This block runs outside the try, so an exception from Gson or from the handler here is
        // not caught and propagates to whoever called parcelDetail.
        if (error != null) {
            // There is no separate empty-list check. firstOrNull on an empty list returns null,
            // which leads to the same plain Fail.
            val specifiedCodeHandler: SpecifiedCodeHandler? = specifiedCodeHandlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == error.code }
            if (specifiedCodeHandler == null) {
                data = DoubleResult.Fail(error.code, error.message, error.data)
            } else {
                // The envelope is parsed as ResponseData<Any>, so data comes back in Gson's
                // generic map or list form. The round trip below keeps it untyped, and the handler
                // receives that generic form, not a ParcelInfoData.
                val responseData = Gson().fromJson<ResponseData<Any>>(
                    error.oriString,
                    object : TypeToken<ResponseData<Any>>() {}.type
                )
                val extraData =
                    Gson().fromJson<Any>(Gson().toJson(responseData?.data), object : TypeToken<Any>() {}.type)
                when (specifiedCodeHandler.handle(error.code, error.message, extraData, call.request())) {
                    HandleType.RETRY -> {
                        try {
                            // The clone resends the same request, because the original Call has
                            // already been executed.
                            val newCall = call.clone()
                            val retryResponseData: ResponseData<ParcelInfoData> =
                                suspendCancellableCoroutine { continuation ->
                                    newCall.enqueue(RetryCallback(continuation))
                                }
                            // A successful retry replaces the earlier Fail even when its body code
                            // is not 1. That code is judged in the mapping below.
                            data = DoubleResult.Success(retryResponseData.code, retryResponseData.message, retryResponseData.data)
                        } catch (e: FlashErrorResponseX) {
                            data = DoubleResult.Fail(e.code, e.message, e.data)
                        } catch (e: IOException) {
                            data = DoubleResult.Error(e)
                        } catch (e: Throwable) {
                            data = DoubleResult.Error(e)
                        }
                    }
                    // The intercepted flag set here later suppresses the failure toast.
                    HandleType.INTERCEPT -> data = DoubleResult.Fail<ParcelInfoData>(error.code, error.message, error.data).also { it.intercepted = true }
                    // NORMAL and every other HandleType give the same plain Fail.
                    HandleType.NORMAL -> data = DoubleResult.Fail(error.code, error.message, error.data)
                    else -> data = DoubleResult.Fail(error.code, error.message, error.data)
                }
            }
        }
        // The mapping follows the same rules as checkCodSigneRefund. Code 1 is Success. Other body
        // codes and non-intercepted failures are toasted. Network errors show the unreachable
        // message, and cancellation is only logged.
        return when (data) {
            is DoubleResult.Success -> {
                if (data.code == 1) {
                    SingleResult.Success(data.code, data.message, data.data)
                } else {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        data.message, Toast.LENGTH_LONG
                    ).show()
                    SingleResult.Fail(data.code, data.message, data.data)
                }
            }
            is DoubleResult.Fail -> {
                if (!data.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        data.message, Toast.LENGTH_LONG
                    ).show()
                }
                // Fail drops the data to null and carries the intercepted flag over to the
                // SingleResult.
                SingleResult.Fail<ParcelInfoData>(data.code, data.message, null).also { it.intercepted = data.intercepted }
            }
            is DoubleResult.Error -> {
                when (val exception = data.exception) {
                    is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                        val applicationContext: Context = ExpressApplication.instance().applicationContext
                        Toast.makeText(
                            applicationContext,
                            applicationContext.getString(
                                R.string.network_is_unreachable, 1
                            ), Toast.LENGTH_LONG
                        ).show()
                    }
                    is CancellationException -> {
                        Log.e("jobcancel", "${call.request().url} ${exception.message}")
                    }
                    else -> {
                        exception.message?.let { message ->
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                message, Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                // The original exception is returned so the caller can inspect it.
                SingleResult.Error(data.exception)
            }
        }
    }


    /**
     * 查询面单信息
     * @param pno 快件号
     */
    suspend fun parcelDetailV3(pno: String): com.velmebex.core.netx.SingleResult<ParcelInfoData> {
        // A new ParcelApi proxy is created on every call; nothing is cached between requests.
        val api = wayRetrofit.create(ParcelApi::class.java)
        val call = api.parcelDetailV3(pno)

        // Reaches the handler list through AppConfigHolder.instance, while the other methods call
        // appConfig() on AppConfigHolder directly.
        val handlers = AppConfigHolder.instance.appConfig().specifiedCodeHandlers()
        // These flags are constant true, so each toast branch below runs whenever its other
        // condition holds.
        val showToastForBusyError = true
        val showToastForNetworkError = true
        val succeedCode = 1

        val doubleResult: com.velmebex.core.netx.DoubleResult<ParcelInfoData> = try {
            // This uses the private awaitResponse overload, which enqueues a ParcelCallback. A
            // non-2xx reply therefore arrives as FlashErrorResponseX and reaches handleFlashError.
            val response = awaitResponse(call)
            // A handler registered for this business code is notified; the response is returned unchanged
            if (!handlers.isNullOrEmpty()) {
                // The first BIZ handler for the body's code is notified, and its HandleType is
                // discarded.
                handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == response.code }
                    ?.handle(response.code, response.message, response.data, call.request())
            }
            com.velmebex.core.netx.DoubleResult.Success(response.code, response.message, response.data)
        } catch (flashErrorResponseX: FlashErrorResponseX) {
            // All handler lookup, parsing and retrying for HTTP errors happens in
            // handleFlashError, which returns the DoubleResult directly.
            handleFlashError(flashErrorResponseX, call, handlers)
        } catch (ioEx: IOException) {
            com.velmebex.core.netx.DoubleResult.Error(ioEx)
        } catch (e: Throwable) {
            com.velmebex.core.netx.DoubleResult.Error(e)
        }

        // Same mapping as the other methods, except each toast is gated by the constant flags
        // above.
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
                // Fail results lose their data here; only code, message and the intercepted flag
                // reach the caller.
                SingleResult.Fail<ParcelInfoData>(doubleResult.code, doubleResult.message, null).apply { intercepted = doubleResult.intercepted }
            }
            is DoubleResult.Error -> {
                if (showToastForNetworkError) {
                    when (doubleResult.exception) {
                        is SocketException, is UnknownHostException, is java.net.ConnectException, is SocketTimeoutException, is java.util.concurrent.TimeoutException -> {
                            val ct = ExpressApplication.instance().applicationContext
                            Toast.makeText(ct, ct.getString(ResourceIds.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        }
                        is CancellationException -> {
                            // Cancellation is logged with the request URL and is never toasted.
                            Log.e("jobcancel", call.request().url.toString() + " " + doubleResult.exception.message)
                        }
                        else -> {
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
     * On the JVM, this member and the generic Call<T>.awaitResponse extension would get the same
     * name and erased parameter list. JvmName gives this one a distinct JVM name, and Kotlin
     * callers still write awaitResponse.
     */
    @JvmName("awaitParcelInfoResponse")
    private suspend fun awaitResponse(call: Call<ResponseData<ParcelInfoData>>): ResponseData<ParcelInfoData> =
        suspendCancellableCoroutine { continuation ->
            call.enqueue(ParcelCallback(continuation))
        }

    /**
     * Resolves an HTTP error into a DoubleResult using the NET handlers. Each plain Fail uses a
     * safe cast of x.data to ParcelInfoData, which yields null when the data has another type.
     */
    private suspend fun handleFlashError(
        x: FlashErrorResponseX,
        call: Call<ResponseData<ParcelInfoData>>,
        handlers: List<CodeHandler>
    ): DoubleResult<ParcelInfoData> {
        // An empty handler list means no lookup; the result is a plain Fail.
        if (handlers.isEmpty()) {
            return DoubleResult.Fail(x.code, x.message, x.data as? ParcelInfoData)
        }

        // The handler must match both NET type and the HTTP code; the first such handler wins.
        val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == x.code }
            ?: return DoubleResult.Fail(x.code, x.message, x.data as? ParcelInfoData)

        // The raw error text is parsed as a typed envelope, and its data is round-tripped to a
        // ParcelInfoData for the handler. A null oriString or null data gives null. A malformed
        // body makes Gson throw, and the exception escapes to parcelDetailV3, whose catches do not
        // cover the FlashErrorResponseX catch block.
        val errorResponse: ResponseData<ParcelInfoData>? =
            Gson().fromJson(x.oriString, object : TypeToken<ResponseData<ParcelInfoData>>() {}.type)
        val handlerData = Gson().fromJson<ParcelInfoData>(
            Gson().toJson(errorResponse?.data),
            object : TypeToken<ParcelInfoData>() {}.type
        )

        val request = call.request()
        // The elvis treats a null HandleType from the handler like a plain Fail.
        val type = handler.handle(x.code, x.message, handlerData, request)
            ?: return DoubleResult.Fail(x.code, x.message, x.data as? ParcelInfoData)

        val doubleResult: DoubleResult<ParcelInfoData> = when (type) {
            HandleType.RETRY -> {
                try {
                    // The retry runs on a clone, because a Call can be executed once. Its errors
                    // are sorted locally and never sent back through the handlers.
                    val dupCall = call.clone()
                    val response = awaitResponse(dupCall)
                    // A successful retry is a Success whatever its body code; parcelDetailV3
                    // judges the code afterwards.
                    DoubleResult.Success(response.code, response.message, response.data)
                } catch (retryError: FlashErrorResponseX) {
                    DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? ParcelInfoData)
                } catch (ioEx: IOException) {
                    DoubleResult.Error(ioEx)
                } catch (t: Throwable) {
                    DoubleResult.Error(t)
                }
            }
            // This is the only branch that sets intercepted, which silences the failure toast in
            // parcelDetailV3.
            HandleType.INTERCEPT -> DoubleResult.Fail<ParcelInfoData>(x.code, x.message, x.data as? ParcelInfoData).apply { intercepted = true }
            // NORMAL and every other HandleType fall through to the same plain Fail.
            HandleType.NORMAL -> DoubleResult.Fail<ParcelInfoData>(x.code, x.message, x.data as? ParcelInfoData)
            else -> DoubleResult.Fail<ParcelInfoData>(x.code, x.message, x.data as? ParcelInfoData)
        }
        return doubleResult
    }

    /**
     * Bridges Retrofit's callback into the continuation, with three outcomes. A 2xx reply with a
     * body resumes with that body. A 2xx reply with a null body resumes with a
     * NullPointerException. Any other status resumes with a FlashErrorResponseX holding the HTTP
     * code and reason, no data, and the raw error body text.
     */
    private data class ParcelCallback(val cont: kotlinx.coroutines.CancellableContinuation<ResponseData<ParcelInfoData>>) : retrofit2.Callback<ResponseData<ParcelInfoData>> {
        override fun onResponse(call: Call<ResponseData<ParcelInfoData>>, response: retrofit2.Response<ResponseData<ParcelInfoData>>) {
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    cont.resume(body)
                } else {
                    cont.resumeWithException(NullPointerException("Response's body is null!"))
                }
            } else {
                // The raw error text goes into oriString, so handleFlashError can parse the
                // server's envelope out of it later.
                cont.resumeWithException(FlashErrorResponseX(response.code(), response.message(), null, response.errorBody()!!.string()))
            }
        }

        /**
         * Network failures are passed through unchanged and end up as Error in the caller.
         */
        override fun onFailure(call: Call<ResponseData<ParcelInfoData>>, t: Throwable) {
            cont.resumeWithException(t)
        }
    }


    /**
     * Fetches a parcel list. The callback, handler and retry logic is written inline instead of
     * through a shared helper. The first attempt and the retry use the same 2xx rule and produce
     * the same exception types.
     */
    suspend fun parcelInfoList(body: ParcelInfoListBody): SingleResult<ParcelListData>{

        val call = wayRetrofit.create(ParcelApi::class.java).parcelInfoList(body)
        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val doubleResult: DoubleResult<ParcelListData> = try {
            // The range 200..299 is the same one Retrofit's isSuccessful uses. A non-2xx reply
            // becomes FlashErrorResponseX, so the handler path below can run.
            val responseData = suspendCancellableCoroutine<ResponseData<ParcelListData>> {
                call.enqueue(object : Callback<ResponseData<ParcelListData>> {
                    override fun onResponse(call: Call<ResponseData<ParcelListData>>, response: Response<ResponseData<ParcelListData>>) {
                        val code = response.code()
                        if (code in 200..299) {
                            val body = response.body()
                            if (body != null) {
                                it.resumeWith(Result.success(body))
                            } else {
                                it.resumeWithException(NullPointerException("Response's body is null!"))
                            }
                        } else {
                            // errorBody()?.string() passes a null oriString when there is no error
                            // body. The parse below then yields null, and so does the handler
                            // data.
                            it.resumeWithException(FlashErrorResponseX(response.code(), response.message(), null, response.errorBody()?.string()))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<ParcelListData>>, t: Throwable) {
                        it.resumeWithException(t)
                    }
                })
            }
            // A matching business-code handler is only notified; the original response is still returned
            if (!codeHandlers.isNullOrEmpty()) {
                // A matching BIZ handler is called with the body's code, message and data, and its
                // result is discarded.
                codeHandlers.firstOrNull { item -> item.codeType == CodeType.BIZ && item.handleCode == responseData.code }
                        ?.handle(responseData.code, responseData.message, responseData.data, call.request())
            }
            DoubleResult.Success(responseData.code, responseData.message, responseData.data)
        } catch (e: FlashErrorResponseX) {
            // No separate empty-list check: firstOrNull on an empty list gives null and therefore
            // a plain Fail.
            val handler = codeHandlers.firstOrNull { item -> item.codeType == CodeType.NET && item.handleCode == e.code }
            if (handler == null) {
                DoubleResult.Fail(e.code, e.message, e.data as? ParcelListData)
            } else {
                // Only this method guards the parse. A JsonParseException, which includes Gson's
                // syntax errors, becomes null, so a malformed error body reaches the handler as
                // null data instead of escaping.
                val responseData: ResponseData<ParcelListData>? = try {
                    Gson().fromJson<ResponseData<ParcelListData>>(e.oriString, object : TypeToken<ResponseData<ParcelListData>>() {}.type)
                } catch (parseError: JsonParseException) {
                    null
                }
                // Re-serializing the parsed data and reading it again as ParcelListData hands the
                // handler a typed object, or null when the envelope had none.
                val handlerData = Gson().fromJson<ParcelListData>(Gson().toJson(responseData?.data), object : TypeToken<ParcelListData>() {}.type)
                when (handler.handle(e.code, e.message, handlerData, call.request())) {
                    HandleType.RETRY -> {
                        try {
                            // The clone is required, because the original Call was already
                            // executed. The retry's errors are mapped directly, without consulting
                            // the handlers again.
                            val cloneCall = call.clone()
                            val responseData2 = suspendCancellableCoroutine<ResponseData<ParcelListData>> {
                                cloneCall.enqueue(object : Callback<ResponseData<ParcelListData>> {
                                    override fun onResponse(call: Call<ResponseData<ParcelListData>>, response: Response<ResponseData<ParcelListData>>) {
                                        val code = response.code()
                                        if (code in 200..299) {
                                            val body = response.body()
                                            if (body != null) {
                                                it.resumeWith(Result.success(body))
                                            } else {
                                                it.resumeWithException(NullPointerException("Response's body is null!"))
                                            }
                                        } else {
                                            it.resumeWithException(FlashErrorResponseX(response.code(), response.message(), null, response.errorBody()?.string()))
                                        }
                                    }

                                    override fun onFailure(call: Call<ResponseData<ParcelListData>>, t: Throwable) {
                                        it.resumeWithException(t)
                                    }
                                })
                            }

                            // A successful retry becomes Success, and its body code is checked in
                            // the mapping below.
                            DoubleResult.Success(responseData2.code, responseData2.message, responseData2.data)
                        } catch (error: FlashErrorResponseX) {
                            DoubleResult.Fail(error.code, error.message, error.data as? ParcelListData)
                        } catch (error: IOException) {
                            DoubleResult.Error(error)
                        } catch (error: Throwable) {
                            DoubleResult.Error(error)
                        }
                    }
                    HandleType.INTERCEPT -> {
                        // Intercepted failures keep their data in the DoubleResult, but the
                        // mapping below still drops it to null.
                        DoubleResult.Fail<ParcelListData>(e.code, e.message, e.data as? ParcelListData).apply {
                            intercepted = true
                        }
                    }
                    else -> {
                        DoubleResult.Fail(e.code, e.message, e.data as? ParcelListData)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        // Code 1 is Success. Any other body code is toasted and returned as Fail with its data
        // kept.
        return when (doubleResult) {
            is DoubleResult.Success -> {
                if(doubleResult.code==1) {
                    SingleResult.Success(doubleResult.code, doubleResult.message, doubleResult.data)
                } else {
                    Toast.makeText(ExpressApplication.instance().applicationContext, doubleResult.message, Toast.LENGTH_LONG).show()
                    SingleResult.Fail(doubleResult.code, doubleResult.message, doubleResult.data)
                }
            }
            is DoubleResult.Fail -> {
                if(!doubleResult.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, doubleResult.message, Toast.LENGTH_LONG).show()
                }
                // Failure data is always discarded; the intercepted flag is preserved for the
                // caller.
                SingleResult.Fail<ParcelListData>(doubleResult.code, doubleResult.message, null).apply {
                    intercepted = doubleResult.intercepted
                }
            }
            is DoubleResult.Error -> {
                // The five network exception types share the localized unreachable message instead
                // of their own text.
                if (doubleResult.exception is SocketException || doubleResult.exception is UnknownHostException || doubleResult.exception is ConnectException || doubleResult.exception is SocketTimeoutException || doubleResult.exception is TimeoutException) {
                    ExpressApplication.instance().applicationContext.apply {
                        Toast.makeText(this, getString(ResourceIds.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                    }
                } else if (doubleResult.exception is CancellationException) {
                    // Cancellation is only logged with the URL, so a cancelled screen shows no
                    // toast.
                    Log.e("jobcancel", call.request().url.toString() + " " + doubleResult.exception.message)
                } else {
                    // Other exceptions are toasted only when their message is non-null.
                    doubleResult.exception.message?.let {
                        Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
                    }
                }
                SingleResult.Error(doubleResult.exception)
            }
        }
    }


    /**
     * 包裹查询
     */
    suspend fun parcelSearch(body: ParcelSearchBody): SingleResult<List<OrderListData>> {
        // Searches parcels and returns a list of OrderListData.
        val call = wayRetrofit.create(ParcelApi::class.java).parcelSearch(body)
        // successCode, showToast and showError are constants. The checks that use them always
        // pass, so the mapping behaves like the other methods.
        val successCode = 1
        val showToast = true
        val showError = true
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()

        val result: DoubleResult<List<OrderListData>> = try {
            val data = suspendCancellableCoroutine<ResponseData<List<OrderListData>>> { continuation ->
                call.enqueue(object : Callback<ResponseData<List<OrderListData>>> {
                    override fun onResponse(
                        call: Call<ResponseData<List<OrderListData>>>,
                        response: Response<ResponseData<List<OrderListData>>>
                    ) {
                        // Only the body is checked, not the status. Retrofit gives a null body for
                        // non-2xx replies, so those resume with HttpException. That exception
                        // lands in the Throwable catch as Error, not in the FlashErrorResponseX
                        // path.
                        val responseBody = response.body()
                        if (responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<List<OrderListData>>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // Business codes may be handled by a configured handler; its outcome does not change the result
            if (!handlers.isNullOrEmpty()) {
                // The first BIZ handler for the body code is only notified; the Success below
                // always uses the original data.
                val handler = handlers.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == data.code
                }
                if (handler != null) {
                    handler.handle(data.code, data.message, data.data, call.request())
                }
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX) {
            // An empty handler list skips the lookup and gives a plain Fail.
            if (handlers.isEmpty()) {
                // At runtime, as? can only check that the data is a List, so any list passes
                // whatever its elements are. Anything that is not a list becomes null.
                DoubleResult.Fail(e.code, e.message, e.data as? List<OrderListData>)
            } else {
                val handler = handlers.firstOrNull {
                    it.codeType == CodeType.NET && it.handleCode == e.code
                }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data as? List<OrderListData>)
                } else {
                    // The envelope is parsed with untyped data, which Gson builds as maps and
                    // lists. The next step serializes that and parses it again as
                    // List<OrderListData>, so the handler gets typed elements.
                    val responseData: ResponseData<Any>? = Gson().fromJson(
                        e.oriString,
                        object : TypeToken<ResponseData<Any>>() {}.type
                    )
                    val handleData: List<OrderListData>? = Gson().fromJson(
                        Gson().toJson(responseData?.data),
                        object : TypeToken<List<OrderListData>>() {}.type
                    )
                    // The handler's answer picks the result: RETRY resends once, INTERCEPT flags
                    // the Fail, and anything else is a plain Fail.
                    when (handler.handle(e.code, e.message, handleData, call.request())) {
                        HandleType.RETRY -> {
                            try {
                                // The retry is sent on a clone of the executed call, and its body
                                // is accepted on the same non-null rule as the first attempt.
                                val retryCall = call.clone()
                                val retryData =
                                    suspendCancellableCoroutine<ResponseData<List<OrderListData>>> { continuation ->
                                        retryCall.enqueue(object : Callback<ResponseData<List<OrderListData>>> {
                                            override fun onResponse(
                                                call: Call<ResponseData<List<OrderListData>>>,
                                                response: Response<ResponseData<List<OrderListData>>>
                                            ) {
                                                val responseBody = response.body()
                                                if (responseBody != null) {
                                                    continuation.resume(responseBody)
                                                } else {
                                                    continuation.resumeWithException(HttpException(response))
                                                }
                                            }

                                            override fun onFailure(
                                                call: Call<ResponseData<List<OrderListData>>>,
                                                t: Throwable
                                            ) {
                                                continuation.resumeWithException(t)
                                            }
                                        })
                                    }
                                // A retried Success still goes through the code check below, so a
                                // body code other than 1 ends as a toasted Fail.
                                DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(
                                    retryError.code,
                                    retryError.message,
                                    retryError.data as? List<OrderListData>
                                )
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        // The intercepted flag is what suppresses the failure toast below.
                        HandleType.INTERCEPT -> DoubleResult.Fail<List<OrderListData>>(
                            e.code,
                            e.message,
                            e.data as? List<OrderListData>
                        ).apply { intercepted = true }
                        else -> DoubleResult.Fail(e.code, e.message, e.data as? List<OrderListData>)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        // Same mapping as the other methods. Code 1 gives Success; other codes and non-intercepted
        // failures show the server message.
        return when (result) {
            is DoubleResult.Success -> {
                if (result.code == successCode) {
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
            }
            is DoubleResult.Fail -> {
                if (showToast && !result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Failures return null data even when the error carried some; only the intercepted
                // flag is kept.
                SingleResult.Fail<List<OrderListData>>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                // showError only gates the side effects; Error is returned either way.
                if (showError) {
                    val exception = result.exception
                    if (exception is SocketException || exception is UnknownHostException ||
                        exception is ConnectException || exception is SocketTimeoutException || exception is TimeoutException
                    ) {
                        val applicationContext = ExpressApplication.instance().applicationContext
                        Toast.makeText(
                            applicationContext,
                            applicationContext.getString(R.string.network_is_unreachable, 1),
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (exception is CancellationException) {
                        // Cancellation produces only a log line with the request URL.
                        Log.e("jobcancel", "${call.request().url} ${exception.message}")
                    } else {
                        exception.message?.let {
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                it,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                // The exception is passed through so the caller can distinguish network errors
                // from others.
                SingleResult.Error(result.exception)
            }
        }
    }


    /**
     * Loads the phone detail for [pno], runs the matching code handlers on the outcome
     * and turns it into a [SingleResult], showing a toast or logging where needed.
     */
    suspend fun phoneDetail(pno: String): SingleResult<PhoneDetail> {
        // Looks up phone details for a parcel number. Named arguments make each code, message and
        // data position explicit in this method.
        val api: ParcelApi = wayRetrofit.create(ParcelApi::class.java)
        val call: Call<ResponseData<PhoneDetail>> = api.phoneDetail(pno)

        // The handler list is read per request and serves both the BIZ and NET lookups below.
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        // successCode, toast and intercept are constants. intercept gates only the side effects of
        // the Error branch, not the intercepted flag on Fail results.
        val successCode = 1
        val toast: Boolean = true
        val intercept: Boolean = true

        val result: DoubleResult<PhoneDetail> = try {
            // The request is awaited through ParcelApiCallback. Exceptions it resumes with are
            // sorted by the catches below.
            val response = suspendCancellableCoroutine<ResponseData<PhoneDetail>> { continuation ->
                call.enqueue(ParcelApiCallback(continuation))
            }
            if (!handlers.isNullOrEmpty()) {
                // The first BIZ handler for the body code is notified, and its return value is not
                // used.
                handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == response.code }?.handle(
                    code = response.code,
                    message = response.message,
                    data = response.data,
                    request = call.request()
                )
            }
            DoubleResult.Success(
                code = response.code,
                message = response.message,
                data = response.data
            )
        } catch (x: FlashErrorResponseX) {
            // With an empty handler list, the error maps straight to a Fail. The as? cast yields
            // null when the data is not a PhoneDetail.
            if (handlers.isEmpty()) {
                DoubleResult.Fail(
                    code = x.code,
                    message = x.message,
                    responseData = x.data as? PhoneDetail
                )
            } else {
                // Only a handler with NET type and the same HTTP code is considered; the first
                // match wins.
                val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == x.code }
                if (handler == null) {
                    DoubleResult.Fail(
                        code = x.code,
                        message = x.message,
                        responseData = x.data as? PhoneDetail
                    )
                } else {
                    // Hand the error body's data to the network code handler in the expected shape
                    val errorResponse: ResponseData<Any>? =
                        Gson().fromJson(x.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    // The envelope's data is serialized and parsed again as PhoneDetail, then
                    // handed to the handler as Any?. A null oriString or null data gives null.
                    val handlerData: Any? =
                        Gson().fromJson(Gson().toJson(errorResponse?.data), object : TypeToken<PhoneDetail>() {}.type)
                    when (handler.handle(
                        code = x.code,
                        message = x.message,
                        data = handlerData,
                        request = call.request()
                    )) {
                        HandleType.RETRY -> try {
                            // A Call runs once, so the retry uses a clone awaited through
                            // ParcelRetryCallback. Its errors are mapped directly without
                            // consulting handlers again.
                            val retryCall = call.clone()
                            val retryResponse = suspendCancellableCoroutine<ResponseData<PhoneDetail>> { continuation ->
                                retryCall.enqueue(ParcelRetryCallback(continuation))
                            }
                            DoubleResult.Success(
                                code = retryResponse.code,
                                message = retryResponse.message,
                                data = retryResponse.data
                            )
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail(
                                code = retryError.code,
                                message = retryError.message,
                                responseData = retryError.data as? PhoneDetail
                            )
                        } catch (e: IOException) {
                            DoubleResult.Error(e)
                        } catch (t: Throwable) {
                            DoubleResult.Error(t)
                        }

                        // Marking the Fail as intercepted suppresses the failure toast in the
                        // mapping below.
                        HandleType.INTERCEPT -> DoubleResult.Fail<PhoneDetail>(
                            code = x.code,
                            message = x.message,
                            responseData = x.data as? PhoneDetail
                        ).also { it.intercepted = true }

                        else -> DoubleResult.Fail(
                            code = x.code,
                            message = x.message,
                            responseData = x.data as? PhoneDetail
                        )
                    }
                }
            }
        } catch (x: IOException) {
            DoubleResult.Error(x)
        } catch (t: Throwable) {
            DoubleResult.Error(t)
        }

        //统一的成功失败处理
        return when (result) {
            is DoubleResult.Success -> {
                // The same rule as the other methods, written as the inverse check: any code other
                // than 1 is toasted and returned as Fail with its data.
                if (result.code != successCode) {
                    if (toast) {
                        Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                    }
                    SingleResult.Fail(
                        code = result.code,
                        message = result.message,
                        data = result.data
                    )
                } else {
                    SingleResult.Success(
                        code = result.code,
                        message = result.message,
                        data = result.data
                    )
                }
            }

            is DoubleResult.Fail -> {
                // Only non-intercepted failures are toasted. The returned Fail keeps the flag but
                // drops the data.
                if (toast && !result.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                }
                SingleResult.Fail<PhoneDetail>(
                    code = result.code,
                    message = result.message,
                    data = null
                ).also { it.intercepted = result.intercepted }
            }

            is DoubleResult.Error -> {
                if (intercept) {
                    // The exception is shown to the user by kind: network types get the localized
                    // unreachable text, cancellation is only logged, and others show their own
                    // message if they have one.
                    val t = result.exception
                    when (t) {
                        is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                            val context = ExpressApplication.instance().applicationContext
                            val message = context.getString(ResourceIds.string.network_is_unreachable, Toast.LENGTH_LONG)
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        }

                        is CancellationException -> {
                            // The log line carries the request URL, so the cancelled request can
                            // still be identified.
                            Log.e("jobcancel", "${call.request().url} ${t.message}")
                        }

                        else -> {
                            t.message?.also {
                                Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                // The exception itself is returned to the caller, whether or not a toast was
                // shown.
                SingleResult.Error(result.exception)
            }
        }

    }
}
