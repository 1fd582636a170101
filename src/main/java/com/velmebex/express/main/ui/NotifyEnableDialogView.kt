package com.velmebex.express.main.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.velmebex.express.my.R

/**
 * The content of the "turn on notifications" reminder: a close button (dialogClose) and the button
 * that leads to the app's notification settings (enableNotify); the host dialog wires both.
 */
class NotifyEnableDialogView(context: Context) : FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_notify_enable_dialog, this, true)
    }
}
