package com.beldalio.express.launcher

import android.os.Bundle
import android.view.View
import com.beldalio.express.launcher.api.impl.LoginLauncherImpl
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.main.api.IMainApi
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The welcome (splash) page. After [SPLASH_MILLIS] it opens the KA main screen for a KA user, the
 * consumer main screen on its home tab for a consumer, or the login screen when nobody is signed in.
 */
@AndroidEntryPoint(BaseFragment::class)
class WelcomeFragment : Hilt_WelcomeFragment() {

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var mainApi: IMainApi

    override fun getLayoutRes(): Int = R.layout.fragment_welcome

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        view?.postDelayed({ if (isAdded) next() }, SPLASH_MILLIS)
    }

    private fun next() {
        when {
            userCacheService.kaUser() != null -> mainApi.startKaMain(_mActivity)
            userCacheService.commonUser() != null -> mainApi.start(_mActivity, Bundle().apply { putString("index", "0") })
            else -> LoginLauncherImpl().start(_mActivity)
        }
        _mActivity.finish()
    }

    companion object {
        const val SPLASH_MILLIS = 1000L
    }
}
