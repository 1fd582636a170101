package com.velmebex.widget.input

import android.content.Context
import android.util.AttributeSet

/**
 * The invoice form's clearable field: the invoice view locks it by disabling it, and a locked
 * field shows no clear image.
 */
class InvoiceClearImageEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : ClearImageEditText(context, attrs, defStyleAttr) {

    override fun canClear(): Boolean = isEnabled

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        refreshClearImage()
    }
}
