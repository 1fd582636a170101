/*
 * Sets up each page's WebView with the settings the pages need, with zoom taken from the page's
 * metadata. It also opens WebScanCodeFragment over the hosting WebViewFragment, with a request
 * code chosen by whether a listener was passed.
 */
package injector

import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.velmebex.express.web.WebViewFragment
import com.velmebex.express.web.scan.WebScanCodeFragment
import intercept.WebMetadata

object DefaultWebInjector : WebInjector {

    override fun injectSetting(webView: WebView, metadata: WebMetadata) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            loadWithOverviewMode = true
            useWideViewPort = true
            // Compatibility mode lets an https page load some http content instead of blocking all
            // of it.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // Pinch zoom follows the metadata, but the on-screen zoom buttons stay hidden either
            // way.
            setSupportZoom(metadata.zoomable)
            builtInZoomControls = metadata.zoomable
            displayZoomControls = false
        }
    }

    override fun startCameraScan(fragment: WebViewFragment, activity: FragmentActivity, listener: ((String) -> Unit)?) {
        val scan = WebScanCodeFragment.newInstance(listener)
        // The request code tells WebViewFragment which result path to take: REQ_CODE_SCAN when no
        // listener is given, REQ_CODE_SCAN_CODE when codes go to the listener.
        if (listener == null) {
            fragment.startForResult(scan, WebViewFragment.REQ_CODE_SCAN)
        } else {
            fragment.startForResult(scan, WebViewFragment.REQ_CODE_SCAN_CODE)
        }
    }
}
