/*
 * Hosts an InvoiceFragment and a DateRangeFragment in one container and switches between them.
 * Both the activity context and its configuration changes are forced to the locale from
 * LocaleHelper. On a fresh start both fragments are added to pageContainer through
 * loadMultipleRootFragment. The invoice fragment's data click switches to the range fragment, and
 * a range picked there is passed back to the invoice fragment through onDataChange.
 */
package com.velmebex.common.invoice

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import dagger.hilt.android.AndroidEntryPoint
import com.velmebex.express.my.R
import locale.LocaleHelper

@AndroidEntryPoint(BaseSupportActivity::class)
class InvoiceActivity : Hilt_InvoiceActivity() {
   /**
    * An existing instance is looked up first, so after recreation the restored fragment is reused
    * rather than a second one being created.
    */
   val invoiceFragment by lazy {
      supportFragmentManager.fragments.filterIsInstance<InvoiceFragment>().firstOrNull() ?: InvoiceFragment()
   }
   val invoiceDataFragment by lazy {
      supportFragmentManager.fragments.filterIsInstance<DateRangeFragment>().firstOrNull() ?: DateRangeFragment()
   }

   override fun attachBaseContext(newBase: Context) {
      super.attachBaseContext(LocaleHelper.setLocal(newBase, LocaleHelper.getLocal()))
   }

   override fun onConfigurationChanged(newConfig: Configuration) {
      // The locale is set on the incoming configuration before super and applied to the context
      // again afterwards, so the change keeps LocaleHelper's locale.
      newConfig.setLocale(LocaleHelper.getLocal())
      super.onConfigurationChanged(newConfig)
      LocaleHelper.setLocal(this, LocaleHelper.getLocal())
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_invoice)
      if (Build.VERSION.SDK_INT >= 23) {
         window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      }
      // Runs only on a fresh start, because restored fragments are already in the fragment
      // manager.
      if (savedInstanceState == null) {
         loadMultipleRootFragment(R.id.pageContainer, 0, invoiceFragment, invoiceDataFragment)
      }

      // The callbacks are set on every onCreate, including after recreation, because they are
      // lambdas held by the fragment instances.
      invoiceFragment.setDataClick { showHideFragment(1) }
      invoiceDataFragment.setDataClick { start, end ->
         invoiceFragment.onDataChange(start, end)
      }
   }

   /**
    * Page 0 shows the invoice fragment and page 1 shows the date range fragment; any other number
    * does nothing.
    */
   fun showHideFragment(page: Int) {
      when (page) {
         0 -> showHideFragment(invoiceFragment)
         1 -> showHideFragment(invoiceDataFragment)
      }
   }
}
