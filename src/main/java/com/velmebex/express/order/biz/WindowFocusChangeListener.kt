package com.velmebex.express.order.biz

import android.app.Activity
import android.view.ViewTreeObserver

/** Runs [action] each time the activity's window gets the focus back, while the activity is alive. */
internal class WindowFocusChangeListener(
    private val action: () -> Unit,
    private val activity: Activity
) : ViewTreeObserver.OnWindowFocusChangeListener {
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus && !activity.isFinishing) {
            action()
        }
    }
}
