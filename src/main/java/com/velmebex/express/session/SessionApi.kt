package com.velmebex.express.session

/** The signed-in session of this device. */
interface SessionApi {

    /** The session id the requests carry (the consumer's first, then the KA user's), or null. */
    fun currentSession(): String?
}
