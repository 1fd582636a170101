/*
 * Hosts two fragments in one container and keeps the interface in the locale that LocaleHelper
 * reports. Tapping the date control in the receipt fragment shows the date-range fragment. A range
 * chosen there is passed as start and end strings to the receipt fragment's onDataChange.
 */
package com.velmebex.common.receipt

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import com.velmebex.express.my.R
import dagger.hilt.android.AndroidEntryPoint
import locale.LocaleHelper

@AndroidEntryPoint(BaseActivity::class)
class ElectronicReceiptActivity : Hilt_ElectronicReceiptActivity() {
    private val receiptFragment: ElectronicReceiptFragment = ElectronicReceiptFragment()
    private val detailFragment: ReceiptDateRangeFragment = ReceiptDateRangeFragment()

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context here makes resources resolve in the stored locale from the
        // first inflation onward.
        super.attachBaseContext(LocaleHelper.setLocal(newBase, LocaleHelper.getLocal()))

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The locale is put back before the superclass applies the configuration, so a system
        // change does not override it.
        newConfig.setLocale(LocaleHelper.getLocal())
        super.onConfigurationChanged(newConfig)
        LocaleHelper.setLocal(this, LocaleHelper.getLocal());
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electronic_receipt)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Assigning this replaces any other system UI flags. The flag needs API 23, hence the
            // version check.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // Registers both fragments once; indexes 0 and 1 in showHideFragment refer to them in this
        // order.
        loadMultipleRootFragment(R.id.pageContainer, 0, receiptFragment,detailFragment)
        receiptFragment.setDataClick { showHideFragment(1) }
        detailFragment.setDataClick { startDate: String, endDate: String ->
            receiptFragment.onDataChange(startDate, endDate)
        }

    }

    fun showHideFragment(index: Int) {
        when (index) {
            0 -> showHideFragment(receiptFragment)
            1 -> showHideFragment(detailFragment)
        }
    }
}
