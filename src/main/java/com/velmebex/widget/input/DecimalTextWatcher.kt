package com.velmebex.widget.input

import android.widget.EditText
import android.widget.Toast

/**
 * A [DigitLimitWatcher] that also keeps the value at or below [maxValue]: an edit that goes above
 * it is undone and [tip] is shown. [afterChanged] runs after every edit that is kept.
 */
open class DecimalTextWatcher(
    editText: EditText,
    integerLength: Int,
    decimalLength: Int,
    private val tip: String,
    private val maxValue: Double,
    private val afterChanged: () -> Unit
) : DigitLimitWatcher(editText, integerLength, decimalLength) {

    override fun onValidText(text: String) {
        val value = text.toDoubleOrNull()
        if (value != null && value > maxValue) {
            Toast.makeText(editText.context, tip, Toast.LENGTH_SHORT).show()
            onAboveMax()
            return
        }
        afterChanged()
    }

    /** Undoes the edit that went above the maximum. */
    protected open fun onAboveMax() {
        undo()
    }
}
