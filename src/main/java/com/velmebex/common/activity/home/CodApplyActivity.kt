package com.velmebex.common.activity.home

import com.velmebex.core.activity.BaseActivity

/** Shows the page named by the extra fragment_class_name, with the params Bundle as its arguments. */
class CodApplyActivity : BaseActivity()
