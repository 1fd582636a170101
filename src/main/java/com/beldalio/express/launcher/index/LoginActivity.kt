package com.beldalio.express.launcher.index

import com.velmebex.core.activity.BaseActivity
import dagger.hilt.android.AndroidEntryPoint

/** Shows the page named by the extra fragment_class_name, with the params Bundle as its arguments. */
@AndroidEntryPoint(BaseActivity::class)
class LoginActivity : Hilt_LoginActivity()
