package com.velmebex.express.address.addressdialog

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ListView

/** A ListView whose touches its parents may not take over, so the list scrolls inside a scrolling dialog. */
class UninterceptableListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ListView(context, attrs) {

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        parent?.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
