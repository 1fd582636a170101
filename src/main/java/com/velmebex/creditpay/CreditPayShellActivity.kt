package com.velmebex.creditpay

import com.velmebex.core.activity.BaseActivity

/** Shows the page named by the extra fragment_class_name, with the params Bundle as its arguments. */
class CreditPayShellActivity : BaseActivity()
