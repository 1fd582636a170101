package com.velmebex.express.main

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.google.android.apps.authenticator.a_2
import com.velmebex.common.HomeFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.ConsumerMainScreen.page
import com.velmebex.express.main.ConsumerMainScreen.tap
import com.velmebex.express.main.ConsumerMainScreen.waitUntil
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.signInConsumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import otp.GmsOtpGenerator

/**
 * The personal ID barcode, opened from the home tab's ID code entry: the code of the signed-in
 * user's otp_token (its own, as the server gives each account at sign-up), shown in groups of four; a
 * user whose profile has no otp_token gets no code. The code shown changes with the time-based code a minute on.
 */
@RunWith(RobolectricTestRunner::class)
class IDBarcodeJobTest {

    private fun barcodeOf(mobile: String): TextView {
        val main = ConsumerMainScreen.open(mobile)
        tap(page<HomeFragment>(main).requireView().findViewById(R.id.idCodeView))
        val next = ConsumerMainScreen.started(UserShellActivity::class.java.name, IDBarcodeFragment::class.java.canonicalName)
        val shell = ConsumerMainScreen.openStarted(UserShellActivity::class.java, next)
        assertEquals(1.0f, shell.window.attributes.screenBrightness)
        return page<IDBarcodeFragment>(shell).requireView().findViewById(R.id.barcodeNumber)
    }

    @Test
    fun showsTheCodeOfTheUsersOtpToken() {
        val profile = signInConsumer("0813900001").profile!!
        val id = profile.id!!
        val token = profile.otp_token!!
        assertTrue(token != signInConsumer("0813900003").profile!!.otp_token) // each account has its own
        val context = RuntimeEnvironment.getApplication()
        // The key changes each minute: the code of the minute before or after the page showed it.
        fun code() = GmsOtpGenerator.generateIDNumber(token, context).let { a_2.generateIDNumber(1, id, it) + it }
        val before = code()
        val barcode = barcodeOf("0813900001") // signs in again: the login answer carries the same token
        waitUntil("no code shown") { barcode.text.isNotEmpty() }
        val shown = barcode.text.toString()
        assertTrue(shown, Regex("\\d{4}  \\d{4}  \\d{4}  \\d{4}").matches(shown))
        assertTrue(shown, shown.replace("  ", "") in setOf(before, code()))
        assertNotNull((barcode.rootView.findViewById<ImageView>(R.id.barcodeImage).drawable as BitmapDrawable).bitmap)
        // The page's java.util.Timer and the code's System.currentTimeMillis run on the real clock (the
        // looper's clock moves neither): the test waits the minute for the next code.
        val end = System.currentTimeMillis() + 75_000
        var last = code()
        while (barcode.text.toString() == shown) {
            assertTrue("not refreshed", System.currentTimeMillis() < end)
            last = code()
            ConsumerMainScreen.idle()
            Thread.sleep(100)
        }
        assertTrue(barcode.text.toString(), barcode.text.toString().replace("  ", "") in setOf(last, code()))
    }

    @Test
    fun aUserWithoutAnOtpTokenGetsNoCode() {
        signInConsumer("0813900002")
        synchronized(TestServer.server.state) { TestServer.server.state.find("accounts", "mobile", "0813900002").remove("otp_token") }
        val barcode = barcodeOf("0813900002")
        Thread.sleep(300) // the page's timer posts its first refresh at once
        ConsumerMainScreen.idle()
        assertEquals("", barcode.text.toString())
    }
}
