package com.velmebex.express.register.data

import com.google.gson.annotations.SerializedName

/** A consumer registration: SMS code, mobile, an optional referee and an optional password. */
data class RegisterRequestBody(
    val smscode: String,
    val mobile: String,
    @SerializedName("referee_mobile") val refereeMobile: String?,
    @SerializedName("referee_staff_id") val refereeStaffId: Long?,
    val password: String?
)
