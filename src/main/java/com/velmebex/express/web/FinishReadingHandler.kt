/*
 * Finishing reading triggers the same action as tapping the fragment's back view.
 */
package com.velmebex.express.web

import android.view.View

/**
 * 完成阅读处理器
 */
class FinishReadingHandler(private val fragment: WebViewFragment) : Function1<View, Unit> {
    override fun invoke(view: View) {
        fragment.backView.performClick()
    }
}
