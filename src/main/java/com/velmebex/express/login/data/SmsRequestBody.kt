package com.velmebex.express.login.data

import com.google.gson.annotations.SerializedName

/** Asks for an SMS code, with the image code the user typed and its type. */
data class SmsRequestBody(
    @SerializedName("image_code") val imageCode: String,
    @SerializedName("image_code_type") val imageCodeType: String,
    val mobile: String
)
