/*
 * Drives SettingActivity through the real screens, opened from the main screen's Mine tab, and
 * checks each row, the logout dialog and the privacy page against the test server's state.
 * settings() is the common entry: it taps Mine, then the settings entry, and builds
 * SettingActivity from the intent that tap left behind. Server state is read under a lock on its
 * state object, because requests change it while the test reads it. waitUntil polls for outcomes
 * that do not appear right after a tap, such as the user being cleared or a page closing.
 */
package com.velmebex.express.settings

import android.app.AlertDialog
import android.content.Context
import android.widget.Switch
import android.widget.TextView
import com.beldalio.express.launcher.index.AppIndexFragment
import com.velmebex.common.activity.me.SettingActivity
import com.velmebex.creditpay.impl.FcpCacheApiImpl
import com.velmebex.express.flp.WalletCacheApiImpl
import com.velmebex.express.main.ConsumerMainScreen
import com.velmebex.express.main.ConsumerMainScreen.page
import com.velmebex.express.main.ConsumerMainScreen.tap
import com.velmebex.express.main.ConsumerMainScreen.waitUntil
import com.velmebex.express.main.MineHomeFragment
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.widget.titlebar.TitleBar
import com.velmebex.express.user.api.UserCacheService
import me.yokeyword.fragmentation.SupportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView

