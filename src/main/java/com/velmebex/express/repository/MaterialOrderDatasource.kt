/*
 * Runs four material requests over one injected Retrofit instance and turns each into a
 * SingleResult for callers, showing toasts along the way. Each method follows the same two-stage
 * path. First the call is awaited and every outcome is folded into a DoubleResult: Success for any
 * parsed reply, Fail for a FlashErrorResponseX, Error for other throwables. Then that DoubleResult
 * is mapped to a SingleResult, where only code 1 counts as success. Code handlers from the app
 * config are read at the start of each call and used in the first stage: a BIZ handler whose code
 * matches a parsed reply is notified, and a NET handler whose code matches a FlashErrorResponseX
 * decides whether the call is retried once on a clone, marked intercepted, or failed normally. The
 * methods differ in payload type and in which steps their try blocks cover.
 */
package com.velmebex.express.repository

import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.core.netx.extensions.awaitCallResultX
import com.velmebex.express.network.qualifiers.FlashGetWayRetrofit
import com.velmebex.express.service.MaterialDatas
import com.velmebex.express.service.MaterialOrder
import com.velmebex.express.service.MaterialOrderBody
import com.velmebex.express.service.MaterialOrderList
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import material.MaterialService
import retrofit2.Retrofit
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import javax.inject.Inject

/**
 * Holds no state beyond the Retrofit instance chosen by the FlashGetWayRetrofit qualifier; each
 * method builds its own service and call, so calls do not share request objects.
 */
