/*
 * Wraps each remote call of the problem-shipment API in one request pipeline that turns a Retrofit
 * callback into a suspending wait, lets configured code handlers react, and reduces the outcome to
 * a SingleResult. Every public method takes the same path. It builds a call from one of two
 * injected Retrofit instances and awaits it through suspendCancellableCoroutine. A parsed body
 * becomes DoubleResult.Success, a FlashErrorResponseX becomes Fail (or one retry, or an
 * intercepted Fail, as a NET handler decides), and any other throwable becomes Error. A second
 * stage then checks the business code against 1, toasts failures that were not intercepted, toasts
 * errors, and only logs cancellations; smsCode shares three private helpers for the first stage.
 */
package com.velmebex.problem.shipment.impl

import android.util.Log
import android.widget.Toast
import com.velmebex.problem.shipment.api.ProblemShipmentApi
import com.velmebex.core.app.AppConfigHolder as CoreConfig
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.BaseData
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.express.network.qualifiers.AutoUserRetrofit
import com.velmebex.express.network.qualifiers.FlashGetWayRetrofit
import com.velmebex.problem.shipment.api.data.ChangeInfoBody
import com.google.gson.Gson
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
import com.velmebex.problem.shipment.api.ProblemShipmentService
import okhttp3.Headers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import android.content.Context
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.net.ErrorResult
import com.velmebex.problem.shipment.api.data.ChangeProblematicBody
import com.velmebex.problem.shipment.api.data.SmsBody
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.problem.shipment.api.data.ImageBody
import com.velmebex.problem.shipment.api.data.ImageCode
import com.velmebex.problem.shipment.api.data.ProblematicData
import com.velmebex.problem.shipment.api.data.UntreatHearBeat
import com.velmebex.problem.shipment.api.data.PieceListBody
import com.velmebex.core.net.CodeHandler
import com.velmebex.core.net.CodeHandler as ICodeHandler
import com.velmebex.problem.shipment.api.data.ImageVerifyBody
import com.velmebex.problem.shipment.api.data.UrlData

/**
 * Holds no mutable state. Each method creates its own ProblemShipmentApi proxy and call from
 * retrofit or omsRetrofit and reads the handler list anew, so concurrent requests share only the
 * two injected Retrofit instances. omsRetrofit is used only by getImageCode and verifyImageCode.
 */
