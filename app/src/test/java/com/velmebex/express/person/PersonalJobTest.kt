/*
 * Drives the personal information page through the app's own screens against the test server: each
 * test signs a mobile in, opens settings from the Mine tab and taps the personal row. openPersonal
 * takes a hook that runs after settings is open and before that tap, so a test can change the
 * server's state (add an email, drop the session) before the page loads it. row reads a row's
 * middle text from whatever PersonalFragment is on top. Every read or write of the server's state
 * holds its lock.
 */
package com.velmebex.express.person

import android.widget.EditText
import android.widget.TextView
import com.velmebex.common.activity.me.SettingActivity
import com.velmebex.express.email.EmailEditFragment
import com.velmebex.express.main.ConsumerMainScreen
import com.velmebex.express.main.ConsumerMainScreen.page
import com.velmebex.express.main.ConsumerMainScreen.tap
import com.velmebex.express.main.ConsumerMainScreen.waitUntil
import com.velmebex.express.main.MineHomeFragment
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.settings.SettingsFragment
import com.velmebex.express.user.api.UserCacheService
import me.yokeyword.fragmentation.SupportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The personal information page (PersonalFragment), opened from Mine -> settings -> personal
 * information: the signed-in mobile and the email the server keeps, the email changed on its page
 * (EmailEditFragment, as EmailApiImpl opens it) and saved on the server; a session the server no longer
 * knows gets the code's expired-login tip and the login screen.
 */
@RunWith(RobolectricTestRunner::class)
class PersonalJobTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read through TestServer.server on each use; every access below is wrapped in
     * synchronized(state).
     */
    private val state get() = TestServer.server.state

    /** Opens settings from the Mine tab, then taps its personal information row. */
    private fun openPersonal(mobile: String, beforeTap: () -> Unit = {}): SupportActivity {
        val main = ConsumerMainScreen.open(mobile)
        tap(main.findViewById(R.id.tab_mine))
        tap(page<MineHomeFragment>(main).requireView().findViewById(R.id.settings))
        val next = ConsumerMainScreen.started(SettingActivity::class.java.name, SettingsFragment::class.java.canonicalName)
        val settings = ConsumerMainScreen.openStarted(SettingActivity::class.java, next)
        // Runs before the personal row is tapped, so the page's requests see whatever the hook
        // changed on the server.
        beforeTap()
        tap(page<SettingsFragment>(settings).requireView().findViewById(R.id.personalInfo))
        return settings
    }

    /**
     * Casts the top fragment, so calling this while another page is on top throws
     * ClassCastException.
     */
    private fun SupportActivity.row(id: Int): String =
        (topFragment as PersonalFragment).requireView().findViewById<android.view.View>(id)
            .findViewById<TextView>(R.id.user_tab_middle).text.toString()

    @Test
    fun showsTheMobileAndTheEmailTheServerKeeps() {
        val settings = openPersonal("0813800001") {
            // The email is put on the account row directly, since the app offers no path to set it
            // before the page opens.
            synchronized(state) { state.find("accounts", "mobile", "0813800001").addProperty("email", "aina@mail.example") }
        }
        // The email arrives asynchronously, so the row is empty at first; waiting avoids comparing
        // too early.
        waitUntil("no email shown") { settings.row(R.id.v_fragment_personal_email).isNotEmpty() }
        assertEquals("aina@mail.example", settings.row(R.id.v_fragment_personal_email))
        assertEquals("0813800001", settings.row(R.id.personalAccount))
    }

    @Test
    fun anEmailChangedOnItsPageIsSavedAndShown() {
        val settings = openPersonal("0813800003")
        tap((settings.topFragment as PersonalFragment).requireView().findViewById(R.id.v_fragment_personal_email))
        val page = (settings.topFragment as EmailEditFragment).requireView()
        // The value has no dot after the at sign, and the assertion below expects the format toast
        // for it.
        page.findViewById<EditText>(R.id.emailInput).setText("aina@mail")
        tap(page.findViewById(R.id.emailSave))
        assertEquals(app.getString(R.string.email_format_wrong), ShadowToast.getTextOfLatestToast())
        page.findViewById<EditText>(R.id.emailInput).setText("aina@mail.example")
        tap(page.findViewById(R.id.emailSave))
        // A successful save returns to the personal page; reading the row before then would hit
        // the cast in row.
        waitUntil("not saved") { settings.topFragment is PersonalFragment }
        assertEquals("aina@mail.example", settings.row(R.id.v_fragment_personal_email))
        // The account row on the server must hold the email too, not just the screen.
        assertEquals("aina@mail.example", synchronized(state) { state.find("accounts", "mobile", "0813800003").get("email").asString })
    }

    @Test
    fun aSessionTheServerNoLongerKnowsIsSentToLogin() {
        openPersonal("0813800002") {
            // Signed out elsewhere: the server drops the session the app still holds.
            synchronized(state) { state.sessions.remove(UserCacheService.getInstance().commonUser()!!.session_id) }
        }
        // Clearing the cached user comes from the failed request, so it is awaited before anything
        // else is checked.
        waitUntil("not sent to login") { !UserCacheService.getInstance().hasLoginUser() }
        // Runs posted work so that the toast and the started login screen are there to read.
        ConsumerMainScreen.idle()
        assertEquals(app.getString(R.string.login_expired), ShadowToast.getTextOfLatestToast())
        val login = shadowOf(app).nextStartedActivity
        // The login screen is checked by its class name string.
        assertEquals("com.beldalio.express.launcher.index.LoginActivity", login.component?.className)
        assertFalse(UserCacheService.getInstance().hasLoginUser())
    }
}
