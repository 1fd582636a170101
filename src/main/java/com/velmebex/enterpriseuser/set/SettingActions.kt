package com.velmebex.enterpriseuser.set

import android.content.DialogInterface
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.login.service.LoginService
import com.velmebex.express.session.ReLogin
import com.velmebex.express.session.SessionTimeoutHandler
import com.velmebex.express.user.api.pub.VersionInfo
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.notification.MessageTokenRegister
import mapservice.MapServiceAvailability
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Logs the enterprise user out: the confirm dialog closes, waiting re-logins are dropped, the push
 * token is unregistered and the session closed on the server; then the cached user is cleared and
 * the login screen opens.
 */
internal suspend fun logoutBlock(fragment: BSettingFragment, dialog: DialogInterface?) {
    dialog?.dismiss()
    SessionTimeoutHandler.clearData()
    MessageTokenRegister.sendRegistrationToServer("", if (MapServiceAvailability.isGmsAvailable()) 1 else 2)
    Retrofit.Builder()
        .client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(fetchCallUrl())
        .build()
        .create(LoginService::class.java)
        .loginOut().awaitFlashResponse()
    fragment.mUserCacheService.cleanUser()
    ReLogin().reLogin(false)
}

/** "Upgrade now": the new version's download page. */
internal fun upgradeNowHandler(fragment: BSettingFragment, version: VersionInfo): (DialogInterface) -> Unit = {
    WebActivityLauncher.startWebActivity(fragment.requireActivity(), version.download_url)
}

/** "Upgrade later": the dialog closes. */
internal val onUpgradeLater: (DialogInterface) -> Unit = { it.dismiss() }
