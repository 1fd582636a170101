package com.velmebex.express.main.data

/** The agreements the user consents to (CUSTOMER_BASE_INFO, CUSTOMER_PRIVACY_INFO ...). */
data class AgreementBody(val agreement_list: List<String>)
