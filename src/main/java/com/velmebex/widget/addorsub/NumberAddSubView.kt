/*
 * Inflates a minus button, a text and a plus button into one horizontal row. value holds the
 * count, and every change goes through setValue, which clamps it to 0 or more, shows it and
 * enables minus only above 0. The button handlers call setValue first, so the listener reads the
 * new count.
 */
package com.velmebex.widget.addorsub

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velmebex.express.my.R

/**
 * A count with a minus and a plus button. The count never goes below 0; each button changes it by
 * one and reports the new count.
 */
class NumberAddSubView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnButtonClickListener {
        fun onButtonAddClick(view: View, value: Int)
        fun onButtonSubClick(view: View, value: Int)
    }

    private val subButton: TextView
    private val valueText: TextView
    private val addButton: TextView
    private var value = 0
    private var listener: OnButtonClickListener? = null

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_number_add_sub_widget, this, true)
        subButton = requireViewById(R.id.add_sub_minus)
        valueText = requireViewById(R.id.add_sub_value)
        addButton = requireViewById(R.id.add_sub_plus)
        subButton.setOnClickListener {
            // At 0 a minus tap does nothing and the listener is not called: going from 1 to 0
            // reports 0, and further taps are silent.
            if (value > 0) {
                setValue(value - 1)
                listener?.onButtonSubClick(it, value)
            }
        }
        addButton.setOnClickListener {
            setValue(value + 1)
            listener?.onButtonAddClick(it, value)
        }
        // Shows 0 before any value is set from outside.
        setValue(0)
    }

    fun setValue(value: Int) {
        this.value = value.coerceAtLeast(0)
        valueText.text = this.value.toString()
        subButton.isEnabled = this.value > 0
    }

    fun setOnButtonClickListener(listener: OnButtonClickListener) {
        this.listener = listener
    }
}
