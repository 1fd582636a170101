package com.velmebex.express.address

import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.velmebex.widget.input.SimpleTextWatcher

/**
 * Takes the error mark (selected state) off a form field once text is entered into it: the field
 * itself, or the row it sits in (the zone row's name text).
 */
class AddressTextWatcher(private val textView: TextView) : SimpleTextWatcher() {
    override fun afterTextChanged(editable: Editable?) {
        if (!TextUtils.isEmpty(editable)) {
            var view: View? = textView
            while (view != null && !view.isSelected) {
                view = view.parent as? View
            }
            view?.isSelected = false
        }
        super.afterTextChanged(editable)
    }
}
