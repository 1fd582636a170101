package com.velmebex.enterpriseuser.set

import android.content.Intent
import com.velmebex.core.app.ExpressApplication
import com.velmebex.enterpriseuser.KaTestSession
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.network.await
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.express.my.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The enterprise settings: the customer information page shows the signed-in KA account, and the
 * logout of BSettingFragment (its confirm button runs logoutBlock) ends the session and opens the
 * login screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class EnterpriseSettingsJobTest {

    private val cache get() = UserCacheService.getInstance()

    @Test
    fun customerInformationThenLogout() {
        val session = KaTestSession("ka-settings-" + System.nanoTime())
        val sessionId = cache.kaUser()!!.session_id!!

        val intent = Intent(RuntimeEnvironment.getApplication(), UserShellActivity::class.java)
            .putExtra("fragment_class_name", CustomerInfoFragment::class.java.canonicalName)
        val page = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()
        assertEquals(session.accountId, page.findViewById<UserTabView>(R.id.customerAccount).tvMiddle.text.toString())
        assertEquals(cache.kaUser()!!.profile!!.name, page.findViewById<UserTabView>(R.id.customerName).tvMiddle.text.toString())

        await { logoutBlock(BSettingFragment(), null) }

        assertFalse(session.server.state.sessions.containsKey(sessionId))
        assertFalse(cache.hasLoginUser())
        val login = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.beldalio.express.launcher.index.LoginActivity", login.component!!.className)
    }
}
