package com.velmebex.express.flp.api

import com.velmebex.express.flp.WalletCacheApiImpl

/**
 * The cached wallet (FLP) login of the signed-in user.
 */
interface WalletCacheApi {

    /** Forgets the cached wallet login (on logout and when another user signs in). */
    fun clearWalletLogin()
}

/** The wallet cache for code outside injection. */
fun WalletCacheApi(): WalletCacheApi = WalletCacheApiImpl()
