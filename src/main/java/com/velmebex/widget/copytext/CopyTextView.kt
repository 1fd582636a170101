package com.velmebex.widget.copytext

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.velmebex.express.my.R

/**
 * A text with a copy image after it; a tap runs [copyCallback], which the screens set to copy the
 * text they choose.
 */
class CopyTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    var copyCallback: (() -> Unit)? = null

    /** The view's main text: the view itself, which shows the text before the copy image. */
    val mMainText: TextView get() = this

    init {
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_copy_widget, 0)
        setOnClickListener { copyCallback?.invoke() }
    }
}
