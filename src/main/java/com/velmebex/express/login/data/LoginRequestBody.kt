package com.velmebex.express.login.data

import com.google.gson.annotations.SerializedName

/** Consumer login by mobile and password. */
data class LoginRequestBody(val mobile: String, val password: String)

/** Consumer login by mobile and SMS code. */
data class SmsLoginRequestBody(val mobile: String, @SerializedName("sms_code") val smsCode: String)

/** Enterprise (KA) login by account and password. */
data class KALoginRequestBody(val account: String, val password: String)

/** Sets the password of the signed-in user. */
data class PasswordRequestBody(val password: String)
