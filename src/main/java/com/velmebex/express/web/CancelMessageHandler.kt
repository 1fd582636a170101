/*
 * Cancelling a message triggers the same action as tapping the fragment's back view.
 */
package com.velmebex.express.web

import android.view.View

/**
 * 取消消息处理器
 */
class CancelMessageHandler(private val fragment: WebViewFragment) : Function1<View, Unit> {
    override fun invoke(view: View) {
        fragment.backView.performClick()
    }
}
