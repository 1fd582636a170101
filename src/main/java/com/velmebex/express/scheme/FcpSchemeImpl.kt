package com.velmebex.express.scheme

import com.velmebex.express.scheme.api.SchemeService
import javax.inject.Inject

/** The credit-pay side's scheme handler; the app's DI component builds it and gives it the app's scheme service. */
class FcpSchemeImpl @Inject constructor() {

    @Inject
    lateinit var schemeService: SchemeService
}
