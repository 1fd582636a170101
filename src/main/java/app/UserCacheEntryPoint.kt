package app

import com.velmebex.express.user.api.UserCacheService
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The user cache, for classes the component does not build (list adapters). */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface UserCacheEntryPoint {
    fun userCacheService(): UserCacheService
}
