/*
 * Inflates its row layout into itself and exposes both text views; only the name comes from XML
 * attributes, so callers set tvMiddle themselves.
 */
package com.velmebex.widget.tabview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.velmebex.express.my.R

/**
 * A read-only row of a list item: a name (app:display_tab_name) and its value.
 */
class DisplayTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val tvName: TextView
    val tvMiddle: TextView

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_display_tab_widget, this, true)
        tvName = requireViewById(R.id.display_tab_name)
        tvMiddle = requireViewById(R.id.display_tab_middle)
        val array = context.obtainStyledAttributes(attrs, R.styleable.DisplayTabView)
        tvName.text = array.getText(R.styleable.DisplayTabView_display_tab_name)
        // A missing attribute gives null from getText, so the name shows empty.
        array.recycle()
    }
}