class MaterialOrderDatasource @Inject constructor(@FlashGetWayRetrofit private val retrofit: Retrofit){
    //物料列表
    suspend fun materialList(): SingleResult<MaterialDatas> {
        // A new service proxy is created on every call. The resulting Call is kept because the
        // handlers (through request()), the retry (through clone()) and the cancellation log
        // (through the request URL) all need it later.
        val service = retrofit.create(MaterialService::class.java)
        val call = service.materialList()
        // Handlers are read once per call, so a config change during a request does not affect
        // this call's matching.
        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val doubleResult = try {
            // Returns for any reply that awaitCallResultX accepts, whatever its business code. A
            // code other than 1 is still a Success at this stage and only becomes a Fail in the
            // mapping below.
            val result = call.awaitCallResultX()
            // Only the first BIZ handler whose handleCode equals the reply code runs, and its
            // return value is ignored, so it cannot change the outcome, which stays Success.
            if (!codeHandlers.isNullOrEmpty()) {
                //业务错误码处理
                codeHandlers.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == result.code
                }?.handle(result.code, result.message, result.data, call.request())
            }
            // The Success keeps code, message and data exactly as received; whether it counts as
            // success is decided later.
            DoubleResult.Success(
                    result.code, result.message,
                    result.data
            )
        } catch (e: FlashErrorResponseX) {
            //可重试的错误码
            val codeHanlder = codeHandlers.firstOrNull {
                // Only NET handlers are consulted for error responses, and BIZ handlers with the
                // same code are never picked here. For example, with handlers [BIZ 401, NET 401]
                // and e.code 401, the NET one is chosen.
                it.codeType == CodeType.NET && it.handleCode == e.code
            }

            when {
                // With no matching handler the error passes straight through as a Fail, which
                // later shows a toast because intercepted stays false.
                codeHanlder == null -> {
                    //该错误码不需要拦截出错误提示框
                    DoubleResult.Fail(
                            e.code, e.message,
                            e.data
                    )
                }
                else -> run handled@{
                    // Recovers a typed body from the raw error text. The whole string is parsed as
                    // ResponseData<MaterialDatas>, its data part is written back to JSON and
                    // parsed again as MaterialDatas. If the text or its data is null, bodyData
                    // ends up null, because Gson writes null as the text null and reads that back
                    // as null.
                    val bodyData = try {
                        val errorType = object : TypeToken<ResponseData<MaterialDatas>>() {}.type
                        val responseData = Gson().fromJson<ResponseData<MaterialDatas>>(e.oriString, errorType)
                        val bd = Gson().toJson(responseData?.data)
                        val dataType = object : TypeToken<MaterialDatas>() {}.type
                        Gson().fromJson<MaterialDatas>(bd, dataType)
                    } catch (ex: Exception) {
                        // A parse failure returns from the labelled run block, not from
                        // materialList. The Error still goes through the mapping and toasts below,
                        // and the handler is not called.
                        return@handled DoubleResult.Error(ex)
                    }
                    // Unlike the parse above, this call is outside the try. An exception from the
                    // handler leaves this catch block, and the later catch clauses of the same try
                    // do not see it.
                    val handleType = codeHanlder.handle(e.code, e.message, bodyData, call.request())
                    when (handleType) {
                        HandleType.RETRY -> {
                            // A retry is a single extra attempt on a clone of the original call.
                            // The clone's outcome is final, and a second error is not passed to
                            // any handler again.
                            val clone = call.clone()
                            //拷贝header信息
                            for ((headerName, headerValue) in call.request().headers) {
                                clone.request().headers.newBuilder().add(headerName, headerValue)
                            }
                            try {
                                // Any failure of the retry is caught by the three clauses below,
                                // so the retry path never falls into the outer catch clauses. This
                                // includes coroutine cancellation, which becomes an Error here.
                                val result = clone.awaitCallResultX()
                                DoubleResult.Success(
                                        result!!.code, result!!.message,
                                        result!!.data
                                )
                            } catch (ex: FlashErrorResponseX) {
                                // A retry that fails with an error response is a plain Fail with
                                // intercepted false, so it shows a toast even though the first
                                // attempt was handled.
                                DoubleResult.Fail(
                                        ex.code, ex.message,
                                        ex.data
                                )
                            } catch (er: IOException) {
                                DoubleResult.Error(er)
                            } catch (ex: Throwable) {
                                DoubleResult.Error(ex)
                            }
                        }
                        HandleType.INTERCEPT -> {
                            //该错误码已被拦截
                            DoubleResult.Fail<MaterialDatas>(
                                    e.code, e.message,
                                    e.data
                            ).apply {
                                // Marks the failure as already handled so the mapping below skips
                                // the toast. The flag is also copied onto the SingleResult so
                                // callers can tell.
                                intercepted = true
                            }
                        }
                        else -> {
                            //该错误码不需要拦截出错误提示框
                            DoubleResult.Fail(
                                    e.code, e.message,
                                    e.data
                            )
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // IO failures and other throwables, except cancellation, become Error. Which toast, if
            // any, is shown is decided by the exception type further down.
            DoubleResult.Error(e)

        } catch (e: Throwable) {
            // Coroutine cancellation is rethrown so the caller stops. Other throwables become an
            // Error value.
            if (e is CancellationException) throw e
            DoubleResult.Error(e)
        }

        // Second stage: maps the DoubleResult to a SingleResult and decides on toasts. Example: a
        // reply with code 1 gives Success with no toast; code 0 with message m shows m and gives
        // Fail carrying the reply data; a non-intercepted Fail shows its message and gives Fail
        // with null data.
        return when (doubleResult) {
            is DoubleResult.Success -> {
                //code为1表示成功
                if (doubleResult.code == 1) {
                    SingleResult.Success(doubleResult.code, doubleResult.message, doubleResult.data)
                } else {
                    // A parsed reply whose code is not 1 is shown to the user with its own message
                    // and returned as Fail, still carrying the reply's data.
                    Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            doubleResult.message,
                            Toast.LENGTH_LONG
                    ).show()
                    SingleResult.Fail(doubleResult.code, doubleResult.message, doubleResult.data)
                }
            }
            is DoubleResult.Fail -> {
                if (!doubleResult.intercepted) {
                    //当前错误码未被拦截
                    Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            doubleResult.message,
                            Toast.LENGTH_LONG
                    ).show()
                }
                // Error responses lose their data here: the Fail passed on always has null data,
                // whatever e.data held.
                SingleResult.Fail<MaterialDatas>(doubleResult.code, doubleResult.message, null)
                        .apply {
                            intercepted = doubleResult.intercepted
                        }

            }
            is DoubleResult.Error -> {
                // Toasts are chosen by exception type. Connection-level failures show the fixed
                // network string, cancellation is only logged with the request URL, and anything
                // else is shown with its message, or skipped without a toast when the message is
                // null.
                when (val exception = doubleResult.exception) {
                    is SocketException,
                    is SocketTimeoutException,
                    is UnknownHostException,
                    is ConnectException,
                    is TimeoutException -> {
                        // The extra argument 1 is passed as a format argument to the string
                        // resource.
                        ExpressApplication.instance().applicationContext.apply {
                            Toast.makeText(
                                    this,
                                    this.getString(ResourceIds.string.network_is_unreachable, 1),
                                    Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    is CancellationException -> {
                        // In this method the outer catch rethrows cancellation, so this branch is
                        // reached only through the retry path, whose catch-all wraps it as an
                        // Error.
                        call.request().url.apply {
                            //协程任务被取消
                            Log.e("jobcancel", this.toString() + " ${exception.message}")
                        }
                    }
                    else -> {
                        //异常错误，需要提示
                        doubleResult.exception.message?.apply {
                            Toast.makeText(
                                    ExpressApplication.instance().applicationContext,
                                    this, Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                // This return inside the when arm exits the method directly. The Error carries the
                // original exception, so callers can also inspect its type.
                return SingleResult.Error(doubleResult.exception)
            }
        }
    }

    //下单
    suspend fun order(body:MaterialOrderBody): SingleResult<MaterialOrder>{
        // Same two-stage flow as materialList, with MaterialOrder as the payload and the order
        // body passed to the service call.
        val service = retrofit.create(MaterialService::class.java)
        val call = service.order(body)
        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val doubleResult = try {
            val result = call.awaitCallResultX()
            if (!codeHandlers.isNullOrEmpty()) {
                //业务错误码处理
                codeHandlers.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == result.code
                }?.handle(result.code, result.message, result.data, call.request())
            }
            DoubleResult.Success(
                    result.code, result.message,
                    result.data
            )
        } catch (e: FlashErrorResponseX) {
            //可重试的错误码
            val codeHanlder = codeHandlers.firstOrNull {
                it.codeType == CodeType.NET && it.handleCode == e.code
            }

            when {
                codeHanlder == null -> {
                    //该错误码不需要拦截出错误提示框
                    DoubleResult.Fail(
                            e.code, e.message,
                            e.data
                    )
                }
                else -> run handled@{
                    // Here the handler call sits inside the same try as the parsing. An exception
                    // from either the parse or the handler becomes an Error returned from the run
                    // block, and control continues to the mapping.
                    val handleType = try {
                        val errorType = object : TypeToken<ResponseData<MaterialOrder>>() {}.type
                        val responseData = Gson().fromJson<ResponseData<MaterialOrder>>(e.oriString, errorType)
                        val bd = Gson().toJson(responseData?.data)
                        val dataType = object : TypeToken<MaterialOrder>() {}.type
                        val bodyData =
                                Gson().fromJson<MaterialOrder>(bd, dataType)
                        codeHanlder.handle(e.code, e.message, bodyData, call.request())
                    } catch (ex: Exception) {
                        return@handled DoubleResult.Error(ex)
                    }
                    when (handleType) {
                        HandleType.RETRY -> {
                            val clone = call.clone()
                            //拷贝header信息
                            for ((headerName, headerValue) in call.request().headers) {
                                clone.request().headers.newBuilder().add(headerName, headerValue)
                            }
                            try {
                                // Same single retry as in materialList. Its errors are caught by
                                // the clauses below and never reach the outer clauses.
                                val result = clone.awaitCallResultX()
                                DoubleResult.Success(
                                        result!!.code, result!!.message,
                                        result!!.data
                                )
                            } catch (ex: FlashErrorResponseX) {
                                DoubleResult.Fail(
                                        ex.code, ex.message,
                                        ex.data
                                )
                            } catch (er: IOException) {
                                DoubleResult.Error(er)
                            } catch (ex: Throwable) {
                                DoubleResult.Error(ex)
                            }
                        }
                        HandleType.INTERCEPT -> {
                            //该错误码已被拦截
                            DoubleResult.Fail<MaterialOrder>(
                                    e.code, e.message,
                                    e.data
                            ).apply {
                                intercepted = true
                            }
                        }
                        else -> {
                            //该错误码不需要拦截出错误提示框
                            DoubleResult.Fail(
                                    e.code, e.message,
                                    e.data
                            )
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // Unlike materialList, neither of these clauses rethrows coroutine cancellation. A
            // CancellationException becomes an Error and reaches the log branch below instead of
            // propagating to the caller.
            DoubleResult.Error(e)

        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        // The mapping matches materialList except for the exception list in the Error branch.
        return when (doubleResult) {
            is DoubleResult.Success -> {
                //code为1表示成功
                if (doubleResult.code == 1) {
                    SingleResult.Success(doubleResult.code, doubleResult.message, doubleResult.data)
                } else {
                    Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            doubleResult.message,
                            Toast.LENGTH_LONG
                    ).show()
                    SingleResult.Fail(doubleResult.code, doubleResult.message, doubleResult.data)
                }
            }
            is DoubleResult.Fail -> {
                if (!doubleResult.intercepted) {
                    //当前错误码未被拦截
                    Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            doubleResult.message,
                            Toast.LENGTH_LONG
                    ).show()
                }
                SingleResult.Fail<MaterialOrder>(doubleResult.code, doubleResult.message, null)
                        .apply {
                            intercepted = doubleResult.intercepted
                        }
            }
            is DoubleResult.Error -> {
                // SocketTimeoutException is not listed here, so it falls through to the last
                // branch and shows its own message, if it has one, instead of the fixed network
                // string.
                when (val exception = doubleResult.exception) {
                    is SocketException,
                    is UnknownHostException,
                    is ConnectException,
                    is TimeoutException -> {
                        ExpressApplication.instance().applicationContext.apply {
                            Toast.makeText(
                                    this,
                                    this.getString(ResourceIds.string.network_is_unreachable, 1),
                                    Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    is CancellationException -> {
                        // Reached for cancellation from the first attempt as well as from a retry,
                        // since the catch clauses above turn both into an Error.
                        call.request().url.apply {
                            //协程任务被取消
                            Log.e("jobcancel", this.toString() + " ${exception.message}")
                        }
                    }
                    else -> {
                        //异常错误，需要提示
                        doubleResult.exception.message?.apply {
                            Toast.makeText(
                                    ExpressApplication.instance().applicationContext,
                                    this, Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                return SingleResult.Error(doubleResult.exception)
            }
        }
    }

    //取消订单
    suspend fun orderCancel(orderId: String): SingleResult<Any?>{
        // Cancels the order with the given id. The payload is untyped, so Any? is used throughout,
        // and a success carries whatever data the reply had.
        val service = retrofit.create(MaterialService::class.java)
        val call = service.orderCancel(orderId)
        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val doubleResult = try {
            val result = call.awaitCallResultX()
            if (!codeHandlers.isNullOrEmpty()) {
                //业务错误码处理
                codeHandlers.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == result.code
                }?.handle(result.code, result.message, result.data, call.request())
            }
            DoubleResult.Success(
                    result.code, result.message,
                    result.data
            )
        } catch (e: FlashErrorResponseX) {
            //可重试的错误码
            val codeHanlder = codeHandlers.firstOrNull {
                it.codeType == CodeType.NET && it.handleCode == e.code
            }

            when {
                codeHanlder == null -> {
                    //该错误码不需要拦截出错误提示框
                    DoubleResult.Fail(
                            e.code, e.message,
                            e.data
                    )
                }
                else -> {
                    // No try surrounds this parsing or the handler call, so a malformed error body
                    // or a handler exception propagates out of orderCancel instead of becoming an
                    // Error. With Any? as the target, Gson produces generic values such as maps,
                    // lists, strings or doubles rather than a typed object.
                    val errorType = object : TypeToken<ResponseData<Any?>>() {}.type
                    val responseData = Gson().fromJson<ResponseData<Any?>>(e.oriString, errorType)
                    val bd = Gson().toJson(responseData?.data)
                    val dataType = object : TypeToken<Any?>() {}.type
                    val bodyData =
                            Gson().fromJson<Any?>(bd, dataType)
                    // The handler receives those generic values as bodyData. Its HandleType
                    // selects retry, intercept or a plain Fail, as in the other methods.
                    val handleType = codeHanlder.handle(e.code, e.message, bodyData, call.request())
                    when (handleType) {
                        HandleType.RETRY -> {
                            val clone = call.clone()
                            //拷贝header信息
                            for ((headerName, headerValue) in call.request().headers) {
                                clone.request().headers.newBuilder().add(headerName, headerValue)
                            }
                            try {
                                val result = clone.awaitCallResultX()
                                DoubleResult.Success(
                                        result!!.code, result!!.message,
                                        result!!.data
                                )
                            } catch (ex: FlashErrorResponseX) {
                                DoubleResult.Fail(
                                        ex.code, ex.message,
                                        ex.data
                                )
                            } catch (er: IOException) {
                                DoubleResult.Error(er)
                            } catch (ex: Throwable) {
                                DoubleResult.Error(ex)
                            }
                        }
                        HandleType.INTERCEPT -> {
                            //该错误码已被拦截
                            DoubleResult.Fail<Any?>(
                                    e.code, e.message,
                                    e.data
                            ).apply {
                                intercepted = true
                            }
                        }
                        else -> {
                            //该错误码不需要拦截出错误提示框
                            DoubleResult.Fail(
                                    e.code, e.message,
                                    e.data
                            )
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // As in order, cancellation from the first attempt is kept as an Error and is logged
            // below rather than rethrown.
            DoubleResult.Error(e)

        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        return when (doubleResult) {
            is DoubleResult.Success -> {
                //code为1表示成功
                if (doubleResult.code == 1) {
                    SingleResult.Success(doubleResult.code, doubleResult.message, doubleResult.data)
                } else {
                    Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            doubleResult.message,
                            Toast.LENGTH_LONG
                    ).show()
                    SingleResult.Fail(doubleResult.code, doubleResult.message, doubleResult.data)
                }
            }
            is DoubleResult.Fail -> {
                if (!doubleResult.intercepted) {
                    //当前错误码未被拦截
                    Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            doubleResult.message,
                            Toast.LENGTH_LONG
                    ).show()
                }
                // As in the other methods, the Fail keeps code, message and the intercepted flag
                // but not the error data.
                SingleResult.Fail<Any?>(doubleResult.code, doubleResult.message, null)
                        .apply {
                            intercepted = doubleResult.intercepted
                        }
            }
            is DoubleResult.Error -> {
                // SocketTimeoutException is absent from this list as well, so its message, if any,
                // is shown through the last branch.
                when (val exception = doubleResult.exception) {
                    is SocketException,
                    is UnknownHostException,
                    is ConnectException,
                    is TimeoutException -> {
                        ExpressApplication.instance().applicationContext.apply {
                            Toast.makeText(
                                    this,
                                    this.getString(ResourceIds.string.network_is_unreachable, 1),
                                    Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    is CancellationException -> {
                        call.request().url.apply {
                            //协程任务被取消
                            Log.e("jobcancel", this.toString() + " ${exception.message}")
                        }
                    }
                    else -> {
                        //异常错误，需要提示
                        doubleResult.exception.message?.apply {
                            Toast.makeText(
                                    ExpressApplication.instance().applicationContext,
                                    this, Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                return SingleResult.Error(doubleResult.exception)
            }
        }
    }

    //订单列表
    suspend fun orderList(pageNum: Int): SingleResult<MaterialOrderList>{
        // Fetches one page of orders. pageNum goes to the service as given, with no range check
        // here.
        val service = retrofit.create(MaterialService::class.java)
        val call = service.orderList(pageNum)
        val codeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val doubleResult = try {
            val result = call.awaitCallResultX()
            if (!codeHandlers.isNullOrEmpty()) {
                //业务错误码处理
                codeHandlers.firstOrNull {
                    it.codeType == CodeType.BIZ && it.handleCode == result.code
                }?.handle(result.code, result.message, result.data, call.request())
            }
            DoubleResult.Success(
                    result.code, result.message,
                    result.data
            )
        } catch (e: FlashErrorResponseX) {
            //可重试的错误码
            val codeHanlder = codeHandlers.firstOrNull {
                it.codeType == CodeType.NET && it.handleCode == e.code
            }

            when {
                codeHanlder == null -> {
                    //该错误码不需要拦截出错误提示框
                    DoubleResult.Fail(
                            e.code, e.message,
                            e.data
                    )
                }
                else -> {
                    // As in orderCancel, this parse and the handler call are not wrapped, so their
                    // exceptions leave the method. The round trip turns the data part into a
                    // MaterialOrderList for the handler.
                    val errorType = object : TypeToken<ResponseData<MaterialOrderList>>() {}.type
                    val responseData = Gson().fromJson<ResponseData<MaterialOrderList>>(e.oriString, errorType)
                    val bd = Gson().toJson(responseData?.data)
                    val dataType = object : TypeToken<MaterialOrderList>() {}.type
                    val bodyData =
                            Gson().fromJson<MaterialOrderList>(bd, dataType)
                    // The handler's HandleType picks the branch below: RETRY runs the clone once,
                    // INTERCEPT suppresses the toast, and any other value gives a normal Fail.
                    val handleType = codeHanlder.handle(e.code, e.message, bodyData, call.request())
                    when (handleType) {
                        HandleType.RETRY -> {
                            val clone = call.clone()
                            //拷贝header信息
                            for ((headerName, headerValue) in call.request().headers) {
                                clone.request().headers.newBuilder().add(headerName, headerValue)
                            }
                            try {
                                val result = clone.awaitCallResultX()
                                DoubleResult.Success(
                                        result!!.code, result!!.message,
                                        result!!.data
                                )
                            } catch (ex: FlashErrorResponseX) {
                                DoubleResult.Fail(
                                        ex.code, ex.message,
                                        ex.data
                                )
                            } catch (er: IOException) {
                                DoubleResult.Error(er)
                            } catch (ex: Throwable) {
                                DoubleResult.Error(ex)
                            }
                        }
                        HandleType.INTERCEPT -> {
                            //该错误码已被拦截
                            DoubleResult.Fail<MaterialOrderList>(
                                    e.code, e.message,
                                    e.data
                            ).apply {
                                intercepted = true
                            }
                        }
                        else -> {
                            //该错误码不需要拦截出错误提示框
                            DoubleResult.Fail(
                                    e.code, e.message,
                                    e.data
                            )
                        }
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)

        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        // Code 1 is the only success code. For example, a reply with code 1 and an empty list is
        // Success, while code 2 with a full list still shows a toast and returns Fail carrying
        // that list.
        return when (doubleResult) {
            is DoubleResult.Success -> {
                //code为1表示成功
                if (doubleResult.code == 1) {
                    SingleResult.Success(doubleResult.code, doubleResult.message, doubleResult.data)
                } else {
                    Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            doubleResult.message,
                            Toast.LENGTH_LONG
                    ).show()
                    SingleResult.Fail(doubleResult.code, doubleResult.message, doubleResult.data)
                }
            }
            is DoubleResult.Fail -> {
                if (!doubleResult.intercepted) {
                    //当前错误码未被拦截
                    Toast.makeText(
                            ExpressApplication.instance().applicationContext,
                            doubleResult.message,
                            Toast.LENGTH_LONG
                    ).show()
                }
                // Data is dropped here too, so callers of a failed page get only the code, message
                // and intercepted flag.
                SingleResult.Fail<MaterialOrderList>(doubleResult.code, doubleResult.message, null)
                        .apply {
                            intercepted = doubleResult.intercepted
                        }
            }
            is DoubleResult.Error -> {
                // Same split as in order and orderCancel: a SocketTimeoutException lands in the
                // last branch, not the fixed network toast.
                when (val exception = doubleResult.exception) {
                    is SocketException,
                    is UnknownHostException,
                    is ConnectException,
                    is TimeoutException -> {
                        ExpressApplication.instance().applicationContext.apply {
                            Toast.makeText(
                                    this,
                                    this.getString(ResourceIds.string.network_is_unreachable, 1),
                                    Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    is CancellationException -> {
                        call.request().url.apply {
                            //协程任务被取消
                            Log.e("jobcancel", this.toString() + " ${exception.message}")
                        }
                    }
                    else -> {
                        //异常错误，需要提示
                        doubleResult.exception.message?.apply {
                            Toast.makeText(
                                    ExpressApplication.instance().applicationContext,
                                    this, Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                // Returns the Error with the exception unchanged. The toast or log above has
                // already run by this point.
                return SingleResult.Error(doubleResult.exception)
            }
        }
    }
}
