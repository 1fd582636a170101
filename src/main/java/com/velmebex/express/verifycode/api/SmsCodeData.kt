package com.velmebex.express.verifycode.api

/**
 * The answer to an SMS code request: the mobile it went to and how long the code holds.
 */
data class SmsCodeData(
    var mobile: String? = null,
    var expire_seconds: Int = 0
)
