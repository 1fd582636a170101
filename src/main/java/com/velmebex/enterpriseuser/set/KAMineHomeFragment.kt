/*
 * Fills the KA mine page once its view exists. The cached KA profile supplies the name and
 * account, and each row opens its screen: either a dedicated activity, or UserShellActivity with
 * the target fragment's canonical name under fragment_class_name and, for some rows, a params
 * bundle holding the page title.
 */
package com.velmebex.enterpriseuser.set

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.velmebex.common.invoice.InvoiceActivity
import com.velmebex.common.receipt.ElectronicReceiptActivity
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.enterpriseuser.receiveradderess.BAddressBookFragment
import com.velmebex.enterpriseuser.warehouse.WarehouseListFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.jetbrains.anko.startActivity

/**
 * The "mine" tab of the enterprise (KA) main screen: the signed-in KA customer's name and account,
 * and the ways to its customer information, pickup warehouses, invoices, electronic receipts,
 * receiver address book and settings.
 */
@AndroidEntryPoint(BaseFragment::class)
class KAMineHomeFragment @Inject constructor() : Hilt_KAMineHomeFragment() {

    /**
     * Set by the DI component before onViewPrepared runs; because it is lateinit, reading it
     * earlier throws.
     */
    @Inject
    lateinit var userCacheService: UserCacheService

    override fun getLayoutRes(): Int = R.layout.fragment_ka_mine_home

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // With no cached KA user or no profile, nothing is set and both views keep their layout
        // text.
        userCacheService.kaUser()?.profile?.let { profile ->
            requireView().findViewById<TextView>(R.id.kaMineName).text = profile.name
            requireView().findViewById<TextView>(R.id.kaMineAccount).text = profile.id
        }
        // Customer information opens in the shell with no params bundle.
        requireView().findViewById<View>(R.id.kaMineCustomerInfo).setOnClickListener {
            requireActivity().startActivity<UserShellActivity>(
                "fragment_class_name" to CustomerInfoFragment::class.java.canonicalName
            )
        }
        // Warehouses and the address book also pass a params bundle whose title is the localized
        // row text.
        requireView().findViewById<View>(R.id.kaMineWarehouses).setOnClickListener {
            requireActivity().startActivity<UserShellActivity>(
                "fragment_class_name" to WarehouseListFragment::class.java.canonicalName,
                "params" to bundleOf("title" to getString(R.string.kaMineWarehousesText))
            )
        }
        // Invoices and receipts open their own activities with no extras.
        requireView().findViewById<View>(R.id.kaMineInvoice).setOnClickListener {
            requireActivity().startActivity<InvoiceActivity>()
        }
        requireView().findViewById<View>(R.id.kaMineReceipt).setOnClickListener {
            requireActivity().startActivity<ElectronicReceiptActivity>()
        }
        requireView().findViewById<View>(R.id.kaMineAddressBook).setOnClickListener {
            requireActivity().startActivity<UserShellActivity>(
                "fragment_class_name" to BAddressBookFragment::class.java.canonicalName,
                "params" to bundleOf("title" to getString(R.string.kaMineAddressBookText))
            )
        }
        // Settings opens BSettingFragment in the shell with no params bundle, unlike the warehouse
        // and address book rows.
        requireView().findViewById<View>(R.id.kaMineSettings).setOnClickListener {
            requireActivity().startActivity<UserShellActivity>(
                "fragment_class_name" to BSettingFragment::class.java.canonicalName
            )
        }
    }
}
