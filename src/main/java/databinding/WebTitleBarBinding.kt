/*
 * Holds the title bar's back, title, refresh and right-hand views. Each is looked up once by id
 * under the given root.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velmebex.express.my.R

/** The views of layout web_title_bar, as view binding names them. */
class WebTitleBarBinding private constructor(
    val root: View,
    val ivBack: TextView,
    val tvTitle: TextView,
    val refresh: ImageView,
    val rightText: TextView
) {
    companion object {
        /**
         * Static, so Java callers can write WebTitleBarBinding.bind(view) without going through
         * Companion.
         */
        @JvmStatic
        fun bind(root: View): WebTitleBarBinding = WebTitleBarBinding(
            root,
            root.findViewById(R.id.iv_back),
            root.findViewById(R.id.tv_title),
            root.findViewById(R.id.refresh),
            root.findViewById(R.id.right_text)
        )
    }
}
