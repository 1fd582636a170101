package com.velmebex.express.printer.ui

import com.velmebex.core.activity.BaseActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * The image and text printing screen that the deliver tab opens (after dropping any printer
 * connection); the app's component injects nothing into it.
 */
@AndroidEntryPoint(BaseActivity::class)
class PrintMainActivity : Hilt_PrintMainActivity()
