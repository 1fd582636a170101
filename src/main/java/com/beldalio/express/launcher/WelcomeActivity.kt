package com.beldalio.express.launcher

import android.os.Bundle
import com.velmebex.core.activity.BaseActivity
import com.velmebex.express.parcel.query.api.ParcelQueryApi
import com.velmebex.express.scheme.api.SchemeService
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.web.WebModule
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.EntryPointAccessors
import me.yokeyword.fragmentation.SupportFragment
import javax.inject.Inject

/**
 * The launcher: shows the welcome page, which opens the main or the login screen. A link the app
 * was opened with is handed to the scheme service once a signed-in user's main screen is on its way.
 */
@AndroidEntryPoint(BaseActivity::class)
class WelcomeActivity : Hilt_WelcomeActivity() {

    @Inject
    lateinit var schemeService: SchemeService

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var parcelQueryApi: ParcelQueryApi

    override fun setRootFragment(): SupportFragment = WelcomeFragment()

    /** Each start brings the zone table (region search, the forms' zone pickers) up to date. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EntryPointAccessors.fromApplication(this, WebModule.WebEntryPoint::class.java).getResource().syncResource()
    }

    /** The welcome page finishes this activity once it has started the next screen. */
    override fun finish() {
        val link = intent.data
        if (link != null && userCacheService.hasLoginUser()) {
            schemeService.process(link)
        }
        super.finish()
    }
}
