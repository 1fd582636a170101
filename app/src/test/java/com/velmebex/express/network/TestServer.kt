package com.velmebex.express.network

import stubserver.StubServer

/**
 * The backend stand-in, started once for the test JVM; the setting velmebex.server.url points the app's
 * base URLs at it.
 */
object TestServer {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("velmebex.server.url", it.url()) }
    }
}
