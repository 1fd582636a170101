package com.velmebex.identity.certification

import com.velmebex.express.identify.AppIdCertificationImpl

/** Hands the identity screens the app's AppIdCertification. */
object IdCertificationBizImplHelper {
    private val service: AppIdCertification by lazy { AppIdCertificationImpl() }

    fun getMessageService(): AppIdCertification = service
}
