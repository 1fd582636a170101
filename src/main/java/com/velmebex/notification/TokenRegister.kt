package com.velmebex.notification

/** Hands the device's current push token to the server after a login. */
object TokenRegister {

    /** Registers the current token for the new session; nothing is sent while there is none. */
    fun sendRegistrationToServer() {
        val token = MessageTokenRegister.token
        if (token.isNotEmpty()) {
            MessageTokenRegister.sendRegistrationToServer(token, 1)
        }
    }
}
