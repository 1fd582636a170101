package com.velmebex.widget.wheelview

/**
 * The items of a WheelView.
 */
interface WheelAdapter<T> {
    fun getItemsCount(): Int

    fun getItem(index: Int): T
}
