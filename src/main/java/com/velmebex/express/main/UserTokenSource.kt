package com.velmebex.express.main

/**
 * Codes with which the server refuses a request for its session (see LoginEndpoints in the server
 * stand-in): the session is no longer valid and the user logs in again, or the user was logged out.
 */
object UserTokenSource {
    const val FORCE_LOGOUT = 200042
    const val TOKEN_INVALID_AND_LOGIN_AGAIN = 200043
}
