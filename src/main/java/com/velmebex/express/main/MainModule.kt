/*
 * Supplies IMainApi to the whole app as a MainApiImpl over the injected UserCacheService; the
 * provider has no scope, so each injection gets a new instance.
 */
package com.velmebex.express.main

import com.velmebex.express.main.api.IMainApi
import com.velmebex.express.main.api.impl.MainApiImpl
import com.velmebex.express.user.api.UserCacheService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object MainModule {

    @Provides
    fun provideMainApi(userCacheService: UserCacheService): IMainApi = MainApiImpl(userCacheService)
}
