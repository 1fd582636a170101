/*
 * Implements the identity-certification contract: it calls the approval endpoints (person info,
 * reject details, approval submit, update, search and photo upload) and writes the outcomes into
 * the cached user profile. Every request runs the same pipeline. A Retrofit service is built on
 * the shared HTTP client, the call is enqueued inside suspendCancellableCoroutine, and the outcome
 * is sorted into a DoubleResult of Success, Fail or Error. The configured code handlers may retry
 * once or intercept along the way. The DoubleResult then becomes a SingleResult in which only code
 * 1 counts as success, with toasts along the way. The lifecycle methods start canOpenCod in an
 * activity's or fragment's lifecycleScope before they navigate or finish.
 */
package com.velmebex.express.identify

import android.util.Log
import android.widget.Toast
import com.velmebex.core.app.AppConfigHolder
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.express.my.R
import com.velmebex.core.net.ResponseData
import com.velmebex.core.netx.DoubleResult
import com.velmebex.core.netx.SingleResult
import com.velmebex.core.netx.call.FlashErrorResponseX
import com.velmebex.express.person.api.PersonInfo
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.identity.certification.AppIdCertification
import com.velmebex.identity.data.ApproveBody
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.EntryPointAccessors
import di.WarehouseApi
import kotlinx.coroutines.suspendCancellableCoroutine
import com.velmebex.express.person.api.PersonApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import androidx.lifecycle.lifecycleScope
import me.yokeyword.fragmentation.SupportActivity
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.CodeHandler
import com.velmebex.identity.data.RejectBody
import androidx.fragment.app.Fragment
import com.velmebex.configuration.AppConfiguration
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.identity.data.CardTypeItem
import org.jetbrains.anko.internals.AnkoInternals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import android.content.Context
import com.velmebex.express.my.R as ResourceIds
import com.velmebex.identity.data.UploadBody
import com.velmebex.express.main.ui.UserMainActivity
import com.velmebex.identity.data.ApproveInfo
import org.jetbrains.anko.startActivity
import com.velmebex.identity.data.UpdateApproveBody

/**
 * Holds the lazily resolved user cache and the last submitted ApproveBody as its only state. Every
 * network method builds its own Retrofit instance and call, so methods can run in any order
 * without sharing a request.
 */
class AppIdCertificationImpl: AppIdCertification {

    /**
     * Resolved through the Hilt entry point on first access rather than at construction, so the
     * object can be created before the application graph is ready. After that every cache read and
     * write in this class goes through this one instance, except canOpenCod, which looks the
     * service up again.
     */
    private val mUserCacheService: UserCacheService by lazy {
        EntryPointAccessors.fromApplication(
            ExpressApplication.instance(),
            WarehouseApi::class.java
        ).userCacheService()
    }

    /**
     * Set by requestApprove to the body it is about to send. No other code shown here reads it.
     */
    private var mBody: ApproveBody? = null

