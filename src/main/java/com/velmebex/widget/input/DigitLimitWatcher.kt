package com.velmebex.widget.input

import android.text.Editable
import android.widget.EditText

/**
 * Keeps a number field within [integerLength] digits before the point and [decimalLength] digits
 * after it (no point at all when [decimalLength] is 0). An edit that breaks the limit is undone:
 * the text before that edit comes back, with the cursor where it was.
 */
open class DigitLimitWatcher(
    protected val editText: EditText,
    private val integerLength: Int,
    private val decimalLength: Int
) : SimpleTextWatcher() {

    private var before: String = ""
    private var beforeSelection = 0
    private var restoring = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        if (restoring) return
        before = s?.toString() ?: ""
        beforeSelection = start + count
    }

    override fun afterTextChanged(s: Editable?) {
        if (restoring || s == null) return
        val text = s.toString()
        if (!fitsDigits(text)) {
            undo()
            return
        }
        onValidText(text)
    }

    /** Called with text that fits the digit limits. */
    protected open fun onValidText(text: String) {}

    /** Brings back the text as it was before the current edit. */
    protected fun undo() {
        restore(before, beforeSelection)
    }

    /** Puts [text] into the field without running this watcher's rules on it. */
    protected fun restore(text: String, selection: Int) {
        restoring = true
        editText.setText(text)
        editText.setSelection(selection.coerceIn(0, text.length))
        restoring = false
    }

    private fun fitsDigits(text: String): Boolean {
        val point = text.indexOf('.')
        val integerPart = if (point < 0) text else text.substring(0, point)
        if (integerPart.length > integerLength || !integerPart.all { it.isDigit() }) return false
        if (point < 0) return true
        if (decimalLength <= 0) return false
        val decimalPart = text.substring(point + 1)
        return decimalPart.length <= decimalLength && decimalPart.all { it.isDigit() }
    }
}
