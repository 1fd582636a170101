/*
 * Each screen here is built with Robolectric from the intent the previous screen started:
 * tapOnMine clears any queued starts, clicks a mine-tab entry and returns the one new intent, and
 * that intent is then set up as a UserShellActivity. The KA session is saved before BMainActivity
 * is built, and the same session's server state is read afterwards to check whether the logout
 * reached the server. The settings screen's logout dialog is found through ShadowDialog as the
 * latest dialog, so each button press must follow its own logout click.
 */
package com.velmebex.enterpriseuser.set

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.velmebex.enterpriseuser.KaTestSession
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.ui.BMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.idleUntil
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.widget.tabview.UserTabView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * From the mine tab of BMainActivity under the app's own DI component: the customer
 * information page shows the signed-in KA account; on the settings page the logout asks first with
 * the code's own question, a cancel keeps the session, and a confirm ends it on the server and
 * opens the login screen.
 */
@RunWith(RobolectricTestRunner::class)
class EnterpriseSettingsScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun tapOnMine(main: BMainActivity, id: Int): Intent {
        // Starts already queued on the main activity's shadow are drained, so the intent returned
        // below is the one this click started and not a leftover.
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<View>(id).performClick()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun customerInformationThenLogoutAfterTheQuestion() {
        // The nanoTime suffix gives each run its own session name, so one test's session cannot
        // collide with another's.
        val session = KaTestSession("settings-screen-" + System.nanoTime()).saveIn(app)
        val kaUser = UserCacheService.getInstance().kaUser()!!
        val main = Robolectric.buildActivity(BMainActivity::class.java, Intent(app, BMainActivity::class.java)).setup().get()
        main.findViewById<View>(R.id.tab_mine).performClick()
        idleUntil("tab") { true }

        val info = Robolectric.buildActivity(UserShellActivity::class.java, tapOnMine(main, R.id.kaMineCustomerInfo)).setup().get()
        assertEquals(session.accountId, info.findViewById<UserTabView>(R.id.customerAccount).tvMiddle.text.toString())
        assertEquals(kaUser.profile!!.name, info.findViewById<UserTabView>(R.id.customerName).tvMiddle.text.toString())

        val settingsIntent = tapOnMine(main, R.id.kaMineSettings)
        // The settings entry names the fragment it hosts in the "fragment_class_name" extra, and
        // the check compares that extra with BSettingFragment's canonical name.
        assertEquals(BSettingFragment::class.java.canonicalName, settingsIntent.getStringExtra("fragment_class_name"))
        val settings = Robolectric.buildActivity(UserShellActivity::class.java, settingsIntent).setup().get()

        settings.findViewById<View>(R.id.logoutBtn).performClick()
        var question = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.logout_current_user), question.findViewById<TextView>(R.id.tvHint).text.toString())
        question.findViewById<View>(R.id.tvCancel).performClick()
        idleUntil("cancel") { true }
        assertFalse(question.isShowing)
        // After a cancel, the server still holds the session id, so nothing was sent to end it.
        assertTrue(session.server.state.sessions.containsKey(kaUser.session_id))

        settings.findViewById<View>(R.id.logoutBtn).performClick()
        question = ShadowDialog.getLatestDialog()
        // Starts already queued on the application are drained, so the first start seen after the
        // confirm is the one it caused.
        while (shadowOf(app).nextStartedActivity != null) Unit
        question.findViewById<View>(R.id.tvConfirm).performClick()
        var login: Intent? = null
        // The condition both records the first started intent in login and stops the wait once one
        // is seen.
        idleUntil("the login screen did not open") { shadowOf(app).nextStartedActivity?.also { login = it } != null }
        assertEquals("com.beldalio.express.launcher.index.LoginActivity", login!!.component!!.className)
        // After the confirm, the server has removed the session, and the local cache below no
        // longer holds a login user.
        assertFalse(session.server.state.sessions.containsKey(kaUser.session_id))
        assertFalse(UserCacheService.getInstance().hasLoginUser())
    }
}
