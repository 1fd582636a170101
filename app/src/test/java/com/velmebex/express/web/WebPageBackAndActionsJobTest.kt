package com.velmebex.express.web

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Looper
import android.webkit.SslErrorHandler
import android.webkit.WebView
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.utils.WebActivityLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

/**
 * The web container as the program opens it (WebActivityLauncher -> FlashWebActivity -> WebViewFragment,
 * under the app's own component): the title bar's back goes back in the page's history, then closes;
 * a bad certificate is refused with the code's message; and the page's native actions (closeIdCard,
 * errorByCode) do what VelmeBexUserSchemaInterceptor, as the component builds it, does.
 */
@RunWith(RobolectricTestRunner::class)
class WebPageBackAndActionsJobTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: FlashWebActivity
    private lateinit var fragment: WebViewFragment
    private lateinit var webView: WebView
    private val base get() = TestServer.server.url().trimEnd('/')

    @Before
    fun openPage() {
        WebActivityLauncher.startWebActivity(app, "$base/h5/notice")
        val intent = shadowOf(app).nextStartedActivity
        activity = Robolectric.buildActivity(FlashWebActivity::class.java, intent).setup().get()
        fragment = activity.topFragment as WebViewFragment
        webView = fragment.webView!!
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The page's own link, as the page opens it. */
    private fun pageOpens(url: String) = assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url))

    /** A page of the site loaded in this web view: the browser keeps it in the history. */
    private fun visits(url: String) {
        pageOpens(url)
        shadowOf(webView).pushEntryToHistory(url)
    }

    /** Taps the title bar's back; the page's onBackPress() answers that it did not take it. */
    private fun tapBack() {
        fragment.backView.performClick()
        idle()
        assertEquals("javascript:onBackPress()", shadowOf(webView).lastEvaluatedJavascript)
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        idle()
    }

    private fun latestAlert(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog().also { assertTrue(it.isShowing) }

    @Test
    fun backGoesBackInThePageHistoryThenCloses() {
        shadowOf(webView).pushEntryToHistory("$base/h5/notice")
        visits("$base/h5/notice/1")
        visits("$base/h5/notice/2")
        tapBack()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        tapBack()
        assertEquals(2, shadowOf(webView).goBackInvocations)
        tapBack()
        assertEquals(2, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aBadCertificateIsRefusedWithTheCodesMessage() {
        var cancelled = 0
        val handler = object : SslErrorHandler() {
            override fun cancel() { cancelled++ }
            override fun proceed() = throw AssertionError("the page went on")
        }
        // either button of the message refuses the page
        for (button in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            shadowOf(webView).webViewClient.onReceivedSslError(webView, handler, SslError(SslError.SSL_UNTRUSTED, SslCertificate("CN=courier.example", "CN=unknown", Date(), Date()), "$base/h5/notice"))
            val alert = latestAlert()
            assertEquals(app.getString(R.string.notification_error_ssl_cert_invalid), shadowOf(alert).message.toString())
            alert.getButton(button).performClick()
            idle()
        }
        assertEquals(2, cancelled)
    }

    @Test
    fun closeIdCardAsksFirstAndItsConfirmClosesThePage() {
        pageOpens("velmebex://fe/closeIdCard")
        idle()
        val alert = latestAlert()
        assertEquals(app.getString(R.string.skip_message_three), shadowOf(alert).message.toString())
        assertEquals(app.getString(R.string.web_tips), shadowOf(alert).title.toString())
        // The button labelled confirm (the negative one) pops the page: the root page closes its activity.
        assertEquals(app.getString(R.string.web_ssl_confirm), alert.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    private fun errorByCode(code: String, message: String?) = pageOpens(
        "velmebex://fe/errorByCode?code=$code" + (message?.let { "&errorMessage=" + Uri.encode(it) } ?: "")
    )

    private fun loginOpened() {
        val next = shadowOf(app).nextStartedActivity
        assertEquals("com.beldalio.express.launcher.index.LoginActivity", next.component?.className)
        assertEquals("com.beldalio.express.launcher.index.AppIndexFragment", next.getStringExtra("fragment_class_name"))
        assertFalse(UserCacheService.getInstance().hasLoginUser())
    }

    @Test
    fun errorCodesOfThePageLogTheUserOutOrInAgain() {
        // A code without its message is ignored: the user stays signed in and nothing opens.
        signInConsumer("0813500001")
        errorByCode("200043", null)
        idle()
        assertTrue(UserCacheService.getInstance().hasLoginUser())
        assertNull(shadowOf(app).nextStartedActivity)

        // 200043: the session ended; the code's own tip, then login.
        errorByCode("200043", "Session ended")
        idle()
        assertEquals(app.getString(R.string.login_expired), ShadowToast.getTextOfLatestToast())
        loginOpened()

        // 500102: login again without a tip (the credit login is dropped too).
        signInConsumer("0813500001")
        ShadowToast.reset()
        errorByCode("500102", "Credit session ended")
        idle()
        assertEquals(0, ShadowToast.shownToastCount())
        loginOpened()

        // 200042 and 500101: the page's message, and its confirm logs out on the server, then login.
        for (code in listOf("200042", "500101")) {
            val session = signInConsumer("0813500001").session_id!!
            errorByCode(code, "Account frozen ($code)")
            idle()
            val alert = latestAlert()
            assertEquals("Account frozen ($code)", shadowOf(alert).message.toString())
            assertEquals(app.getString(R.string.confirm), alert.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            val end = System.currentTimeMillis() + 10_000
            while (UserCacheService.getInstance().hasLoginUser()) {
                assertTrue("not logged out", System.currentTimeMillis() < end)
                idle()
                Thread.sleep(5)
            }
            synchronized(TestServer.server.state) { assertNull(TestServer.server.state.sessions[session]) }
            loginOpened()
        }
    }
}
