package com.velmebex.express.web

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The pages' web view: it tells a [ScrollListener] when the page is scrolled to its end or top,
 * and gives the page's full height ([computHeight]) so a reading page knows whether it fits.
 */
class ScrollWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    interface ScrollListener {
        fun onPageEnd(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onPageTop(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    private var scrollListener: ScrollListener? = null

    fun setOnScrollChangeListener(listener: ScrollListener?) {
        scrollListener = listener
    }

    /** The height of the whole page in pixels. */
    fun computHeight(): Int = (contentHeight * scale).toInt()

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val listener = scrollListener ?: return
        if (computHeight() - (height + t) <= 1) {
            listener.onPageEnd(l, t, oldl, oldt)
        } else if (t == 0) {
            listener.onPageTop(l, t, oldl, oldt)
        } else {
            listener.onScrollChanged(l, t, oldl, oldt)
        }
    }
}
