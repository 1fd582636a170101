package com.velmebex.express.suggestion.adapter

import com.velmebex.widget.wheelview.WheelAdapter

/** The rows of one wheel of the complaint-type picker: the type names, in the server's order. */
class FeedbackWheelAdapter(private val items: List<String>) : WheelAdapter<String> {
    override fun getItemsCount(): Int = items.size

    override fun getItem(index: Int): String = items[index]
}
