package com.velmebex.common.receipt

/** Base of the electronic receipt activity, which lays out its own pages. */
open class BaseActivity : com.velmebex.core.activity.BaseActivity()
