/*
 * Shows three consent switches, for service, base and privacy info, seeded from the cached user's
 * agreement_list. Each switch listener copies its state into a boolean flag, and checkService
 * reads those flags whenever back is tapped or the system back is handled. If all three are on, it
 * pops. Otherwise it shows a dialog: one button closes the dialog and pops, the other asks
 * SwitchViewModel to withdraw agreement. The observer on that request saves the returned list into
 * the cached profile, shows a toast and pops.
 */
package com.velmebex.express.settings

import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.viewModels
import com.velmebex.express.main.api.IMainApi
import com.velmebex.express.main.viewmodel.SwitchViewModel
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.utils.clickWithTrigger
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_privacy_manager_layout.*
import result.onSuccess
import org.jetbrains.anko.alert
import org.jetbrains.anko.support.v4.toast
import javax.inject.Inject

@AndroidEntryPoint(BaseSettingsFragment::class)
class PrivacyManagerFragment : Hilt_PrivacyManagerFragment() {

    private val viewModel: SwitchViewModel by viewModels()

    @Inject
    lateinit var mainApi: IMainApi

    private fun checkService() {
        // The flags change only through initView and the switch listeners. A user who has any
        // switch off when leaving therefore always sees the dialog.
        if (hasServiceAgreement && hasBaseAgreement && hasPrivacyAgreement) {
            pop()
            return
        }
        // lateinit lets the click handlers below refer to the dialog before alert{}.show() returns
        // and assigns it. The handlers run only on a click, by which time the dialog is assigned.
        lateinit var dialog: DialogInterface
        dialog = requireActivity().alert {
            val inflate = View.inflate(_mActivity, com.velmebex.express.my.R.layout.dialog_sure_limit_layout, null)

            inflate.findViewById<View>(R.id.update).clickWithTrigger {
                dialog.dismiss()
                pop()
            }
            inflate.findViewById<View>(R.id.cancel).clickWithTrigger {
                dialog.dismiss()
                // Cancel starts the withdrawal request and leaves the fragment open. The page is
                // popped only when the observer receives a success.
                viewModel.disAgreeAgreement()
            }

            customView = inflate
        }.show()
    }

    @Inject
    lateinit var userCacheService: UserCacheService

    /**
     * These flags mirror the three switches. They are set from the cached list in initView and by
     * each switch's change listener.
     */
    private var hasServiceAgreement = false
    private var hasBaseAgreement = false
    private var hasPrivacyAgreement = false

    override fun initListener() {

        titleBar.back.clickWithTrigger {
            checkService()
        }
        switch_service.setOnCheckedChangeListener { buttonView, isChecked ->
            hasServiceAgreement = isChecked
        }
        switch_base.setOnCheckedChangeListener { buttonView, isChecked ->
            hasBaseAgreement = isChecked
        }
        switch_privacy.setOnCheckedChangeListener { buttonView, isChecked ->
            hasPrivacyAgreement = isChecked
        }
    }

    override fun initObservers() {
        // Only the success branch is handled in this lambda, so any other result leads to no cache
        // write and no pop.
        viewModel.disAgreeAgreement.observe(this, ResultObserver {

            it.onSuccess { d ->
                // The page reads the consents from the cached profile: it keeps the ones the server kept (d).
                userCacheService.commonUser()?.let { user -> user.profile?.agreement_list = d; userCacheService.saveUser(user) }
                // activity is a safe call. If the fragment is detached by now, the toast and pop
                // are skipped, but the updated user has already been saved.
                activity?.runOnUiThread {
                    toast(com.velmebex.express.my.R.string.act_agreement_dealy_toast)
                    pop()
                }
            }

        })
    }

    override fun initView() {
        val commonUser = userCacheService.commonUser()
        val agreementList = commonUser?.profile?.agreement_list
        // A missing or empty list leaves all three switches off and all three flags false.
        if (agreementList != null && agreementList.isNotEmpty()) {

            // Each filter only tests whether its id is present, so repeated ids act like one. For
            // example, ["CUSTOMER_BASE_INFO"] turns on only switch_base and hasBaseAgreement.
            val serviceAgreement = agreementList.filter {
                it == "CUSTOMER_SERVICE_INFO"
            }
            if (serviceAgreement.isNotEmpty()) {
                hasServiceAgreement = true
                switch_service.isChecked = true
            }
            val baseAgreement = agreementList.filter {
                it == "CUSTOMER_BASE_INFO"
            }
            if (baseAgreement.isNotEmpty()) {
                hasBaseAgreement = true
                switch_base.isChecked = true
            }
            val privacyAgreement = agreementList.filter {
                it == "CUSTOMER_PRIVACY_INFO"
            }
            if (privacyAgreement.isNotEmpty()) {
                hasPrivacyAgreement = true
                switch_privacy.isChecked = true
            }
        }
    }

    override fun getLayoutRes(): Int = com.velmebex.express.my.R.layout.fragment_privacy_manager_layout

    /**
     * Returning true consumes the system back, which leaves checkService to decide whether the
     * page closes.
     */
    override fun onBackPressedSupport(): Boolean {
        checkService()
        return true
    }
}
