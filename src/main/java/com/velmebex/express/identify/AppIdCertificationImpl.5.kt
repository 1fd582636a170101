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
import com.velmebex.identity.certification.AppIdCertification
import com.velmebex.identity.data.ApproveBody
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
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

/**
 * Sends the approval request, maps the response or failure to a result,
 * shows messages, and updates the cached user.
 */
internal class AppIdCertificationImpl : AppIdCertification {

    private var mBody: ApproveBody? = null




    //提交审核信息
     override suspend fun requestApprove(body: ApproveBody): Boolean {
         mBody = body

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
         val failToast = false
         val errorToast = true

         val result = try {
             // Bridges the callback-based enqueue into a suspension. A non-2xx reply or an empty
             // body becomes an HttpException, which reaches the Throwable catch and ends as an
             // Error result. Only a FlashErrorResponseX produces a Fail.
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
                 // Only the first BIZ handler whose handleCode equals data.code is run, and its
                 // return value is ignored. The result stays Success even when data.code is not
                 // the success code.
                 handler.find { it.codeType == CodeType.BIZ && it.handleCode == data.code }
                     ?.handle(data.code, data.message, data.data, call.request())
             }
             DoubleResult.Success(data.code, data.message, data.data)
         }catch (e: FlashErrorResponseX){
             // With no handlers, a FlashErrorResponseX maps straight to Fail without consulting
             // any NET handler.
             if (handler.isEmpty()){
                 DoubleResult.Fail<Any>(e.code, e.message, e.data as? Any)
             }else{
                 val codeHandler = handler.find { it.codeType == CodeType.NET && it.handleCode == e.code }
                 if (codeHandler == null) {
                     DoubleResult.Fail<Any>(e.code, e.message, e.data as? Any)
                 } else {
                     // Re-parses the raw error body and round-trips its data through Gson, so the
                     // handler receives a plain generic value rather than the typed payload.
                     val responseData = Gson().fromJson<ResponseData<Any>>(e.oriString, object : TypeToken<ResponseData<Any>>(){}.type)
                     val handleData = Gson().fromJson<Any>(Gson().toJson(responseData?.data), object : TypeToken<Any>(){}.type)
                     // The handler's verdict chooses the outcome. RETRY resends once, INTERCEPT
                     // marks the Fail, and anything else is a plain Fail.
                     when (codeHandler.handle(e.code, e.message, handleData, call.request())) {
                         HandleType.RETRY  -> {
                             try {
                                 // A Retrofit Call can be enqueued only once, so the retry needs a
                                 // clone. The retry's own failures are mapped directly and are not
                                 // offered to the handlers again.
                                 val retryCall = call.clone()
                                 for ((name, value) in call.request().headers) {
                                     retryCall.request().headers.add(name, value)
                                 }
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
                         // The intercepted flag suppresses the Fail toast below and is copied onto
                         // the SingleResult.
                         HandleType.INTERCEPT -> DoubleResult.Fail<Any>(e.code, e.message, e.data as? Any)
                             .also { it.intercepted = true }
                         else -> DoubleResult.Fail<Any>(e.code, e.message, e.data as? Any)
                     }
                 }
             }

         }catch (e: IOException){
             // Coroutine cancellation is a java.util.concurrent.CancellationException on the JVM,
             // so it is caught here too. It ends as an Error result, and the method returns false
             // instead of propagating the cancellation.
             DoubleResult.Error<Any>(e)
         }catch (e: Throwable){
             DoubleResult.Error<Any>(e)
         }


         val singleResult = when (result) {
             is DoubleResult.Success<*> -> {
                 // A transport success with any code other than successCode is downgraded to Fail.
                 // For example, code 0 gives SingleResult.Fail.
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
                 // failToast is false, so Fail results never show a toast here.
                 if (failToast && !result.intercepted) {
                     Toast.makeText(ExpressApplication.instance().applicationContext,result.message,Toast.LENGTH_LONG).show()
                 }
                 // The payload is dropped for failures. Only the code and message travel on.
                 SingleResult.Fail(result.code,result.message,null)
                     .also { it.intercepted = result.intercepted }
             }
             is DoubleResult.Error       -> {
                 if (errorToast) {
                     // Connectivity exceptions show a generic unreachable-network message.
                     // Cancellation is only logged. Any other error is toasted only when it
                     // carries a non-null message.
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






        // On success, both approval states are set to 1 and the user is saved. If no cached user
        // exists, nothing is saved but true is still returned.
        if (singleResult is SingleResult.Success && singleResult.code == 1){

            val user = mUserCacheService.commonUser()

            user?.let {
                it.profile?.approve_state = 1

                it.profile?.real_approve_state = 1

                mUserCacheService.saveUser(it)
            }

            return  true
        }else{

            if (singleResult is SingleResult.Fail){
                GlobalScope.launch(Dispatchers.Main) {
                }
            }

            return false

        }

    }


}
