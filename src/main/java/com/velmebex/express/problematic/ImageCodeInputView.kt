package com.velmebex.express.problematic

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velmebex.express.my.R

/**
 * The image-code row of the order-verification page: the field the user types the code into, the
 * image of the code, and the link that asks for a new one.
 */
class ImageCodeInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val mCodeInputEditView: EditText = EditText(context).apply { setHint(R.string.image_code_hint) }
    val mVerifyCodeView: ImageView = ImageView(context)
    val mVerifyCodeRefreshView: TextView = TextView(context).apply { setText(R.string.refresh_image_code) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(mCodeInputEditView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(mVerifyCodeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(mVerifyCodeRefreshView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
