/*
 * Builds the settings screen: onViewPrepared wires each row's click listener and uses version info
 * stored in the app profile to mark the version row when it differs from the installed version.
 * Row clicks open other fragments, a web page, a logout confirmation or an upgrade dialog. The
 * dialogs pass their actions to logoutBlock, upgradeNowHandler and onUpgradeLater, along with this
 * fragment and the dialog or version info.
 */
package com.velmebex.enterpriseuser.set

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import appinfo.AppVersionUtils
import com.velmebex.common.HomeLogReporter
import com.velmebex.core.net.CodeHandler
import com.velmebex.express.core.BaseURL
import com.velmebex.express.my.R
import com.velmebex.express.settings.AboutFragment
import com.velmebex.express.settings.AgreementFragment
import com.velmebex.express.settings.BaseSettingsFragment
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.pub.VersionInfo
import com.velmebex.express.utils.WebActivityLauncher
import dagger.hilt.android.AndroidEntryPoint
import java.util.ServiceLoader
import kotlinx.android.synthetic.main.fragment_bsetting.*
import kotlinx.android.synthetic.main.hint_onebtn.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import profile.AppProfileUtils

@AndroidEntryPoint(BaseSettingsFragment::class)
class BSettingFragment : Hilt_BSettingFragment() {

    /**
     * Resolved on first access from the first UserCacheService provider; first() throws
     * NoSuchElementException if ServiceLoader finds none.
     */
    internal val mUserCacheService: UserCacheService by lazy {
        ServiceLoader.load(UserCacheService::class.java).first()
    }
    /**
     * Uses the same lazy lookup for CodeHandler, so a missing provider fails only when this
     * property is first read.
     */
    internal val sessionHandler: CodeHandler by lazy {
        ServiceLoader.load(CodeHandler::class.java).first()
    }

    private fun onBackClick(v: View) {
        _mActivity.finish()
    }

    private fun onLogoutClick(v: View) {
        // Declared before the dialog exists because the button listeners below capture it; it is
        // assigned when show() returns, so it holds the shown dialog by the time a button is
        // clicked.
        var dg: DialogInterface? = null
        dg = requireActivity().alert {
            customView = LayoutInflater.from(context).inflate(R.layout.hint_onebtn, null).apply {
                tvHint.text = getString(R.string.logout_current_user)
                tvCancel.text = getString(R.string.cancel)
                tvConfirm.text = getString(R.string.confirm)
                tvCancel.setOnClickListener { dg?.dismiss() }
                tvConfirm.setOnClickListener {
                    // Logout runs in a coroutine on the fragment's lifecycle scope that waits
                    // until the lifecycle is at least CREATED; the dialog handle is passed along
                    // rather than dismissed here.
                    lifecycleScope.launchWhenCreated {
                        logoutBlock(this@BSettingFragment, dg)
                    }
                }
            }
        }.show()
    }

    private fun onVersionUpdateClick(v: View) {
        val version = AppProfileUtils.getAnyObject("version_info", VersionInfo::class.java)
        // Nothing happens when no version info is stored or it equals the installed version; for
        // example, installed 1.2.0 with stored 1.3.0 opens the dialog.
        if (version != null && AppVersionUtils.getVersion() != version.version) {

            (requireActivity().alert(
                    version.release_note,
                    resources.getString(R.string.new_version_found)
            ) {
                positiveButton(
                        resources.getString(R.string.upgrade_now),
                        upgradeNowHandler(this@BSettingFragment, version)
                )

                // a compulsory update offers no way to postpone it
                isCancelable = !version.compulsory
                // Only an optional update gets a later button; in both cases the shown dialog is
                // cast to AlertDialog and set to ignore taps outside it.
                if (!version.compulsory) {
                    negativeButton(
                            resources.getString(R.string.upgrade_later),
                            onUpgradeLater
                    )
                }
            }.show() as AlertDialog).setCanceledOnTouchOutside(false)
        }
    }

    private fun onAboutClick(v: View) {
        start(AboutFragment())
    }

    private fun onPersonalInfoClick(v: View) {
        HomeLogReporter.report("A05004_Change_Personal_Information")
        _mActivity?.let {
            WebActivityLauncher.startWebActivity(it, BaseURL.kaCustomerUrl())
        }
    }

    private fun onLanguageClick(v: View) {
        start(SupportActivityLanguageFragment())
    }

    private fun onServiceAgreementClick(v: View) {
        HomeLogReporter.report("A05003_Check_Service_Agreement")
        start(AgreementFragment())
    }

    override fun getLayoutRes(): Int = R.layout.fragment_bsetting

    override fun onViewPrepared(root: View?, savedInstanceState: Bundle?) {

        titleBar.setOnClickListener { onBackClick(it) }
        logoutBtn.setOnClickListener { onLogoutClick(it) }
        // Uses the same stored lookup as the click handler; without stored info the row keeps its
        // layout defaults but still gets the listener below.
        val version = AppProfileUtils.getAnyObject("version_info", VersionInfo::class.java)
        if (version != null) {
            versionUpdate.run {
                // dip converts 60 dp to pixels for this screen's density, sizing the view that
                // carries the dot.
                tvMiddle.layoutParams.width = requireActivity().dip(60)
                tvMiddle.layoutParams.height = requireActivity().dip(60)
                // red dot marks that a newer version is available
                tvMiddle.setBackgroundResource(
                        if (AppVersionUtils.getVersion() != version.version) R.drawable.red_dot else 0
                )
                // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not
                // shift when the versions match.
                ivRight.visibility = if (AppVersionUtils.getVersion() == version.version) View.INVISIBLE else View.VISIBLE
            }
        }
        versionUpdate.setOnClickListener { onVersionUpdateClick(it) }
        aboutFlash.setOnClickListener { onAboutClick(it) }
        personalInfo.setOnClickListener { onPersonalInfoClick(it) }
        languageSetting.setOnClickListener { onLanguageClick(it) }
        serviceAgreement.setOnClickListener { onServiceAgreementClick(it) }
    }
}
