package com.velmebex.express.flp.login

import com.velmebex.express.flp.api.FlpForeignApi
import com.velmebex.express.flp.api.WalletCacheApi
import retrofit2.Retrofit

/** The wallet (FLP) login's entry point into the app's singleton component. */
object FlpLogin {

    /** What the wallet login reads from the component: its APIs and server. */
    interface FlpLoginEntryPoint {
        fun flpForeignApi(): FlpForeignApi
        fun walletCacheApi(): WalletCacheApi
        fun getByRetrofit(): Retrofit
    }
}
