/*
 * Builds the settings screen, where onViewPrepared binds each row to a handler that logs an event,
 * opens another fragment, starts an activity or shows a dialog. Two rows depend on shared state.
 * The password rows appear only when the injected visibility switch has flag 2. The version row is
 * badged by comparing the running version with a VersionInfo stored under "version_info" in
 * AppProfileUtils, and onVersionUpdateClick reads that entry again at tap time. Injected services
 * supply the cached user and the relogin passed to logout. View lookups need the view to exist.
 */
package com.velmebex.express.settings

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import com.velmebex.express.session.ReLogin
import com.velmebex.common.HomeLogReporter
import com.velmebex.common.advertisement.BaseViewFragment
import com.velmebex.core.app.AppUrls
import com.velmebex.creditpay.api.FcpCacheApi
import com.velmebex.creditpay.api.FcpForeignApi
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.flp.api.FlpForeignApi
import com.velmebex.express.flp.api.WalletCacheApi
import com.velmebex.express.login.SetPasswordFragment
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.person.PersonalFragment
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.pub.VersionInfo
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.dip
import appinfo.AppVersionUtils
import profile.AppProfileUtils
import javax.inject.Inject
import com.velmebex.express.my.R.id as ViewIds

@AndroidEntryPoint(BaseViewFragment::class)
class SettingsFragment : Hilt_SettingsFragment() {

    @Inject
    lateinit var reLogin: ReLogin

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var fcpForeignApi: FcpForeignApi

    @Inject
    lateinit var fcpCacheApi: FcpCacheApi

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    @Inject
    lateinit var flpForeignApi: FlpForeignApi

    @Inject
    lateinit var walletCacheApi: WalletCacheApi

    override val layoutRes: Int
        get() = R.layout.fragment_settings

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun placeholder() {
        // no content
    }

    override fun onViewPrepared(root: View?, bundle: Bundle?) {

        v<TitleBar>(ViewIds.titleBar).back.setOnClickListener { onBackClick(it) }

        // A Group sets visibility on all of its referenced views at once, so any flag other than 2
        // hides every password row.
        v<Group>(ViewIds.group_password).visibility = if (visibilitySwitch.flag == 2) View.VISIBLE else View.GONE

        v<UserTabView>(ViewIds.personalInfo).setOnClickListener { onPersonalInfoClick(it) }
        v<Button>(ViewIds.logoutBtn).setOnClickListener { onLogoutClick(it) }
        v<UserTabView>(ViewIds.serviceAgreement).setOnClickListener {
            onAgreementClick(it)
        }
        v<UserTabView>(ViewIds.aboutFlash).setOnClickListener { onAboutClick(it) }

        // When no version_info is stored, the block is skipped, so the row keeps its layout
        // defaults and shows no dot.
        AppProfileUtils.getAnyObject<VersionInfo>("version_info", VersionInfo::class.java)?.let {
            // dip converts 60 dp to pixels with the activity's density, making the middle view a
            // 60 by 60 dp square.
            v<UserTabView>(ViewIds.versionUpdate).tvMiddle.layoutParams.also { layoutParams ->
                layoutParams.width = requireActivity().dip(60)
                layoutParams.height = requireActivity().dip(60)
            }
            // For example, a running version "1.2.0" against a stored "1.3.0" sets the red dot and
            // shows the arrow. Equal versions clear the background with resource 0 and hide the
            // arrow with INVISIBLE, which still keeps its space in the layout.
            v<UserTabView>(ViewIds.versionUpdate).tvMiddle.setBackgroundResource(if (AppVersionUtils.getVersion() != it.version) R.drawable.red_dot else 0)
            v<UserTabView>(ViewIds.versionUpdate).ivRight.visibility = if (AppVersionUtils.getVersion() == it.version) View.INVISIBLE else View.VISIBLE
        }
        v<UserTabView>(ViewIds.languageSetting).setOnClickListener { onLanguageClick(it) }

        v<UserTabView>(ViewIds.versionUpdate).setOnClickListener { onVersionUpdateClick(it) }

        //隐私管理
        val person_privacy_manager = v<UserTabView>(ViewIds.person_privacy_manager)
        person_privacy_manager.clickWithTrigger {
            start(PrivacyManagerFragment())
        }

        //设置密码
        val set_password = v<UserTabView>(ViewIds.set_password)
        set_password.clickWithTrigger {
            // SetPasswordFragment's canonical name is passed as a String extra under the key
            // "fragment_class_name".
            AnkoInternals.internalStartActivity(
                requireActivity(),
                UserShellActivity::class.java,
                arrayOf("fragment_class_name" to SetPasswordFragment::class.java.canonicalName)
            )
        }
    }

