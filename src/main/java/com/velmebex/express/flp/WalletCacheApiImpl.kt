/*
 * Clearing this file empties every key in it at once.
 */
package com.velmebex.express.flp

import android.content.Context
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.flp.api.WalletCacheApi
import javax.inject.Inject

/** Keeps the wallet login in the app's preferences file "flp_wallet". */
class WalletCacheApiImpl @Inject constructor() : WalletCacheApi {

    override fun clearWalletLogin() {
        // apply() writes in the background, so a read right after this already sees the cleared
        // file.
        ExpressApplication.instance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }

    companion object {
        /**
         * Code that writes the wallet login must use this same name, or clearWalletLogin never
         * reaches it.
         */
        const val FILE_NAME = "flp_wallet"
    }
}
