/*
 * Builds SchemeServiceImpl by hand with the four API implementations that the app's dependency
 * graph injects. It then feeds the service URIs and Bundles and checks the integer that process
 * returns. Each successful route starts one screen, and the test reads it back from the top
 * UserShellActivity with nextStartedActivity, in start order. Refused inputs must start nothing at
 * all.
 */
package com.velmebex.express.scheme

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.beldalio.express.launcher.api.impl.LauncherApiImpl
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.impl.MaterialActionApiImpl
import com.velmebex.express.main.api.impl.MainApiImpl
import com.velmebex.express.parcel.query.api.impl.ParcelQueryApiImpl
import com.velmebex.express.scheme.api.SchemeKeys
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.web.FlashWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Deep links routed by SchemeServiceImpl, wired as SingletonComponent wires it, from the screen on top. */
@RunWith(RobolectricTestRunner::class)
class SchemeRoutingJobTest {

    /**
     * Started intents are read from this activity's shadow, so every route asserted here must
     * start its screen from the activity on top.
     */
    private lateinit var top: UserShellActivity
    private lateinit var scheme: SchemeServiceImpl

    @Before
    fun setUp() {
        top = Robolectric.buildActivity(UserShellActivity::class.java).setup().get()
        val app = ExpressApplication.instance()
        // The launcher, parcel query, material and main APIs are set right after construction,
        // before any process call reaches them.
        scheme = SchemeServiceImpl(app).apply {
            launcherApi = LauncherApiImpl()
            parcelQueryApi = ParcelQueryApiImpl()
            materialActionApi = MaterialActionApiImpl()
            mainApi = MainApiImpl(UserCacheService.getInstance())
        }
        // With no cached user, the wallet link in the first test falls back to the sign-in screen.
        UserCacheService.getInstance().cleanUser()
    }

    /**
     * nextStartedActivity removes the intent it returns. Each call therefore yields the next one
     * in start order, or null when none is left.
     */
    private fun nextStarted(): Intent = shadowOf(top).nextStartedActivity

    @Test
    fun routesEachLinkToItsScreen() {
        // The target URL is percent-encoded so that its own colon, slashes and query stay inside
        // the url parameter.
        assertEquals(3, scheme.process(Uri.parse("velmebex://app/html?url=" + Uri.encode("https://www.courier.example/news"))))
        nextStarted().let {
            assertEquals(FlashWebActivity::class.java.name, it.component?.className)
            assertEquals("https://www.courier.example/news", it.getStringExtra(FlashWebActivity.WEB_PARAM_URL))
        }
        // a link without a host (mailto) opens its page too
        assertEquals(3, scheme.process(Uri.parse("velmebex://app/html?url=" + Uri.encode("mailto:help@courier.example"))))
        assertEquals("mailto:help@courier.example", nextStarted().getStringExtra(FlashWebActivity.WEB_PARAM_URL))

        // An https link carrying pagepath is routed like the custom scheme. The tracking number in
        // searchText reaches the fragment as the pno entry of the params bundle.
        assertEquals(4, scheme.process(Uri.parse("https://app.courier.example/page?pagepath=tracking&searchText=TH0123456789")))
        nextStarted().let {
            assertEquals(UserShellActivity::class.java.name, it.component?.className)
            assertEquals("com.velmebex.express.parcel.query.ui.QuickInquireRouteFragment", it.getStringExtra("fragment_class_name"))
            assertEquals("TH0123456789", it.getBundleExtra("params")?.getString("pno"))
        }

        assertEquals(4, scheme.process(Uri.parse("velmebex://app/page?pagepath=packing")))
        assertEquals("com.velmebex.express.ui.MaterialRecordListFragment", nextStarted().getStringExtra("fragment_class_name"))

        // The index query value is passed on as a string extra; it is not converted to an int.
        assertEquals(1, scheme.process(Uri.parse("velmebex://app/tab?index=2")))
        nextStarted().let {
            assertEquals("com.velmebex.express.main.ui.UserMainActivity", it.component?.className)
            assertEquals("2", it.getStringExtra("index"))
        }

        // A wallet page needs a signed-in user: with nobody signed in the sign-in screen opens instead.
        assertEquals(3, scheme.process(Uri.parse("velmebex://app/html?url=" + Uri.encode("https://purse.lendco.example/home"))))
        assertEquals("com.beldalio.express.launcher.index.LoginActivity", nextStarted().component?.className)
    }

    @Test
    fun refusesLinksWithoutWhatTheyNeed() {
        // Each malformed input gets its own negative value: html without url, browser with an
        // empty url, a Bundle with no type, and a page type whose bizparam Bundle is empty.
        assertEquals(-3, scheme.process(Uri.parse("velmebex://app/html")))
        assertEquals(-5, scheme.process(Uri.parse("velmebex://app/browser?url=")))
        assertEquals(-2, scheme.process(Bundle()))
        assertEquals(-1, scheme.process(Bundle().apply {
            putString(SchemeKeys.KEY_TYPE, "page")
            putBundle(SchemeKeys.KEY_BIZPARAM, Bundle())
        }))
        // One null check covers all four calls, because any intent started by any of them would
        // still be waiting in the shadow.
        assertNull(shadowOf(top).nextStartedActivity)
    }
}
