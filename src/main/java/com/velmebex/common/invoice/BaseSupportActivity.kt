package com.velmebex.common.invoice

import com.velmebex.core.activity.BaseActivity

/** Base of the invoice activity, which lays out its own pages. */
open class BaseSupportActivity : BaseActivity()
