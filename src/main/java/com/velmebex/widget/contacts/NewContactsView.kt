package com.velmebex.widget.contacts

import android.content.Context
import android.util.AttributeSet

/**
 * The sender or receiver card of an order form: name, phone, address and optional remarks.
 */
class NewContactsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseContactsView(context, attrs) {

    fun updateViews(name: String?, phone: String? = null, address: String? = null, remarks: String? = null) {
        show(name, phone, address, remarks)
    }
}