class ProblemShipmentRepository @Inject constructor(
    @AutoUserRetrofit private val retrofit: Retrofit,
    @FlashGetWayRetrofit private val omsRetrofit: Retrofit
) : ProblemShipmentService {

    /**
     * Sends the parcel change and returns Success only when the server's business code equals 1.
     * Any other code, a FlashErrorResponseX or a thrown failure becomes Fail or Error after a
     * toast. The two stages are kept apart: the first DoubleResult only separates a parsed body, a
     * server error and an exception, and the SingleResult mapping then applies the success code
     * and the UI feedback. The other public methods repeat this shape.
     */
    override suspend fun changeParcelInfo(body: ChangeInfoBody): SingleResult<BaseData> {
        // Business code that counts as a successful response
        val successCode = 1
        // Both flags are fixed at true, so the toast branches below always run when they are
        // reached; setting one to false silences only that branch and leaves the returned result
        // unchanged.
        val mustShowToast = true
        val mustShowErrorToast = true
        // A new API proxy is created from retrofit on every call, and this call object is reused
        // later for call.request(), the URL in the cancellation log, and the clone on retry.
        val call = retrofit.create(ProblemShipmentApi::class.java).changeParcelInfo(body)
        // Read on each request, so handlers added to the app config take effect on the next call.
        // BIZ handlers are matched against the business code of a parsed body, and NET handlers
        // against the code of a FlashErrorResponseX.
        val handlers = CoreConfig.appConfig().specifiedCodeHandlers()
        val result: DoubleResult<BaseData> = try {
            // Bridges Retrofit's callback into this coroutine. The coroutine suspends until
            // onResponse or onFailure resumes it once, and a resumed exception is rethrown at this
            // point so the catches below classify it.
            val res: ResponseData<BaseData> = suspendCancellableCoroutine { continuation ->
                call.enqueue(object : Callback<ResponseData<BaseData>> {
                    override fun onResponse(
                        call: Call<ResponseData<BaseData>>,
                        response: Response<ResponseData<BaseData>>
                    ) {
                        // Retrofit leaves body() null for a non-2xx status and for an empty body.
                        // This null check alone therefore sends an HTTP error status to
                        // HttpException without testing isSuccessful.
                        val responseBody = response.body()
                        if (responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            // HttpException is a RuntimeException, not an IOException, so it ends
                            // in the Throwable catch and becomes Error. Its message, "HTTP "
                            // followed by the status code and status text (for example HTTP 500
                            // and the server's reason phrase), is what the error toast shows.
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<BaseData>>, t: Throwable) {
                        // onFailure carries transport failures such as a timeout or an unknown
                        // host, which the Error mapping below turns into the shared
                        // network-unreachable toast.
                        continuation.resumeWithException(t)
                    }
                })
            }
            // firstOrNull notifies only the first handler that matches. If two BIZ handlers share
            // a code, the later one is never called.
            if (!handlers.isNullOrEmpty()) {
                // A matching business code handler is notified; its result does not change the outcome
                handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == res.code }
                    ?.handle(res.code, res.message, res.data, call.request())
            }
            // The server's code is kept as it is, and only the mapping below decides whether it
            // counts as success. A body with code 0, for example, still reaches that mapping as
            // DoubleResult.Success.
            DoubleResult.Success(res.code, res.message, res.data)
        } catch (e: FlashErrorResponseX) {
            // This catch is listed before the IOException and Throwable catches, so this type is
            // classified as Fail whatever its supertype. With no NET handler for e.code, the
            // server's code, message and data pass through unchanged.
            val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
            if (handler == null) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // e.oriString holds the raw error body. Gson returns null for a null string, so
                // errorResponse can be null, and the handler then receives null data.
                val errorResponse: ResponseData<Any>? =
                    Gson().fromJson(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                // The round trip through toJson and fromJson to Any hands the handler Gson's
                // generic tree. An object such as {"id":5} arrives as a map with id = 5.0, because
                // Gson reads untyped numbers as Double.
                val errorData: Any? =
                    Gson().fromJson(Gson().toJson(errorResponse?.data), object : TypeToken<Any>() {}.type)
                // The handler's answer picks the outcome: RETRY sends the request once more,
                // INTERCEPT fails without a toast, and any other value gives an ordinary Fail that
                // is toasted.
                when (handler.handle(e.code, e.message, errorData, call.request())) {
                    HandleType.RETRY -> {
                        // Retrofit's clone yields a fresh call for the same request, which can be
                        // enqueued even though the original call has already run.
                        val cloneCall = call.clone()
                        call.request().headers.forEach {
                            cloneCall.request().headers.add(it.first, it.second)
                        }
                        // The retry's failures are caught here and are not offered to the handlers
                        // again, so a RETRY answer leads to at most one extra request. A second
                        // FlashErrorResponseX becomes a plain Fail that is toasted.
                        try {
                            val retryRes: ResponseData<BaseData> = suspendCancellableCoroutine { continuation ->
                                cloneCall.enqueue(object : Callback<ResponseData<BaseData>> {
                                    override fun onResponse(
                                        call: Call<ResponseData<BaseData>>,
                                        response: Response<ResponseData<BaseData>>
                                    ) {
                                        val responseBody = response.body()
                                        if (responseBody != null) {
                                            continuation.resume(responseBody)
                                        } else {
                                            continuation.resumeWithException(HttpException(response))
                                        }
                                    }

                                    override fun onFailure(call: Call<ResponseData<BaseData>>, t: Throwable) {
                                        continuation.resumeWithException(t)
                                    }
                                })
                            }
                            // A retried body takes the same path as a first one, except that BIZ
                            // handlers are not notified for it.
                            DoubleResult.Success(retryRes.code, retryRes.message, retryRes.data)
                        } catch (ex: FlashErrorResponseX) {
                            DoubleResult.Fail(ex.code, ex.message, ex.data)
                        } catch (ex: IOException) {
                            DoubleResult.Error(ex)
                        } catch (ex: Throwable) {
                            DoubleResult.Error(ex)
                        }
                    }
                    // The intercepted flag is copied into the SingleResult below. It suppresses
                    // the fail toast and lets the caller tell an intercepted fail from an ordinary
                    // one.
                    HandleType.INTERCEPT -> DoubleResult.Fail<BaseData>(e.code, e.message, e.data).apply {
                        intercepted = true
                    }
                    else -> DoubleResult.Fail(e.code, e.message, e.data)
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }
        // Second stage, with successCode 1. A body with code 1 becomes Success; a body with code 2
        // toasts the server message and becomes a Fail that still carries the body's data.
        return when (result) {
            is DoubleResult.Success -> {
                if (result.code == successCode) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (mustShowToast) {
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
                if (mustShowToast && !result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // This Fail passes null instead of e.data, unlike the code-mismatch Fail above,
                // which keeps the body's data. Only the intercepted flag is carried across.
                SingleResult.Fail<BaseData>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (mustShowErrorToast) {
                    // All five transport exception types share one localized message from
                    // network_is_unreachable instead of showing their own text.
                    when (val ex = result.exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                            val context = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                context,
                                context.getString(R.string.network_is_unreachable, 1),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        is CancellationException -> {
                            // A cancelled wait is logged under the jobcancel tag with the request
                            // URL and is not toasted. It still returns SingleResult.Error rather
                            // than rethrowing.
                            Log.e("jobcancel", "${call.request().url} ${ex.message}")
                        }
                        else -> {
                            // Other failures are toasted with their own message, and only when
                            // that message is non-null, so a throwable without a message returns
                            // Error silently.
                            ex.message?.let {
                                Toast.makeText(
                                    ExpressApplication.instance().applicationContext,
                                    it,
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
     * Updates the problematic status and returns SingleResult<out ErrorResult>. Inside, it works
     * with star-projected DoubleResult and SingleResult, which is why the final value needs the
     * unchecked cast that this annotation silences.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun changeProblematicStatus(body: ChangeProblematicBody): SingleResult<out ErrorResult> {
        val call = retrofit.create(ProblemShipmentApi::class.java).changeProblematicStatus(body)
        // AppConfigHolder here and the CoreConfig alias in changeParcelInfo name the same import,
        // so both methods read the same handler list.
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val successCode = 1
        val showToast = true
        val showError = true
        val result: DoubleResult<*> = try {
            val data = suspendCancellableCoroutine<ResponseData<ErrorResult>> { continuation ->
                call.enqueue(object : Callback<ResponseData<ErrorResult>> {
                    override fun onResponse(
                        call: Call<ResponseData<ErrorResult>>,
                        response: Response<ResponseData<ErrorResult>>
                    ) {
                        val responseBody = response.body()
                        // This callback also tests isSuccessful. Because Retrofit's body() is null
                        // for non-2xx replies, a 404 leads to the same HttpException either way.
                        if (response.isSuccessful && responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<ErrorResult>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // A business-code handler only gets notified; the response is still returned as a success
            if (!handlers.isNullOrEmpty()) {
                handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                    ?.handle(data.code, data.message, data.data, call.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (error: FlashErrorResponseX) {
            // An empty handler list skips the lookup and the Gson work. It gives the same Fail
            // that a missing NET handler gives.
            if (handlers.isEmpty()) {
                DoubleResult.Fail(error.code, error.message, error.data)
            } else {
                val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == error.code }
                if (handler == null) {
                    DoubleResult.Fail(error.code, error.message, error.data)
                } else {
                    // The body is parsed as ResponseData<Any> first, so the envelope fields are
                    // read without binding data to a type.
                    val response: ResponseData<Any>? = Gson().fromJson(
                        error.oriString,
                        object : TypeToken<ResponseData<Any>>() {}.type
                    )
                    // Serializing data again and reading it as ErrorResult gives the handler a
                    // typed object. If the error body has no data field, toJson(null) yields the
                    // text null and converted is null.
                    val converted: ErrorResult? = Gson().fromJson(
                        Gson().toJson(response?.data),
                        object : TypeToken<ErrorResult>() {}.type
                    )
                    when (handler.handle(error.code, error.message, converted, call.request())) {
                        HandleType.RETRY -> {
                            try {
                                // The clone and the header loop sit inside the try, so a failure
                                // while preparing the retry also becomes Error instead of leaving
                                // the RETRY branch.
                                val cloned = call.clone()
                                for (pair in call.request().headers) {
                                    cloned.request().headers.add(pair.first, pair.second)
                                }
                                // Awaits the clone the same way as the first attempt, with the
                                // same isSuccessful and null-body test.
                                val retried = suspendCancellableCoroutine<ResponseData<ErrorResult>> { continuation ->
                                    cloned.enqueue(object : Callback<ResponseData<ErrorResult>> {
                                        override fun onResponse(
                                            call: Call<ResponseData<ErrorResult>>,
                                            response: Response<ResponseData<ErrorResult>>
                                        ) {
                                            val responseBody = response.body()
                                            if (response.isSuccessful && responseBody != null) {
                                                continuation.resume(responseBody)
                                            } else {
                                                continuation.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<ErrorResult>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                DoubleResult.Success(retried.code, retried.message, retried.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                            } catch (e: IOException) {
                                DoubleResult.Error(e)
                            } catch (e: Throwable) {
                                DoubleResult.Error(e)
                            }
                        }
                        // also sets the flag on the new Fail and returns that same object as the
                        // branch value.
                        HandleType.INTERCEPT -> {
                            DoubleResult.Fail<ErrorResult>(error.code, error.message, error.data).also { failure ->
                                failure.intercepted = true
                            }
                        }
                        else -> DoubleResult.Fail(error.code, error.message, error.data)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error<ErrorResult>(e)
        } catch (e: Throwable) {
            DoubleResult.Error<ErrorResult>(e)
        }

        // Binding result to it lets the branches read it.code and it.message. The star projections
        // let the result carry ErrorResult data without a type argument on each branch.
        val singleResult: SingleResult<*> = when (val it = result) {
            is DoubleResult.Success<*> -> {
                if (it.code == successCode) {
                    SingleResult.Success(it.code, it.message, it.data)
                } else {
                    if (showToast) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            it.message,
                            Toast.LENGTH_LONG
                        ).show();
                    }
                    // A code other than 1 gives a Fail that keeps it.data, so a caller can still
                    // read the ErrorResult the server sent with a rejected change.
                    SingleResult.Fail(it.code, it.message, it.data)
                }
            }
            is DoubleResult.Fail<*> -> {
                if (showToast && !it.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        it.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // The data is dropped here; only the code, the message and the intercepted flag
                // reach the caller.
                SingleResult.Fail<ErrorResult>(it.code, it.message, null).also { failure ->
                    failure.intercepted = it.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (showError) {
                    it.exception.let { exception ->
                        when (exception) {
                            is SocketException, is UnknownHostException,
                            is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                                val applicationContext: Context = ExpressApplication.instance().applicationContext
                                Toast.makeText(
                                    applicationContext,
                                    applicationContext.getString(R.string.network_is_unreachable, 1),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            is CancellationException ->
                                Log.e("jobcancel", "${call.request().url} ${exception.message}")
                            else -> {
                                exception.message?.also { message ->
                                    Toast.makeText(
                                        ExpressApplication.instance().applicationContext,
                                        message,
                                        Toast.LENGTH_LONG
                                    ).show();
                                }
                            }
                        }
                    }
                }
                // The explicit ErrorResult argument keeps this branch's type in line with the
                // Success and Fail branches above.
                SingleResult.Error<ErrorResult>(it.exception)
            }
        }
        // The cast only restores the declared type. Each branch above builds a SingleResult whose
        // data is an ErrorResult, null, or absent.
        return singleResult as SingleResult<out ErrorResult>
    }



    /**
     * Checks an SMS code and returns SingleResult<Any>. The body's data stays untyped, so BIZ
     * handlers and callers see whatever Gson produced for it.
     */
    override suspend fun checkCode(body: SmsBody): SingleResult<Any> {
        val api = retrofit.create(ProblemShipmentApi::class.java)
        val call = api.checkCode(body)
        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        // These three are declared var but never reassigned, so expectedCode is 1 and both toast
        // flags are true on every call.
        var expectedCode = 1
        var showToast: Boolean = true
        var showErrorToast: Boolean = true

        val doubleResult: DoubleResult<Any> = try {
            val data = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                call.enqueue(object : Callback<ResponseData<Any>> {
                    // Only a 2xx reply with a body resumes normally; every other reply becomes
                    // HttpException and, in the end, Error.
                    override fun onResponse(call: Call<ResponseData<Any>>, response: Response<ResponseData<Any>>) {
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
            // Business codes may be handled by a configured handler; the response is passed on either way
            if (!codeHandlers.isNullOrEmpty()) {
                codeHandlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                        ?.handle(data.code, data.message, data.data, call.request())
            }
            // The handler's return value for a BIZ code is ignored, so the code alone decides
            // Success or Fail below.
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX) {
            // Here isEmpty is used where the BIZ step above uses isNullOrEmpty. On an empty list
            // both lead straight to a plain Fail.
            if (codeHandlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                val handler = codeHandlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data)
                } else {
                    // Both sides of the round trip use Any here, so the handler receives Gson's
                    // generic map, list, string, Double or boolean for data, or null.
                    val errorData: ResponseData<Any>? = Gson().fromJson(e.oriString,
                            object : TypeToken<ResponseData<Any>>() {}.type)
                    val handlerData: Any? = Gson().fromJson(Gson().toJson(errorData?.data),
                            object : TypeToken<Any>() {}.type)
                    when (handler.handle(e.code, e.message, handlerData, call.request())) {
                        // The try expression is the RETRY branch itself, so its value (a Success,
                        // Fail or Error) is what the when returns.
                        HandleType.RETRY -> try {
                            // Send the same request once more
                            val retryCall = call.clone()
                            // Destructuring works because OkHttp's Headers iterates as name-value
                            // pairs.
                            for ((name, value) in call.request().headers) {
                                retryCall.request().headers.add(name, value)
                            }
                            val retried = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                                retryCall.enqueue(object : Callback<ResponseData<Any>> {
                                    override fun onResponse(call: Call<ResponseData<Any>>, response: Response<ResponseData<Any>>) {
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
                            // A successful retry is still judged against expectedCode below. For
                            // example, a retried body with code 3 becomes a toasted Fail.
                            DoubleResult.Success(retried.code, retried.message, retried.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                        } catch (retryError: IOException) {
                            DoubleResult.Error(retryError)
                        } catch (retryError: Throwable) {
                            DoubleResult.Error(retryError)
                        }
                        HandleType.INTERCEPT -> DoubleResult.Fail<Any>(e.code, e.message, e.data).apply {
                            intercepted = true
                        }
                        else -> DoubleResult.Fail(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        // Matching result.code against expectedCode as a branch value is the same test as the
        // equality checks in the other methods. The else branch catches every other code.
        return when (val result = doubleResult) {
            is DoubleResult.Success -> when (result.code) {
                expectedCode -> SingleResult.Success(result.code, result.message, result.data)
                else -> {
                    if (showToast) {
                        Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                    }

                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {

                if (showToast && !result.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, result.message, Toast.LENGTH_LONG).show()
                }

                // Built with Any as the type argument so the Fail fits SingleResult<Any>. As in
                // the other methods, the data is dropped.
                SingleResult.Fail<Any>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }

            }
            is DoubleResult.Error -> {
                if (showErrorToast) {
                    val exception = result.exception
                    // The exception is taken into a local val so that the smart casts in each
                    // branch, including the log line, apply to it.
                    when (exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                            ExpressApplication.instance().applicationContext.let {
                                Toast.makeText(it, it.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                            }
                        }
                        is CancellationException -> Log.e("jobcancel", "${call.request().url} ${exception.message}")
                        else -> exception.message?.apply { Toast.makeText(ExpressApplication.instance().applicationContext, this, Toast.LENGTH_LONG).show() }
                    }
                }
                // Error wraps the exception unchanged, so the caller can inspect the same
                // throwable that chose the toast.
                SingleResult.Error(result.exception)
            }
        }
    }



    // Requests the image code, lets the configured code handlers react to business and
    // network codes, retries once when a handler asks for it, and toasts failures.
    override suspend fun getImageCode(body: ImageBody): SingleResult<ImageCode> {
        // Both flags are fixed at true. showFailToast covers both the code-mismatch branch and the
        // non-intercepted fail branch.
        val showFailToast = true
        val showErrorToast = true
        val responseCode = 1
        // Built on omsRetrofit, unlike most methods here; the handler list and the rest of the
        // flow are the same as in the others.
        val call = omsRetrofit.create(ProblemShipmentApi::class.java).getImageCode(body)
        val specifiedCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val doubleResult = try {
            val awaitData = suspendCancellableCoroutine<ResponseData<ImageCode>> { continuation ->
                call.enqueue(object : Callback<ResponseData<ImageCode>> {
                    override fun onResponse(
                        requestCall: Call<ResponseData<ImageCode>>,
                        response: Response<ResponseData<ImageCode>>
                    ) {
                        // Only a null body is tested. Since Retrofit's body() is null for non-2xx
                        // replies, the outcome matches the isSuccessful checks in other methods.
                        val responseBody = response.body()
                        if (responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(requestCall: Call<ResponseData<ImageCode>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            if (!specifiedCodeHandlers.isNullOrEmpty()) {
                val handler = specifiedCodeHandlers.firstOrNull { h -> h.codeType == CodeType.BIZ && h.handleCode == awaitData.code }
                // A business code handler is only notified; its answer does not change the result.
                handler?.handle(awaitData.code, awaitData.message, awaitData.data, call.request())
            }
            DoubleResult.Success(awaitData.code, awaitData.message, awaitData.data)
        } catch (e : FlashErrorResponseX) {
            // An empty list gives the plain Fail before any Gson parsing of the error body.
            if (specifiedCodeHandlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                val handler = specifiedCodeHandlers.firstOrNull { h -> h.codeType == CodeType.NET && h.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data)
                } else {
                    // The type arguments are spelled out on fromJson so Kotlin infers the result
                    // from them, and not only from the TypeToken's runtime Type.
                    val errorResponse = Gson().fromJson<ResponseData<Any>>(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    val errorData = Gson().fromJson<Any>(Gson().toJson(errorResponse?.data), object : TypeToken<Any>() {}.type)
                    // The handler receives Gson's generic form of the error data, not an
                    // ImageCode, because the round trip reads it as Any.
                    when (handler.handle(e.code, e.message, errorData, call.request())) {
                        HandleType.RETRY -> {
                            try {
                                val retryCall = call.clone()
                                for ((name, value) in call.request().headers) {
                                    retryCall.request().headers.add(name, value)
                                }
                                val retryData = suspendCancellableCoroutine<ResponseData<ImageCode>> { continuation ->
                                    retryCall.enqueue(object : Callback<ResponseData<ImageCode>> {
                                        override fun onResponse(
                                            requestCall: Call<ResponseData<ImageCode>>,
                                            response: Response<ResponseData<ImageCode>>
                                        ) {
                                            val responseBody = response.body()
                                            if (responseBody != null) {
                                                continuation.resume(responseBody)
                                            } else {
                                                continuation.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(requestCall: Call<ResponseData<ImageCode>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                // The retried ImageCode is passed on as is; BIZ handlers are not
                                // asked about the retried code.
                                DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                            } catch (retryError : FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                            } catch (retryError : IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError : Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        HandleType.INTERCEPT -> {
                            // apply sets the flag on the new Fail and returns it as the branch
                            // value.
                            DoubleResult.Fail<ImageCode>(e.code, e.message, e.data).apply { this.intercepted = true }
                        }
                        else -> {
                            DoubleResult.Fail(e.code, e.message, e.data)
                        }
                    }
                }
            }
        } catch (e : IOException) {
            DoubleResult.Error(e)
        } catch (e : Throwable) {
            DoubleResult.Error(e)
        }
        // doubleResult is a val, so each branch smart-casts it directly without binding a new
        // name.
        return when (doubleResult) {
            is DoubleResult.Success -> {
                if (doubleResult.code == responseCode) {
                    SingleResult.Success(doubleResult.code, doubleResult.message, doubleResult.data)
                } else {
                    if (showFailToast) {
                        Toast.makeText(ExpressApplication.instance().applicationContext, doubleResult.message, Toast.LENGTH_LONG).show()
                    }
                    SingleResult.Fail(doubleResult.code, doubleResult.message, doubleResult.data)
                }
            }
            is DoubleResult.Fail -> {
                if (showFailToast && !doubleResult.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, doubleResult.message, Toast.LENGTH_LONG).show()
                }
                // The ImageCode data is dropped on this path; only code, message and intercepted
                // flag survive.
                SingleResult.Fail<ImageCode>(doubleResult.code, doubleResult.message, null).apply { this.intercepted = doubleResult.intercepted }
            }
            is DoubleResult.Error -> {
                if (showErrorToast) {
                    val th = doubleResult.exception
                    when (th) {
                        is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                            val applicationContext = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                applicationContext,
                                applicationContext.getString(ResourceIds.string.network_is_unreachable, 1),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        is CancellationException -> {
                            Log.e("jobcancel", "${call.request().url} ${th.message}")
                        }
                        else -> {
                            th.message?.let {
                                Toast.makeText(ExpressApplication.instance().applicationContext, it, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                // The type argument is given because nothing else in this branch fixes the
                // result's data type.
                SingleResult.Error<ImageCode>(doubleResult.exception)
            }
        }
    }


    /**
     * Loads one page of problematic shipments; currentPage and type go straight into the API call.
     * It awaits through the file-level Call.await extension. It has no toast flags, so every toast
     * branch below runs whenever it is reached.
     */
    override suspend fun getProblematicList(
        currentPage: Int,
        type: String,
    ): SingleResult<ProblematicData> {
        val call = retrofit.create(ProblemShipmentApi::class.java)
            .getProblematicList(currentPage, type)
        // No emptiness check is needed: find on an empty list returns null, which skips the BIZ
        // call and, in the catch, leads to a plain Fail.
        val specifiedCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        return when (
            val result: DoubleResult<ProblematicData> =
                try {
                    // Resolves to the private top-level await at the end of the file, which turns
                    // a null body into HttpException.
                    val responseData = call.await()
                    specifiedCodeHandlers
                        .find { it.codeType == CodeType.BIZ && it.handleCode == responseData.code }
                        ?.handle(
                            responseData.code,
                            responseData.message,
                            responseData.data,
                            call.request(),
                        )
                    // As elsewhere, a body with any code is Success here; code 1 is tested only in
                    // the mapping below.
                    DoubleResult.Success<ProblematicData>(
                        responseData.code,
                        responseData.message,
                        responseData.data,
                    )
                } catch (e: FlashErrorResponseX) {
                    val specifiedCodeHandler =
                        specifiedCodeHandlers.find { it.codeType == CodeType.NET && it.handleCode == e.code }
                    if (specifiedCodeHandler == null) {
                        DoubleResult.Fail(e.code, e.message, e.data)
                    } else {
                        // The error body is parsed straight into ResponseData<ProblematicData>, so
                        // its data is already read as that type on the first pass.
                        val in2ResponseData: ResponseData<ProblematicData>? =
                            Gson().fromJson(
                                e.oriString,
                                object : TypeToken<ResponseData<ProblematicData>>() {}.type,
                            )
                        // Serializing again and reading as ProblematicData gives the handler a
                        // typed page, or null when the error body has no data.
                        val data: ProblematicData? =
                            Gson().fromJson(
                                Gson().toJson(in2ResponseData?.data),
                                object : TypeToken<ProblematicData>() {}.type,
                            )

                        when (specifiedCodeHandler.handle(e.code, e.message, data, call.request())) {
                            HandleType.RETRY -> {
                                try {
                                    // Inside apply, request() refers to the clone's request while
                                    // call.request() is the original's. The await after apply then
                                    // sends the clone.
                                    val responseData = call.clone().apply {
                                        call.request().headers.forEach {
                                            request().headers.add(it.first, it.second)
                                        }
                                    }.await()

                                    // The retried page becomes Success with its own code, which is
                                    // checked against 1 below like a first reply.
                                    DoubleResult.Success(
                                        responseData.code,
                                        responseData.message,
                                        responseData.data,
                                    )
                                } catch (retryError: FlashErrorResponseX) {
                                    DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                                } catch (retryError: IOException) {
                                    DoubleResult.Error(retryError)
                                } catch (retryError: Throwable) {
                                    DoubleResult.Error(retryError)
                                }
                            }

                            // The intercepted flag set here is what stops the fail toast in the
                            // mapping below.
                            HandleType.INTERCEPT -> {
                                DoubleResult.Fail<ProblematicData>(e.code, e.message, e.data).apply {
                                    intercepted = true
                                }
                            }

                            else -> {
                                DoubleResult.Fail(e.code, e.message, e.data)
                            }
                        }
                    }
                } catch (e: IOException) {
                    DoubleResult.Error(e)
                } catch (e: Throwable) {
                    DoubleResult.Error(e)
                }
        ) {
            is DoubleResult.Success<ProblematicData> -> {
                // The success code is written inline. Code 1 becomes Success; any other code, for
                // example 2, toasts the server message and returns a Fail that keeps the page
                // data.
                if (result.code != 1) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG,
                    ).show()
                    SingleResult.Fail<ProblematicData>(
                        result.code,
                        result.message,
                        result.data,
                    )
                } else {
                    SingleResult.Success<ProblematicData>(result.code, result.message, result.data)
                }
            }

            is DoubleResult.Fail<ProblematicData> -> {
                // Only the intercepted flag gates this toast, since this method has no toast
                // switch.
                if (!result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG,
                    ).show()
                }
                // The page data is dropped; the intercepted flag is copied so the caller sees it.
                SingleResult.Fail<ProblematicData>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }

            is DoubleResult.Error -> {
                // Binding the exception to ex lets the cancellation log read its message after the
                // smart cast.
                when (val ex: Throwable = result.exception) {
                    is SocketException,
                    is UnknownHostException,
                    is ConnectException,
                    is SocketTimeoutException, is TimeoutException,
                    -> {
                        val applicationContext = ExpressApplication.instance().applicationContext
                        Toast.makeText(
                            applicationContext,
                            applicationContext.getString(
                                ResourceIds.string.network_is_unreachable,
                                Toast.LENGTH_LONG,
                            ),
                            Toast.LENGTH_LONG,
                        ).show()
                    }

                    is CancellationException -> {
                        // Logs the URL of the first call, which is also the URL the clone used on
                        // retry.
                        Log.e("jobcancel", "${call.request().url} ${ex.message}")
                    }

                    else -> {
                        ex.message?.let {
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                it,
                                Toast.LENGTH_LONG,
                            ).show()
                        }
                    }
                }
                // The same throwable that chose the branch above is handed back to the caller.
                SingleResult.Error(result.exception)
            }
        }
    }



    /**
     * Fetches the untreated count. The response is matched against the configured code handlers,
     * a network error may be retried or intercepted as its handler directs, and the outcome is
     * turned into a single result, showing a toast or logging where needed.
     */
    override suspend fun getUntreatNum(): SingleResult<UntreatHearBeat> {
        // toast gates the fail toasts, and log gates the whole feedback block of the Error branch,
        // its toasts included. Both are fixed at true.
        val toast = true
        val log = true
        val successCode = 1
        val call = retrofit.create(ProblemShipmentApi::class.java).getUntreatNum()
        // Assigned once from the when below and then returned.
        var ret: SingleResult<UntreatHearBeat>
        // Reads the config through AppConfigHolder.instance, where the other methods call
        // appConfig() on the holder directly.
        val handlers = AppConfigHolder.instance.appConfig().specifiedCodeHandlers()
        var doubleRet: DoubleResult<UntreatHearBeat> = try {
            val responseData = suspendCancellableCoroutine<ResponseData<UntreatHearBeat>> { cont ->
                call.enqueue(object : Callback<ResponseData<UntreatHearBeat>> {
                    override fun onResponse(
                        responseCall: Call<ResponseData<UntreatHearBeat>>,
                        response: Response<ResponseData<UntreatHearBeat>>
                    ) {
                        val body = response.body()
                        // Needs both a 2xx status and a body; anything else becomes HttpException.
                        if (response.isSuccessful && body != null) {
                            cont.resume(body)
                        } else {
                            cont.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(responseCall: Call<ResponseData<UntreatHearBeat>>, t: Throwable) {
                        cont.resumeWithException(t)
                    }
                })
            }
            // A business-code handler is only notified; the response still counts as a success
            if (!handlers.isNullOrEmpty()) {
                // find behaves like firstOrNull: only the first BIZ handler for the code is
                // notified.
                handlers.find { it.codeType == CodeType.BIZ && it.handleCode == responseData.code }
                    ?.handle(responseData.code, responseData.message, responseData.data, call.request())
            }
            DoubleResult.Success(responseData.code, responseData.message, responseData.data)
        } catch (e: FlashErrorResponseX) {
            // With no handlers at all, the failure is returned as a plain Fail without parsing
            // oriString.
            if (handlers.isEmpty()) {
                DoubleResult.Fail<UntreatHearBeat>(e.code, e.message, e.data)
            } else {
                val handler = handlers.find { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail<UntreatHearBeat>(e.code, e.message, e.data)
                } else {
                    // The raw error body is parsed again so the handler gets the typed payload
                    val errorData = Gson().fromJson<ResponseData<UntreatHearBeat>>(e.oriString,
                            object : TypeToken<ResponseData<UntreatHearBeat>>() {}.type)
                    // If the error body has no data field, toJson(null) gives the text null and
                    // payload is null.
                    val payload = Gson().fromJson<UntreatHearBeat>(Gson().toJson(errorData?.data),
                            object : TypeToken<UntreatHearBeat>() {}.type)
                    when (handler.handle(e.code, e.message, payload, call.request())) {
                        // The retry's own catches turn every failure into Fail or Error, so
                        // nothing from the second attempt reaches the outer catches.
                        HandleType.RETRY -> try {
                            val retryCall = call.clone()
                            for (pair in call.request().headers) {
                                retryCall.request().headers.add(pair.first, pair.second)
                            }
                            val retryData = suspendCancellableCoroutine<ResponseData<UntreatHearBeat>> { cont ->
                                retryCall.enqueue(object : Callback<ResponseData<UntreatHearBeat>> {
                                    override fun onResponse(
                                        responseCall: Call<ResponseData<UntreatHearBeat>>,
                                        response: Response<ResponseData<UntreatHearBeat>>
                                    ) {
                                        val body = response.body()
                                        if (response.isSuccessful && body != null) {
                                            cont.resume(body)
                                        } else {
                                            cont.resumeWithException(HttpException(response))
                                        }
                                    }

                                    override fun onFailure(responseCall: Call<ResponseData<UntreatHearBeat>>, t: Throwable) {
                                        cont.resumeWithException(t)
                                    }
                                })
                            }
                            // The retried UntreatHearBeat goes to the mapping below like a first
                            // reply, without notifying BIZ handlers.
                            DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail<UntreatHearBeat>(retryError.code, retryError.message, retryError.data)
                        } catch (retryError: IOException) {
                            DoubleResult.Error<UntreatHearBeat>(retryError)
                        } catch (retryError: Throwable) {
                            DoubleResult.Error<UntreatHearBeat>(retryError)
                        }
                        HandleType.INTERCEPT -> {
                            // also keeps the new Fail as the branch value after setting its flag.
                            DoubleResult.Fail<UntreatHearBeat>(e.code, e.message, e.data).also {
                                it.intercepted = true
                            }
                        }
                        else -> DoubleResult.Fail<UntreatHearBeat>(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error<UntreatHearBeat>(e)
        } catch (e: Throwable) {
            DoubleResult.Error<UntreatHearBeat>(e)
        }
        // Maps to SingleResult with 1 as the only success code; a code of 0 or 2 is toasted and
        // returned as a Fail.
        ret = when (doubleRet) {
            is DoubleResult.Success -> {
                if (doubleRet.code == successCode) {
                    SingleResult.Success(doubleRet.code, doubleRet.message, doubleRet.data)
                } else {
                    if (toast) {
                        // Reaches the context through ExpressApplication.InstanceHolder.instance()
                        // rather than ExpressApplication.instance().
                        Toast.makeText(ExpressApplication.InstanceHolder.instance().applicationContext, doubleRet.message, Toast.LENGTH_LONG).show()
                    }
                    SingleResult.Fail(doubleRet.code, doubleRet.message, doubleRet.data)
                }
            }
            is DoubleResult.Fail -> {
                if (toast && !doubleRet.intercepted) {
                    Toast.makeText(ExpressApplication.InstanceHolder.instance().applicationContext, doubleRet.message, Toast.LENGTH_LONG).show()
                }
                // The data is dropped for a server error, while the code, the message and the
                // intercepted flag are kept.
                SingleResult.Fail<UntreatHearBeat>(doubleRet.code, doubleRet.message, null).also {
                    it.intercepted = doubleRet.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (log) {
                    // Branches on the exception's type; the five transport types share the
                    // network-unreachable message.
                    when (doubleRet.exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                            val context = ExpressApplication.InstanceHolder.instance().applicationContext
                            Toast.makeText(context, context.getString(ResourceIds.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        }
                        is CancellationException -> {
                           // Only the cancellation case writes to the log; the other cases show
                           // toasts.
                           Log.e("jobcancel", "${call.request().url} ${doubleRet.exception.message}")
                        }
                        else -> doubleRet.exception.message?.let { message ->
                            Toast.makeText(ExpressApplication.InstanceHolder.instance().applicationContext, message, Toast.LENGTH_LONG).show()
                        }
                    }
                }
                // The exception is returned unchanged after the feedback above.
                SingleResult.Error<UntreatHearBeat>(doubleRet.exception)
            }
        }
        return ret
    }




    /**
     * Posts a piece-list query and returns the matching ProblematicData as SingleResult. It
     * follows the same two stages as changeParcelInfo on the retrofit instance.
     */
    override suspend fun pieceList(body: PieceListBody): SingleResult<ProblematicData> {
        val call = retrofit.create(ProblemShipmentApi::class.java).pieceList(body)
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        // Only this business code counts as success; toasts are shown for fails and errors
        val successCode = 1
        val showFailToast = true
        val showErrorToast = true

        val result: DoubleResult<ProblematicData> = try {
            val data = suspendCancellableCoroutine<ResponseData<ProblematicData>> { continuation ->
                call.enqueue(object : Callback<ResponseData<ProblematicData>> {
                    override fun onResponse(
                        call: Call<ResponseData<ProblematicData>>,
                        response: Response<ResponseData<ProblematicData>>
                    ) {
                        // A null body, which Retrofit also gives for non-2xx replies, becomes
                        // HttpException and ends as Error.
                        val responseBody = response.body()
                        if (responseBody != null) {
                            continuation.resume(responseBody)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<ProblematicData>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // Business codes may be handled by a configured handler; the result stays a success
            if (!handlers.isNullOrEmpty()) {
                // Only the first BIZ handler for the code is notified, and its answer is ignored.
                val handler = handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                handler?.handle(data.code, data.message, data.data, call.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (error: FlashErrorResponseX) {
            // An empty or null handler list gives the plain Fail without reading oriString.
            if (handlers.isNullOrEmpty()) {
                DoubleResult.Fail(error.code, error.message, error.data)
            } else {
                val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == error.code }
                if (handler == null) {
                    DoubleResult.Fail(error.code, error.message, error.data)
                } else {
                    // The error envelope is read with ProblematicData as the data type.
                    val errorResponse = Gson().fromJson<ResponseData<ProblematicData>>(
                        error.oriString,
                        object : TypeToken<ResponseData<ProblematicData>>() {}.type
                    )
                    // Reading the data as ProblematicData again after serializing it gives the
                    // handler a typed object, or null when the error body carries no data.
                    val errorData = Gson().fromJson<ProblematicData>(
                        Gson().toJson(errorResponse?.data),
                        object : TypeToken<ProblematicData>() {}.type
                    )
                    when (handler.handle(error.code, error.message, errorData, call.request())) {
                        // The RETRY branch is this try expression; its value is the branch's
                        // DoubleResult.
                        HandleType.RETRY -> try {
                            val retryCall = call.clone()
                            for ((name, value) in call.request().headers) {
                                retryCall.request().headers.add(name, value)
                            }
                            val retryData = suspendCancellableCoroutine<ResponseData<ProblematicData>> { continuation ->
                                retryCall.enqueue(object : Callback<ResponseData<ProblematicData>> {
                                    override fun onResponse(
                                        call: Call<ResponseData<ProblematicData>>,
                                        response: Response<ResponseData<ProblematicData>>
                                    ) {
                                        val responseBody = response.body()
                                        if (responseBody != null) {
                                            continuation.resume(responseBody)
                                        } else {
                                            continuation.resumeWithException(HttpException(response))
                                        }
                                    }

                                    override fun onFailure(call: Call<ResponseData<ProblematicData>>, t: Throwable) {
                                        continuation.resumeWithException(t)
                                    }
                                })
                            }
                            // The retried body goes to the mapping below without a BIZ handler
                            // call.
                            DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                        } catch (e: IOException) {
                            DoubleResult.Error(e)
                        } catch (e: Throwable) {
                            DoubleResult.Error(e)
                        }
                        // The flag set here keeps the fail toast below from showing.
                        HandleType.INTERCEPT -> DoubleResult.Fail<ProblematicData>(error.code, error.message, error.data).apply {
                            intercepted = true
                        }
                        else -> DoubleResult.Fail(error.code, error.message, error.data)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        // result is a val, so every branch smart-casts it. Code 1 is the only success code.
        return when (result) {
            is DoubleResult.Success -> {
                if (result.code == successCode) {
                    SingleResult.Success(result.code, result.message, result.data)
                } else {
                    if (showFailToast) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            result.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // A code-mismatch Fail keeps the body's data, unlike the server-error Fail
                    // below.
                    SingleResult.Fail(result.code, result.message, result.data)
                }
            }
            is DoubleResult.Fail -> {
                if (showFailToast && !result.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        result.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Only code, message and intercepted flag are carried over; the data is null.
                SingleResult.Fail<ProblematicData>(result.code, result.message, null).apply {
                    intercepted = result.intercepted
                }
            }
            is DoubleResult.Error -> {
                if (showErrorToast) {
                    val exception = result.exception
                    // An if chain of is-checks stands in for the when used elsewhere. It still
                    // tests the transport exceptions before CancellationException.
                    if (exception is SocketException || exception is UnknownHostException ||
                        exception is ConnectException || exception is SocketTimeoutException || exception is TimeoutException
                    ) {
                        val applicationContext = ExpressApplication.instance().applicationContext
                        Toast.makeText(
                            applicationContext,
                            applicationContext.getString(ResourceIds.string.network_is_unreachable, 1),
                            Toast.LENGTH_LONG
                        ).show()
                    } else if (exception is CancellationException) {
                        // Logs the first call's URL together with the cancellation message.
                        Log.e("jobcancel", "${call.request().url} ${exception.message}")
                    } else {
                        // A throwable without a message leaves no toast; Error is still returned.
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
     * Asks the server for a short URL for the phone number and returns it as a String. It has no
     * toast flags, so every toast below runs whenever its branch is reached. A missing body is
     * reported as a NullPointerException, not an HttpException.
     */
    override suspend fun shortUrl(phone: String): SingleResult<String> {
        val call = retrofit.create(ProblemShipmentApi::class.java).shortUrl(phone)
        val customCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        // The only business code treated as success; any other code toasts the message and becomes
        // Fail.
        val successStatusOfServer = 1
        val tryRequest = try {
            val response = suspendCancellableCoroutine<ResponseData<String>> { continuation ->
                call.enqueue(object : Callback<ResponseData<String>> {
                    override fun onResponse(
                        requestCall: Call<ResponseData<String>>,
                        result: Response<ResponseData<String>>
                    ) {
                        val body = result.body()
                        // A null body covers both an empty 2xx reply and any non-2xx reply. The
                        // NullPointerException then reaches the Throwable catch, and the Error
                        // branch toasts "Response body is null".
                        if (body == null) {
                            continuation.resumeWithException(NullPointerException("Response body is null"))
                        } else {
                            continuation.resume(body)
                        }
                    }

                    override fun onFailure(requestCall: Call<ResponseData<String>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // Only the first BIZ handler for response.code is notified, and what it returns does
            // not change the result.
            if (!customCodeHandlers.isNullOrEmpty()) {
                // Business-code handlers are notified, but the response is still returned as a success
                val handle = customCodeHandlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == response.code }
                handle?.handle(
                    response.code,
                    response.message,
                    response.data,
                    call.request()
                )
            }
            DoubleResult.Success(response.code, response.message, response.data)
        } catch (e: FlashErrorResponseX) {
            // The empty check only saves the search; both an empty list and a missing NET handler
            // leave handle null.
            val handle = if (customCodeHandlers.isEmpty()) {
                null
            } else {
                customCodeHandlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
            }
            if (handle == null) {
                //如果没有针对该code的用户自定义code handler则照常返回fail
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // The envelope is parsed with data as Any; Gson returns null when oriString is
                // null.
                val errorResponse: ResponseData<Any>? = Gson().fromJson(
                    e.oriString,
                    object : TypeToken<ResponseData<Any>>() {}.type
                )
                // A number in the error data such as 7 reaches the handler as 7.0, because Gson
                // reads untyped numbers as Double.
                val errorData: Any? = Gson().fromJson(
                    Gson().toJson(errorResponse?.data),
                    object : TypeToken<Any>() {}.type
                )
                when (handle.handle(e.code, e.message, errorData, call.request())) {
                    HandleType.RETRY -> try {
                        val clone = call.clone()
                        // Keeps the first call's request so the loop reads its headers once.
                        val oldRequest = call.request()
                        for (header in oldRequest.headers) {
                            clone.request().headers.add(header.first, header.second)
                        }

                        // The retry has the same null-body rule as the first attempt and throws
                        // the same NullPointerException message.
                        val retryResponse = suspendCancellableCoroutine<ResponseData<String>> { continuation ->
                            clone.enqueue(object : Callback<ResponseData<String>> {
                                override fun onResponse(
                                    requestCall: Call<ResponseData<String>>,
                                    result: Response<ResponseData<String>>
                                ) {
                                    val body = result.body()
                                    if (body == null) {
                                        continuation.resumeWithException(NullPointerException("Response body is null"))
                                    } else {
                                        continuation.resume(body)
                                    }
                                }

                                override fun onFailure(requestCall: Call<ResponseData<String>>, t: Throwable) {
                                    continuation.resumeWithException(t)
                                }
                            })
                        }
                        DoubleResult.Success(
                            retryResponse.code,
                            retryResponse.message,
                            retryResponse.data
                        )
                    } catch (retryError: FlashErrorResponseX) {
                        DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                    } catch (retryError: IOException) {
                        DoubleResult.Error(retryError)
                    } catch (retryError: Throwable) {
                        DoubleResult.Error(retryError)
                    }

                    // also sets the flag and returns the new Fail as this branch's value.
                    HandleType.INTERCEPT -> DoubleResult.Fail<String>(e.code, e.message, e.data).also {
                        it.intercepted = true
                    }

                    else -> DoubleResult.Fail(e.code, e.message, e.data)
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        return when (tryRequest) {
            is DoubleResult.Success -> {
                // Code 1 becomes Success; for example, code 0 with the message "invalid" toasts
                // "invalid" and becomes a Fail that keeps data.
                if (tryRequest.code == successStatusOfServer) {
                    SingleResult.Success(tryRequest.code, tryRequest.message, tryRequest.data)
                } else {
                    Toast.makeText(
                        ExpressApplication.InstanceHolder.instance().applicationContext,
                        tryRequest.message,
                        Toast.LENGTH_LONG
                    ).show()
                    SingleResult.Fail(tryRequest.code, tryRequest.message, tryRequest.data)
                }
            }

            is DoubleResult.Fail -> {
                if (!tryRequest.intercepted) {
                    Toast.makeText(
                        ExpressApplication.InstanceHolder.instance().applicationContext,
                        tryRequest.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // The short URL in data is dropped on a server error; only code, message and the
                // intercepted flag remain.
                SingleResult.Fail<String>(tryRequest.code, tryRequest.message, null).also {
                    it.intercepted = tryRequest.intercepted
                }
            }

            is DoubleResult.Error -> {
                // A local val, so the is-checks below smart-cast it for the log line.
                val exception = tryRequest.exception
                if (exception is SocketException || exception is UnknownHostException
                    || exception is ConnectException || exception is SocketTimeoutException || exception is TimeoutException
                ) {
                    val applicationContext: Context =
                        ExpressApplication.InstanceHolder.instance().applicationContext
                    Toast.makeText(
                        applicationContext,
                        applicationContext.getString(R.string.network_is_unreachable, 1),
                        Toast.LENGTH_LONG
                    ).show()
                } else if (exception is CancellationException) {
                    Log.e("jobcancel", "${call.request().url} ${exception.message}")
                } else {
                    exception.message?.let {
                        Toast.makeText(
                            ExpressApplication.InstanceHolder.instance().applicationContext,
                            it,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // Returns the same throwable that chose the feedback above.
                SingleResult.Error(exception)
            }
        }
    }



    /**
     * Requests an SMS code and hands the waiting, the NET handling and the single retry to
     * awaitBody, failFromResponse and retryCall. Those helpers work on a star-projected call so
     * they do not depend on the body type, which is also why the result is SingleResult<out Any>.
     */
    override suspend fun smsCode(body: SmsBody): SingleResult<out Any> {
        // The unchecked cast only changes the static type to Call<ResponseData<*>> so the call
        // fits the private helpers; the call object itself is the one smsCode created.
        @Suppress("UNCHECKED_CAST")
        val call = retrofit.create(ProblemShipmentApi::class.java).smsCode(body) as Call<ResponseData<*>>
        val specifiedCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val showToast = true
        val expectedCode = 1
        val showNetworkError = true
        val result: DoubleResult<*> = try {
            // awaitBody resumes with the body or with the failure, which the catches below
            // classify.
            val r: ResponseData<*> = awaitBody(call)
            if (!specifiedCodeHandlers.isNullOrEmpty()) {
                // A matching business-code handler is notified; its result does not change the outcome
                specifiedCodeHandlers.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == r.code
                }?.handle(r.code, r.message, r.data, call.request())
            }
            // The business code is kept as is, and only the mapping below compares it with
            // expectedCode.
            DoubleResult.Success(r.code, r.message, r.data)
        } catch (e: FlashErrorResponseX) {
            // failFromResponse returns a plain Fail, an intercepted Fail, or whatever the single
            // retry produced.
            failFromResponse(call, specifiedCodeHandlers, e)
        } catch (e: IOException) {
            DoubleResult.Error<Any>(e)
        } catch (t: Throwable) {
            DoubleResult.Error<Any>(t)
        }
        // Code 1 becomes Success, any other code a toasted Fail that keeps data, and a server
        // error a Fail with null data.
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
                // Copies the intercepted flag onto the new Fail, which carries no data.
                SingleResult.Fail<Any>(result.code, result.message, null)
                    .apply { intercepted = result.intercepted }
            }
            is DoubleResult.Error -> {
                if (showNetworkError) {
                    when (val e = result.exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                            val context = ExpressApplication.instance().applicationContext
                            Toast.makeText(context, context.getString(ResourceIds.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        }
                        is CancellationException -> {
                            // Logs the URL of the first call, which the retry clone shares.
                            Log.e("jobcancel", "${call.request().url} ${e.message}")
                        }
                        else -> {
                            val message = e.message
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
                // runCatching turns body()!! into a Result. A present body resumes the coroutine
                // with it; a null body, which Retrofit also gives for non-2xx replies, resumes it
                // with the NullPointerException that !! throws. In smsCode that exception ends as
                // Error.
                override fun onResponse(call: Call<ResponseData<*>>, response: Response<ResponseData<*>>) {
                    continuation.resumeWith(runCatching { response.body()!! })
                }

                override fun onFailure(call: Call<ResponseData<*>>, t: Throwable) {
                    // Result.failure makes resumeWith rethrow t at the suspension point, as
                    // resumeWithException does in the other methods.
                    continuation.resumeWith(Result.failure(t))
                }
            })
        }

    /**
     * Maps the FlashErrorResponseX caught in smsCode to a DoubleResult. With no handlers, or no
     * NET handler for e.code, it is a plain Fail. Otherwise the handler receives the error data,
     * and its HandleType picks a retry through retryCall, an intercepted Fail, or a plain Fail.
     */
    private suspend fun failFromResponse(
        call: Call<ResponseData<*>>,
        specifiedCodeHandlers: List<CodeHandler>,
        e: FlashErrorResponseX
    ): DoubleResult<*> {
        if (specifiedCodeHandlers.isEmpty()) {
            return DoubleResult.Fail<Any>(e.code, e.message, e.data)
        }
        val handler = specifiedCodeHandlers.firstOrNull {
            it.codeType == CodeType.NET && it.handleCode == e.code
        } ?: return DoubleResult.Fail<Any>(e.code, e.message, e.data)
        // TypeToken<ResponseData<*>> reads the envelope with data of unknown type; Gson gives null
        // for a null oriString, and origin?.data is then null.
        val origin: ResponseData<*>? = Gson().fromJson(e.oriString, object : TypeToken<ResponseData<*>>() {}.type)
        // j is the data field after a Gson round trip to Any; for example, a number 3 in the error
        // body becomes 3.0, and an absent field becomes null.
        val j = Gson().fromJson<Any>(Gson().toJson(origin?.data), object : TypeToken<Any>() {}.type)
        val type = handler.handle(e.code, e.message, j, call.request())
        return when (type) {
            // retryCall catches every throwable itself, so this branch returns a Success, a Fail
            // or an Error and does not throw.
            HandleType.RETRY -> retryCall(call)
            HandleType.INTERCEPT -> DoubleResult.Fail<Any>(e.code, e.message, e.data).apply { intercepted = true }
            else -> DoubleResult.Fail<Any>(e.code, e.message, e.data)
        }
    }

    /** Re-sends a clone of the call with the original request headers copied over. */
    private suspend fun retryCall(call: Call<ResponseData<*>>): DoubleResult<*> {
        return try {
            // call1 is a fresh copy of the request that can be enqueued even though the original
            // has already run.
            val call1 = call.clone()
            val headers = call.request().headers
            // Walks the headers by index using name(index) and value(index); an empty header set
            // skips the loop.
            for (index in 0 until headers.size) {
                call1.request().headers.add(headers.name(index), headers.value(index))
            }
            // The retried body becomes Success without notifying BIZ handlers; its code is judged
            // against 1 only back in smsCode.
            awaitBody(call1).let { DoubleResult.Success(it.code, it.message, it.data) }
        } catch (e: FlashErrorResponseX) {
            // A second server error is not offered to the handlers again, so the retry happens at
            // most once.
            DoubleResult.Fail<Any>(e.code, e.message, e.data)
        } catch (e: IOException) {
            DoubleResult.Error<Any>(e)
        } catch (t: Throwable) {
            DoubleResult.Error<Any>(t)
        }
    }



    /**
     * Verifies an image code through omsRetrofit and returns the UrlData from the reply. It
     * defines its own local await, which takes precedence over the file-level extension inside
     * this method and also tests isSuccessful.
     */
    override suspend fun verifyImageCode(body: ImageVerifyBody): SingleResult<UrlData> {
        val call = omsRetrofit.create(
            ProblemShipmentApi::class.java
        ).verifyImageCode(body)
        val config = AppConfigHolder.appConfig()
        // Typed with the ICodeHandler alias, which names the same CodeHandler import as in
        // failFromResponse.
        val codeHandlers: List<ICodeHandler> = config.specifiedCodeHandlers()
        // Serves as the success code below and also as the format argument of the
        // network-unreachable message.
        val serverComponent = 1
        val showToast = true
        val showServerError = true

        // Being local, this generic await shadows the private Call.await extension for both
        // call.await() and newCall.await() in this function.
        suspend fun <T> Call<ResponseData<T>>.await(): ResponseData<T> {
            return suspendCancellableCoroutine { k ->
                this.enqueue(
                    object : Callback<ResponseData<T>> {
                        override fun onResponse(
                            call: Call<ResponseData<T>>,
                            response: Response<ResponseData<T>>
                        ) {
                            val responseBody = response.body()
                            // Requires a 2xx status and a body; anything else resumes with
                            // HttpException, which becomes Error.
                            if (response.isSuccessful && responseBody != null) {
                                k.resume(responseBody)
                            } else {
                                k.resumeWithException(HttpException(response))
                            }
                        }

                        override fun onFailure(call: Call<ResponseData<T>>, t: Throwable) {
                            k.resumeWithException(t)
                        }
                    }
                )
            }
        }

        val result = try {
            val data = call.await()
            // No emptiness check is needed: firstOrNull on an empty list simply finds nothing.
            val handler =
                codeHandlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
            // A matching business-code handler is notified; the response is still returned as a success
            if (handler != null) {
                handler.handle(data.code, data.message, data.data, call.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX) {
            // Only NET handlers are considered for a server error; with none for e.code, the error
            // passes through as a plain Fail.
            val handler =
                codeHandlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
            if (handler == null) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                val errorData: ResponseData<Any>? = Gson().fromJson(
                    e.oriString,
                    object : TypeToken<ResponseData<Any>>() {}.type
                )
                // The handler receives Gson's generic form of the data rather than UrlData,
                // because the round trip reads it as Any.
                val handleData: Any? = Gson().fromJson(
                    Gson().toJson(errorData?.data),
                    object : TypeToken<Any>() {}.type
                )
                when (handler.handle(e.code, e.message, handleData, call.request())) {
                    HandleType.RETRY -> {
                        try {
                            val newCall = call.clone()
                            for ((name, value) in call.request().headers) {
                                newCall.request().headers.add(name, value)
                            }
                            // The retry uses the local await as well, so it applies the same
                            // isSuccessful and null-body checks.
                            val newData = newCall.await()
                            DoubleResult.Success(newData.code, newData.message, newData.data)
                        } catch (ex: FlashErrorResponseX) {
                            DoubleResult.Fail(ex.code, ex.message, ex.data)
                        } catch (ex: IOException) {
                            DoubleResult.Error(ex)
                        } catch (ex: Throwable) {
                            DoubleResult.Error(ex)
                        }
                    }
                    // The flag set here stops the fail toast in the mapping below.
                    HandleType.INTERCEPT -> DoubleResult.Fail<UrlData>(e.code, e.message, e.data).apply {
                        intercepted = true
                    }
                    // 其他情况就算了 直接返回Fail
                    else -> DoubleResult.Fail(e.code, e.message, e.data)
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }
        // result is a val, so the branches smart-cast it; code 1 is the only success.
        return when (result) {
            is DoubleResult.Success -> {
                if (result.code == serverComponent) {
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
                // The nested ifs apply the same rule as the combined condition elsewhere: toast
                // only when showToast is set and the fail was not intercepted.
                if (showToast) {
                    if (!result.intercepted) {
                        Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            result.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // The UrlData is dropped on a server error, and the intercepted flag is copied.
                SingleResult.Fail<UrlData>(
                    result.code,
                    result.message,
                    null
                ).apply { intercepted = result.intercepted }
            }
            is DoubleResult.Error -> {
                if (showServerError) {
                    // 请根据异常进入对应的话术
                    when (result.exception) {
                        is SocketException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> {
                            val applicationContext = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                applicationContext,
                                applicationContext.getString(
                                    ResourceIds.string.network_is_unreachable,
                                    serverComponent
                                ),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        is CancellationException -> {
                            // Builds the log line by string concatenation with the first request's
                            // URL.
                            Log.e(
                                "jobcancel",
                                call.request().url.toString() + " " + result.exception.message
                            )
                        }
                        else -> {
                            // No toast for a throwable without a message; Error is returned either
                            // way.
                            result.exception.message?.let { msg ->
                                Toast.makeText(
                                    ExpressApplication.instance().applicationContext,
                                    msg,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }
                // Returns the same exception that chose the branch above.
                SingleResult.Error(result.exception)
            }
        }
    }
}

// Suspends until the call completes and rethrows its failure.
private suspend fun <T> Call<T>.await(): T =
    suspendCancellableCoroutine { continuation ->
        enqueue(
            object : Callback<T> {
                // Only the body is tested. A 2xx reply with a null body and any non-2xx reply both
                // end as HttpException.
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    val body = response.body()
                    if (body != null) {
                        continuation.resume(body)
                    } else {
                        continuation.resumeWithException(HttpException(response))
                    }
                }

                // Transport failures are rethrown to the caller of await, where getProblematicList
                // classifies them as Error.
                override fun onFailure(call: Call<T>, t: Throwable) {
                    continuation.resumeWithException(t)
                }
            },
        )
    }

// A clone of a Retrofit call already carries every header of the original request, and OkHttp's
// Headers cannot be changed, so the retries' copying of headers adds nothing.
@Suppress("UNUSED_PARAMETER")
private fun Headers.add(name: String, value: String) = Unit
