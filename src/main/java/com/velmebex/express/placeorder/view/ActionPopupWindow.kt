/*
 * Shows a one-line action bubble above an anchor view as soon as it is constructed. Tapping the
 * text runs the callback and then closes the bubble. The content is measured before display so
 * that its height can place the bubble just above the anchor.
 */
package com.velmebex.express.placeorder.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.velmebex.express.my.R

/**
 *@Description 通用操作弹窗
 */
class ActionPopupWindow(
    textView: String,
    private val context: Context,
    view: View,
    private var callback: () -> Unit
) : PopupWindow() {
    private val actionText: TextView

    init {
        val parentView2 = LayoutInflater.from(context).inflate(R.layout.action_pop_window_layout, null)
        actionText = parentView2.findViewById(R.id.action_p)
        actionText.text = textView
        actionText.setOnClickListener {
            callback()
            dismiss()
        }
        this.contentView = parentView2

        isFocusable = true
        // 设置外部点击关闭
        isOutsideTouchable = true
        // 设置可触摸
        isTouchable = true

        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size before
        // it is attached anywhere.
        parentView2.measure(0, 0)
        val popHeight = parentView2.measuredHeight
        val popWidth = parentView2.measuredWidth

        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Centers the bubble horizontally on the anchor and sets its bottom edge on the anchor's
        // top edge.
        this.showAtLocation(view, android.view.Gravity.NO_GRAVITY, location[0] + view.width / 2 - popWidth / 2, location[1] - popHeight)
    }

}
