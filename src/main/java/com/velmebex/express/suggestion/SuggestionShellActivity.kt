package com.velmebex.express.suggestion

import com.velmebex.core.activity.BaseActivity
import dagger.hilt.android.AndroidEntryPoint

/** Shows the page named by the extra fragment_class_name, with the params Bundle as its arguments. */
@AndroidEntryPoint(BaseActivity::class)
class SuggestionShellActivity : Hilt_SuggestionShellActivity()
