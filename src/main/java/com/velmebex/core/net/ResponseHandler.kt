package com.velmebex.core.net

/**
 * A code handler that the app's DI modules provide (session, login-out, pin time-out ...).
 */
interface ResponseHandler : CodeHandler
