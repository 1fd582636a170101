package com.velmebex.widget.input

import android.widget.EditText

/**
 * Like [DecimalTextWatcher], but a value above [maxValue] is replaced by [maxValue] itself (with
 * [tip] shown and the cursor at the end), and [afterChanged] runs for that value too.
 */
class MaxValueTextWatcher(
    editText: EditText,
    integerLength: Int,
    decimalLength: Int,
    tip: String,
    private val maxValue: Long,
    private val afterChanged: () -> Unit
) : DecimalTextWatcher(editText, integerLength, decimalLength, tip, maxValue.toDouble(), afterChanged) {

    override fun onAboveMax() {
        val max = maxValue.toString()
        restore(max, max.length)
        afterChanged()
    }
}
