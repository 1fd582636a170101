package com.velmebex.express.verifycode.api

/**
 * An image code: the PNG to show (base64) and the type to send back with the typed text.
 */
data class ImageCodeData(
    var image_code_type: String? = null,
    var image: String? = null
)
