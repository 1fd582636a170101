package com.velmebex.express.login

import com.velmebex.express.core.BaseURL

/** The agreement pages the login screens link to. */
object PublicApiConstant {

    val my_geo_service_agreement_url: String
        get() = BaseURL.serviceAgreementUrl()

    val my_geo_agreement_url: String
        get() = BaseURL.getPrivacyUrl()
}
