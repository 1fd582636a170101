package com.velmebex.express.session

import android.content.ComponentName
import android.content.Intent
import android.widget.Toast
import com.velmebex.core.app.ExpressApplication
import com.velmebex.creditpay.api.FcpCacheApi
import com.velmebex.creditpay.api.FcpForeignApi
import com.velmebex.express.flp.api.FlpForeignApi
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService
import relogin.ReLoginApi
import javax.inject.Inject

/**
 * Ends a session the server refused (code 200043 and the like): the cached user is dropped, and the
 * login screen (LoginActivity with AppIndexFragment) starts a new task, as a logout does.
 */
class ReLogin @Inject constructor() : ReLoginApi {

    @Inject
    lateinit var flpForeignApi: FlpForeignApi

    @Inject
    lateinit var fcpForeignApi: FcpForeignApi

    @Inject
    lateinit var fcpCacheApi: FcpCacheApi

    override fun reLogin(showTips: Boolean, clearCredit: Boolean) {
        val app = ExpressApplication.instance()
        if (showTips) {
            Toast.makeText(app, R.string.login_expired, Toast.LENGTH_LONG).show()
        }
        if (clearCredit) {
            fcpCacheApi.clearFcpLogin()
        }
        UserCacheService.getInstance().cleanUser()
        app.startActivity(
            Intent.makeRestartActivityTask(ComponentName(app, "com.beldalio.express.launcher.index.LoginActivity"))
                .putExtra("fragment_class_name", "com.beldalio.express.launcher.index.AppIndexFragment")
        )
    }
}
