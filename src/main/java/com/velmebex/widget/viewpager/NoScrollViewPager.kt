/*
 * A ViewPager that, once setNoScroll(true) is called, neither intercepts nor handles touches, so
 * swipes reach its children and pages change only from code.
 */
package com.velmebex.widget.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping can be turned off, so pages change only from code.
 */
class NoScrollViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var noScroll = false

    fun setNoScroll(noScroll: Boolean) {
        this.noScroll = noScroll
    }

    /**
     * With noScroll set, the && short-circuits and super never sees the event, so the pager starts
     * no drag and the touch stays with its children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        !noScroll && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean =
        !noScroll && super.onTouchEvent(ev)
}
