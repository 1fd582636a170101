package com.velmebex.express.deliver

import com.velmebex.widget.flowlayout.TagFlowLayout

/** Keeps the time slots chosen in today's flow. */
class TodayTimesSelectListener : TagFlowLayout.OnSelectListener {
    var selected: Set<Int> = emptySet()
        private set

    override fun onSelected(selectPosSet: MutableSet<Int>?) {
        selected = selectPosSet?.toSet() ?: emptySet()
    }
}

/** Keeps the time slots chosen in tomorrow's flow. */
class TomorrowTimesSelectListener : TagFlowLayout.OnSelectListener {
    var selected: Set<Int> = emptySet()
        private set

    override fun onSelected(selectPosSet: MutableSet<Int>?) {
        selected = selectPosSet?.toSet() ?: emptySet()
    }
}
