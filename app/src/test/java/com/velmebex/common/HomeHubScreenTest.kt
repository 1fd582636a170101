package com.velmebex.common

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.velmebex.common.activity.home.CheckPriceActivity
import com.velmebex.common.activity.home.CompensationActivity
import com.velmebex.common.compensation.CompensationFragment
import com.velmebex.common.adapter.BannerPagerAdapter
import com.velmebex.common.advertisement.AdvertisementActivity
import com.velmebex.common.advertisement.AdvertisementFragment
import com.velmebex.enterpriseuser.guide.GuideActivity
import com.velmebex.common.estimate.StandardPriceFragment
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.ui.UserMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.postToServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.express.utils.SchemeFromUtil
import com.velmebex.express.web.FlashWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/**
 * The consumer's home tab (HomeFragment in UserMainActivity, as a start with a saved session opens
 * it): each entry opens its screen, the online banners fill the pager and open their link, new popup
 * adverts show once (closed, they lead to the guide), the "change a parcel" entries show their how-to, and a refused camera shows the
 * settings hint.
 */
@RunWith(RobolectricTestRunner::class)
class HomeHubScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        TestServer.server
    }

    /** The popup adverts this class puts online go down again, so later tests' home tabs open none. */
    @After
    fun takeThePopupsDown() = synchronized(TestServer.server.state) {
        TestServer.server.state.table("banners").filter { it.get("position").asString == "popup" }
            .forEach { it.addProperty("online", false) }
    }

    /** The main screen on its home tab for a signed-in consumer, with what its first loads opened drained. */
    private fun home(mobile: String, vararg granted: String): UserMainActivity {
        UserDataServiceFileImpl(app).saveUser(signInConsumer(mobile))
        shadowOf(app).grantPermissions(*granted)
        val main = Robolectric.buildActivity(UserMainActivity::class.java, Intent(app, UserMainActivity::class.java).putExtra("index", "0"))
            .setup().get()
        idleFor(1500)
        return main
    }

    private fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun drainStarted() {
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    private fun tap(main: UserMainActivity, id: Int): Intent? {
        drainStarted()
        main.homeFragment.requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    private fun banner(position: String, url: String, href: String, sort: Int = 0) =
        postToServer("oms/customer/admin/banner", """{"position":"$position","img_url":"$url","img_href":"$href","sort":$sort}""")

    @Test
    fun eachEntryOpensItsScreen() {
        banner("center", "https://img.test/hub/b2.png", "velmebex://app/page?pagepath=tracking&searchText=TH0202", 52)
        banner("center", "https://img.test/hub/b1.png", "velmebex://app/page?pagepath=tracking&searchText=TH0101", 51)
        val main = home("0177000101")

        val tracking = tap(main, R.id.shipTrackingView)!!
        assertEquals(UserShellActivity::class.java.name, tracking.component?.className)
        assertEquals("com.velmebex.express.parcel.query.ui.QuickInquireRouteFragment", tracking.getStringExtra("fragment_class_name"))

        val price = tap(main, R.id.checkPriceView)!!
        assertEquals(CheckPriceActivity::class.java.name, price.component?.className)
        assertEquals(StandardPriceFragment::class.java.canonicalName, price.getStringExtra("fragment_class_name"))

        // the claims panel's progress entry opens the claims
        tap(main, R.id.applyPaymentView)
        val claims = tap(main, R.id.package_apply_progress)!!
        assertEquals(CompensationActivity::class.java.name, claims.component?.className)
        val claimScreen = Robolectric.buildActivity(CompensationActivity::class.java, claims).setup().get()
        assertTrue(claimScreen.supportFragmentManager.fragments.single() is CompensationFragment)

        // the call centre's number was fetched when the tab opened; the entry opens the service page
        HomeTestSupport.waitFor { SchemeFromUtil(app).callCenterPh != null }
        assertEquals("1800-88-7788", SchemeFromUtil(app).callCenterPh)
        val chat = tap(main, R.id.callCenterView)!!
        assertEquals(FlashWebActivity::class.java.name, chat.component?.className)
        assertEquals(main.visibilitySwitch.FCOMM, chat.getStringExtra(FlashWebActivity.WEB_PARAM_URL))

        // the online centre banners in their order (these two sort last); a tap opens the banner's link
        val pager = main.homeFragment.requireView().findViewById<ViewPager>(R.id.viewPager)
        val adapter = pager.adapter as BannerPagerAdapter
        HomeTestSupport.waitFor { adapter.count >= 2 } // the banners arrived
        assertEquals(listOf("TH0101", "TH0202"), listOf(adapter.count - 2, adapter.count - 1).map { tapPage(pager, it) })
    }

    /** Taps the pager's page at [position]; the parcel number of the tracking page it opened. */
    private fun tapPage(pager: ViewPager, position: Int): String? {
        drainStarted()
        (pager.adapter!!.instantiateItem(pager, position) as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity?.getBundleExtra("params")?.getString("pno")
    }

    @Test
    fun newPopupAdvertsShowOnceAndOpenTheirLink() {
        banner("popup", "https://img.test/hub/pop1.png", "velmebex://app/page?pagepath=tracking&searchText=TH0303")
        banner("popup", "https://img.test/hub/pop2.png", "velmebex://app/page?pagepath=tracking&searchText=TH0404")
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0177000202"))
        val main = Robolectric.buildActivity(UserMainActivity::class.java, Intent(app, UserMainActivity::class.java).putExtra("index", "0"))
            .setup().get()
        var advert: Intent? = null
        val end = System.currentTimeMillis() + 10_000
        while (advert == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            advert = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == AdvertisementActivity::class.java.name }
        }
        assertEquals(AdvertisementFragment::class.java.canonicalName, advert!!.getStringExtra("fragment_class_name"))

        val popup = Robolectric.buildActivity(AdvertisementActivity::class.java, advert).setup().get()
        val pager = popup.findViewById<ViewPager>(R.id.viewPager)
        // the two new adverts are the last pages; a tap opens the advert's link and closes the popup
        assertEquals("TH0404", tapPage(pager, pager.adapter!!.count - 1))
        assertTrue(popup.isFinishing)
        // closed instead, the popup leads to the guide, not seen yet
        val closed = Robolectric.buildActivity(AdvertisementActivity::class.java, advert).setup().get()
        drainStarted()
        closed.findViewById<View>(R.id.closeAlert).performClick()
        assertEquals(GuideActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        main.finish()

        // the same adverts are not shown to this user again
        drainStarted()
        Robolectric.buildActivity(UserMainActivity::class.java, Intent(app, UserMainActivity::class.java).putExtra("index", "0")).setup()
        idleFor(1500)
        assertNull(generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == AdvertisementActivity::class.java.name })
    }

    @Test
    fun changeAParcelEntriesShowTheirHowTo() {
        val main = home("0177000303")
        tap(main, R.id.modifyPackage)
        listOf(
            R.id.modify_delivery_time to R.string.change_delivery_time_operate,
            R.id.modify_package_info to R.string.change_package_info_operate,
        ).forEach { (entry, text) ->
            tap(main, entry)
            val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
            assertEquals(app.getString(text), dialog.findViewById<TextView>(R.id.modify_title).text.toString())
            dialog.findViewById<View>(R.id.btn_close).performClick()
            assertTrue(!dialog.isShowing)
        }
        tap(main, R.id.package_reminder)
        val reminder = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.change_reminder_operate), reminder.findViewById<TextView>(R.id.reminder_title).text.toString())
    }

    @Test
    fun scanWithTheCameraRefusedShowsTheSettingsHint() {
        val main = home("0177000404", Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO)
        assertNull(tap(main, R.id.scanView)) // the camera is asked for first
        // the person refuses (and the system will not ask again)
        main.homeFragment.onRequestPermissionsResult(2, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        val hint = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.startCameraPermissionHint), shadowOf(hint).message.toString())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
