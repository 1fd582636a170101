package com.velmebex.core.app

import com.velmebex.express.core.BaseURL

/**
 * Base URLs for the Retrofit clients built in the screens, for the current server mode.
 */
object AppUrls {

    /**
     * A native API host (isNative) or a web host, picked by urlType ("user", "pub", "php",
     * "user_ui", "findBranch" ...). With no arguments it gives the user API.
     */
    fun fetchCallUrl(isNative: Boolean = true, urlType: String = "user"): String {
        return if (isNative) {
            BaseURL.nativeHostUrl(ExpressApplication.serverMode, urlType)
        } else {
            BaseURL.webHostUrl(ExpressApplication.serverMode, urlType)
        }
    }
}
