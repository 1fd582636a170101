package com.velmebex.express.main.service

import com.velmebex.express.user.api.UserCacheService
import retrofit2.Retrofit

/** The feature switches' entry point into the app's singleton component. */
object SwitchManager {

    /** What the switches read from the component: the servers and the signed-in user. */
    interface SwitchManagerEntryPoint {
        fun getAutoRetrofit(): Retrofit
        fun getFeaRetrofit(): Retrofit
        fun userCacheService(): UserCacheService
    }
}
