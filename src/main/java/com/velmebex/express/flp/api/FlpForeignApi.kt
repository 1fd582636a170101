package com.velmebex.express.flp.api

/**
 * What the wallet (FLP) module offers the rest of the app; injected into the login screens and ReLogin.
 */
interface FlpForeignApi
