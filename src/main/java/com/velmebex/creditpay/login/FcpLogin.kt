package com.velmebex.creditpay.login

import com.velmebex.core.net.ResponseHandler
import com.velmebex.creditpay.api.FcpCacheApi
import com.velmebex.creditpay.api.FcpForeignApi
import retrofit2.Retrofit

/** The credit-pay (FCP) login's entry points into the app's singleton component. */
object FcpLogin {

    /** What the credit-pay login reads from the component: its APIs, server and response handlers. */
    interface FcpLoginEntryPoint {
        fun fcpCacheApi(): FcpCacheApi
        fun fcpForeignApi(): FcpForeignApi
        fun getFcpRetrofit(): Retrofit
        fun checkErrorHandler(): ResponseHandler
        fun loginOutHandler(): ResponseHandler
        fun pinTimeOutHandler(): ResponseHandler
    }

    /** The login state's cache. */
    interface FcpLoginStateEntryPoint {
        fun fcpCacheApiService(): FcpCacheApi
    }
}
