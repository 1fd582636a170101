/*
 * Decides what back does in the web fragment: the page gets the first chance, then the WebView
 * history, then the fragment stack or the activity.
 */
package com.velmebex.express.web

internal suspend fun WebViewFragment.handleBackPress() {
    if (webView == null) {
        return
    }
    // The page may handle the back press itself
    if (isBackPressConsumed()) {
        return
    }
    if (webView?.canGoBack() == true) {
        // Some pages run returnStoredShow in the page instead of going back, and URLs are tested
        // in order, so one matching several patterns takes the first branch.
        when {
                webView?.url?.contains("/examination-list") == true ->
                    webView?.evaluateJavascript("javascript:returnStoredShow()", null)
                webView?.url?.contains("/cvrecommend-detail") == true ->
                    webView?.evaluateJavascript("javascript:returnStoredShow()", null)
                webView?.url?.contains("/pdf-signature-loapoa") == true ->
                    activity?.finish()
                else -> webView?.goBack()
            }
        return
    }
    when {
        // The when stops at the first true branch, so with a previous fragment the activity is
        // never finished here.
        preFragment != null -> {
            if (handleBackNavigation()) {
                pop()
            }
        }
        handleBackNavigation() -> activity?.finish()
    }
}
