/*
 * Hosts the invoice screen, switching between an invoice fragment and a date-range fragment in one
 * container. It applies the LocaleHelper locale both to its base context and on every
 * configuration change. The invoice fragment's data click reveals the date-range fragment. That
 * fragment's callback hands its two values back to the invoice fragment.
 */
package com.velmebex.common.invoice.fh

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import com.velmebex.express.my.R
import dagger.hilt.android.AndroidEntryPoint
import locale.LocaleHelper

@AndroidEntryPoint(InvoiceBaseActivity::class)
class FhInvoiceActivity : Hilt_FhInvoiceActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.setLocal(newBase, LocaleHelper.getLocal()))
    }

    /**
     * 当配置改变时Android SDK会调用该方法
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // The locale is set on newConfig before super, so the activity handles the change with the
        // app's chosen locale instead of the system one.
        newConfig.setLocale(LocaleHelper.getLocal())
        super.onConfigurationChanged(newConfig)
        LocaleHelper.setLocal(this, LocaleHelper.getLocal())
    }

    val invoiceFragment = FhInvoiceFragment()

    val invoiceDataFragment = InvoiceDateRangeFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice)

        // The light status bar flag exists only from API 23 onward; it makes the status bar icons
        // dark.
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // Index 0 is the same index that showHideFragment maps to invoiceFragment.
        loadMultipleRootFragment(R.id.pageContainer, 0,invoiceFragment,invoiceDataFragment)

        invoiceFragment.setDataClick{
            showHideFragment(1)
        }

        invoiceDataFragment.setDataClick { s, s2 ->
            invoiceFragment.onDataChange(s,s2)
        }

    }

    /**
     * Indices other than 0 and 1 are ignored.
     */
    fun showHideFragment(index:Int){
        when(index){
            0 -> showHideFragment(invoiceFragment)
            1 -> showHideFragment(invoiceDataFragment)
        }
    }
}
