package com.velmebex.common.activity.delivery

import com.velmebex.core.activity.BaseActivity
import dagger.hilt.android.AndroidEntryPoint

/** Shows the page named by the extra fragment_class_name, with the params Bundle as its arguments (a
 * Hilt entry point, as the pages it shows take their view models from Hilt). */
@AndroidEntryPoint(BaseActivity::class)
class OrderHistoryActivity : Hilt_OrderHistoryActivity()
