package di

import com.velmebex.express.user.api.UserCacheService
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The app component's user cache, for classes Hilt does not build (AppIdCertificationImpl). */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface WarehouseApi {
    fun userCacheService(): UserCacheService
}
