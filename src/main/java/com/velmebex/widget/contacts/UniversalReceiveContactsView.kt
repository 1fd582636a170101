package com.velmebex.widget.contacts

import android.content.Context
import android.util.AttributeSet

/**
 * The receiver card: name, phone, detail address and the region line under it.
 */
class UniversalReceiveContactsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseContactsView(context, attrs) {

    fun updateViews(name: String?, phone: String?, detailAddress: String?, region: String?) {
        show(name, phone, detailAddress, region)
    }
}
