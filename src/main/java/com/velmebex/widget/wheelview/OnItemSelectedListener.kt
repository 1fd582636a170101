package com.velmebex.widget.wheelview

/**
 * Told the index of the item a WheelView settles on.
 */
interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
