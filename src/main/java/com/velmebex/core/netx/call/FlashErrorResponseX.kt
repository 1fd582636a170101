package com.velmebex.core.netx.call

/**
 * Thrown when the server answers with an error status: the code, message and data of its error
 * body, and the raw body (oriString) so code handlers can parse it again.
 */
class FlashErrorResponseX(
    val code: Int,
    override val message: String?,
    val data: Any?,
    var oriString: String? = null
) : Exception(message)