    private fun onBackClick(view: View?) {
        // With a previous fragment on the stack, this screen is popped. Otherwise it is the first
        // fragment, so the whole activity is finished.
        if (preFragment != null) {
            pop()
        } else {
            _mActivity.finish()
        }
    }

    private fun onPersonalInfoClick(view: View?) {
        HomeLogReporter.report("A05004_Change_Personal_Information")
        // Requires a cached user that has a profile, because both are asserted non-null.
        userCacheService.commonUser()!!.apply {
            // A true cod_enabled opens the web account page instead. A null or false value falls
            // through to the native PersonalFragment.
            if (profile!!.cod_enabled != null && profile!!.cod_enabled != false) {
                _mActivity?.also {
                    val urlRoot = AppUrls.fetchCallUrl(false, "user_ui")
                    // "account-c" is appended to the user_ui root with no separator added.
                    val accountActivityUrl = "${urlRoot}account-c"
                    WebActivityLauncher.startWebActivity(it, accountActivityUrl)
                }
                // Returns even when _mActivity is null, so in that case neither page opens.
                return
            }
            start(PersonalFragment())
        }
    }

    private fun onLogoutClick(view: View?) {
        // The variable is declared before the builder so the button listeners can capture it. It
        // is assigned once show returns, before any tap can run.
        var dialog: Dialog? = null
        dialog = requireActivity().alert {
            val phoneView = LayoutInflater.from(context).inflate(R.layout.hint_onebtn, null).apply {
                findViewById<TextView>(ViewIds.tvHint).text = getString(R.string.logout_current_user)
                findViewById<TextView>(ViewIds.tvCancel).text = getString(R.string.cancel)
                findViewById<TextView>(ViewIds.tvConfirm).text = getString(R.string.confirm)

                findViewById<TextView>(ViewIds.tvCancel).setOnClickListener {
                    dialog?.dismiss()
                }
                findViewById<TextView>(ViewIds.tvConfirm).setOnClickListener {
                    // The coroutine runs in the fragment's lifecycleScope, waits while the
                    // lifecycle is below CREATED, and is cancelled on destroy.
                    lifecycleScope.launchWhenCreated {
                        logoutCurrentUser(reLogin, dialog)
                    }
                }
            }
            // The inflated layout becomes the dialog's whole content, so its Cancel and Confirm
            // texts are the only actions.
            customView = phoneView
        }.show() as Dialog
    }

    private fun onAgreementClick(view: View) {
        HomeLogReporter.report("A05003_Check_Service_Agreement")
        start(AgreementFragment())
    }

    private fun onAboutClick(view: View?) {
        start(AboutFragment())
    }

    private fun onLanguageClick(view: View?) {
        start(LanguageSettingsFragment())
    }

    private fun onVersionUpdateClick(view: View?) {
        // Nothing is shown when no info is stored or when the stored version equals the running
        // one.
        AppProfileUtils.getAnyObject<VersionInfo>("version_info", VersionInfo::class.java)?.also { versionInfo ->
            if (AppVersionUtils.getVersion() != versionInfo.version) {
                (requireActivity().alert(versionInfo.release_note, getResources().getString(R.string.new_version_found)) {
                    positiveButton(getResources().getString(R.string.upgrade_now)) { upgradeClickListener(versionInfo) }
                    // A compulsory update gets no "later" button, which leaves upgrade as the only
                    // button.
                    if (!versionInfo.compulsory) {
                        negativeButton(getResources().getString(R.string.upgrade_later)) { }
                    }
                }.show() as AlertDialog).setCanceledOnTouchOutside(false)
            }
        }
    }

    // Looks up a child of the fragment's root view
    private fun <T : View> v(id: Int): T = requireView().findViewById(id)

}
