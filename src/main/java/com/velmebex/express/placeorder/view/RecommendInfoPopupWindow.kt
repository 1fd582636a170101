/*
 * Places its text the same way as the plain info bubble but inflates the recommendation layout. It
 * shows the text above the anchor's center as soon as it is constructed and closes on an outside
 * tap.
 */
package com.velmebex.express.placeorder.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.velmebex.express.my.R

class RecommendInfoPopupWindow(info: String, context: Context, view: View) : PopupWindow() {
    init {
        val parentView2 = LayoutInflater.from(context).inflate(R.layout.layout_recommend_info_window, null)
        val infoMsgTv: TextView = parentView2.findViewById(R.id.info_msg)
        infoMsgTv.text = info
        this.contentView = parentView2

        isFocusable = true
        // 设置外部点击关闭
        isOutsideTouchable = true
        // 设置可触摸
        isTouchable = true

        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // Measuring with zero specs (UNSPECIFIED) gives the wrapped size needed for the offsets
        // below, since the window has not laid out its content yet.
        parentView2.measure(0, 0)
        val popHeight = parentView2.measuredHeight
        val popWidth = parentView2.measuredWidth

        val location = IntArray(2)
        view.getLocationOnScreen(location)

        this.showAtLocation(view, android.view.Gravity.NO_GRAVITY, location[0] + view.width / 2 - popWidth / 2, location[1] - popHeight)
    }

}
