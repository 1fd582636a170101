package com.velmebex.enterpriseuser.record

/** The answer to a COD refund application. */
data class CheckCodMsg(val message: String? = null)
