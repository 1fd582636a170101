/*
 * Wraps order placement, order alteration, rate, insurance, relation, warehouse and order-detail
 * requests in suspend functions that report every outcome through a SingleResult. Each method
 * works the same way. It builds a Retrofit Call from one of the two injected Retrofit instances,
 * suspends on enqueue until a callback resumes the coroutine, and sorts the outcome into
 * DoubleResult Success, Fail or Error. The specifiedCodeHandlers list from AppConfigHolder is then
 * consulted. A BIZ handler that matches a received body code is only notified. A NET handler that
 * matches a FlashErrorResponseX code decides between one retry on a cloned call, an intercepted
 * Fail and a plain Fail. Last, the DoubleResult is mapped to SingleResult, where only body code 1
 * counts as success. Per-method flags decide which toasts appear, and cancellations are logged
 * under the tag jobcancel.
 */
package com.velmebex.express.placeorder

import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder as AppConfigProvider
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.network.qualifiers.AutoUserRetrofit
import com.velmebex.express.network.qualifiers.FlashGetWayRetrofit
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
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
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.enterpriseuser.task.CourierData
import android.content.Context
import com.velmebex.express.rate.data.OrderSuccessData
import com.velmebex.enterpriseuser.record.OrderDetailData
import com.velmebex.enterpriseuser.record.RecordService
import com.velmebex.enterpriseuser.record.WareHouseBean

/**
 * Holds no state except the two injected Retrofit instances, and a service proxy is created on
 * each call. retrofit serves bAlterParcelInfo, bSubmitOrder, cAlterParcelInfo, cSubmitOrder,
 * getOrderDetail and verificationOrderBox. wayRetrofit serves find, labelExpressCategory,
 * opdInsure, rateBatch, relation and selectWareHouse.
 */
