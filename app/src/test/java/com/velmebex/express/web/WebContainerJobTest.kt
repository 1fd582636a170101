/*
 * Opens FlashWebActivity on a test-server page and checks what its WebViewFragment does with it.
 * The setup clears the app's meta-data so the default web settings apply. It starts the activity
 * with a URL and a title, then keeps the top fragment and its WebView. The tests drive the page
 * through the JavaScript interface and the WebViewClient that the WebView's shadow exposes. After
 * each call they idle the main looper, because the results (title, started activity, evaluated
 * script) only show once that queue is run.
 */
package com.velmebex.express.web

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.identity.util.TakePhotoActivity
import locale.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The web container: FlashWebActivity shows a page of the server stand-in in WebViewFragment, with
 * its title, the Accept-Language header, the FLEJSBridge calls and the app links the page opens.
 */
@RunWith(RobolectricTestRunner::class)
class WebContainerJobTest {

    private lateinit var activity: FlashWebActivity
    private lateinit var fragment: WebViewFragment
    private lateinit var webView: WebView
    private lateinit var pageUrl: String

    @Before
    fun openPage() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest's meta-data (com.velmebex.webSettings.CONFIG) names no config: the default one is used.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = Bundle()
        // /h5/notice on the test server is the first page the activity is told to load.
        pageUrl = TestServer.server.url().trimEnd('/') + "/h5/notice"
        val intent = Intent(app, FlashWebActivity::class.java)
            .putExtra(FlashWebActivity.WEB_PARAM_URL, pageUrl)
            .putExtra(FlashWebActivity.WEB_PARAM_TITLETEXT, "Notice")
        // setup() runs the activity through create, start and resume, so the fragment has its view
        // and has loaded the URL before the tests read it.
        activity = Robolectric.buildActivity(FlashWebActivity::class.java, intent).setup().get()
        fragment = activity.topFragment as WebViewFragment
        webView = fragment.webView!!
    }

    private fun title(): String = fragment.requireView().findViewById<TextView>(R.id.tv_title).text.toString()

    @Test
    fun showsThePageAndAnswersItsBridgeCalls() {
        val shadow = shadowOf(webView)
        assertEquals(pageUrl, shadow.lastLoadedUrl)
        // The page load carries Accept-Language set from the app's current locale, in BCP 47 form.
        assertEquals(LocaleHelper.getLocal().toLanguageTag(), shadow.lastAdditionalHttpHeaders["Accept-Language"])
        assertEquals("Notice", title())

        val bridge = shadow.getJavascriptInterface("FLEJSBridge") as JsBridge
        bridge.fle_refreshTitle("Parcel news")
        // The bridge's effect on the title only shows after the queued main-thread work is run.
        ShadowLooper.idleMainLooper()
        assertEquals("Parcel news", title())

        val nextPage = TestServer.server.url().trimEnd('/') + "/h5/detail"
        bridge.fle_pushNewWebview(nextPage)
        ShadowLooper.idleMainLooper()
        // The new page opens in another FlashWebActivity started for a result, with the URL passed
        // as an extra.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FlashWebActivity::class.java.name, started.intent.component?.className)
        assertEquals(nextPage, started.intent.getStringExtra(FlashWebActivity.WEB_PARAM_URL))

        // In-page links of http(s) stay in this web view, with the language header.
        val client = shadow.webViewClient
        // Returning true means the client handles the link itself; it reloads it in the same
        // WebView, so lastLoadedUrl changes.
        assertTrue(client.shouldOverrideUrlLoading(webView, nextPage))
        assertEquals(nextPage, shadow.lastLoadedUrl)

        // The page asks for the device facts: they come back to it as JSON.
        assertTrue(client.shouldOverrideUrlLoading(webView, "velmebex://fe/deviceFingerprint"))
        ShadowLooper.idleMainLooper()
        // The answer goes back as a javascript: URL that calls on_fle_deviceFingerprint_success
        // with the JSON as a quoted string.
        val script = shadow.lastLoadedUrl
        assertTrue(script, script.startsWith("javascript:on_fle_deviceFingerprint_success('{"))
        assertTrue(script, script.contains("\"appMarket\":\"google_play\""))
    }

    @Test
    fun takesAPictureOnlyWhenThePageSaysWhichSide() {
        val client = shadowOf(webView).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, "velmebex://fe/takePicture"))
        ShadowLooper.idleMainLooper()
        // Without a type parameter no activity is started, so the request has no visible effect.
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // With type=0 given, the camera screen TakePhotoActivity is started for a result.
        assertTrue(client.shouldOverrideUrlLoading(webView, "velmebex://fe/takePicture?type=0"))
        ShadowLooper.idleMainLooper()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TakePhotoActivity::class.java.name, started.intent.component?.className)
    }
}
