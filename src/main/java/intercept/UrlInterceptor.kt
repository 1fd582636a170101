package intercept

import android.content.Context
import android.net.Uri
import android.webkit.WebView

/** Handles the app's own links (velmebex://...) that a web page opens, instead of the web view. */
interface UrlInterceptor {

    fun shouldInterceptUrl(uri: Uri): Boolean

    fun interceptUrl(context: Context, requestUrl: Uri, webView: WebView, webMetaData: WebMetadata)
}
