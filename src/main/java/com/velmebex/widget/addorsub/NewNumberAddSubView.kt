/*
 * Inflates a minus button, a numeric field and a plus button into one horizontal row and keeps the
 * count in value. Buttons go through setValue, which clamps the count, rewrites the field and sets
 * settingValue so the watcher ignores its own write; the buttons then notify the listener. Typed
 * text bypasses setValue and updates value directly before viewChange.
 */
package com.velmebex.widget.addorsub

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.velmebex.express.my.R
import com.velmebex.widget.input.SimpleTextWatcher

/**
 * A count with a minus and a plus button around a field the count can also be typed into. The
 * count never goes below 0; buttons change it by one, and a typed count is reported through
 * viewChange.
 */
class NewNumberAddSubView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * The button callbacks receive the tapped button and the count after the change; viewChange
     * receives the field and the parsed count.
     */
    interface OnButtonClickListener {
        fun onButtonAddClick(v: View, value: Int)
        fun onButtonSubClick(v: View, value: Int)
        fun viewChange(v: View, value: Int)
    }

    private val subButton: TextView
    private val valueInput: EditText
    private val addButton: TextView
    private var value = 0
    private var listener: OnButtonClickListener? = null
    /**
     * True only while setValue writes the field, so that write does not come back through
     * afterTextChanged as a typed change.
     */
    private var settingValue = false

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_new_number_add_sub_widget, this, true)
        subButton = requireViewById(R.id.new_add_sub_minus)
        valueInput = requireViewById(R.id.new_add_sub_value)
        addButton = requireViewById(R.id.new_add_sub_plus)
        valueInput.inputType = InputType.TYPE_CLASS_NUMBER
        subButton.setOnClickListener {
            if (value > 0) {
                setValue(value - 1)
                listener?.onButtonSubClick(it, value)
            }
        }
        addButton.setOnClickListener {
            setValue(value + 1)
            listener?.onButtonAddClick(it, value)
        }
        valueInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (settingValue) return
                // Text that is not an Int becomes 0 while the field keeps showing it: clearing the
                // field, or typing 99999999999 (past the Int range), leaves value at 0 and
                // disables minus.
                value = s?.toString()?.toIntOrNull() ?: 0
                subButton.isEnabled = value > 0
                listener?.viewChange(valueInput, value)
            }
        })
        setValue(0)
    }

    fun setValue(value: Int) {
        this.value = value.coerceAtLeast(0)
        settingValue = true
        valueInput.setText(this.value.toString())
        valueInput.setSelection(valueInput.text.length)
        settingValue = false
        subButton.isEnabled = this.value > 0
    }

    fun setOnButtonClickListener(listener: OnButtonClickListener) {
        this.listener = listener
    }
}
