/*
 * Creates a WebViewFragment and, when a block is given, runs it on the fragment before returning
 * it.
 */
package com.velmebex.express.web

fun flashWebFragment(init: (WebViewFragment.() -> Unit)? = null): WebViewFragment {
    val fragment = WebViewFragment()
    if (init != null) {
        fragment.init()
    }
    return fragment
}
