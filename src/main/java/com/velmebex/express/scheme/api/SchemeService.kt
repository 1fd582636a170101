package com.velmebex.express.scheme.api

import android.net.Uri
import android.os.Bundle

/**
 * Routes the app's links (deep links, banners, web pages' app links) to their screens.
 * A link is the app's when its scheme is [SCHEME] or [FLM_SCHEME] or its host is [HOST] or
 * [FLM_HOST]; its path is the type and its query the parameters, e.g.
 * velmebex://app/page?pagepath=tracking&searchText=PNO. The answer is the branch taken
 * (1 tab, 2 auth, 3 html, 4 page, 5 browser, 6 broadcast, 0 none) or a negative code for bad
 * input (-1 not the app's link or no page, -2 empty, -3 html without url, -5 browser without url).
 */
interface SchemeService {

    fun process(uri: Uri): Int

    fun process(bundle: Bundle): Int

    companion object {
        const val SCHEME = "velmebex"
        const val FLM_SCHEME = "velmebexmy"
        const val HOST = "app.courier.example"
        const val FLM_HOST = "link.courier.example"

        /** The link other apps' pages answer, for a page this app has no screen for. */
        const val PREFIX = "velmebex://page/"
    }
}
