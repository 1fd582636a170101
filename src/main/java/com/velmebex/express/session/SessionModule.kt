package com.velmebex.express.session

import com.velmebex.express.user.api.UserCacheService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object SessionModule {

    /** The session is the one the user cache keeps with the signed-in user. */
    @Provides
    fun provideSessionApi(): SessionApi = object : SessionApi {
        override fun currentSession(): String? {
            val cache = UserCacheService.getInstance()
            return cache.commonUser()?.session_id ?: cache.kaUser()?.session_id
        }
    }
}