class PlaceOrderDataSource @Inject constructor(
    @AutoUserRetrofit private val retrofit: Retrofit,
    @FlashGetWayRetrofit private val wayRetrofit: Retrofit,
) {

    /**
     * Outcomes: a body with code 1 gives Success. A body with any other code, or a
     * FlashErrorResponseX, gives Fail with a toast unless it was intercepted. Any other throwable
     * gives Error with a toast or a jobcancel log line.
     */
    suspend fun bAlterParcelInfo(orderId: String, body: BAlterSubmitBody): SingleResult<out Any?> {
        // The Call is kept in a local because the handlers receive call.request() and a RETRY
        // needs call.clone(), both of which use this same Call.
        val call = retrofit.create(PlaceOrderApi::class.java)
            .bAlterParcelInfo(orderId, body)
        // Read once before the request, so the success path and the FlashErrorResponseX catch
        // consult the same handler list.
        val specifiedCodeHandlers = AppConfigProvider.appConfig().specifiedCodeHandlers()
        val result = try {
            // Turns Retrofit's callback API into a suspension point. The coroutine waits until
            // onResponse or onFailure resumes cont, and the value or exception passed there
            // becomes the result or the thrown error of this expression.
            val responseData = suspendCancellableCoroutine<ResponseData<Any>> { cont ->
                call.enqueue(object : Callback<ResponseData<Any>> {
                    override fun onResponse(
                        call: Call<ResponseData<Any>>,
                        response: Response<ResponseData<Any>>
                    ) {
                        val responseBody = response.body()
                        // Only a 2xx status with a non-null parsed body counts as a response. A
                        // 2xx with an empty body, or any non-2xx status, is raised as
                        // retrofit2.HttpException. That class extends RuntimeException rather than
                        // IOException, so it ends in the Throwable catch as an Error.
                        if (response.isSuccessful && responseBody != null) {
                            cont.resume(responseBody)
                        } else {
                            cont.resumeWithException(HttpException(response))
                        }
                    }

                    // Whatever the call layer fails with is rethrown where the coroutine resumes.
                    // This is how a FlashErrorResponseX produced during the call reaches the
                    // dedicated catch below.
                    override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                        cont.resumeWithException(t)
                    }
                })
            }

            // Code, message and data are taken from the body before the handler loop, so the
            // Success built below carries what the server sent, whatever the handler returns.
            val retCode = responseData.code
            val retMsg = responseData.message
            val retData = responseData.data

            if (!specifiedCodeHandlers.isNullOrEmpty()) {
                // The labelled run lets return@breakDuplicate leave forEach at the first BIZ
                // handler whose handleCode equals the body code. At most one handler is called,
                // even when several are registered for the same code.
                run breakDuplicate@{
                    specifiedCodeHandlers.forEach {
                        if (it.codeType == CodeType.BIZ &&
                            it.handleCode == responseData.code
                        ) {
                            // The handler's result does not change the returned response
                            it.handle(
                                responseData.code, responseData.message,
                                responseData.data, call.request()
                            )
                            return@breakDuplicate
                        }
                    }
                }
            }
            // Every body that arrived is a Success here, even when its code is not 1. The split
            // into success and business failure happens in the mapping further down.
            DoubleResult.Success(
                retCode,
                retMsg,
                retData
            )
        } catch (e: FlashErrorResponseX) {
            // With an empty handler list, each FlashErrorResponseX becomes a plain Fail that
            // carries its own code, message and data.
            if (specifiedCodeHandlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // Only NET handlers are matched against the error code here. BIZ handlers are
                // consulted only for bodies that actually arrived.
                val handler = specifiedCodeHandlers.firstOrNull {
                    it.codeType == CodeType.NET && it.handleCode == e.code
                }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data)
                } else {
                    // The raw error body is parsed again to hand its data to the handler
                    val errorData: ResponseData<Any>? = Gson().fromJson<ResponseData<Any>>(
                        e.oriString,
                        object : TypeToken<ResponseData<Any>>() {}.type
                    )
                    // Re-serialising data and parsing it again as Any gives the handler a plain
                    // Gson value. With a null oriString, Gson returns null for the first parse,
                    // toJson(null) yields the text null, and the second parse also returns null,
                    // so the handler receives null data.
                    val handleData: Any? = Gson().fromJson<Any>(
                        Gson().toJson(errorData?.data),
                        object : TypeToken<Any>() {}.type
                    )
                    // The HandleType the handler returns selects the outcome. RETRY sends the
                    // request once more, INTERCEPT yields a Fail marked intercepted, and any other
                    // value yields an ordinary Fail.
                    when (handler.handle(e.code, e.message, handleData, call.request())) {
                        HandleType.RETRY -> {
                            try {
                                // A Retrofit Call can be executed only once, so the retry enqueues
                                // a clone carrying the same request. Whatever the clone produces
                                // is final, and its errors are not offered to the handlers again.
                                val newCall = call.clone()
                                val retryData = suspendCancellableCoroutine<ResponseData<Any>> { cont ->
                                    newCall.enqueue(object : Callback<ResponseData<Any>> {
                                        override fun onResponse(
                                            call: Call<ResponseData<Any>>,
                                            response: Response<ResponseData<Any>>
                                        ) {
                                            val responseBody = response.body()
                                            if (response.isSuccessful && responseBody != null) {
                                                cont.resume(responseBody)
                                            } else {
                                                cont.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                                            cont.resumeWithException(t)
                                        }
                                    })
                                }
                                // A retried body is wrapped as Success whatever its code. Code 1
                                // is checked later, exactly as for a first attempt.
                                DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        HandleType.INTERCEPT -> {
                            // Marking the Fail as intercepted makes the mapping below return it
                            // without showing a toast.
                            DoubleResult.Fail<Any>(e.code, e.message, e.data).apply {
                                this.intercepted = true
                            }
                        }
                        else -> {
                            DoubleResult.Fail(e.code, e.message, e.data)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // IOException and every other throwable end as Error, including HttpException and the
            // CancellationException thrown when the waiting coroutine is cancelled. Both catches
            // produce the same result.
            DoubleResult.Error(e)
        } catch (t: Throwable) {
            DoubleResult.Error(t)
        }
        // Converts the three-way outcome into SingleResult, and this is the only place where
        // toasts are shown.
        val singleResult = when (result) {
            is DoubleResult.Success -> {
                // Example: a body with code 1 returns Success(1, message, data). A body with code
                // 2 and message m returns Fail(2, m, data), and m is toasted first.
                if (result.code == 1) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    // The flag is fixed to true, so business failures of this method are always
                    // toasted.
                    val showErrorToast = true
                    if (showErrorToast) {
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
                val showErrorToast = true
                if (showErrorToast) {
                    // An intercepted Fail is returned silently. Every other Fail shows its
                    // message.
                    if (!result.intercepted) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            result.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // The Fail handed to the caller keeps only code, message and the intercepted flag,
                // and its data is null. This differs from the non-1 Success case above, which
                // passes data through.
                SingleResult.Fail<Any>(result.code, result.message, null).apply {
                    this.intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                val showErrorToast = true
                if (showErrorToast)
                    // SocketException, UnknownHostException, ConnectException, TimeoutException
                    // and SocketTimeoutException all show the shared network_is_unreachable
                    // string, formatted with the argument 1.
                    when (result.exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is TimeoutException, is SocketTimeoutException -> {
                            val applicationContext = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                applicationContext,
                                applicationContext.getString(R.string.network_is_unreachable, 1),
                                Toast.LENGTH_LONG
                            )
                                .show()
                        }
                        is CancellationException -> {
                            // Cancellation produces no toast and only a log line with the request
                            // URL and the exception message.
                            Log.e("jobcancel", "${call.request().url} ${result.exception.message}")
                        }
                        else -> {
                            val msg = result.exception.message
                            // An exception whose message is null shows nothing, and the Error is
                            // still returned.
                            if (msg != null) {
                                Toast.makeText(
                                    ExpressApplication.instance().applicationContext,
                                    msg,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }

                SingleResult.Error(result.exception)
            }
        }
        return singleResult
    }
    /**
     * 提交b客户订单接口
     *
     * @param body 提交b客户订单请求体
     */
    suspend fun bSubmitOrder(body: BSubmitBody): SingleResult<CourierData?> {
        // Only code 1 counts as success. Because doShow is false, business failures and Fail
        // outcomes return without a toast. Because doHandleError is true, exceptions are still
        // toasted or logged.
        val successCode = 1
        val doShow = false
        val doHandleError = true

        // Kept so handlers can read sequenceCall2.request() and retry can clone it.
        val sequenceCall2 = retrofit.create(PlaceOrderApi::class.java).bSubmitOrder(body)
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val result: DoubleResult<CourierData?> = try {
            // ResponseCallBack receives the continuation, and the coroutine stays suspended until
            // it is resumed with a body or an exception.
            val result: ResponseData<CourierData?> =
                suspendCancellableCoroutine { cont ->
                    sequenceCall2.enqueue(ResponseCallBack(cont))
                }
            // find stops at the first BIZ handler whose handleCode equals the body code, so at
            // most one handler is notified for a body.
            val handler =
                handlers?.find {
                    it.codeType == CodeType.BIZ
                            && it.handleCode == result.code
                }
            // A matching business-code handler is invoked, but its decision does not change the outcome
            handler?.handle(
                result.code,
                result.message,
                result.data,
                sequenceCall2.request()
            )
            // Success is recorded before the code is checked. A body with code 3 still arrives
            // here and becomes a Fail only in the final mapping.
            DoubleResult.Success(
                result.code,
                result.message,
                result.data
            )
        } catch (result: FlashErrorResponseX) {
            // No isEmpty check is needed before this lookup, because find on an empty list returns
            // null and the null branch below builds a plain Fail.
            val handler =
                handlers.find {
                    it.codeType == CodeType.NET
                            && it.handleCode == result.code
                }

            when(handler) {
                null -> {
                    DoubleResult.Fail(
                        result.code,
                        result.message,
                        result.data
                    )
                }
                else -> {
                    // The raw error text is decoded as ResponseData<CourierData?>. Its data is
                    // then re-encoded and decoded as CourierData?, which gives the handler a typed
                    // value, or null when the text or its data is null.
                    val resp = Gson().fromJson(
                        result.oriString,
                        object : TypeToken<ResponseData<CourierData?>?>() {}.type
                    ) as ResponseData<CourierData?>?
                    val json = Gson().toJson(resp?.data)
                    val data = Gson().fromJson<CourierData?>(
                        json,
                        object : TypeToken<CourierData?>() {}.type
                    )

                    // The handler's decision is switched on directly. NORMAL and any unlisted
                    // HandleType both produce a plain Fail with the original error's code, message
                    // and data.
                    when(handler.handle(
                        result.code,
                        result.message,
                        data,
                        sequenceCall2.request()
                    )) {
                        HandleType.NORMAL -> {
                            DoubleResult.Fail(
                                result.code,
                                result.message,
                                result.data
                            )
                        }
                        HandleType.RETRY -> {
                            // The second attempt runs in retry, which clones the call. Its result
                            // replaces this failure entirely, and a second NET error is not handed
                            // to a handler.
                            retry(sequenceCall2)
                        }
                        HandleType.INTERCEPT -> {
                            DoubleResult.Fail<CourierData?>(
                                result.code,
                                result.message,
                                result.data
                            ).also {
                                // Intercepted, so the final mapping adds no toast. The caller can
                                // read the flag from the returned SingleResult.Fail.
                                it.intercepted = true
                            }
                        }
                        else -> {
                            DoubleResult.Fail(
                                result.code,
                                result.message,
                                result.data
                            )
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // Both catches map to Error. HttpException from a non-2xx response or an empty body,
            // and coroutine cancellation, arrive through the Throwable catch.
            DoubleResult.Error(e)
        } catch (result: Throwable) {
            DoubleResult.Error(result)
        }

        return when (result) {
            is DoubleResult.Success -> {
                // Example: code 1 returns Success with the CourierData. Code 7 returns Fail(7,
                // message, data) and, with doShow false, no toast.
                if (result.code == successCode) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (doShow) {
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
                // With doShow false the condition stays false, so no Fail outcome of this method
                // shows a toast, intercepted or not.
                val notifyUser = result.intercepted.not()
                if (doShow && notifyUser) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }

                // The CourierData is not passed on in a Fail. Only code, message and intercepted
                // reach the caller.
                SingleResult.Fail<CourierData?>(result.code, result.message, null).also {
                    it.intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                // Exceptions are reported in three ways. Network-class exceptions show
                // network_is_unreachable, cancellation logs the URL under jobcancel, and any other
                // exception toasts its message when there is one.
                if (doHandleError) {
                    val exception = result.exception
                    if (exception is SocketException
                        || exception is UnknownHostException
                        || exception is ConnectException
                        || exception is SocketTimeoutException || exception is TimeoutException
                    ) {
                        val applicationContext =
                            ExpressApplication.instance().applicationContext
                        val network_is_unreachable = applicationContext.getString(ResourceIds.string.network_is_unreachable, 1)
                        Toast.makeText(
                            applicationContext,
                            network_is_unreachable,
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (exception is CancellationException) {
                        Log.e(
                            "jobcancel",
                            sequenceCall2.request().url.toString() + " " + exception.message
                        )
                    } else {
                        exception.message?.let { message ->
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                message,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }

                SingleResult.Error(result.exception)
            }
        }
    }

    /**
     * Makes exactly one extra attempt for bSubmitOrder using a clone of the original call, because
     * an enqueued Call cannot be enqueued again. No code handlers are consulted here, so a
     * repeated NET error comes back as a plain Fail.
     */
    private suspend fun retry(sequenceCall: Call<ResponseData<CourierData?>?>) : DoubleResult<CourierData?>{
        return try {
            val newSeq=sequenceCall.clone()
            // RetryCallBack gets the continuation, and the coroutine waits until it is resumed
            // with a body or an exception.
            val await: ResponseData<CourierData?> = suspendCancellableCoroutine { cont ->
                newSeq.enqueue(RetryCallBack(cont))
            }
            // The retried body is wrapped as Success regardless of its code, and bSubmitOrder
            // applies the code 1 check afterwards.
            DoubleResult.Success(await.code,await.message,await.data)
        } catch (result: FlashErrorResponseX) {
            DoubleResult.Fail(
                result.code,
                result.message,
                result.data
            )
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (result: Throwable) {
            DoubleResult.Error(result)
        }
    }

    /**
     * Same pipeline as bAlterParcelInfo, but for a CAlterSubmitBody with a non-null
     * SingleResult<Any>. Business failures and Fail outcomes are toasted unless intercepted.
     */
    suspend fun cAlterParcelInfo(
        orderId: String,
        body: CAlterSubmitBody
    ): SingleResult<Any> {
        // Declared without a value and assigned in the try block and in each catch. The compiler
        // verifies that every path assigns it before the final when reads it.
        var result: DoubleResult<Any>
        val call = retrofit.create(PlaceOrderApi::class.java).cAlterParcelInfo(orderId, body)
        val specifiedCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        try {
            // The callback resumes with the body only for a 2xx status with a non-null body.
            // Otherwise it resumes with HttpException, which is later caught as a Throwable and
            // becomes an Error.
            val data = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                call.enqueue(object : Callback<ResponseData<Any>> {
                    override fun onResponse(
                        call: Call<ResponseData<Any>>,
                        response: Response<ResponseData<Any>>
                    ) {
                        val responseBody = response.body()
                        if (response.isSuccessful && responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // A matching business code handler is notified; the response is still returned as is.
            if (!specifiedCodeHandlers.isNullOrEmpty()) {
                // firstOrNull picks at most one BIZ handler, and handler?.handle skips the call
                // when none matches the body code.
                val handler = specifiedCodeHandlers.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == data.code
                }
                handler?.handle(data.code, data.message, data.data, call.request())
            }
            result = DoubleResult.Success(data.code, data.message, data.data)
        } catch (t: FlashErrorResponseX) {
            // An empty handler list means the FlashErrorResponseX becomes a Fail with no further
            // processing.
            if (specifiedCodeHandlers.isEmpty()) {
                result = DoubleResult.Fail(t.code, t.message, t.data)
            } else {
                val handler = specifiedCodeHandlers.firstOrNull {
                    it.codeType == CodeType.NET && it.handleCode == t.code
                }
                if (handler == null) {
                    result = DoubleResult.Fail(t.code, t.message, t.data)
                } else {
                    // The raw error body is parsed as ResponseData<Any> and then only its data is
                    // round-tripped, so the handler sees a plain Gson value. A null oriString
                    // leads to null data.
                    val responseData: ResponseData<Any>? =
                        Gson().fromJson(t.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    val handlerData: Any? =
                        Gson().fromJson(Gson().toJson(responseData?.data), object : TypeToken<Any>() {}.type)
                    // The network code handler decides whether the call is retried, intercepted or failed.
                    val handleType = handler.handle(t.code, t.message, handlerData, call.request())
                    // result is assigned from the when expression, so RETRY, INTERCEPT and the
                    // default branch each produce the DoubleResult for this failure.
                    result = when (handleType) {
                        HandleType.RETRY -> try {
                            // Cloned because the original Call has already run. The clone repeats
                            // the same request once, and its outcome is taken as final.
                            val retryCall = call.clone()
                            val retryData = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                                retryCall.enqueue(object : Callback<ResponseData<Any>> {
                                    override fun onResponse(
                                        call: Call<ResponseData<Any>>,
                                        response: Response<ResponseData<Any>>
                                    ) {
                                        val responseBody = response.body()
                                        if (response.isSuccessful && responseBody != null) {
                                            continuation.resume(responseBody)
                                        } else {
                                            continuation.resumeWithException(HttpException(response))
                                        }
                                    }

                                    override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                                        continuation.resumeWithException(t)
                                    }
                                })
                            }
                            DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                        } catch (retryError: IOException) {
                            DoubleResult.Error(retryError)
                        } catch (retryError: Throwable) {
                            DoubleResult.Error(retryError)
                        }
                        // Intercepted, so the Fail mapping below returns it without a toast.
                        HandleType.INTERCEPT -> DoubleResult.Fail<Any>(t.code, t.message, t.data).apply {
                            intercepted = true
                        }
                        else -> DoubleResult.Fail(t.code, t.message, t.data)
                    }
                }
            }
        } catch (t: IOException) {
            result = DoubleResult.Error(t)
        } catch (t: Throwable) {
            result = DoubleResult.Error(t)
        }

        return when (result) {
            is DoubleResult.Success -> {
                // 1 is the success code
                if (result.code == 1) {
                    // Only code 1 becomes Success here.
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    // The condition is a constant true, so a non-1 code always toasts its message
                    // before returning Fail with data.
                    if (true) {
                        Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                    }
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {
                // Every Fail that is not intercepted is toasted, and its data is dropped from the
                // returned SingleResult.
                if (true) {
                    if (!result.intercepted) {
                        Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                    }
                }
                SingleResult.Fail<Any>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                // Exceptions are always reported here. Network-class exceptions show the shared
                // string, cancellation is logged, and others toast their message when it is
                // non-null.
                if (true) {
                    when (result.exception) {
                        is SocketException,
                        is UnknownHostException,
                        is ConnectException,
                        is SocketTimeoutException, is TimeoutException -> {
                            val applicationContext: Context = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                applicationContext,
                                applicationContext.getString(R.string.network_is_unreachable, 1),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        is CancellationException -> {
                            // Only the request URL and the exception message are logged, and no
                            // toast is shown for cancellation.
                            Log.e("jobcancel", "${call.request().url} ${result.exception.message}")
                        }
                        else -> {
                            result.exception.message?.let {
                                Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }

                SingleResult.Error(result.exception)
            }
        }
    }

    /**
     * 订单信息组合及提交
     */
    suspend fun cSubmitOrder(body: CSubmitBody): SingleResult<OrderSuccessData> {
        // Set to true in every catch that produces an Error, so the Error branch at the end always
        // reports the exception.
        var callCanceled = false
        // No statement in this method sets it to true, so a non-1 Success and every Fail return
        // without a toast.
        var loadDialogIsVisible = false
        // Kept so the handlers can read call.request() and a RETRY can clone it.
        val call = retrofit.create(PlaceOrderApi::class.java).cSubmitOrder(body)

        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        // Holds the first attempt's outcome, or the second attempt's outcome when a NET handler
        // asks for RETRY.
        val retryResult = try {
            // ContinuationCallback receives the continuation, and the coroutine waits until it is
            // resumed with the OrderSuccessData response or an exception.
            val result = suspendCancellableCoroutine<ResponseData<OrderSuccessData>> { continuation ->
                // 初始的请求，同样使用enquene
                call.enqueue(ContinuationCallback(continuation))
            }
            // find returns the first BIZ handler whose handleCode equals the body code, or null
            // when the list is empty or nothing matches.
            val bizCodeHandler = codeHandlers.find { it.codeType == CodeType.BIZ && it.handleCode == result.code }
            if (bizCodeHandler != null) {
                // 业务码处理器的返回值不影响结果
                bizCodeHandler.handle(result.code, result.message, result.data, call.request())
            }
            // 正常返回
            DoubleResult.Success(result.code, result.message, result.data)
        } catch (e: FlashErrorResponseX) {
            // 网络层错误
            if (codeHandlers.isEmpty()) {
                // as? yields null when e.data is not an OrderSuccessData, so a Fail is built
                // instead of a ClassCastException being thrown.
                DoubleResult.Fail(e.code, e.message, e.data as? OrderSuccessData)
            } else {
                // Only a NET handler registered for exactly e.code takes part. Any other code
                // falls through to the plain Fail in the else branch.
                val netHandler = codeHandlers.find { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (netHandler != null) {
                    // 支持围绕错误码进行一些处理
                    val result = Gson().fromJson<ResponseData<OrderSuccessData>>(
                        e.oriString,
                        object : TypeToken<ResponseData<OrderSuccessData>>() {}.type
                    )
                    // The data of the parsed error body is re-encoded and parsed as
                    // OrderSuccessData, which gives the handler a typed value, or null when the
                    // body or its data is null.
                    val data = Gson().fromJson<OrderSuccessData>(
                        Gson().toJson(result?.data),
                        object : TypeToken<OrderSuccessData>() {}.type
                    )
                    // HandleType decides the result. RETRY sends the cloned request once,
                    // INTERCEPT marks the Fail to suppress toasts, and any other value is a plain
                    // Fail.
                    when (netHandler.handle(e.code, e.message, data, call.request())) {
                        HandleType.RETRY -> {
                            try {
                                // 直接clone一份原始的call，再次enquene，所以此时无需build call等其他动作
                                val cloneCache = call.clone()
                                val newResult = suspendCancellableCoroutine<ResponseData<OrderSuccessData>> { continuation ->
                                    cloneCache.enqueue(RetryContinuationCallback(continuation))
                                }
                                DoubleResult.Success(newResult.code, newResult.message, newResult.data)
                            } catch (retryError: FlashErrorResponseX) {
                                // A second FlashErrorResponseX from the retry becomes a Fail
                                // without asking the handler again.
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? OrderSuccessData)
                            } catch (retryError: IOException) {
                                // Setting callCanceled here lets the final mapping toast or log
                                // the retry's exception.
                                callCanceled = true
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                callCanceled = true
                                DoubleResult.Error(retryError)
                            }
                        }
                        HandleType.INTERCEPT -> {
                            // 特殊处理的情况，封装为业务错误，此时需要忽略Toast的显示，否则重复
                            DoubleResult.Fail<OrderSuccessData>(e.code, e.message, e.data as? OrderSuccessData).also {
                                it.intercepted = true
                            }
                        }
                        else -> {
                            // Any HandleType other than RETRY and INTERCEPT yields the same Fail
                            // as having no handler.
                            DoubleResult.Fail(e.code, e.message, e.data as? OrderSuccessData)
                        }
                    }
                } else {
                    DoubleResult.Fail(e.code, e.message, e.data as? OrderSuccessData)
                }
            }
        } catch (e: IOException) {
            // Marks the exception for reporting. Every Error reaching the mapping below comes from
            // one of these catches.
            callCanceled = true
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            callCanceled = true
            DoubleResult.Error(e)
        }

        // run binds the DoubleResult as this, so the branches read code, message and intercepted
        // directly. The return inside it exits cSubmitOrder.
        retryResult.run {
            return when (this) {
                is DoubleResult.Success -> {
                    // Example: code 1 returns Success with the OrderSuccessData. Code 4 returns
                    // Fail(4, message, data) silently, since loadDialogIsVisible stays false.
                    if (this.code == 1) {
                        SingleResult.Success(this.code, this.message, this.data)
                    } else {
                        if (loadDialogIsVisible) {
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                this.message,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        SingleResult.Fail(this.code, this.message, this.data)
                    }
                }
                is DoubleResult.Fail -> {
                    // Both conditions are needed, but with loadDialogIsVisible false no Fail is
                    // toasted here.
                    if (loadDialogIsVisible && !this.intercepted) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            this.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // Returns Fail with null data, keeping the intercepted flag so the caller can
                    // tell a handled failure from an ordinary one.
                    SingleResult.Fail<OrderSuccessData>(this.code, this.message, null).also {
                        it.intercepted = this.intercepted
                    }
                }
                is DoubleResult.Error -> {
                    // callCanceled is true for every Error, so these reports always run.
                    // Network-class exceptions toast the shared string, cancellation is logged,
                    // and others toast their message.
                    if (callCanceled) {
                        when (this.exception) {
                            is SocketException,
                            is UnknownHostException,
                            is ConnectException,
                            is SocketTimeoutException, is TimeoutException -> {
                                val context = ExpressApplication.instance().applicationContext
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.network_is_unreachable, 1),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            is CancellationException -> {
                                // The URL and message are logged under jobcancel, and no toast is
                                // shown.
                                Log.e("jobcancel", call.request().url.toString() + " " + this.exception.message)
                            }
                            else -> {
                                this.exception.message?.let {
                                    Toast.makeText(
                                        ExpressApplication.instance().applicationContext,
                                        it,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    }
                    SingleResult.Error(this.exception)
                }
            }
        }
    }

    /**
     * Requests go through wayRetrofit (the gateway). The outcome is always returned as a
     * SingleResult and never thrown, and toasts are shown as a side effect.
     */
    suspend fun find(body: HappyReturnBody): SingleResult<List<HappyReturnItems>> {
        // Built on wayRetrofit, so this request uses that instance's configuration rather than
        // retrofit's.
        val call = wayRetrofit
            .create(PlaceOrderApi::class.java)
            .find(body)
        val specifiedCodeHandlers = AppConfigProvider.appConfig().specifiedCodeHandlers()
        // Only code 1 counts as success. toastFail false keeps business failures and Fail outcomes
        // silent, while toastError true still reports exceptions.
        val successCode = 1
        val toastFail = false
        val toastError = true

        val result: DoubleResult<List<HappyReturnItems>> =
            try {
                // Suspends until the callback resumes with the list response, or with an exception
                // for a failed call, a non-2xx status or an empty body.
                val response = suspendCancellableCoroutine<ResponseData<List<HappyReturnItems>>> { cont ->
                    call.enqueue(object : Callback<ResponseData<List<HappyReturnItems>>> {
                        override fun onResponse(
                            call: Call<ResponseData<List<HappyReturnItems>>>,
                            response: Response<ResponseData<List<HappyReturnItems>>>
                        ) {
                            val responseBody = response.body()
                            // HttpException is raised for a non-2xx status or an empty body.
                            // Because it is not an IOException, it is caught as a Throwable and
                            // becomes an Error.
                            if (response.isSuccessful && responseBody != null) {
                                cont.resume(responseBody)
                            } else {
                                cont.resumeWithException(HttpException(response))
                            }
                        }

                        override fun onFailure(call: Call<ResponseData<List<HappyReturnItems>>>, t: Throwable) {
                            cont.resumeWithException(t)
                        }
                    })
                }

                // A handler registered for the business code is notified; the response is returned unchanged
                if (!specifiedCodeHandlers.isNullOrEmpty()) {
                    // Only the first BIZ handler with a matching handleCode is called, and only
                    // when the list is non-empty.
                    val handler = specifiedCodeHandlers.firstOrNull {
                        it.codeType == CodeType.BIZ && it.handleCode == response.code
                    }
                    if (handler != null) {
                        handler.handle(response.code, response.message, response.data, call.request())
                    }
                }

                // Recorded as Success whatever the code. A body with code 2 becomes a
                // SingleResult.Fail only in the mapping below.
                DoubleResult.Success(response.code, response.message, response.data)
            } catch (e: FlashErrorResponseX) {
                if (specifiedCodeHandlers.isEmpty()) {
                    // Because of type erasure, as? here checks only that e.data is a List. A
                    // non-list value gives null data, and the element type is not verified.
                    DoubleResult.Fail(e.code, e.message, e.data as? List<HappyReturnItems>)
                } else {
                    // Picks the NET handler for the error code. When none matches, the plain Fail
                    // below is returned.
                    val handler = specifiedCodeHandlers.firstOrNull {
                        it.codeType == CodeType.NET && it.handleCode == e.code
                    }
                    if (handler == null) {
                        DoubleResult.Fail(e.code, e.message, e.data as? List<HappyReturnItems>)
                    } else {
                        // The error text is parsed with the full list type, and its data is then
                        // round-tripped so the handler receives a List<HappyReturnItems> or null.
                        val errorResponse: ResponseData<List<HappyReturnItems>>? = Gson().fromJson(
                            e.oriString,
                            object : TypeToken<ResponseData<List<HappyReturnItems>>>() {}.type
                        )
                        val errorData: List<HappyReturnItems>? = Gson().fromJson(
                            Gson().toJson(errorResponse?.data),
                            object : TypeToken<List<HappyReturnItems>>() {}.type
                        )
                        // The handler is called once for this failure, and its HandleType selects
                        // among retry, intercept and plain Fail.
                        val handleType = handler.handle(e.code, e.message, errorData, call.request())

                        when (handleType) {
                            HandleType.RETRY -> {
                                // Repeat the request with a copy of the call
                                try {
                                    // The clone carries the same request. A Retrofit Call cannot
                                    // be enqueued twice, so the original call cannot be reused for
                                    // the retry.
                                    val retryCall = call.clone()
                                    val retryResponse =
                                        suspendCancellableCoroutine<ResponseData<List<HappyReturnItems>>> { cont ->
                                            retryCall.enqueue(object : Callback<ResponseData<List<HappyReturnItems>>> {
                                                override fun onResponse(
                                                    call: Call<ResponseData<List<HappyReturnItems>>>,
                                                    response: Response<ResponseData<List<HappyReturnItems>>>
                                                ) {
                                                    val responseBody = response.body()
                                                    if (response.isSuccessful && responseBody != null) {
                                                        cont.resume(responseBody)
                                                    } else {
                                                        cont.resumeWithException(HttpException(response))
                                                    }
                                                }

                                                override fun onFailure(
                                                    call: Call<ResponseData<List<HappyReturnItems>>>,
                                                    t: Throwable
                                                ) {
                                                    cont.resumeWithException(t)
                                                }
                                            })
                                        }

                                    // The retry's body becomes Success even if its code is not 1.
                                    // The final mapping then turns a non-1 code into Fail.
                                    DoubleResult.Success(retryResponse.code, retryResponse.message, retryResponse.data)
                                } catch (retryError: FlashErrorResponseX) {
                                    DoubleResult.Fail(
                                        retryError.code,
                                        retryError.message,
                                        retryError.data as? List<HappyReturnItems>
                                    )
                                } catch (retryError: IOException) {
                                    DoubleResult.Error(retryError)
                                } catch (retryError: Throwable) {
                                    DoubleResult.Error(retryError)
                                }
                            }
                            // Intercepted Fail results keep whatever list as? recovered from
                            // e.data, but the caller later receives null data.
                            HandleType.INTERCEPT -> DoubleResult.Fail<List<HappyReturnItems>>(
                                e.code,
                                e.message,
                                e.data as? List<HappyReturnItems>
                            ).apply { intercepted = true }
                            else -> DoubleResult.Fail(e.code, e.message, e.data as? List<HappyReturnItems>)
                        }
                    }
                }
            } catch (e: IOException) {
                DoubleResult.Error(e)
            } catch (e: Throwable) {
                DoubleResult.Error(e)
            }

        return when (result) {
            is DoubleResult.Success -> {
                // Example: code 1 returns Success with the list. Code 5 returns Fail(5, message,
                // list) without a toast, since toastFail is false.
                if (result.code == successCode) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (toastFail) {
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
                // toastFail is false, so this toast does not appear for any Fail, intercepted or
                // not.
                if (toastFail && !result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // The list is not passed on in a Fail. The caller gets code, message and the
                // intercepted flag.
                SingleResult.Fail<List<HappyReturnItems>>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                // With toastError true, exceptions are reported even though business failures are
                // not.
                if (toastError) {
                    val exception = result.exception
                    if (exception is SocketException || exception is UnknownHostException ||
                        exception is ConnectException || exception is SocketTimeoutException || exception is TimeoutException
                    ) {
                        val applicationContext: Context = ExpressApplication.instance().applicationContext
                        Toast.makeText(
                            applicationContext,
                            applicationContext.getString(R.string.network_is_unreachable, 1),
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (exception is CancellationException) {
                        // Cancellation is logged with the request URL and message, and no toast is
                        // shown.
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
                SingleResult.Error(result.exception)
            }
        }
    }


    /**
     * Loads order detail through RecordService on the retrofit instance. It follows the same
     * handler, retry and mapping steps, and every toast is unconditional.
     */
    suspend fun getOrderDetail(orderId: String): SingleResult<OrderDetailData> {
        // Despite its name, this value is the Call. Its request() goes to the handlers, and
        // clone() makes the retry request.
        val response = retrofit.create(RecordService::class.java).getOrderDetail(orderId)
        val handleMsgCodes = AppConfigHolder.appConfig().specifiedCodeHandlers()

        val result = try {
            // Suspends until the callback resumes with the detail body, or with HttpException for
            // a non-2xx status or an empty body.
            val data = suspendCancellableCoroutine<ResponseData<OrderDetailData>> { continuation ->
                response.enqueue(object : Callback<ResponseData<OrderDetailData>> {
                    override fun onResponse(
                        call: Call<ResponseData<OrderDetailData>>,
                        callResponse: Response<ResponseData<OrderDetailData>>
                    ) {
                        val body = callResponse.body()
                        if (callResponse.isSuccessful && body != null) {
                            continuation.resume(body)
                        } else {
                            continuation.resumeWithException(HttpException(callResponse))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<OrderDetailData>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // Let a configured business-code handler see the response first
            if (!handleMsgCodes.isNullOrEmpty()) {
                // firstOrNull plus ?.handle notifies at most one BIZ handler, and its HandleType
                // is ignored.
                handleMsgCodes.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                    ?.handle(data.code, data.message, data.data, response.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX){
            // No handlers at all: the FlashErrorResponseX becomes a Fail, with e.data kept only if
            // it already is an OrderDetailData.
            if (handleMsgCodes.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data as? OrderDetailData)
            } else {
                val handler = handleMsgCodes.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data as? OrderDetailData)
                } else {
                    // The body is parsed generically as ResponseData<Any>, and only its data is
                    // converted to OrderDetailData for the handler. A null body results in null.
                    val errorData: ResponseData<Any>? =
                        Gson().fromJson(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    val handlerData: OrderDetailData? = Gson().fromJson(
                        Gson().toJson(errorData?.data),
                        object : TypeToken<OrderDetailData>() {}.type
                    )
                    // RETRY repeats the request once through a clone, INTERCEPT returns a silent
                    // Fail, and anything else returns a plain Fail.
                    when (handler.handle(e.code, e.message, handlerData, response.request())) {
                        HandleType.RETRY -> {
                            try {
                                // A clone is required because the original Call has already
                                // executed. The second attempt's outcome is final.
                                val retryCall = response.clone()
                                val retryData = suspendCancellableCoroutine<ResponseData<OrderDetailData>> { continuation ->
                                    retryCall.enqueue(object : Callback<ResponseData<OrderDetailData>> {
                                        override fun onResponse(
                                            call: Call<ResponseData<OrderDetailData>>,
                                            callResponse: Response<ResponseData<OrderDetailData>>
                                        ) {
                                            val body = callResponse.body()
                                            if (callResponse.isSuccessful && body != null) {
                                                continuation.resume(body)
                                            } else {
                                                continuation.resumeWithException(HttpException(callResponse))
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<OrderDetailData>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                // The retry body is Success whatever its code, and the code 1
                                // check below decides between Success and Fail.
                                DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? OrderDetailData)
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        HandleType.INTERCEPT -> {
                            // intercepted suppresses the Fail toast in the mapping below.
                            DoubleResult.Fail<OrderDetailData>(e.code, e.message, e.data as? OrderDetailData).apply {
                                this.intercepted = true
                            }
                        }
                        else -> DoubleResult.Fail(e.code, e.message, e.data as? OrderDetailData)
                    }
                }
            }
        } catch (e: IOException){
            DoubleResult.Error(e)
        } catch (e: Throwable){
            DoubleResult.Error(e)
        }

        val resultX =  when (result){
            is DoubleResult.Success ->{
                // 1 is the server's success code
                if (result.code == 1 ){
                    SingleResult.Success(result.code, result.message, result.data)
                }else{
                    // No flag gates this toast: a non-1 code always shows its message. Example:
                    // code 6 toasts the message and returns Fail(6, message, detail).
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {
                // Every non-intercepted Fail is toasted, and the returned Fail carries null data.
                if (!result.intercepted){
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                }

                SingleResult.Fail<OrderDetailData>(result.code, result.message, null ).apply {
                    this.intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                // Binding exception in the when subject lets the branches use its smart-cast type.
                when(val exception = result.exception){
                    is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException-> {
                        val applicationContext: Context = ExpressApplication.instance().applicationContext
                        Toast.makeText(applicationContext, applicationContext.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                    }
                    is CancellationException -> {
                        // Cancellation only leaves a log line with the request URL, and no toast
                        // is shown.
                        Log.e("jobcancel", "${response.request().url} ${exception.message}")
                    }
                    else -> {
                        exception.message?.let { message -> Toast.makeText(ExpressApplication.instance().applicationContext, message, Toast.LENGTH_LONG).show() }
                    }
                }
                SingleResult.Error(result.exception)
            }
        }

        return resultX
    }


    /**
     * Runs the labelExpressCategory request on wayRetrofit and returns Rates. Business failures
     * and Fail outcomes are toasted unless intercepted, and exceptions are reported.
     */
    suspend fun labelExpressCategory(body: LabelRateBatchBody): SingleResult<Rates> {
        // Only code 1 counts as success. showToast governs business and Fail toasts, and showError
        // governs exception reporting. Both are true.
        val successCode = 1
        val showToast = true
        val showError = true
        // The Call is kept for call.request() in the handlers and in the jobcancel log, and for
        // clone() on retry.
        val call = wayRetrofit.create(PlaceOrderApi::class.java).labelExpressCategory(body)
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val result: DoubleResult<Rates> = try {
            val data = suspendCancellableCoroutine<ResponseData<Rates>> { continuation ->
                call.enqueue(object : Callback<ResponseData<Rates>> {
                    override fun onResponse(call: Call<ResponseData<Rates>>, response: Response<ResponseData<Rates>>) {
                        val responseBody = response.body()
                        // A 2xx status with a parsed body resumes with that body. Anything else
                        // resumes with HttpException, which becomes an Error through the Throwable
                        // catch.
                        if (response.isSuccessful && responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<Rates>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // A handler registered for this business code is notified; the response still counts as a success
            if (!handlers.isNullOrEmpty()) {
                // At most one BIZ handler, the first whose handleCode equals the body code, is
                // notified.
                handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                    ?.handle(data.code, data.message, data.data, call.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX) {
            // An empty handler list turns the error directly into Fail, with e.data kept only when
            // it is a Rates.
            if (handlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data as? Rates)
            } else {
                val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data as? Rates)
                } else {
                    // The error text is parsed as ResponseData<Any>, and its data is converted to
                    // Rates for the handler. A null body yields null.
                    val errorData: ResponseData<Any>? =
                        Gson().fromJson(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    val errorRates: Rates? =
                        Gson().fromJson(Gson().toJson(errorData?.data), object : TypeToken<Rates>() {}.type)
                    // The handler's HandleType selects among a one-time retry, an intercepted Fail
                    // and a plain Fail.
                    when (handler.handle(e.code, e.message, errorRates, call.request())) {
                        HandleType.RETRY -> try {
                            // Clone of the spent Call. The retried request's result, success or
                            // error, replaces the original failure.
                            val newCall = call.clone()
                            val retried = suspendCancellableCoroutine<ResponseData<Rates>> { continuation ->
                                newCall.enqueue(object : Callback<ResponseData<Rates>> {
                                    override fun onResponse(call: Call<ResponseData<Rates>>, response: Response<ResponseData<Rates>>) {
                                        val responseBody = response.body()
                                        if (response.isSuccessful && responseBody != null) {
                                            continuation.resume(responseBody)
                                        } else {
                                            continuation.resumeWithException(HttpException(response))
                                        }
                                    }

                                    override fun onFailure(call: Call<ResponseData<Rates>>, t: Throwable) {
                                        continuation.resumeWithException(t)
                                    }
                                })
                            }
                            DoubleResult.Success(retried.code, retried.message, retried.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? Rates)
                        } catch (retryError: IOException) {
                            DoubleResult.Error(retryError)
                        } catch (retryError: Throwable) {
                            DoubleResult.Error(retryError)
                        }
                        // The intercepted flag is set through apply, which returns the same Fail
                        // instance.
                        HandleType.INTERCEPT -> DoubleResult.Fail<Rates>(e.code, e.message, e.data as? Rates).apply {
                            intercepted = true
                        }
                        else -> DoubleResult.Fail(e.code, e.message, e.data as? Rates)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }
        // Example: code 1 gives Success with the Rates. Code 9 toasts the message and gives
        // Fail(9, message, rates).
        return when (result) {
            is DoubleResult.Success -> if (result.code == successCode) {
                SingleResult.Success(result.code, result.message, result.data)
            } else {
                if (showToast) Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                SingleResult.Fail(result.code, result.message, result.data)
            }
            is DoubleResult.Fail -> {
                // A Fail is toasted only when it was not intercepted, and the returned Fail drops
                // data.
                if (showToast && !result.intercepted) Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                SingleResult.Fail<Rates>(result.code, result.message, null).apply {
                    this.intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (showError) {
                    val t = result.exception
                    // Network-class exceptions share one localized message, cancellation is only
                    // logged, and other exceptions toast their message if present.
                    when (t) {
                        is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                            val applicationContext: Context = ExpressApplication.instance().applicationContext
                            Toast.makeText(applicationContext,
                                applicationContext.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        }
                        is CancellationException -> Log.e("jobcancel", "${call.request().url} ${t.message}")
                        else -> t.message?.let { Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show() }
                    }
                }
                SingleResult.Error(result.exception)
            }
        }
    }

    /**
     * Runs the opdInsure request on wayRetrofit. Business failures and Fail outcomes are returned
     * silently, and exceptions are still reported.
     */
    suspend fun opdInsure(body: OpdInsureBody): SingleResult<OpdInsureData> {
        // Code 1 is success. checkToast false suppresses business and Fail toasts, while showError
        // true keeps exception reports.
        val checkCode = 1
        val checkToast = false
        val showError = true
        val api = wayRetrofit.create(PlaceOrderApi::class.java)
        // The Call is stored so request() and clone() can be used later by the handlers and the
        // retry.
        val call = api.opdInsure(body)
        val appConfig = AppConfigHolder.appConfig()
        val handlers = appConfig.specifiedCodeHandlers()
        val apiResult = try {
            // Suspends until the callback resumes with the OpdInsureData body, or with an
            // exception for failures, non-2xx statuses and empty bodies.
            val responseData = suspendCancellableCoroutine<ResponseData<OpdInsureData>> { continuation ->
                call.enqueue(object : Callback<ResponseData<OpdInsureData>> {
                    override fun onResponse(
                        call: Call<ResponseData<OpdInsureData>>,
                        response: Response<ResponseData<OpdInsureData>>
                    ) {
                        val responseBody = response.body()
                        if (response.isSuccessful && responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<OpdInsureData>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // The BIZ handler lookup runs only when handlers exist, and the first matching handler
            // is the only one called.
            if (!handlers.isNullOrEmpty()) {
                val handler = handlers.firstOrNull {
                    CodeType.BIZ == it.codeType && it.handleCode == responseData.code
                }
                if (handler != null) {
                    val request = call.request()
                    // The handler's decision does not change the outcome of a business code
                    handler.handle(responseData.code, responseData.message, responseData.data, request)
                }
            }
            DoubleResult.Success(responseData.code, responseData.message, responseData.data)

        } catch (e : FlashErrorResponseX) {
            // With no handlers, the FlashErrorResponseX is passed on as a Fail with its own code,
            // message and data.
            if (handlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                val handler = handlers.firstOrNull {
                    CodeType.NET == it.codeType && it.handleCode == e.code
                }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data)
                } else {
                    // The error body's data is round-tripped through Gson as Any, so the handler
                    // receives a plain Gson value, or null when the body or its data is null.
                    val errorResponse: ResponseData<Any>? =
                        Gson().fromJson(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    val errorData: Any? = Gson().fromJson(
                        Gson().toJson(errorResponse?.data),
                        object : TypeToken<Any>() {}.type
                    )
                    // The same request object is handed to the handler that would be repeated by a
                    // retry.
                    val request = call.request()
                    when (handler.handle(e.code, e.message, errorData, request)) {
                        HandleType.RETRY -> try {
                            // Because the original Call has already run, the retry uses a clone.
                            // Its result is final and is not offered to handlers.
                            val retryCall = call.clone()
                            val retryData = suspendCancellableCoroutine<ResponseData<OpdInsureData>> { continuation ->
                                retryCall.enqueue(object : Callback<ResponseData<OpdInsureData>> {
                                    override fun onResponse(
                                        call: Call<ResponseData<OpdInsureData>>,
                                        response: Response<ResponseData<OpdInsureData>>
                                    ) {
                                        val responseBody = response.body()
                                        if (response.isSuccessful && responseBody != null) {
                                            continuation.resume(responseBody)
                                        } else {
                                            continuation.resumeWithException(HttpException(response))
                                        }
                                    }

                                    override fun onFailure(call: Call<ResponseData<OpdInsureData>>, t: Throwable) {
                                        continuation.resumeWithException(t)
                                    }
                                })
                            }
                            DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                        } catch (retryError: IOException) {
                            DoubleResult.Error(retryError)
                        } catch (retryError: Throwable) {
                            DoubleResult.Error(retryError)
                        }

                        // The intercepted flag makes the mapping below return quietly even if
                        // toasts were enabled.
                        HandleType.INTERCEPT -> DoubleResult.Fail<OpdInsureData>(e.code, e.message, e.data).apply {
                            this.intercepted = true
                        }

                        else -> DoubleResult.Fail(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e :  IOException) {
            DoubleResult.Error(e)
        } catch (e : Throwable) {
            DoubleResult.Error(e)
        }

        // Only code 1 becomes Success. For example, code 2 returns Fail(2, message, data) without
        // a toast.
        val result = if (apiResult is DoubleResult.Success) {
            if (apiResult.code == checkCode) {
                SingleResult.Success(apiResult.code, apiResult.message, apiResult.data)
            } else {
                if (checkToast) Toast.makeText(
                    ExpressApplication.instance().applicationContext,
                    apiResult.message,
                    Toast.LENGTH_LONG
                ).show()
                SingleResult.Fail(apiResult.code, apiResult.message, apiResult.data)
            }
        } else if (apiResult is DoubleResult.Fail) {
            // checkToast is false, so no Fail outcome of this method shows a toast.
            if (checkToast && !apiResult.intercepted) Toast.makeText(
                ExpressApplication.instance().applicationContext,
                apiResult.message,
                Toast.LENGTH_LONG
            ).show()
            // The returned Fail drops data and keeps the intercepted flag.
            SingleResult.Fail<OpdInsureData>(apiResult.code, apiResult.message, null).apply {
                this.intercepted = apiResult.intercepted
            }
        } else {
            // Success and Fail are handled by the branches above, so this cast covers the
            // remaining Error case.
            apiResult as DoubleResult.Error
            // Exceptions are reported as in the other methods: shared network message, jobcancel
            // log for cancellation, or the exception's own message.
            if (showError) {
                when (apiResult.exception){
                    is SocketException,
                    is UnknownHostException,
                    is ConnectException,
                    is SocketTimeoutException, is TimeoutException ->{
                        val context: Context = ExpressApplication.instance().applicationContext
                        Toast.makeText(context,context.getString(R.string.network_is_unreachable, 1),Toast.LENGTH_LONG).show()
                    }

                    is CancellationException->{
                        Log.e("jobcancel","${call.request().url} ${apiResult.exception.message}")
                    }

                    else -> {
                        apiResult.exception.message?.let {
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                it,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
            SingleResult.Error(apiResult.exception)
        }
        return result
    }

    /**
     * Runs the rateBatch request on wayRetrofit and returns Rates. Business failures and Fail
     * outcomes are returned silently, and exceptions are reported.
     */
    suspend fun rateBatch(
        body: RateBatchBody
    ): SingleResult<Rates> {
        // code treated as success, toast on business failures, toast on exceptions
        val successCode = 1
        // Because toast is false, business failures and Fail outcomes return without a toast.
        // checkException true keeps exception reporting.
        val toast = false
        val checkException = true

        // The Call is kept for call.request() and for clone() on retry.
        val call = wayRetrofit.create(PlaceOrderApi::class.java).rateBatch(body)
        val handles = AppConfigHolder.appConfig().specifiedCodeHandlers()

        val result: DoubleResult<Rates> = try {
            // RateBatchCallback receives the continuation, and the coroutine stays suspended until
            // it is resumed with the Rates response or an exception.
            val response = suspendCancellableCoroutine<ResponseData<Rates>> { continuation ->
                call.enqueue(RateBatchCallback(continuation))
            }
            // When handlers exist, only the first BIZ handler matching the body code is notified.
            if (!handles.isNullOrEmpty()) {
                // a handler registered for the business code is notified; the response is kept as it is
                val handle = handles.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == response.code
                }
                handle?.handle(response.code, response.message, response.data, call.request())
            }
            DoubleResult.Success(response.code, response.message, response.data)
        } catch (e: FlashErrorResponseX) {
            // No handlers: the error becomes a Fail, with e.data kept only if it is a Rates.
            if (handles.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data as? Rates)
            } else {
                val handle = handles.firstOrNull {
                    it.codeType == CodeType.NET && it.handleCode == e.code
                }
                if (handle == null) {
                    DoubleResult.Fail(e.code, e.message, e.data as? Rates)
                } else {
                    // The raw error text is parsed, and its data is round-tripped into Rates, so
                    // the handler gets a typed value or null.
                    val response: ResponseData<Any>? =
                        Gson().fromJson(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    val data: Rates? =
                        Gson().fromJson(Gson().toJson(response?.data), object : TypeToken<Rates>() {}.type)
                    // RETRY sends a clone once, INTERCEPT yields a silent Fail, and any other
                    // HandleType yields a plain Fail.
                    when (handle.handle(e.code, e.message, data, call.request())) {
                        HandleType.RETRY -> {
                            try {
                                val retryCall = call.clone()
                                // RetryContinuationCallback receives the continuation for the
                                // cloned call, and this attempt's outcome is final.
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

                        // Intercepted Fail results are passed on with the flag set and null data.
                        HandleType.INTERCEPT -> {
                            DoubleResult.Fail<Rates>(e.code, e.message, e.data as? Rates).apply {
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
            DoubleResult.Error(e)
        }

        return when (result) {
            is DoubleResult.Success -> {
                // when compares result.code with successCode by equality. For example, 1 selects
                // Success, and 8 selects the else branch and returns Fail(8, message, rates).
                val handlesResult = when (result.code) {
                    successCode -> {
                        SingleResult.Success(
                            result.code, result.message, result.data
                        )
                    }

                    else -> {
                        // toast is false, so a non-1 code returns Fail without showing the
                        // message.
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
                // With toast false this block is skipped, so intercepted and ordinary Fail results
                // both return silently.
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

                // The returned Fail keeps code, message and intercepted, and its data is null.
                SingleResult.Fail<Rates>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }

            is DoubleResult.Error -> {

                // With checkException true, network-class exceptions show the shared string,
                // cancellation is logged, and others toast their message when present.
                if (checkException) {
                    when (result.exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                            val context = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                context,
                                context.getString(R.string.network_is_unreachable, 1),
                                Toast.LENGTH_LONG
                            ).show()
                        }

                        is CancellationException -> {
                            Log.e("jobcancel", "${call.request().url} ${result.exception.message}")
                        }

                        else -> {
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



    /**
     * Handles the relation request: it calls the API, runs the matching code handler,
     * retries when a network-code handler asks for it, and turns the outcome into a
     * SingleResult for the caller.
     */
    suspend fun relation(): SingleResult<List<Relation>> {
        // Only code 1 is success. showResultToast governs business and Fail toasts, and errToast
        // governs exception toasts. Both are true.
        val code = 1
        val showResultToast = true
        val errToast = true
        val api = wayRetrofit.create(PlaceOrderApi::class.java)
        // Despite its name, response is the Call. Its request() is given to the handlers and
        // logged, and clone() makes the retry request.
        val response = api.relation()
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        // The try expression produces a DoubleResult that is piped through let into the mapping.
        // That whole chain is the value returned.
        return try {
            // RelationCallback receives the continuation, and the coroutine waits until it is
            // resumed with the relation list or an exception.
            val responseData = suspendCancellableCoroutine<ResponseData<List<Relation>>> { continuation ->
                response.enqueue(RelationCallback(continuation))
            }

            if (!handlers.isNullOrEmpty()) {
                val handler = handlers.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == responseData.code
                }
                // The business-code handler runs, but its answer does not change the result
                handler?.handle(responseData.code, responseData.message, responseData.data, response.request())
            }
            DoubleResult.Success(responseData.code, responseData.message, responseData.data)
        } catch (e: FlashErrorResponseX) {
            // With no handlers, the error is returned as a Fail carrying its own code, message and
            // data.
            if (handlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                val handler = handlers.firstOrNull {
                    it.codeType == CodeType.NET && it.handleCode == e.code
                }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data)
                } else {
                    // The error text is parsed with the list type, and its data is round-tripped
                    // so the handler receives a List<Relation> or null.
                    val errorData: ResponseData<List<Relation>>? =
                        Gson().fromJson(e.oriString, object : TypeToken<ResponseData<List<Relation>>>() {}.type)
                    val handlerData: List<Relation>? =
                        Gson().fromJson(Gson().toJson(errorData?.data), object : TypeToken<List<Relation>>() {}.type)
                    // The handler's HandleType chooses among one retry, an intercepted Fail and a
                    // plain Fail.
                    when (handler.handle(e.code, e.message, handlerData, response.request())) {
                        HandleType.RETRY -> {
                            try {
                                // A clone of the spent Call, enqueued through RetryCallback. Its
                                // outcome replaces the original error.
                                val newCall = response.clone()
                                val newData = suspendCancellableCoroutine<ResponseData<List<Relation>>> { continuation ->
                                    newCall.enqueue(RetryCallback(continuation))
                                }
                                DoubleResult.Success(newData.code, newData.message, newData.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                            } catch (ioException: IOException) {
                                DoubleResult.Error(ioException)
                            } catch (throwable: Throwable) {
                                DoubleResult.Error(throwable)
                            }
                        }
                        // The intercepted Fail is built, flagged and returned as the value of this
                        // branch.
                        HandleType.INTERCEPT -> {
                            val fail = DoubleResult.Fail<List<Relation>>(e.code, e.message, e.data)
                            fail.intercepted = true
                            fail
                        }
                        else -> DoubleResult.Fail(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (throwable: Throwable) {
            DoubleResult.Error(throwable)
        }.let {
            when (it) {
                is DoubleResult.Success -> {
                    // Example: code 1 returns Success with the list. Code 3 toasts the message and
                    // returns Fail(3, message, list).
                    if (it.code == code) {
                        SingleResult.Success(it.code, it.message, it.data)
                    } else {
                        if (showResultToast) {
                            Toast.makeText(ExpressApplication.instance().applicationContext, it.message, Toast.LENGTH_LONG).show()
                        }
                        SingleResult.Fail(it.code, it.message, it.data)
                    }
                }
                is DoubleResult.Fail -> {
                    // A Fail is toasted only when not intercepted, and the returned Fail carries
                    // null data.
                    if (showResultToast && !it.intercepted) Toast.makeText(ExpressApplication.instance().applicationContext, it.message, Toast.LENGTH_LONG).show()
                    val fail = SingleResult.Fail<List<Relation>>(it.code, it.message, null)
                    fail.intercepted = it.intercepted
                    fail
                }
                is DoubleResult.Error -> {
                    if (errToast) {
                        // The when yields the text to show: the shared network string for
                        // network-class exceptions, null after logging a cancellation, or the
                        // exception's message, which may itself be null.
                        val toastTips =  when(it.exception) {
                            is SocketException,
                            is UnknownHostException,
                            is ConnectException,
                            is SocketTimeoutException, is TimeoutException -> ExpressApplication.instance().applicationContext.getString(R.string.network_is_unreachable, 1)
                            is CancellationException -> {
                                Log.e("jobcancel", "${response.request().url} ${it.exception.message}")
                                null
                            }
                            else -> it.exception.message
                        }
                        // A null tip, from cancellation or a message-less exception, shows no
                        // toast.
                        toastTips?.let { str ->
                            Toast.makeText(ExpressApplication.instance().applicationContext, str, Toast.LENGTH_LONG).show()
                        }
                    }
                    SingleResult.Error(it.exception)
                }
            }
        }
    }



    /**
     * Loads the warehouse for pno through wayRetrofit. HTTP, network and parsing errors come back as
     * Fail or Error rather than being thrown.
     */
    suspend fun selectWareHouse(pno: String): SingleResult<WareHouseBean> {
        val api = wayRetrofit.create(PlaceOrderApi::class.java)
        // The Call is kept for call.request() in the handlers and the log, and for clone() on
        // retry.
        val call = api.selectWareHouse(pno)
        // Used without an emptiness check. firstOrNull on an empty list returns null, which leads
        // to no BIZ notification and a plain Fail on errors.
        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val result: DoubleResult<WareHouseBean> = try {
            // Unlike the other methods, this callback turns a non-2xx status or an empty body into
            // FlashErrorResponseX rather than HttpException, so HTTP errors become Fail instead of
            // Error.
            suspendCancellableCoroutine<ResponseData<WareHouseBean>>
            {
                call.enqueue(object : Callback<ResponseData<WareHouseBean>> {
                    override fun onResponse(
                        call: Call<ResponseData<WareHouseBean>>,
                        response: Response<ResponseData<WareHouseBean>>
                    ) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            it.resume(body)
                        } else {
                            // Example: a 404 response resumes with FlashErrorResponseX(404, status
                            // message, error body text). A NET handler registered for 404 is then
                            // matched in the catch below.
                            it.resumeWithException(
                                FlashErrorResponseX(
                                    response.code(),
                                    response.message(),
                                    response.errorBody()?.string()
                                )
                            )
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<WareHouseBean>>, t: Throwable) {
                        it.resumeWithException(t)
                    }
                })
            }.let {
                // Notifies the first BIZ handler whose handleCode equals the body code, if any,
                // before wrapping the body as Success.
                codeHandlers.firstOrNull { c -> c.codeType == CodeType.BIZ && c.handleCode == it.code }
                    ?.handle(it.code, it.message, it.data, call.request())
                DoubleResult.Success(it.code, it.message, it.data)
            }
        } catch (e: FlashErrorResponseX) {
            // No handlers: the error becomes a Fail, with e.data kept only if it is a
            // WareHouseBean.
            if (codeHandlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data as? WareHouseBean)
            } else {
                // The lookup uses e.code, which for HTTP errors raised above is the HTTP status
                // code.
                val handler = codeHandlers.firstOrNull { c -> c.codeType == CodeType.NET && c.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data as? WareHouseBean)
                } else {
                    // The handler gets the data of the error body, parsed as the expected type
                    val responseData = try {
                        // An error body that is not valid JSON, such as an HTML error page, is
                        // caught as JsonSyntaxException and yields null, so the handler still
                        // runs, with null data.
                        Gson().fromJson<ResponseData<WareHouseBean>>(
                            e.oriString,
                            object : TypeToken<ResponseData<WareHouseBean>>() {}.type
                        )
                    } catch (parseError: JsonSyntaxException) {
                        null
                    }
                    // With null responseData, toJson produces the text null and this parse returns
                    // null.
                    val data = Gson().fromJson<WareHouseBean>(
                        Gson().toJson(responseData?.data),
                        object : TypeToken<WareHouseBean>() {}.type
                    )
                    // The HandleType selects between a one-time retry on a clone, an intercepted
                    // Fail and a plain Fail.
                    when (handler.handle(e.code, e.message, data, call.request())) {
                        HandleType.RETRY -> {
                            // Repeat the request once
                            try {
                                // A clone is needed because the original Call has already
                                // executed. The clone repeats the same request once.
                                val retryCall = call.clone()
                                val retryData = suspendCancellableCoroutine<ResponseData<WareHouseBean>>
                                {
                                    retryCall.enqueue(object : Callback<ResponseData<WareHouseBean>> {
                                        override fun onResponse(
                                            call: Call<ResponseData<WareHouseBean>>,
                                            response: Response<ResponseData<WareHouseBean>>
                                        ) {
                                            val body = response.body()
                                            if (response.isSuccessful && body != null) {
                                                it.resume(body)
                                            } else {
                                                // The retry reports HTTP errors the same way as the
                                                // first attempt. Its FlashErrorResponseX becomes a
                                                // Fail without another handler call.
                                                it.resumeWithException(
                                                    FlashErrorResponseX(
                                                        response.code(),
                                                        response.message(),
                                                        response.errorBody()?.string()
                                                    )
                                                )
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<WareHouseBean>>, t: Throwable) {
                                            it.resumeWithException(t)
                                        }
                                    })
                                }
                                // The retry body is Success regardless of its code, and the code 1
                                // check below applies to it.
                                DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data as? WareHouseBean)
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }

                        // Intercepted, so the Fail branch below skips its toast.
                        HandleType.INTERCEPT -> DoubleResult.Fail<WareHouseBean>(e.code, e.message, e.data as? WareHouseBean).apply {
                            intercepted = true
                        }

                        else -> DoubleResult.Fail(e.code, e.message, e.data as? WareHouseBean)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }


        return when (result) {
            is DoubleResult.Success -> {
                // 1 is the success code
                if (result.code == 1) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    // No flag gates this toast: a non-1 code always shows its message before
                    // returning Fail with data.
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }

            is DoubleResult.Error -> {
                // Network-class exceptions show the shared string, cancellation is only logged,
                // and other exceptions toast their message when present.
                if (result.exception is SocketException ||
                    result.exception is UnknownHostException ||
                    result.exception is ConnectException ||
                    result.exception is SocketTimeoutException || result.exception is TimeoutException
                ) {
                    ExpressApplication.instance().applicationContext.let { context ->
                        Toast.makeText(
                            context,
                            context.getString(R.string.network_is_unreachable, 1),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else if (result.exception is CancellationException) {
                    Log.e("jobcancel", "${call.request().url} ${result.exception.message}")
                } else {
                    result.exception.message?.let {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            it,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                SingleResult.Error(result.exception)
            }

            is DoubleResult.Fail -> {
                // Every Fail that is not intercepted is toasted, HTTP errors included, and the
                // returned Fail carries null data.
                if (!result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                SingleResult.Fail<WareHouseBean>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }

            }
        }
    }

    /**
     * Sends the parcels of a placed order (orderNo) for the box check. Failures are toasted.
     */
    suspend fun verificationOrderBox(body: ParcelAnalysingBody, orderNo: String): SingleResult<Any> {
        // None of the handler, retry or toast steps written out in this class run here. The
        // conversion from Call to SingleResult is done entirely by the singleResult extension.
        return retrofit.create(PlaceOrderApi::class.java).verificationOrderBox(orderNo, body).singleResult()
    }
}
