/*
 * Inflates or wraps the web_view layout and exposes its progress bar, ScrollWebView, reject and
 * accept texts, and the nested title-bar binding. inflate() only creates the root and passes it to
 * bind(), which does all the lookups.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.velmebex.express.my.R
import com.velmebex.express.web.ScrollWebView

/** The views of layout web_view (the web pages' screen), as view binding names them. */
class WebViewBinding private constructor(
    val root: View,
    val webTitleBar: WebTitleBarBinding,
    val progressBar: ProgressBar,
    val webView: ScrollWebView,
    val reject: TextView,
    val accept: TextView
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): WebViewBinding {
            // With the default null parent and false, the inflated root stays detached, and the
            // caller adds it itself.
            val root = inflater.inflate(R.layout.web_view, parent, attachToParent)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): WebViewBinding = WebViewBinding(
            root,
            WebTitleBarBinding.bind(root.findViewById(R.id.web_title_bar)),
            root.findViewById(R.id.progress_bar),
            root.findViewById(R.id.web_view),
            root.findViewById(R.id.reject),
            root.findViewById(R.id.accept)
        )
    }
}
