package com.velmebex.core.app

import com.velmebex.core.net.CodeHandler

/**
 * What the network code reads from the app: the handlers that take over given response codes.
 */
interface AppConfig {
    fun specifiedCodeHandlers(): List<CodeHandler>
}
