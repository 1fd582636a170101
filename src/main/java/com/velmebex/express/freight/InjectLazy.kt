package com.velmebex.express.freight

import com.velmebex.express.user.api.UserCacheService

/** The app-wide instance of a service, for views that the DI graph does not inject. */
internal inline fun <reified T> injectLazy(): T = when (T::class) {
    UserCacheService::class -> UserCacheService.INITIALIZER() as T
    else -> throw IllegalArgumentException("No instance of ${T::class.java.name}")
}
