package com.velmebex.express.printer.ui

import com.velmebex.core.activity.BaseActivity
import com.velmebex.express.printer.ui.preview.PrintPreviewSeniorFragment
import dagger.hilt.android.AndroidEntryPoint
import me.yokeyword.fragmentation.SupportFragment

/**
 * The image and text printing screen that the deliver tab opens (after dropping any printer
 * connection); its one page is PrintPreviewSeniorFragment. The app's component injects nothing into it.
 */
@AndroidEntryPoint(BaseActivity::class)
class PrintMainActivity : Hilt_PrintMainActivity() {
    override fun setRootFragment(): SupportFragment = PrintPreviewSeniorFragment()
}
