package com.velmebex.express.session

import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.ResponseHandler
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.Request

@Module
@InstallIn(SingletonComponent::class)
class SessionHandlerModule {

    /** The handler of the answers that end the session (see SessionTimeoutHandler). */
    @Provides
    fun provideSessionHandler(): ResponseHandler = SessionTimeoutHandler()

    /**
     * The handler the app's component hands out as its service-address handler. No answer of the
     * server names a service-address code, and nothing in the app reads one, so it takes over no code.
     */
    @Provides
    fun provideServiceAddressHandler(): ResponseHandler = object : ResponseHandler {
        override val codeType: CodeType = CodeType.BIZ
        override val handleCode: Int = Int.MIN_VALUE
        override fun handle(code: Int, message: String?, data: Any?, request: Request): HandleType = HandleType.NORMAL
    }
}
