package com.velmebex.express.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/** Takes the "missing" mark (isSelected) off a form field once something is typed into it. */
class InputTextWatcher(private val field: View) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (!s.isNullOrEmpty()) field.isSelected = false
    }
}
