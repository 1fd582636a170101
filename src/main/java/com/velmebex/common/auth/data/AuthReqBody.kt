package com.velmebex.common.auth.data

/**
 * The web-login token read from the QR code, sent to authorise that login for the signed-in user.
 */
data class AuthReqBody(val token: String)
