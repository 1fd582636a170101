package com.velmebex.express.main.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import app.launch.Launcher
import com.huawei.hms.ml.scan.HmsScan
import com.velmebex.common.HomeFragment
import com.velmebex.common.HomeTabActions
import com.velmebex.core.activity.BaseActivity
import com.velmebex.enterpriseuser.record.BaseSupportFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.login.api.ILoginApi
import com.velmebex.express.main.CDeliveryIndexFragment
import com.velmebex.express.main.MineHomeFragment
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.parcel.query.api.ParcelQueryApi
import com.velmebex.express.record.CParcelHomeFragment
import com.velmebex.express.scheme.api.SchemeService
import com.velmebex.express.session.SessionApi
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.identity.certification.ApproveState
import com.velmebex.identity.certification.IdCardFragment
import dagger.hilt.android.AndroidEntryPoint
import me.yokeyword.fragmentation.SupportFragment
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import javax.inject.Inject

/**
 * The main screen with its four tabs: home, deliver, records and mine. The extra "index" ("0" to
 * "3") picks the tab, also when an open main screen is started again; the extra "action" opens the
 * home entry it names (scan, idcode, branches, register_cod, customer_service, apply_compensation).
 * A link in the intent goes to the scheme service. A guest sees the tabs; the entries that need a
 * user ask [checkLogin], which opens the login screen for a guest.
 */
@AndroidEntryPoint(BaseActivity::class)
open class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var parcelQueryApi: ParcelQueryApi

    @Inject
    lateinit var schemeService: SchemeService

    @Inject
    lateinit var loginApi: ILoginApi

    @Inject
    lateinit var launcherApi: Launcher

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var sessionApi: SessionApi

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    @Inject
    lateinit var homeFragment: HomeFragment

    @Inject
    lateinit var deliverFragment: CDeliveryIndexFragment

    @Inject
    lateinit var recordFragment: CParcelHomeFragment

    @Inject
    lateinit var mineFragment: MineHomeFragment

    private lateinit var pages: List<SupportFragment>

    private var identificationChecked = false

    /** The four tab pages in tab order; a subclass gives its own. */
    protected open fun tabs(): List<SupportFragment> = listOf(homeFragment, deliverFragment, recordFragment, mineFragment)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val index = tabIndex(intent)
        pages = if (savedInstanceState == null) {
            tabs().also { loadMultipleRootFragment(R.id.main_container, index, *it.toTypedArray()) }
        } else {
            // The fragment manager brings the pages back; they are found again by their class.
            tabs().map { tab ->
                supportFragmentManager.fragments.firstOrNull { it.javaClass == tab.javaClass } as? SupportFragment ?: tab
            }
        }
        listOf(R.id.tab_home, R.id.tab_deliver, R.id.tab_records, R.id.tab_mine).forEachIndexed { i, id ->
            findViewById<TextView>(id).setOnClickListener { showTab(i) }
        }
        markTab(index)
        if (savedInstanceState == null) {
            intent.data?.let { schemeService.process(it) }
            runAction(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!::pages.isInitialized) return
        if (intent.hasExtra(EXTRA_INDEX)) {
            showTab(tabIndex(intent))
        }
        intent.data?.let { schemeService.process(it) }
        runAction(intent)
    }

    /** The home entry the intent's action names, once the tab pages have their views. */
    private fun runAction(intent: Intent) {
        val home = pages[0] as? HomeTabActions ?: return
        val action = intent.getStringExtra(EXTRA_ACTION) ?: return
        findViewById<android.view.View>(R.id.main_container).post {
            when (action) {
                "scan" -> home.scanPage()
                "idcode" -> home.barCodePage()
                "branches" -> home.branches()
                "register_cod" -> home.registerCod()
                "customer_service" -> home.callCenter()
                "apply_compensation" -> home.compensationProcess()
            }
        }
    }

    /** True with a signed-in user; a guest is sent to the login screen and gets false. */
    fun checkLogin(): Boolean {
        if (userCacheService.hasLoginUser()) return true
        launcherApi.start(this)
        return false
    }

    /** The records tab at its sent parcels (the claim entry of the home tab). */
    fun index2MySentParcelFragment() {
        showTab(2)
        (pages[2] as? BaseSupportFragment)?.index2SentFragment()
    }

    /** The records tab at its received parcels (the delivery complaint entry of the home tab). */
    fun index2MyReceivedParcelFragment() {
        showTab(2)
        (pages[2] as? BaseSupportFragment)?.index2ReceivedFragment()
    }

    /**
     * Once per main screen: a consumer whose identity check is switched on and still to be
     * uploaded or rejected is asked to verify; confirming opens the ID card page (which may be
     * skipped). Gives whether the reminder was shown.
     */
    fun checkIdentificationDialog(): Boolean {
        if (identificationChecked) return false
        identificationChecked = true
        val profile = userCacheService.commonUser()?.profile ?: return false
        val state = if (visibilitySwitch.flag == 3) profile.real_approve_state else profile.approve_state
        if (visibilitySwitch.flag != 3 && profile.approve_enabled != true) return false
        if (state != ApproveState.TO_BE_UPLOAD.ordinal && state != ApproveState.REJECT.ordinal) return false
        var dialog: DialogInterface? = null
        dialog = alert {
            val view = LayoutInflater.from(this@MainActivity).inflate(R.layout.tips_layout, null)
            view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.identify_needed_tip)
            view.findViewById<TextView>(R.id.tvConfirm).apply {
                text = getString(R.string.confirm_text)
                setOnClickListener {
                    dialog?.dismiss()
                    startActivity<UserShellActivity>(
                        "fragment_class_name" to IdCardFragment::class.java.canonicalName,
                        "params" to Bundle().apply {
                            putBoolean("show_right_text_skip", true)
                            putInt("show_input", 1)
                        },
                    )
                }
            }
            customView = view
        }.show()
        return true
    }

    /**
     * The home tab's scan comes back here (HomeFragment.BARCODE_REQUEST_CODE): an app link goes to
     * the scheme service, any other code is looked up as a parcel number.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != HomeFragment.BARCODE_REQUEST_CODE || resultCode != Activity.RESULT_OK) return
        val code = data?.getParcelableExtra<HmsScan>("SCAN_RESULT")?.originalValue?.trim()
        if (code.isNullOrEmpty()) return
        val uri = Uri.parse(code)
        if (listOf(SchemeService.SCHEME, SchemeService.FLM_SCHEME).any { it.equals(uri.scheme, true) } ||
            listOf(SchemeService.HOST, SchemeService.FLM_HOST).any { it.equals(uri.host, true) }) {
            schemeService.process(uri)
        } else {
            parcelQueryApi.startQuickInquire(this, Bundle().apply { putString("pno", code) })
        }
    }

    fun showTab(index: Int) {
        showHideFragment(pages[index])
        markTab(index)
    }

    private fun markTab(index: Int) {
        listOf(R.id.tab_home, R.id.tab_deliver, R.id.tab_records, R.id.tab_mine).forEachIndexed { i, id ->
            findViewById<TextView>(id).isSelected = i == index
        }
    }

    /** The tab the intent asks for; home when it names none or one out of range. */
    private fun tabIndex(intent: Intent): Int =
        intent.getStringExtra(EXTRA_INDEX)?.toIntOrNull()?.takeIf { it in 0..3 } ?: 0

    companion object {
        const val EXTRA_INDEX = "index"
        const val EXTRA_ACTION = "action"
    }
}
