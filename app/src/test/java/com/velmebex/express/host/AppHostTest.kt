package com.velmebex.express.host

import com.velmebex.express.network.TestServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.common.UserDataServiceFileImpl
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.LoginEndpoints

/**
 * The start command's host driven as a person drives it, through its own lines: from the launcher, a
 * consumer logs in with the codes the server issues (its toast shows, the disabled button says so, the
 * permission the main screen asks for is allowed), passes the pages a new user is shown first and logs out
 * through the confirm dialog's button.
 */
@RunWith(RobolectricTestRunner::class)
class AppHostTest {

    @Test
    fun aConsumerLogsInFromTheLauncherAndLogsOutThroughTheDialog() {
        val out = StringBuilder()
        val host = AppHost().apply { this.out = out }
        fun line(text: String) = out.apply { setLength(0) }.also { host.line(text) }.toString()
        fun code(table: String) = synchronized(TestServer.server.state) {
            TestServer.server.state.table(table).last { it.get("mobile").asString == "0812000001" }.get("code").asString
        }
        host.begin()
        assertTrue(out.toString(), out.contains("ready: LoginActivity"))

        line("tap Personal login")
        line("tap Log in with verification code")
        line("type mobileInput 0812000001")
        line("tap Get code")
        line("type Image code ${code("image_codes")}")
        assertTrue(line("tap Get code").contains("toast: The verification code has been sent"))
        line("type Verification code ${LoginEndpoints.lastSmsCode(TestServer.server.state, "0812000001")}")
        assertTrue(line("tap loginBtn").contains("disabled: loginBtn"))
        line("tap agreementCheck")
        var shown = line("tap Log in").also { assertTrue(it, it.contains("allowed: READ_PHONE_STATE")) }
        repeat(3) { if (!shown.contains("screen: UserMainActivity")) shown = line("back") } // the pages a new user is shown first
        assertTrue(shown, shown.contains("screen: UserMainActivity"))

        line("tap Mine")
        line("tap settings")
        assertTrue(line("tap Log out").contains("screen: SettingActivity + dialog"))
        assertTrue(line("tap Confirm").contains("screen: LoginActivity\n"))
        assertTrue(line("back").contains("the app has closed"))
    }

    /** The identity reminder's Skip returns to the one main screen (its launch mode), which asks no second time. */
    @Test
    fun theSkippedIdentityReminderEndsOnTheOneMainScreen() {
        UserDataServiceFileImpl(RuntimeEnvironment.getApplication()).saveUser(signInConsumer("0812000002"))
        val out = StringBuilder()
        val host = AppHost().apply { this.out = out }
        fun line(text: String) = out.apply { setLength(0) }.also { host.line(text) }.toString()
        host.begin()
        var shown = line("") // where the launcher went: the main screen, or first an ad page the server may show
        if (!shown.contains("screen: UserMainActivity")) shown = line("back")
        assertTrue(shown, shown.contains("screen: UserMainActivity + dialog"))

        line("tap Confirm")
        line("tap Skip")
        line("tap Confirm").let { assertTrue(it, it.contains("screen: UserMainActivity\n")) } // no second reminder over it
        assertTrue(line("back").contains("the app has closed"))
    }
}
