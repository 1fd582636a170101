/*
 * Walks the scan-to-login path end to end. A signed-in consumer's main screen launches the
 * scanner, whose next code is queued on RemoteView before the scanner is built. The scanner's
 * result intent is handed back to the main screen by hand, and the authorisation activity the main
 * screen then starts is built and clicked. The server's web_logins row is read under the state
 * lock to confirm it was authorised for this account. Two shorter tests cover an empty read, which
 * leaves the scanner open, and the authorisation page built without arguments, which shows a toast
 * and stays open.
 */
package com.velmebex.common

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import com.huawei.hms.hmsscankit.RemoteView
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.ui.UserMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.postToServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.common.UserDataServiceFileImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The home tab's scan entry: the scanning screen (DefinedActivity) hands the code it reads back to
 * the main screen, whose scheme service opens the web-login authorisation of a login QR code
 * (AuthByBarcodeFragment); authorising signs the web page in. An empty read keeps scanning, and the
 * authorisation page opened without its arguments says so.
 */
@RunWith(RobolectricTestRunner::class)
class HomeAuthByBarcodeTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Read only to initialise the shared server before the token request and the screens'
        // calls.
        TestServer.server
    }

    /**
     * Advances the main looper by 100 ms of virtual time, so delayed posts due within that span
     * also run, not only those due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun aScannedLoginCodeSignsTheWebPageIn() {
        val user = signInConsumer("0177000505")
        UserDataServiceFileImpl(app).saveUser(user)
        // Camera and media permissions are granted in advance, so neither the home tab nor the
        // scanner waits on a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO)
        val main = Robolectric.buildActivity(UserMainActivity::class.java, Intent(app, UserMainActivity::class.java).putExtra("index", "0"))
            .setup().get()
        idle()
        // Drains every activity the main screen started while opening, so the next
        // nextStartedActivity read returns the scanner intent and not one of these.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // the web page shows a login token as its QR code
        val token = postToServer("oms/customer/web/auth/qrcode", "{}").getAsJsonObject("data").get("token").asString

        main.homeFragment.requireView().findViewById<View>(R.id.scanView).performClick()
        val scanIntent = shadowOf(app).nextStartedActivity
        assertEquals(DefinedActivity::class.java.name, scanIntent.component?.className)
        // The code is queued before the scanner activity is built, so it is there when the scanner
        // starts reading.
        RemoteView.setNextCode("velmebex://app/auth?token=$token")
        val scanner = Robolectric.buildActivity(DefinedActivity::class.java, scanIntent).setup().get()
        idle()
        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        // Robolectric does not pass results between activities here, so the scanner's result is
        // delivered to the main screen by hand, together with the intent that started it.
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)

        val authIntent = shadowOf(app).nextStartedActivity
        // The main screen opens the authorisation page through the shell activity, naming the
        // fragment in this extra, which is why the shell is built next with that intent.
        assertEquals(AuthByBarcodeFragment::class.java.canonicalName, authIntent.getStringExtra("fragment_class_name"))
        val auth = Robolectric.buildActivity(UserShellActivity::class.java, authIntent).setup().get()
        auth.findViewById<Button>(R.id.authUser).performClick()
        HomeTestSupport.waitFor { auth.isFinishing }

        assertEquals(app.getString(R.string.qrcode_auth_success), ShadowToast.getTextOfLatestToast())
        // The state object is also used by the server, so it is locked while the row is read.
        synchronized(TestServer.server.state) {
            val row = TestServer.server.state.find("web_logins", "token", token)!!
            assertEquals("authorised", row.get("status").asString)
            // The row ties the scanned token to the scanning user's profile id.
            assertEquals(user.profile!!.id.toString(), row.get("account_id").asString)
        }
    }

    @Test
    fun anEmptyReadKeepsScanning() {
        // With an empty read queued, the scanner sets no result and does not finish.
        RemoteView.setNextCode("")
        val scanner = Robolectric.buildActivity(DefinedActivity::class.java).setup().get()
        idle()
        assertFalse(scanner.isFinishing)
    }

    @Test
    fun withoutArgumentsTheUserIsTold() {
        // No token extra is given, so the page has nothing to authorise.
        val intent = Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", AuthByBarcodeFragment::class.java.canonicalName)
        val activity = Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()

        activity.findViewById<Button>(R.id.authUser).performClick()
        idle()

        assertEquals(app.getString(R.string.invalid_user_info), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
