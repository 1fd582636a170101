package com.beldalio.express.launcher.index

import android.os.Bundle
import android.view.View
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.address.DefaultAddressSupplier
import com.velmebex.express.login.api.ILoginApi
import com.velmebex.express.main.api.IMainApi
import com.velmebex.express.my.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The root page of the login screen (the page a logout or an expired session returns to): it holds
 * the login module's index page, and the login pages started from there stack inside it.
 */
@AndroidEntryPoint(BaseFragment::class)
class AppIndexFragment : Hilt_AppIndexFragment() {

    @Inject
    lateinit var loginApi: ILoginApi

    @Inject
    lateinit var mainApi: IMainApi

    @Inject
    lateinit var addressSupplier: DefaultAddressSupplier

    override fun getLayoutRes(): Int = R.layout.fragment_app_index

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            // Whoever signs in next starts without the previous user's default addresses.
            addressSupplier.setDefaultDeliverAddress(null)
            addressSupplier.setDefaultReceiverAddress(null)
            loadMultipleRootFragment(R.id.app_index_container, 0, loginApi.indexFragment())
        }
    }

    /** Back leaves a login page for the index page; on the index page it closes the screen. */
    override fun onBackPressedSupport(): Boolean {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }
        return false
    }
}
