package com.velmebex.core.net.call

import com.velmebex.core.net.ResponseData

/**
 * Thrown when the server answers with an error status; data is its parsed error body.
 */
class FlashErrorResponse(val data: ResponseData<*>) : Exception(data.message) {

    val errorResponse: ResponseData<*>
        get() = data
}
