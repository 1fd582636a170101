package com.velmebex.express.main.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.launch.Launcher
import com.velmebex.common.HomeFragment
import com.velmebex.core.activity.BaseActivity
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
import dagger.hilt.android.AndroidEntryPoint
import me.yokeyword.fragmentation.SupportFragment
import javax.inject.Inject

/**
 * The main screen with its four tabs: home, deliver, records and mine. The extra "index" ("0" to
 * "3") picks the tab, also when an open main screen is started again; the extra "action" stays on
 * the intent for the tab to read. A link in the intent goes to the scheme service. Without a
 * signed-in session the login screen opens instead.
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

    /** The four tab pages in tab order; a subclass gives its own. */
    protected open fun tabs(): List<SupportFragment> = listOf(homeFragment, deliverFragment, recordFragment, mineFragment)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (sessionApi.currentSession() == null) {
            launcherApi.start(this)
            finish()
            return
        }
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
        intent.data?.let { schemeService.process(it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!::pages.isInitialized) return
        if (intent.hasExtra(EXTRA_INDEX)) {
            showTab(tabIndex(intent))
        }
        intent.data?.let { schemeService.process(it) }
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
