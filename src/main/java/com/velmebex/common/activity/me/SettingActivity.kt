package com.velmebex.common.activity.me

import com.velmebex.core.activity.BaseActivity
import dagger.hilt.android.AndroidEntryPoint

/** Shows the page named by the extra fragment_class_name, with the params Bundle as its arguments (a
 * Hilt entry point, as the settings pages it shows take their members and view models from Hilt). */
@AndroidEntryPoint(BaseActivity::class)
class SettingActivity : Hilt_SettingActivity()
