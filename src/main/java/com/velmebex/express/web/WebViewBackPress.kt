package com.velmebex.express.web

/** Whether the page itself handled the back press (its onBackPress() answered true). */
internal suspend fun WebViewFragment.isBackPressConsumed(): Boolean = invokeBackPressJs()
