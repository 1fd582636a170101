package com.velmebex.express.launch

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.beldalio.express.launcher.WelcomeActivity
import com.beldalio.express.launcher.WelcomeFragment
import com.beldalio.express.launcher.index.LoginActivity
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
 * one, whose four tabs open.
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
}
