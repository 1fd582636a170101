/*
 * Exposes a fixed set of methods to the page's JavaScript and forwards each one unchanged to a
 * single WebViewJsInterface built around the given fragment. Each method is an expression body, so
 * the page gets back whatever the matching WebViewJsInterface method returns. The bridge keeps no
 * state of its own beyond that one delegate, and adds no checks or thread switching, so arguments,
 * nulls and order of calls reach the delegate just as the page sent them.
 */
package com.velmebex.express.web

import android.webkit.JavascriptInterface

/**
 * The object a page reaches as window.FLEJSBridge. Each call goes to the screen's
 * [WebViewJsInterface], which does the work on the screen that shows the page.
 */
class JsBridge(fragment: WebViewFragment) {

    /**
     * Created once per bridge and owned by it, so every call from this page reaches the same
     * delegate and the same fragment.
     */
    private val jsInterface = WebViewJsInterface(fragment)

    @JavascriptInterface
    fun fle_openURLInBrowser(url: String) = jsInterface.fle_openURLInBrowser(url)

    @JavascriptInterface
    fun fle_closePage() = jsInterface.fle_closePage()

    @JavascriptInterface
    fun fle_finishPage() = jsInterface.fle_finishPage()

    @JavascriptInterface
    fun fle_refreshTitle(title: String) = jsInterface.fle_refreshTitle(title)

    @JavascriptInterface
    fun fle_showToast(message: String) = jsInterface.fle_showToast(message)

    @JavascriptInterface
    fun fle_closeThisWindow() = jsInterface.fle_closeThisWindow()

    @JavascriptInterface
    fun fle_refreshBadge() = jsInterface.fle_refreshBadge()

    @JavascriptInterface
    fun fle_pushNewWebview(url: String) = jsInterface.fle_pushNewWebview(url)

    @JavascriptInterface
    fun fle_location() = jsInterface.fle_location()

    @JavascriptInterface
    fun fle_walletImg(shootModel: Int) = jsInterface.fle_walletImg(shootModel)

    @JavascriptInterface
    fun fle_walletBiopsy(token: String, url: String) = jsInterface.fle_walletBiopsy(token, url)

    @JavascriptInterface
    fun fle_walletNetErrory(code: Int, errorMessage: String) = jsInterface.fle_walletNetErrory(code, errorMessage)

    @JavascriptInterface
    fun fle_notifyNative(jsonStr: String) = jsInterface.fle_notifyNative(jsonStr)

    @JavascriptInterface
    fun fle_hvScreen(tag: Boolean) = jsInterface.fle_hvScreen(tag)

    @JavascriptInterface
    fun fle_closeWithReloadPage() = jsInterface.fle_closeWithReloadPage()

    /**
     * The spread operator passes the vararg array on element by element, so an empty call forwards
     * an empty array.
     */
    @JavascriptInterface
    fun fle_saveImages(vararg imageUrls: String) = jsInterface.fle_saveImages(*imageUrls)

    @JavascriptInterface
    fun fle_startCameraScan(isLoad: Boolean) = jsInterface.fle_startCameraScan(isLoad)

    @JavascriptInterface
    fun fle_reloadPage() = jsInterface.fle_reloadPage()

    /**
     * Nullable parameters, here and in the back-to-root and browse-image calls, pass a null from
     * the page straight through.
     */
    @JavascriptInterface
    fun fle_phoneCall(phone: String?) = jsInterface.fle_phoneCall(phone)

    @JavascriptInterface
    fun fle_cameraAuthorization() = jsInterface.fle_cameraAuthorization()

    @JavascriptInterface
    fun fle_clearStackToStart(vararg urls: String) = jsInterface.fle_clearStackToStart(*urls)

    @JavascriptInterface
    fun fle_backToRootPage(rootUrl: String?) = jsInterface.fle_backToRootPage(rootUrl)

    @JavascriptInterface
    fun fle_setMessageButtonEnabled() = jsInterface.fle_setMessageButtonEnabled()

    @JavascriptInterface
    fun fle_setCodEnabled(cod_enable: Boolean) = jsInterface.fle_setCodEnabled(cod_enable)

    @JavascriptInterface
    fun fle_setScreenOnLight(enable: Boolean) = jsInterface.fle_setScreenOnLight(enable)

    @JavascriptInterface
    fun fle_cameraType(type: Int) = jsInterface.fle_cameraType(type)

    @JavascriptInterface
    fun fle_browseImg(img: String?) = jsInterface.fle_browseImg(img)

    @JavascriptInterface
    fun fle_showPasswordPageTo(urls: String) = jsInterface.fle_showPasswordPageTo(urls)

    @JavascriptInterface
    fun fle_openCOD() = jsInterface.fle_openCOD()

    @JavascriptInterface
    fun fle_closeScanPageAndOpen(newUrl: String) = jsInterface.fle_closeScanPageAndOpen(newUrl)

    @JavascriptInterface
    fun fle_closePageAndRefreshBack() = jsInterface.fle_closePageAndRefreshBack()

    @JavascriptInterface
    fun fle_deviceFingerprint() = jsInterface.fle_deviceFingerprint()
}
