package com.velmebex.express.settings

import android.content.DialogInterface
import com.velmebex.core.app.AppUrls.fetchCallUrl
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.login.service.LoginService
import com.velmebex.express.session.ReLogin
import com.velmebex.express.user.api.pub.VersionInfo
import com.velmebex.express.utils.WebActivityLauncher
import com.velmebex.notification.MessageTokenRegister
import mapservice.MapServiceAvailability
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Logs the current user out: unregisters the push token, closes the session on the server, clears
 * the wallet login, then reLogin clears the credit login and the cached user and opens the login
 * screen. The confirm dialog is closed first.
 */
suspend fun SettingsFragment.logoutCurrentUser(reLogin: ReLogin, dialog: DialogInterface?) {
    dialog?.dismiss()
    MessageTokenRegister.sendRegistrationToServer("", if (MapServiceAvailability.isGmsAvailable()) 1 else 2)
    Retrofit.Builder()
        .client(HttpClientProvider.getClientInstance())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(fetchCallUrl())
        .build()
        .create(LoginService::class.java)
        .loginOut().awaitFlashResponse()
    walletCacheApi.clearWalletLogin()
    reLogin.reLogin(false, true)
}

/** "Upgrade now": opens the new version's download page. */
fun SettingsFragment.upgradeClickListener(versionInfo: VersionInfo) {
    WebActivityLauncher.startWebActivity(requireActivity(), versionInfo.download_url)
}
