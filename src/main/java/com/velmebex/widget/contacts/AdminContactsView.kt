package com.velmebex.widget.contacts

import android.content.Context
import android.util.AttributeSet

/**
 * A saved address of the address book: name, phone, address and remarks, with the search
 * keyword highlighted.
 */
class AdminContactsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseContactsView(context, attrs) {

    fun updateViews(userName: String?, userPhone: String?, userAddress: String?, remarks: String?, keyword: String? = null) {
        show(userName, userPhone, userAddress, remarks, keyword)
    }
}
