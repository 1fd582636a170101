package com.velmebex.express.parcel

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hms.hmsscankit.RemoteView
import com.velmebex.common.DefinedActivity
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.ConsumerMainScreen
import com.velmebex.express.main.ConsumerMainScreen.tap
import com.velmebex.express.main.ConsumerMainScreen.waitUntil
import com.velmebex.express.my.R
import com.velmebex.express.parcel.query.ui.QuickInquireRouteFragment
import com.velmebex.express.record.CTestSession
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Home -> Track a parcel (QuickInquireRouteFragment, as ParcelQueryApiImpl opens it): the number of a
 * parcel the consumer's order holds, typed or scanned from home, shows its route (a scan opens that page alone); an unknown number
 * gets the server's message and the empty route.
 */
@RunWith(RobolectricTestRunner::class)
class ParcelTrackingJobTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The texts of the route rows the page shows. */
    private fun Activity.route(): List<String> = findViewById<RecyclerView>(R.id.routeRecycler).run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 2000)
        (0 until childCount).map { (getChildAt(it).findViewById(R.id.routeMessage) ?: getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun aParcelIsTrackedTypedAndScannedAndAnUnknownNumberIsTold() {
        val orderId = CTestSession("0123100031").order("Aina", 0, "Badrul")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO)
        val main = ConsumerMainScreen.open("0123100031")
        val placed = listOf("Order CO$orderId placed")

        tap(main.homeFragment.requireView().findViewById(R.id.shipTrackingView))
        val page = ConsumerMainScreen.openStarted(UserShellActivity::class.java,
            ConsumerMainScreen.started(UserShellActivity::class.java.name, QuickInquireRouteFragment::class.java.canonicalName))
        fun track(number: String) {
            page.findViewById<EditText>(R.id.inquireInput).setText(number)
            tap(page.findViewById(R.id.inquireBtn))
        }
        track("VBR${orderId}0")
        waitUntil("no route") { page.route() == placed }
        track("VB-NO-SUCH")
        waitUntil("no empty route") { page.route() == listOf(app.getString(R.string.noRouteYet)) }
        assertEquals("The parcel was not found", ShadowToast.getTextOfLatestToast())

        // scanned on home: the main screen opens the page at the number read
        tap(main.homeFragment.requireView().findViewById(R.id.scanView))
        val scan = shadowOf(app).nextStartedActivity
        RemoteView.setNextCode("VBR${orderId}0")
        val scanner = Robolectric.buildActivity(DefinedActivity::class.java, scan).setup().get()
        ConsumerMainScreen.idle()
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
        // only the tracking page opens, nothing outside the app
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList().single()
        val scanned = ConsumerMainScreen.openStarted(UserShellActivity::class.java, opened)
        assertEquals("VBR${orderId}0", scanned.findViewById<EditText>(R.id.inquireInput).text.toString())
        waitUntil("no route of the scanned number") { scanned.route() == placed }
    }
}
