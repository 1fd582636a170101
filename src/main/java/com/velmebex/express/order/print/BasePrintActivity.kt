package com.velmebex.express.order.print

import com.velmebex.core.activity.BaseActivity

/** The host of the label order pages: it closes once an order is created. */
open class BasePrintActivity : BaseActivity() {
    fun doFinish() {
        finish()
    }
}