/**
 * The settings page as the Mine tab opens it (SettingActivity with SettingsFragment, under the app's
 * component): its rows open the agreement, about, language and privacy pages, and logout asks first;
 * cancelled it keeps the user, confirmed it ends the session on the server, clears the wallet and
 * credit logins and the cached user, and opens the login screen. The privacy page leaves at once with
 * its three consents on; with one switched off, back asks first: kept, nothing changes; withdrawn, the
 * server drops the three consents and the page says so.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsLogoutJobTest {

    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every check reaches the cache as it is at that moment.
     */
    private val cache get() = UserCacheService.getInstance()

    /**
     * ConsumerMainScreen.open is given the mobile to sign in with. started picks the
     * SettingActivity intent that names SettingsFragment, and openStarted builds the activity from
     * it.
     */
    private fun settings(mobile: String): SettingActivity {
        val main = ConsumerMainScreen.open(mobile)
        tap(main.findViewById(R.id.tab_mine))
        tap(page<MineHomeFragment>(main).requireView().findViewById(R.id.settings))
        val next = ConsumerMainScreen.started(SettingActivity::class.java.name, SettingsFragment::class.java.canonicalName)
        return ConsumerMainScreen.openStarted(SettingActivity::class.java, next)
    }

    /**
     * Looks the row up in the SettingsFragment currently on the activity, so it still works after
     * other pages have been pushed and popped.
     */
    private fun SettingActivity.row(id: Int) = page<SettingsFragment>(this).requireView().findViewById<android.view.View>(id)

    @Test
    fun rowsOpenTheirPages() {
        val settings = settings("0814000222")
        listOf(
            R.id.serviceAgreement to AgreementFragment::class.java,
            R.id.aboutFlash to AboutFragment::class.java,
            R.id.languageSetting to LanguageSettingsFragment::class.java,
            R.id.person_privacy_manager to PrivacyManagerFragment::class.java
        ).forEach { (row, pageClass) ->
            tap(settings.row(row))
            // The cast gives access to pop, which closes the page. idle then runs the looper so
            // that the settings list is back on top before the next tap.
            val top = settings.topFragment as SupportFragment
            assertEquals(pageClass, top.javaClass)
            top.pop()
            ConsumerMainScreen.idle()
        }
    }

    @Test
    fun logoutAsksThenEndsTheSessionAndOpensLogin() {
        val settings = settings("0814000111")
        // The session id is kept so the test can later check that logout removed it from the
        // server's sessions map.
        val session = cache.commonUser()!!.session_id!!
        // commit writes synchronously, so both seeded values exist in the wallet and credit files
        // before logout runs.
        app.getSharedPreferences(WalletCacheApiImpl.FILE_NAME, Context.MODE_PRIVATE).edit().putString("open_user_id", "w-1").commit()
        app.getSharedPreferences(FcpCacheApiImpl.FILE_NAME, Context.MODE_PRIVATE).edit().putString("token", "c-1").commit()

        tap(settings.row(R.id.logoutBtn))
        // getLatestAlertDialog returns the AlertDialog shown most recently. The hint text confirms
        // it is the logout prompt.
        var dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.logout_current_user), dialog.findViewById<TextView>(R.id.tvHint).text.toString())
        tap(dialog.findViewById(R.id.tvCancel))
        // Cancel must only dismiss the dialog: the user stays cached and no screen starts.
        assertFalse(dialog.isShowing)
        assertTrue(cache.hasLoginUser())
        assertNull(shadowOf(app).nextStartedActivity)

        tap(settings.row(R.id.logoutBtn))
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        tap(dialog.findViewById(R.id.tvConfirm))
        // The user is not cleared within the tap itself, so the test polls for the cached user to
        // disappear.
        waitUntil("not logged out") { !cache.hasLoginUser() }
        synchronized(TestServer.server.state) { assertFalse(TestServer.server.state.sessions.containsKey(session)) }
        // An empty map means every key in the file was removed, not just the seeded one.
        assertTrue(app.getSharedPreferences(WalletCacheApiImpl.FILE_NAME, Context.MODE_PRIVATE).all.isEmpty())
        assertTrue(app.getSharedPreferences(FcpCacheApiImpl.FILE_NAME, Context.MODE_PRIVATE).all.isEmpty())
        val login = shadowOf(app).nextStartedActivity
        assertEquals("com.beldalio.express.launcher.index.LoginActivity", login.component!!.className)
        // The login screen is opened with AppIndexFragment as its fragment extra.
        assertEquals(AppIndexFragment::class.java.canonicalName, login.getStringExtra("fragment_class_name"))
    }

    @Test
    fun privacySwitchesAskBeforeTheConsentsAreWithdrawn() {
        val state = TestServer.server.state
        // Signing up first creates the account, so that its agreement_list can be extended before
        // settings() signs in again.
        signInConsumer("0814000444")
        val account = synchronized(state) {
            // TERMS is appended to the consents that signing up gave. The account therefore holds
            // four codes before any withdrawal and one after it.
            state.find("accounts", "mobile", "0814000444").apply { getAsJsonArray("agreement_list").add("TERMS") }
        }
        val settings = settings("0814000444") // signs in again: the login answer carries the consents signing up gave
        fun privacy(): PrivacyManagerFragment {
            Thread.sleep(650) // the row takes one tap in 600 ms (of the real clock)
            tap(settings.row(R.id.person_privacy_manager))
            return settings.topFragment as PrivacyManagerFragment
        }
        fun PrivacyManagerFragment.switch(id: Int) = requireView().findViewById<Switch>(id)
        fun PrivacyManagerFragment.back() = tap(requireView().findViewById<TitleBar>(R.id.titleBar).back)
        // Reads the account row's consent codes under the lock, as plain strings.
        fun consents() = synchronized(state) { account.getAsJsonArray("agreement_list").map { it.asString } }

        var page = privacy()
        assertTrue(listOf(R.id.switch_service, R.id.switch_base, R.id.switch_privacy).all { page.switch(it).isChecked })
        // With all three switches still on, back leaves straight away and no dialog is shown.
        page.back()
        assertTrue(settings.topFragment is SettingsFragment)

        page = privacy()
        // Tapping only flips the switch on the page; the server still holds all four codes until
        // the dialog is answered.
        tap(page.switch(R.id.switch_base))
        assertFalse(page.switch(R.id.switch_base).isChecked)
        page.back()
        var dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(ShadowView.innerText(dialog.window!!.decorView).contains(app.getString(R.string.privacy_withdraw_tips)))
        // This button keeps the consents: the page closes and the server still lists all four
        // codes.
        tap(dialog.findViewById(R.id.update))
        assertFalse(dialog.isShowing)
        assertTrue(settings.topFragment is SettingsFragment)
        assertEquals(4, consents().size)

        page = privacy()
        tap(page.switch(R.id.switch_privacy))
        page.back()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        // On this dialog, cancel is the answer that withdraws the consents. The page closes only
        // once that has completed, so the test polls for it.
        tap(dialog.findViewById(R.id.cancel))
        waitUntil("consents not withdrawn") { settings.topFragment is SettingsFragment }
        assertEquals(app.getString(R.string.act_agreement_dealy_toast), ShadowToast.getTextOfLatestToast())
        // Switching off the privacy consent alone drops all three consents and leaves TERMS in
        // place.
        assertEquals(listOf("TERMS"), consents())
        // A new page instance reads the consents again, so the base switch, which was never tapped
        // here, also shows off.
        assertFalse(privacy().switch(R.id.switch_base).isChecked) // the page opened again shows them withdrawn
    }
}
