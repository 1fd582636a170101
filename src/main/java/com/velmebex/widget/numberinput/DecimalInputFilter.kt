package com.velmebex.widget.numberinput

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets a number field take at most one decimal point and at most [decimalLength] digits after it.
 * An edit that would break either rule is dropped.
 */
class DecimalInputFilter(private val decimalLength: Int) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString()
        val point = result.indexOf('.')
        if (point < 0) return null
        if (result.indexOf('.', point + 1) >= 0) return ""
        return if (result.length - point - 1 > decimalLength) "" else null
    }
}
