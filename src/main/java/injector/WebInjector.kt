package injector

import androidx.fragment.app.FragmentActivity
import android.webkit.WebView
import com.velmebex.express.web.WebViewFragment
import intercept.WebMetadata

/** Sets up a page's web view and opens the camera scan the page asks for. */
interface WebInjector {

    fun injectSetting(webView: WebView, metadata: WebMetadata)

    /**
     * Opens the scan page over [fragment]. With no [listener] the first code read goes back to the
     * page as scanResult(code); with one, every code read goes to it and the page reloads when the
     * scan page closes.
     */
    fun startCameraScan(fragment: WebViewFragment, activity: FragmentActivity, listener: ((String) -> Unit)?)
}
