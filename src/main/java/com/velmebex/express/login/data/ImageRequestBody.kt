package com.velmebex.express.login.data

/** Asks for an image code for this mobile number. */
data class ImageRequestBody(val mobile: String)
