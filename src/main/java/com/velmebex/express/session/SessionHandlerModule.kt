package com.velmebex.express.session

import com.velmebex.core.net.ResponseHandler
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
class SessionHandlerModule {

    /** The handler of the answers that end the session (see SessionTimeoutHandler). */
    @Provides
    fun provideSessionHandler(): ResponseHandler = SessionTimeoutHandler()
}
