/*
 * A custom FrameLayout that inflates the voucher layout into itself from either constructor.
 */
package com.velmebex.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.velmebex.express.my.R

class VoucherDialogView : FrameLayout {
    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attr: AttributeSet?) {
        // Passing this with attachToRoot true adds the inflated views straight to this FrameLayout
        // as children.
        LayoutInflater.from(context).inflate(R.layout.view_voucher_layout, this, true)

    }
}
