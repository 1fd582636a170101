package com.velmebex.core.net

import okhttp3.Request

/**
 * Takes over responses whose code equals handleCode, for the codeType it names.
 */
interface CodeHandler {
    val codeType: CodeType
    val handleCode: Int

    fun handle(code: Int, message: String?, data: Any?, request: Request): HandleType
}
