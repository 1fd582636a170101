package com.velmebex.express.session

import com.velmebex.core.net.CodeType
import com.velmebex.core.net.HandleType
import com.velmebex.core.net.ResponseHandler
import dagger.Module
import dagger.Provides
import dagger.hilt.migration.DisableInstallInCheck
import okhttp3.Request

/**
 * Stand-in for the credit-pay (FCP) service's response handlers (check error, login out, pin time-out),
 * listed in the app's singleton component: the credit-pay server isn't here, so none of its answers arrive
 * and these handlers take over no code.
 */
@Module
@DisableInstallInCheck
class FcpHandlerModule {

    @Provides
    fun provideCheckErrorHandler(): ResponseHandler = NoFcpAnswer

    @Provides
    fun provideLoginOutHandler(): ResponseHandler = NoFcpAnswer

    @Provides
    fun providePinTimeOutHandler(): ResponseHandler = NoFcpAnswer

    private object NoFcpAnswer : ResponseHandler {
        override val codeType: CodeType = CodeType.BIZ
        override val handleCode: Int = Int.MIN_VALUE
        override fun handle(code: Int, message: String?, data: Any?, request: Request): HandleType = HandleType.NORMAL
    }
}
