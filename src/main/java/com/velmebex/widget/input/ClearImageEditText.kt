/*
 * Keeps the end slot of the compound drawables in step with the field: the text watcher, the focus
 * callback and construction each call refreshClearImage, which puts the image in that slot or
 * empties it, and the touch handler reads the same slot.
 */
package com.velmebex.widget.input

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.velmebex.express.my.R

/**
 * An edit field with a clear image at its end. The image shows while the field has focus and
 * text; a tap on it empties the field.
 */
open class ClearImageEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val clearImage: Drawable? =
        ContextCompat.getDrawable(context, R.drawable.ic_clear_widget)?.apply {
            // Bounds are set here because setCompoundDrawablesRelative draws with the drawable's
            // own bounds, and the touch test reads bounds.width().
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }

    init {
        addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                refreshClearImage()
            }
        })
        refreshClearImage()
    }

    /** Whether the clear image may show at all; subclasses narrow it. */
    protected open fun canClear(): Boolean = true

    protected fun refreshClearImage() {
        val show = canClear() && hasFocus() && !text.isNullOrEmpty()
        val drawables = compoundDrawablesRelative
        // Slots 0, 1 and 3 (start, top, bottom) go back unchanged, so only the end image is
        // replaced.
        setCompoundDrawablesRelative(drawables[0], drawables[1], if (show) clearImage else null, drawables[3])
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        refreshClearImage()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val image = compoundDrawablesRelative[2]
        if (image != null && event.action == MotionEvent.ACTION_UP) {
            val rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
            val imageStart = width - paddingEnd - image.bounds.width()
            // With width 400, paddingEnd 16 and an image 48 wide, imageStart is 336, so a release
            // at x ≥ 336 clears; in RTL the end is on the left, so x ≤ 64 clears.
            if (if (rtl) event.x <= paddingEnd + image.bounds.width() else event.x >= imageStart) {
                setText("")
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
