package com.velmebex.express.launch

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.beldalio.express.launcher.WelcomeActivity
import com.beldalio.express.launcher.WelcomeFragment
import com.beldalio.express.launcher.index.LoginActivity
import com.velmebex.express.main.ui.BMainActivity
import com.velmebex.express.main.ui.UserMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.common.UserDataServiceFileImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The program's start through its real activities and the app's own DI component (the manifest's
 * VelmeBexApplication): the welcome page opens login without a session and the main screen with
 * one, and each login lands on the main screen of its kind, whose four tabs open.
 */
@RunWith(RobolectricTestRunner::class)
class StartJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        TestServer.server
    }

    /** Runs the main looper (and the server calls the screens make) until the activity starts another. */
    private fun nextStarted(): Intent {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(app).nextStartedActivity?.let { return it }
            assertTrue("no activity started", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    private fun <A : Activity> open(cls: Class<A>, intent: Intent): A =
        Robolectric.buildActivity(cls, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun welcomeOpens(): Intent {
        val welcome = open(WelcomeActivity::class.java, Intent(app, WelcomeActivity::class.java))
        assertTrue(welcome.supportFragmentManager.fragments.any { it is WelcomeFragment })
        return nextStarted()
    }

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Each tab shows its page, and only that one. */
    private fun eachTabOpens(main: Activity) {
        listOf(R.id.tab_home, R.id.tab_deliver, R.id.tab_records, R.id.tab_mine).forEachIndexed { i, tab ->
            tap(main, tab)
            assertTrue(main.findViewById<View>(tab).isSelected)
            val pages = (main as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            assertEquals(i, pages.indexOfFirst { it.isVisible && !it.isHidden })
        }
    }

    @Test
    fun aColdStartWithoutASessionShowsWelcomeThenLogin() {
        val next = welcomeOpens()
        assertEquals(LoginActivity::class.java.name, next.component?.className)
    }

    @Test
    fun aColdStartWithASavedSessionOpensTheConsumerMainScreenWithItsTabs() {
        // Kept where the app keeps its signed-in user, as a login before this start did.
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0813000111"))
        val next = welcomeOpens()
        assertEquals(UserMainActivity::class.java.name, next.component?.className)
        assertEquals("0", next.getStringExtra("index"))
        eachTabOpens(open(UserMainActivity::class.java, next))
    }

    @Test
    fun aConsumerLogsInWithPhoneAndPasswordAndAnEnterpriseAccountLandsOnItsMainScreen() {
        signInConsumer("0813000222")
        synchronized(TestServer.server.state) {
            TestServer.server.state.find("accounts", "mobile", "0813000222").addProperty("password", "secret-1")
        }
        UserDataServiceFileImpl(app).clean() // signed out again: the next start shows login
        val loginIntent = welcomeOpens()
        val login = open(LoginActivity::class.java, loginIntent)
        tap(login, R.id.userLoginBtn)
        type(login, R.id.mobileInput, "0813000222")
        type(login, R.id.passwordInput, "secret-1")
        login.findViewById<CheckBox>(R.id.agreementCheck).isChecked = true
        tap(login, R.id.loginBtn)
        val main = nextStarted()
        assertEquals(UserMainActivity::class.java.name, main.component?.className)
        eachTabOpens(open(UserMainActivity::class.java, main))

        while (shadowOf(app).nextStartedActivity != null) Unit // what the consumer's home page opened
        val kaLogin = open(LoginActivity::class.java, loginIntent)
        tap(kaLogin, R.id.kaLoginBtn)
        type(kaLogin, R.id.accountInput, "ka-demo")
        type(kaLogin, R.id.passwordInput, "demo123")
        tap(kaLogin, R.id.loginBtn)
        val kaMain = nextStarted()
        assertEquals(BMainActivity::class.java.name, kaMain.component?.className)
        eachTabOpens(open(BMainActivity::class.java, kaMain))
    }
}
