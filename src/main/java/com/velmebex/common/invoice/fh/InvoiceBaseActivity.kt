package com.velmebex.common.invoice.fh

import com.velmebex.core.activity.BaseActivity

/** Base of the "fh" invoice activity, which lays out its own pages. */
open class InvoiceBaseActivity : BaseActivity()