    /**
     * Fetches the person info, stores its register_cod_enabled flag in the cached profile and
     * returns that flag. It returns false whenever the request does not end as a code-1 success.
     * Unlike the other requests here, it rethrows cancellation, so a cancelled caller stops
     * instead of receiving false.
     */
    private suspend fun canOpenCod(): Boolean {
        // A new Retrofit instance is built on every call. The base URL is read from AppUrls at
        // call time, so a changed base URL applies to the next request.
        val httpCall = Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(AppUrls.fetchCallUrl())
            .build()
            .create(PersonApi::class.java)
            .getPersonInfo()

        // Handlers come from the app configuration. BIZ handlers are matched against the business
        // code of a parsed body; NET handlers are matched against the code of a
        // FlashErrorResponseX and can ask for a retry or an interception.
        val handles = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val next: DoubleResult<*> = try {
            // Bridges the callback API to a suspend call. A non-2xx response or an empty body
            // resumes with HttpException, which is not an IOException, so it reaches the final
            // Throwable catch and becomes an Error result.
            val result = suspendCancellableCoroutine<ResponseData<PersonInfo>> { continuation ->
                httpCall.enqueue(object : Callback<ResponseData<PersonInfo>> {
                    override fun onResponse(
                        call: Call<ResponseData<PersonInfo>>,
                        response: Response<ResponseData<PersonInfo>>
                    ) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            continuation.resume(body)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<PersonInfo>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // A business-code handler is notified, but the response still counts as a success
            if (!handles.isNullOrEmpty()) {
                // Only the first handler whose type and code both match is called, and its return
                // value is discarded. A BIZ handler therefore can only react, such as by
                // navigating; it cannot turn the result into a failure.
                val h = handles.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == result.code }
                h?.handle(result.code, result.message, result.data, httpCall.request())
            }
            // Success carries whatever business code the server sent, including non-1 codes. The
            // code-1 test happens when the result is mapped to SingleResult below.
            DoubleResult.Success(result.code, result.message, result.data)
        } catch (e: FlashErrorResponseX) {
            // With no handlers configured, a FlashErrorResponseX becomes a plain Fail without
            // touching the raw response text.
            if (handles.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // Only a NET handler registered for exactly this error code takes part. Any other
                // code falls through to a plain Fail and is toasted later.
                val h = handles.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (h == null) DoubleResult.Fail(e.code, e.message, e.data)
                else {
                    // The raw error text is parsed as a full ResponseData, and its data part is
                    // serialised and parsed again as PersonInfo. This gives the handler a typed
                    // payload. If oriString is null, Gson returns null, so the handler receives
                    // null data.
                    val response = Gson().fromJson<ResponseData<PersonInfo>>(
                        e.oriString,
                        object : TypeToken<ResponseData<PersonInfo>>() {}.type
                    )
                    val type = Gson().fromJson<PersonInfo>(
                        Gson().toJson(response?.data),
                        object : TypeToken<PersonInfo>() {}.type
                    )
                    // The handler's answer decides the outcome. RETRY sends the request once more,
                    // INTERCEPT yields a Fail flagged as intercepted, and any other answer yields
                    // an ordinary Fail.
                    when(h.handle(e.code, e.message, type, httpCall.request())) {
                        HandleType.RETRY -> {
                            //重试
                            try {
                                // A Retrofit Call can be executed only once, so the retry runs on
                                // a clone that carries the same request.
                                val call = httpCall.clone()
                                // The retried response skips the handlers entirely. A second
                                // FlashErrorResponseX becomes a plain Fail, so at most one retry
                                // can happen.
                                val result = suspendCancellableCoroutine<ResponseData<PersonInfo>> { continuation ->
                                    call.enqueue(object : Callback<ResponseData<PersonInfo>> {
                                        override fun onResponse(
                                            call: Call<ResponseData<PersonInfo>>,
                                            response: Response<ResponseData<PersonInfo>>
                                        ) {
                                            val body = response.body()
                                            if (response.isSuccessful && body != null) {
                                                continuation.resume(body)
                                            } else {
                                                continuation.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(call: Call<ResponseData<PersonInfo>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                DoubleResult.Success(result.code, result.message, result.data)
                            } catch (error: FlashErrorResponseX) {
                                DoubleResult.Fail(error.code, error.message, error.data)
                            } catch (ioe: IOException) {
                                DoubleResult.Error(ioe)
                            } catch (t: Throwable) {
                                // Rethrowing keeps coroutine cancellation working. Swallowing it
                                // here would turn a cancelled job into an Error result and let the
                                // caller continue.
                                if (t is CancellationException) throw t
                                DoubleResult.Error(t)
                            }
                        }
                        // The intercepted flag is what later stops the failure toast, on the
                        // assumption that the handler has already dealt with the user.
                        HandleType.INTERCEPT -> DoubleResult.Fail<PersonInfo>(e.code, e.message, e.data).apply { intercepted = true }
                        else -> DoubleResult.Fail<PersonInfo>(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error<PersonInfo>(e)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            DoubleResult.Error<PersonInfo>(e)
        }

        // Turns the transport-level outcome into the caller-level one, where only business code 1
        // counts as success. This is also where the user-facing toasts are shown.
        val single: SingleResult<*> = when (next) {
            is DoubleResult.Success -> {
                // For example, a response with code 1 becomes SingleResult.Success. A response
                // with code 0 and message "denied" shows a long toast saying "denied", becomes
                // Fail, and makes the method return false.
                if (next.code == 1) {
                    SingleResult.Success(next.code, next.message, next.data)
                } else {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        next.message,
                        Toast.LENGTH_LONG
                    ).show()
                    SingleResult.Fail(next.code, next.message, next.data)
                }
            }
            is DoubleResult.Fail -> {
                // Intercepted failures stay silent; every other Fail shows the server message.
                if (!next.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        next.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // The failure payload is dropped here; only the code, the message and the
                // intercepted flag reach the caller.
                SingleResult.Fail<PersonInfo>(next.code, next.message, null).apply {
                    intercepted = next.intercepted
                }
            }
            is DoubleResult.Error -> {
                val exception = next.exception
                // Socket, unknown-host, connect and timeout errors share one fixed
                // network-unreachable message. Cancellation is only logged. Any other exception is
                // toasted with its own message, and nothing is shown when that message is null.
                when (exception) {
                    is SocketException, is UnknownHostException, is ConnectException, is TimeoutException -> {
                        val applicationContext = ExpressApplication.instance().applicationContext
                        Toast.makeText(
                            applicationContext,
                            applicationContext.getString(R.string.network_is_unreachable, 1),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    is CancellationException -> {
                        Log.e("jobcancel", "${httpCall.request().url} ${exception.message}")
                    }
                    else -> {
                        exception.message?.let {
                            Toast.makeText(
                                ExpressApplication.instance().applicationContext,
                                it,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                SingleResult.Error<PersonInfo>(exception)
            }
        }

        // The cache service is looked up again through the entry point here instead of using
        // mUserCacheService.
        val service = EntryPointAccessors.fromApplication(
            ExpressApplication.instance(),
            WarehouseApi::class.java
        ).userCacheService()
        // The flag is read from data that is cast to PersonInfo, so this branch assumes that a
        // code-1 response always carries a body.
        return if (single is SingleResult.Success && single.code == 1) {
            // The flag is written into the cached profile and saved. With no cached common user,
            // nothing is stored, but the server value is still returned.
            service.commonUser()?.let { user ->
                user.profile?.register_cod_enabled = (single.data as PersonInfo).register_cod_enabled
                service.saveUser(user)
            }
            (single.data as PersonInfo).register_cod_enabled
        } else {
            false
        }
    }



    /**
     * Finishes the certification flow. It refreshes the COD flag, marks the cached user as
     * approved and closes the activity, in that order.
     */
    override fun afterSucceeded(activity: SupportActivity) {
        // launchWhenCreated suspends the block while the activity is below CREATED, and the scope
        // cancels it when the activity is destroyed, so finish is never called on a destroyed
        // activity.
        activity.lifecycleScope.launchWhenCreated {
            // The returned flag is discarded. The call is made for its side effect of saving
            // register_cod_enabled into the cached profile, and for any toast it shows.
            canOpenCod()
            // Mark the cached user as approved once certification has succeeded
            mUserCacheService.commonUser()?.let { user ->
                user.profile?.approve_state = 1
                mUserCacheService.saveUser(user)
            }
            // The activity finishes only after the profile has been saved, so screens that resume
            // afterwards read approve_state as 1.
            activity.finish()
        }
    }

    /**
     * Records in the cached profile whether number and images are present. Nothing is saved when
     * there is no cached common user.
     */
    override fun approveResult(result: Boolean) {
        mUserCacheService.commonUser()?.let { user ->
            user.profile?.has_num_and_images = result
            mUserCacheService.saveUser(user)
        }
    }

    /**
     * Records the COD state in the cached profile. Nothing is saved when there is no cached common
     * user or profile.
     */
    override fun codResult(result: Boolean) {
        mUserCacheService.commonUser()?.let { user ->
            user.profile?.cod_enabled = result
            mUserCacheService.saveUser(user)
        }
    }


    /**
     * Calls the reject endpoint, passes the response through the configured code handlers and
     * shows a toast on failure. Returns the reject body only when the response code is 1.
     */
    override suspend fun getApproveReject(activity: SupportActivity): RejectBody? {
        // Fixed flags that keep both message toasts and error toasts on for this request.
        // Cancellation is still only logged, not toasted.
        val showErrorToast = true
        val showMessageToast = true
        val context = ExpressApplication.instance().applicationContext

        val service: IdentifyService = Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(fetchCallUrl())
            .build()
            .create(IdentifyService::class.java)
        // The call object is kept because its request is passed to the handlers and logged on
        // cancellation, and its clone is used for a retry.
        val call: Call<ResponseData<RejectBody>> = service.findReject()
        val specifiedCodeHandlers = AppConfigHolder.appConfig().specifiedCodeHandlers()

        var doubleResult: DoubleResult<RejectBody>

        // The result is assigned on every branch of try and catch, so doubleResult is definitely
        // set before the when below reads it.
        try {
            val serverCall = suspendCancellableCoroutine<ResponseData<RejectBody>> { continuation ->
                call.enqueue(object : Callback<ResponseData<RejectBody>> {
                    override fun onResponse(
                        requestCall: Call<ResponseData<RejectBody>>,
                        response: Response<ResponseData<RejectBody>>
                    ) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            continuation.resume(body)
                        } else {
                            continuation.resumeWithException(HttpException(response))
                        }
                    }

                    override fun onFailure(requestCall: Call<ResponseData<RejectBody>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // Handler dispatch is skipped when the configured list is empty.
            val needHandle = !specifiedCodeHandlers.isNullOrEmpty()
            if (needHandle) {
                // A matching business-code handler is notified; its answer does not change the result.
                specifiedCodeHandlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == serverCall.code }
                    ?.handle(serverCall.code, serverCall.message, serverCall.data, call.request())
            }
            doubleResult = DoubleResult.Success(serverCall.code, serverCall.message, serverCall.data)
        } catch (e: FlashErrorResponseX) {
            // Follows the same NET-handler path as canOpenCod, but without rethrowing
            // cancellation. A cancelled coroutine therefore ends up as an Error result, is logged
            // under "jobcancel", and makes the method return null.
            doubleResult = if (specifiedCodeHandlers.isEmpty())
                DoubleResult.Fail(e.code, e.message, e.data)
            else {
                val codeHandler = specifiedCodeHandlers.firstOrNull { handler: CodeHandler -> handler.codeType == CodeType.NET && handler.handleCode == e.code }
                if (codeHandler == null)
                    DoubleResult.Fail(e.code, e.message, e.data)
                else {
                    val response: ResponseData<RejectBody>? = Gson().fromJson(e.oriString, object : TypeToken<ResponseData<RejectBody>>() {}.type)
                    val element: RejectBody? = Gson().fromJson(Gson().toJson(response?.data), object : TypeToken<RejectBody>() {}.type)
                    // RETRY repeats the request once, INTERCEPT yields a silent Fail, and any
                    // other answer yields an ordinary toasted Fail.
                    when (codeHandler.handle(e.code, e.message, element, call.request())) {
                        HandleType.RETRY -> {
                            // Repeat the request once.
                            try {
                                // The clone is required because the original call has already been
                                // executed once.
                                val mCall = call.clone()
                                val res = suspendCancellableCoroutine<ResponseData<RejectBody>> { continuation ->
                                    mCall.enqueue(object : Callback<ResponseData<RejectBody>> {
                                        override fun onResponse(
                                            requestCall: Call<ResponseData<RejectBody>>,
                                            response: Response<ResponseData<RejectBody>>
                                        ) {
                                            val body = response.body()
                                            if (response.isSuccessful && body != null) {
                                                continuation.resume(body)
                                            } else {
                                                continuation.resumeWithException(HttpException(response))
                                            }
                                        }

                                        override fun onFailure(requestCall: Call<ResponseData<RejectBody>>, t: Throwable) {
                                            continuation.resumeWithException(t)
                                        }
                                    })
                                }
                                DoubleResult.Success(res.code, res.message, res.data)
                            } catch (retryError: FlashErrorResponseX) {
                                DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                            } catch (retryError: IOException) {
                                DoubleResult.Error(retryError)
                            } catch (retryError: Throwable) {
                                DoubleResult.Error(retryError)
                            }
                        }
                        HandleType.INTERCEPT -> DoubleResult.Fail<RejectBody>(e.code, e.message, e.data).apply { intercepted = true }
                        else -> DoubleResult.Fail(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e: IOException) {
            doubleResult = DoubleResult.Error(e)
        } catch (e: Throwable) {
            doubleResult = DoubleResult.Error(e)
        }

        // For example, code 1 with a body returns that RejectBody. Code 2 toasts the server
        // message and yields Fail, and the method returns null.
        val singleResult = when (doubleResult) {
            is DoubleResult.Success -> {
                // The success code is fixed at 1, as in the other methods in this class.
                val successCode = 1
                if (doubleResult.code == successCode) {
                    SingleResult.Success(doubleResult.code, doubleResult.message, doubleResult.data)
                } else {
                    if (showMessageToast) {
                        Toast.makeText(context, doubleResult.message, Toast.LENGTH_LONG).show()
                    }
                    SingleResult.Fail(doubleResult.code, doubleResult.message, doubleResult.data)
                }
            }
            is DoubleResult.Fail -> {
                // Both conditions must hold: the message toast is enabled, and no handler
                // intercepted the failure.
                if (showMessageToast && !doubleResult.intercepted) {
                    Toast.makeText(context, doubleResult.message, Toast.LENGTH_LONG).show()
                }
                SingleResult.Fail<RejectBody>(doubleResult.code, doubleResult.message, null).apply { intercepted = doubleResult.intercepted }
            }
            is DoubleResult.Error -> {
                // All four connectivity exception types show the same network-unreachable string.
                if (showErrorToast) {
                    when (val exception = doubleResult.exception) {
                        is SocketException -> Toast.makeText(context, context.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        is UnknownHostException -> Toast.makeText(context, context.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        is ConnectException -> Toast.makeText(context, context.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        is TimeoutException -> Toast.makeText(context, context.getString(R.string.network_is_unreachable, 1), Toast.LENGTH_LONG).show()
                        is CancellationException -> Log.e("jobcancel", call.request().url.toString() + " " + exception.message)
                        else -> exception.message?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
                    }
                }
                SingleResult.Error(doubleResult.exception)
            }
        }

        // Only a code-1 success yields a body. Every other outcome, including a code-1 success
        // whose data is null, returns null.
        var result: RejectBody? = null
        if (singleResult is SingleResult.Success) {
            val successCode = 1
            if (singleResult.code == successCode) {
                result = singleResult.data
            }
        }
        return result
    }


    /**
     * Reads only the cached profile and makes no request. It returns null when there is no cached
     * user or profile.
     */
    override suspend fun getApproveState(activity: SupportActivity): Int? {
        val profileBean = mUserCacheService.commonUser()?.profile
        return profileBean?.approve_state
    }

    /**
     * The list comes from the local app configuration under the key credentials_category, not from
     * the network.
     */
    override fun getCardTypeList(): List<CardTypeItem>? {
        return AppConfiguration.instance().getCardTypeList("credentials_category")
    }

    /**
     * When the person info allows it, opens the COD start page in the in-app web view for a
     * result. Otherwise it continues exactly as a finished certification.
     */
    override fun openCod(fragment: Fragment) {
        fragment.lifecycleScope.launchWhenCreated {
            // canOpenCod also updates the cached register_cod_enabled flag before this branch is
            // taken.
            if (canOpenCod()) {
                // The page URL is the base from fetchCallUrl(false, "user_ui") followed by
                // start-cod. The title bar has no back button and a custom skip text on the right.
                // The result comes back to the fragment under request code 5.
                fragment.startActivityForResult(AnkoInternals.createIntent(fragment.requireActivity(), FlashWebActivity::class.java, arrayOf(
                    FlashWebActivity.PARAMS.WEB_PARAM_URL to "${AppUrls.fetchCallUrl(false, "user_ui")}start-cod",
                    FlashWebActivity.PARAMS.WEB_PARAM_WITHTITLEBACK to false,
                    FlashWebActivity.PARAMS.RIGHT_TEXT_ONCLICK_CUSTOM to true,
                    FlashWebActivity.PARAMS.TITLE_RIGHT_TEXT to fragment.resources.getString(R.string.identify_photo_skip))),
                    5
                )
            } else {
                // Throws ClassCastException if the host activity is not a SupportActivity.
                afterSucceeded(fragment.requireActivity() as SupportActivity)
            }
        }
    }

    /**
     * Closing the activity is the only back handling; nothing in the cache is changed.
     */
    override fun onBack(activity: SupportActivity) {
        activity.finish()
    }






    //提交审核信息
     override suspend fun requestApprove(body: ApproveBody): Boolean {
         // The body is remembered before the request is sent, so it is kept even when the
         // submission fails.
         mBody = body

         // The request body is serialised by the Gson converter added to this Retrofit instance.
         val call = Retrofit.Builder()
             .client(HttpClientProvider.getClientInstance())
             .addConverterFactory(GsonConverterFactory.create())
             .baseUrl(AppUrls.fetchCallUrl())
             .build()
             .create(IdentifyService::class.java)
             .approve(body)

         val handler = AppConfigHolder.appConfig().specifiedCodeHandlers()

         // code treated as success, and whether failures / errors are toasted
         val successCode = 1
         // Because failToast is false, the mapping below shows no message for a failed business
         // code. The message is instead toasted after the mapping, in the final else branch.
         val failToast = false
         val errorToast = true

         // The response type is ResponseData<Any>, so the data payload is left as whatever Gson
         // produces for an untyped value.
         val result = try {
             val data = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                 call.enqueue(object : Callback<ResponseData<Any>> {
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
             // business-code handlers are notified, the result stays a success
             if (!handler.isNullOrEmpty()) {
                 // Only the first matching BIZ handler is called, and it is called only to notify;
                 // the result stays a success whatever it returns.
                 handler.find { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                     ?.handle(data.code, data.message, data.data, call.request())
             }
             DoubleResult.Success(data.code, data.message, data.data)
         }catch (e: FlashErrorResponseX){
             if (handler.isEmpty()){
                 // e.data is passed through as the failure payload, but the mapping below drops
                 // it.
                 DoubleResult.Fail<Any>(e.code, e.message, e.data as? Any)
             }else{
                 val codeHandler = handler.find { it.codeType == CodeType.NET && it.handleCode == e.code }
                 if (codeHandler == null) {
                     DoubleResult.Fail<Any>(e.code, e.message, e.data as? Any)
                 } else {
                     val responseData = Gson().fromJson<ResponseData<Any>>(e.oriString, object : TypeToken<ResponseData<Any>>(){}.type)
                     val handleData = Gson().fromJson<Any>(Gson().toJson(responseData?.data), object : TypeToken<Any>(){}.type)
                     when (codeHandler.handle(e.code, e.message, handleData, call.request())) {
                         HandleType.RETRY  -> {
                             try {
                                 val retryCall = call.clone()
                                 val retryData = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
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
                                 DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                             } catch (retryError: FlashErrorResponseX) {
                                 DoubleResult.Fail<Any>(retryError.code, retryError.message, retryError.data as? Any)
                             } catch (retryError: IOException) {
                                 DoubleResult.Error<Any>(retryError)
                             } catch (retryError: Throwable) {
                                 DoubleResult.Error<Any>(retryError)
                             }
                         }
                         // also marks the Fail instance itself as intercepted, which the later
                         // toast checks read.
                         HandleType.INTERCEPT -> DoubleResult.Fail<Any>(e.code, e.message, e.data as? Any)
                             .also { it.intercepted = true }
                         else -> DoubleResult.Fail<Any>(e.code, e.message, e.data as? Any)
                     }
                 }
             }

         }catch (e: IOException){
             DoubleResult.Error<Any>(e)
         }catch (e: Throwable){
             DoubleResult.Error<Any>(e)
         }


         // Here a code-1 Success becomes SingleResult.Success. Every other outcome becomes Fail or
         // Error, and only Error can toast inside this mapping.
         val singleResult = when (result) {
             is DoubleResult.Success<*> -> {
                 if (result.code == successCode) {
                     SingleResult.Success(result.code,result.message,result.data)
                 }else {
                     if (failToast) {
                         Toast.makeText(ExpressApplication.instance().applicationContext,result.message,Toast.LENGTH_LONG).show()
                     }
                     SingleResult.Fail(result.code,result.message,result.data)
                 }
             }
             is DoubleResult.Fail        -> {
                 if (failToast && !result.intercepted) {
                     Toast.makeText(ExpressApplication.instance().applicationContext,result.message,Toast.LENGTH_LONG).show()
                 }
                 SingleResult.Fail<Any>(result.code,result.message,null)
                     .also { it.intercepted = result.intercepted }
             }
             is DoubleResult.Error       -> {
                 if (errorToast) {
                     when(result.exception){
                         is SocketException,
                         is UnknownHostException,
                         is ConnectException ,
                         is TimeoutException ->  {
                             val context = ExpressApplication.instance().applicationContext
                             Toast.makeText(context,context.getString(R.string.network_is_unreachable, 1),Toast.LENGTH_LONG).show()
                         }
                         is CancellationException ->  {
                             Log.e("jobcancel","${call.request().url} ${result.exception.message}")
                         }
                         else -> result.exception.message?.let {
                             Toast.makeText(ExpressApplication.instance().applicationContext,it,Toast.LENGTH_LONG).show()
                         }
                     }
                 }
                 SingleResult.Error<Any>(result.exception)
             }
         }






        // Only a code-1 success updates the cache and returns true.
        if (singleResult is SingleResult.Success && singleResult.code == 1){

            val user = mUserCacheService.commonUser()

            user?.let {
                // Both approve_state and real_approve_state are set to 1 locally, without
                // re-reading the profile from the server. Nothing is saved when there is no cached
                // common user.
                it.profile?.approve_state = 1

                it.profile?.real_approve_state = 1

                mUserCacheService.saveUser(it)
            }

            return  true
        }else{

            // Example: a response with code 0 and message "incomplete" becomes a Fail that is not
            // intercepted, so "incomplete" is toasted on the main thread and false is returned.
            // Error results were already toasted above and do not pass this check.
            if (singleResult is SingleResult.Fail && !singleResult.intercepted){
                GlobalScope.launch(Dispatchers.Main) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, singleResult.message, Toast.LENGTH_LONG).show()
                }
            }

            return false

        }

    }


 /**
  * Asks the server to accept a photo under the given file name and returns the UploadBody from a
  * code-1 response. Only filename is sent in this request.
  */
 override suspend fun requestUploadImage(filename: String?, imagePath: String?): UploadBody? {
     // A null file name returns null at once, before any request is built, and no toast is shown.
     filename ?: return null
        // upLoadPhoto is created on the same client and base URL as the other identity requests.
        val responseDataCall = Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(fetchCallUrl())
            .build()
            .create(IdentifyService::class.java)
            .upLoadPhoto(filename)
    val  appConfig  = AppConfigHolder.appConfig()
    val  handlers = appConfig.specifiedCodeHandlers()
    // The result is classified in the same three ways as in the other methods: Success for any
    // parsed body, Fail for a FlashErrorResponseX, and Error for everything else.
    val doubleResult = try {
        // Enqueue the call and suspend until its callback delivers the body or an error
        val response = suspendCancellableCoroutine<ResponseData<UploadBody>> { continuation ->
            responseDataCall.enqueue(object : Callback<ResponseData<UploadBody>> {
                override fun onResponse(
                    call: Call<ResponseData<UploadBody>>,
                    response: Response<ResponseData<UploadBody>>,
                ) {
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        continuation.resume(body)
                    } else {
                        continuation.resumeWithException(HttpException(response))
                    }
                }

                override fun onFailure(call: Call<ResponseData<UploadBody>>, t: Throwable) {
                    continuation.resumeWithException(t)
                }
            })
        }
        if (!handlers.isNullOrEmpty()) {
            val handler =
                handlers.find {
                    it.codeType == CodeType.BIZ
                            && it.handleCode == response.code }
            // A BIZ handler sees the typed UploadBody, but its return value is ignored.
            handler?.handle(response.code, response.message, response.data, responseDataCall.request())
        }
          DoubleResult.Success(response.code, response.message, response.data)
    } catch (e: FlashErrorResponseX) {
        if (handlers.isEmpty()) {
  DoubleResult.Fail(e.code, e.message, e.data)
        } else {
            val handler =
                handlers.find { it.codeType == CodeType.NET && it.handleCode == e.code }
            if (handler == null) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // The raw error text is parsed as ResponseData, and its data is converted into
                // UploadBody through a JSON round trip so the NET handler receives a typed value.
                val body = Gson().fromJson<ResponseData<UploadBody>>(
                    e.oriString,
                    object : TypeToken<ResponseData<UploadBody>>() {}.type,
                )
                val data = Gson().fromJson<UploadBody>(
                    Gson().toJson(body?.data),
                    object : TypeToken<UploadBody>() {}.type,
                )
                val action =
                    handler.handle(e.code, e.message, data, responseDataCall.request())
                when (action) {
                    // An intercepted Fail is still returned as a failure, but the later mapping
                    // shows no toast for it.
                    HandleType.INTERCEPT -> DoubleResult.Fail<UploadBody>(
                        e.code,
                        e.message,
                        e.data,
                    ).also { it.intercepted = true }

                    HandleType.RETRY -> {
                        try {
                            // The retry sends a clone of the original call, and only one retry is
                            // attempted; its outcome is not passed to the handlers.
                            val requestCall = responseDataCall.clone()
                            val retryResponse = suspendCancellableCoroutine<ResponseData<UploadBody>> { continuation ->
                                requestCall.enqueue(object : Callback<ResponseData<UploadBody>> {
                                    override fun onResponse(
                                        call: Call<ResponseData<UploadBody>>,
                                        response: Response<ResponseData<UploadBody>>,
                                    ) {
                                        val retryBody = response.body()
                                        if (response.isSuccessful && retryBody != null) {
                                            continuation.resume(retryBody)
                                        } else {
                                            continuation.resumeWithException(HttpException(response))
                                        }
                                    }

                                    override fun onFailure(call: Call<ResponseData<UploadBody>>, t: Throwable) {
                                        continuation.resumeWithException(t)
                                    }
                                })
                            }
                            DoubleResult.Success(retryResponse.code, retryResponse.message, retryResponse.data)
                        } catch (retryError: FlashErrorResponseX) {
                            DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                        } catch (retryError: IOException) {
                            DoubleResult.Error(exception = retryError)
                        } catch (retryError: Throwable) {
                            DoubleResult.Error(exception = retryError)
                        }
                    }

                    else -> DoubleResult.Fail(e.code, e.message, e.data)
                }
            }
        }
    } catch (e: IOException) {
        DoubleResult.Error(exception = e)
    } catch (e: Throwable) {
        DoubleResult.Error(exception = e)
    }
    // Non-1 codes and Fail results that are not intercepted toast the server message. The four
    // connectivity exceptions toast the network-unreachable string.
    val singleResult = when (doubleResult) {
        is DoubleResult.Success -> if (doubleResult.code == 1) {
            SingleResult.Success(doubleResult.code, doubleResult.message, doubleResult.data)
        } else {
            Toast.makeText(
                ExpressApplication.instance().applicationContext,
                doubleResult.message, Toast.LENGTH_LONG,
            ).show()
            SingleResult.Fail(doubleResult.code, doubleResult.message, doubleResult.data)
        }

        is DoubleResult.Fail -> {
            if (!doubleResult.intercepted) {
                Toast.makeText(
                    ExpressApplication.instance().applicationContext,
                    doubleResult.message, Toast.LENGTH_LONG,
                ).show()
            }
            SingleResult.Fail<UploadBody>(doubleResult.code, doubleResult.message, null)
                .also { it.intercepted = doubleResult.intercepted }
        }

        is DoubleResult.Error -> {
            // Cancellation is caught here like any other Throwable, so it is logged with the
            // request URL instead of ending the coroutine with an exception.
            when (val exception = doubleResult.exception) {
                is SocketException,
                is UnknownHostException,
                is ConnectException,
                is TimeoutException -> {
                    val applicationContext: Context = ExpressApplication.instance().applicationContext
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
                    Log.e(("jobcancel"), responseDataCall.request().url.toString() + " " + exception.message)
                }
                else -> exception.message?.let {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        it, Toast.LENGTH_LONG,
                    ).show()
                }
            }
            SingleResult.Error(doubleResult.exception)
        }
    }
    // The data is returned only for Success with code 1; Fail and Error both return null.
    return singleResult.let { result ->
        when (result) {
            is SingleResult.Success ->  if (result.code == 1) result.data as UploadBody? else null
            else -> null
        }
    }
}


    /**
     * Leaves certification without changes to the approval state. It refreshes the COD flag, opens
     * the main user screen and closes the current activity, in that order.
     */
    override fun skip(activity: SupportActivity) {
        activity.lifecycleScope.launchWhenCreated {
            // As in afterSucceeded, the result is ignored; the call runs for its cache update and
            // any toast.
            canOpenCod()
            // 进入主页面
            activity.startActivity<UserMainActivity>()
            activity.finish()
        }
    }

    /**
     * Fetches the current approval information. It returns the data only for a code-1 response,
     * and null for every other outcome.
     */
    override suspend fun searchApprove(): ApproveInfo? {
        val service = Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(fetchCallUrl())
            .build().create(IdentifyService::class.java)
        val call = service.searchApprove()
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()
        val doubleResult = try {
            // Unlike the other requests here, the callback resumes with the raw body for any HTTP
            // status. A null body then fails the non-null cast and reaches the Throwable catch as
            // an Error.
            val data = suspendCancellableCoroutine<ResponseData<ApproveInfo>?> { continuation ->
                call.enqueue(object : Callback<ResponseData<ApproveInfo>> {
                    override fun onResponse(
                        call: Call<ResponseData<ApproveInfo>>,
                        response: Response<ResponseData<ApproveInfo>>
                    ) {
                        // Without the isSuccessful check, a non-2xx response with a parseable body
                        // is treated like any other body and is classified by its business code.
                        continuation.resume(response.body())
                    }

                    override fun onFailure(call: Call<ResponseData<ApproveInfo>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            } as ResponseData<ApproveInfo>
            // 业务码处理器只做通知，结果照常返回
            if (!handlers.isNullOrEmpty()) {
                // The first BIZ handler for the code is notified. Its answer does not affect the
                // Success result.
                val handler = handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                handler?.handle(data.code, data.message, data.data, call.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (error: FlashErrorResponseX) {
            // There is no separate empty-list check here: with no handlers, firstOrNull returns
            // null and the error becomes a plain Fail.
            val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == error.code }
            if (handler == null) {
                DoubleResult.Fail(error.code, error.message, error.data)
            } else {
                // 解析原始报文，交给网络码处理器决定后续处理
                val response = Gson().fromJson<ResponseData<Any>>(
                    error.oriString,
                    object : TypeToken<ResponseData<Any>>() {}.type
                )
                val handlerData = Gson().fromJson<Any>(
                    Gson().toJson(response?.data),
                    object : TypeToken<Any>() {}.type
                )
                // The NET handler receives the data part parsed as an untyped value, not as
                // ApproveInfo.
                when (handler.handle(error.code, error.message, handlerData, call.request())) {
                    HandleType.RETRY -> try {
                        val retryCall = call.clone()
                        val retryData = suspendCancellableCoroutine<ResponseData<ApproveInfo>?> { continuation ->
                            retryCall.enqueue(object : Callback<ResponseData<ApproveInfo>> {
                                override fun onResponse(
                                    call: Call<ResponseData<ApproveInfo>>,
                                    response: Response<ResponseData<ApproveInfo>>
                                ) {
                                    continuation.resume(response.body())
                                }

                                override fun onFailure(call: Call<ResponseData<ApproveInfo>>, t: Throwable) {
                                    continuation.resumeWithException(t)
                                }
                            })
                        } as ResponseData<ApproveInfo>
                        DoubleResult.Success(retryData.code, retryData.message, retryData.data)
                    } catch (retryError: FlashErrorResponseX) {
                        DoubleResult.Fail(retryError.code, retryError.message, retryError.data)
                    } catch (e: IOException) {
                        DoubleResult.Error(e)
                    } catch (e: Throwable) {
                        DoubleResult.Error(e)
                    }
                    HandleType.INTERCEPT -> DoubleResult.Fail<ApproveInfo>(error.code, error.message, error.data).apply {
                        intercepted = true
                    }
                    else -> DoubleResult.Fail<ApproveInfo>(error.code, error.message, error.data)
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }
        // Non-1 codes are toasted and become Fail. Intercepted failures stay silent. Connectivity
        // errors share one message, and cancellation is only logged.
        val singleResult = when (doubleResult) {
            is DoubleResult.Success -> {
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
                // 被处理器拦截的失败不再提示
                if (!doubleResult.intercepted) {
                    Toast.makeText(
                        ExpressApplication.instance().applicationContext,
                        doubleResult.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
                SingleResult.Fail<ApproveInfo>(doubleResult.code, doubleResult.message, null).apply {
                    intercepted = doubleResult.intercepted
                }
            }
            is DoubleResult.Error -> {
                val exception = doubleResult.exception
                if (exception is SocketException || exception is UnknownHostException
                    || exception is ConnectException || exception is TimeoutException
                ) {
                    val applicationContext = ExpressApplication.instance().applicationContext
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
                            ExpressApplication.instance().applicationContext,
                            it,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                SingleResult.Error(exception)
            }
        }
        // Fail and Error both map to null, so a caller cannot tell a server rejection from a
        // network problem by the return value.
        return singleResult.let {
            when (it) {
                is SingleResult.Fail,
                is SingleResult.Error -> null
                is SingleResult.Success -> {
                    if (it.code == 1) it.data else null
                }
            }
        }
    }

    /**
     * Sends changed approval data and returns true only for a code-1 response. Nothing in the
     * cache is written.
     */
    override suspend fun updateApprove(body: UpdateApproveBody): Boolean {
        // The expected business code and the toast flags are fixed; the return statement below
        // compares against the literal 1 rather than dataCode.
        val dataCode = 1
        val showToast = true
        val showError = true
        val requestCall =  Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(AppUrls.fetchCallUrl())
            .build()
            .create(IdentifyService::class.java)
            .updateApprove(body)
        val handlers = AppConfigHolder.appConfig().specifiedCodeHandlers()

        val doubleResult = try {
            // A non-2xx response or an empty body is turned into a FlashErrorResponseX built from
            // the HTTP status, reason and error body text. That response therefore goes through
            // the NET-handler path instead of becoming an Error as in the other methods.
            val data = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                requestCall.enqueue(object : Callback<ResponseData<Any>> {
                    override fun onResponse(call: Call<ResponseData<Any>>, response: Response<ResponseData<Any>>) {
                        val responseData = response.body()
                        if (response.isSuccessful && responseData != null) {
                            continuation.resume(responseData)
                        } else {
                            continuation.resumeWithException(
                                FlashErrorResponseX(response.code(), response.message(), null, response.errorBody()?.string())
                            )
                        }
                    }

                    override fun onFailure(call: Call<ResponseData<Any>>, t: Throwable) {
                        continuation.resumeWithException(t)
                    }
                })
            }
            // A matching business-code handler is notified, the result stays a success
            if (!handlers.isNullOrEmpty()) {
                handlers.firstOrNull { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                    ?.handle(data.code, data.message, data.data, requestCall.request())
            }
            DoubleResult.Success(data.code, data.message, data.data)
        } catch (e: FlashErrorResponseX) {
            if (handlers.isEmpty()) {
                DoubleResult.Fail(e.code, e.message, e.data)
            } else {
                // NET handlers are matched on the code of that exception, which for such responses
                // is the HTTP status code.
                val handler = handlers.firstOrNull { it.codeType == CodeType.NET && it.handleCode == e.code }
                if (handler == null) {
                    DoubleResult.Fail(e.code, e.message, e.data)
                } else {
                    val errorData: ResponseData<Any>? =
                        Gson().fromJson(e.oriString, object : TypeToken<ResponseData<Any>>() {}.type)
                    val convertedData: Any? =
                        Gson().fromJson(Gson().toJson(errorData?.data), object : TypeToken<Any>() {}.type)
                    // The handler gets the data of the error body after a Gson round trip. With no
                    // error body, oriString is null and the handler receives null.
                    when (handler.handle(e.code, e.message, convertedData, requestCall.request())) {
                        HandleType.RETRY -> try {
                            // Send the same request again
                            val retryCall = requestCall.clone()
                            val retryData = suspendCancellableCoroutine<ResponseData<Any>> { continuation ->
                                retryCall.enqueue(object : Callback<ResponseData<Any>> {
                                    override fun onResponse(call: Call<ResponseData<Any>>, response: Response<ResponseData<Any>>) {
                                        val responseData = response.body()
                                        if (response.isSuccessful && responseData != null) {
                                            continuation.resume(responseData)
                                        } else {
                                            continuation.resumeWithException(
                                                FlashErrorResponseX(response.code(), response.message(), null, response.errorBody()?.string())
                                            )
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

                        HandleType.INTERCEPT -> DoubleResult.Fail<Any>(e.code, e.message, e.data).apply { intercepted = true }

                        else -> DoubleResult.Fail(e.code, e.message, e.data)
                    }
                }
            }
        } catch (e: IOException) {
            DoubleResult.Error(e)
        } catch (e: Throwable) {
            DoubleResult.Error(e)
        }

        // Code 1 becomes Success. Any other code toasts the server message and becomes Fail, and
        // Error toasts according to its exception type.
        val result = when (doubleResult) {
            is DoubleResult.Success<*> -> {
                if (doubleResult.code == dataCode) {
                    SingleResult.Success(code = doubleResult.code, message = doubleResult.message, data = doubleResult.data)
                } else {
                    if (showToast) {
                        Toast.makeText(ExpressApplication.instance().applicationContext, doubleResult.message, Toast.LENGTH_LONG).show()
                    }
                    SingleResult.Fail(code = doubleResult.code, message = doubleResult.message, data = doubleResult.data)
                }
            }

            is DoubleResult.Fail<*> -> {
                if (showToast && !doubleResult.intercepted) {
                    Toast.makeText(ExpressApplication.instance().applicationContext, doubleResult.message, Toast.LENGTH_LONG).show()
                }
                SingleResult.Fail<Any>(code = doubleResult.code, message = doubleResult.message, data = null)
                    .apply { intercepted = doubleResult.intercepted }
            }

            is DoubleResult.Error -> {
                if (showError) {
                    val exception = doubleResult.exception
                    when {
                        exception is SocketException || exception is UnknownHostException
                                || exception is ConnectException || exception is TimeoutException -> {
                            val applicationContext = ExpressApplication.instance().applicationContext
                            Toast.makeText(
                                applicationContext,
                                applicationContext.getString(R.string.network_is_unreachable, Toast.LENGTH_LONG),
                                Toast.LENGTH_LONG
                            ).show()
                        }

                        exception is CancellationException -> {
                            Log.e("jobcancel", requestCall.request().url.toString() + " " + exception.message)
                        }

                        else -> {
                            val message = exception.message
                            if (message != null) {
                                Toast.makeText(ExpressApplication.instance().applicationContext, message, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                SingleResult.Error(exception = doubleResult.exception)
            }
        }
        // Fail and Error both yield false, as does any Success whose code is not 1.
        return result is SingleResult.Success<*> && result.code == 1
    }
}
