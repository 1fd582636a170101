package cookie

import android.webkit.WebView

/** Puts the cookies a page needs into the web view's cookie store before it loads. */
interface CookieInjector {

    fun injectCookies(webView: WebView)

    fun injectCookiesWithUrl(webView: WebView, url: String)
}
