/*
 * Runs the call-courier form on a real CallCourierActivity. Before each test the server is started
 * and the local address table is replaced with two zones. open() signs a consumer in, stores a
 * SaveInfo under the mobile number so the form fills itself, and builds the activity. call() ticks
 * the agreement, waits through settle() for the form's address checks, clicks the button and waits
 * for either closing or a toast. The tests then read the server's pickup_tickets table under its
 * lock; one picks a service point from the offered list, and another expects the not-in-service
 * toast.
 */
package com.velmebex.common

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.velmebex.common.activity.delivery.CallCourierActivity
import com.velmebex.common.call.CallCourierFragment
import com.velmebex.common.call.SaveInfo
import com.velmebex.enterpriseuser.task.FormattedAddressData
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.address_lib.getFlashAppDatabaseAddress
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.wheelview.WheelView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.call.ServicePointFragment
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
import profile.AppProfileUtils

/**
 * Calling a courier on the call-courier screen (CallCourierFragment in CallCourierActivity, as the
 * deliver tab opens it) for a consumer whose last call left its details: the form is filled from
 * them, the address's zone comes from the local address table, the nearest service point covering
 * it takes the call for the chosen number of parcels and the screen closes; an address outside every
 * zone is refused with the screen's own message.
 */
@RunWith(RobolectricTestRunner::class)
class HomeCallCourierScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Initialises the shared test server before any screen calls it.
        TestServer.server
        // the address library's zones, as the app keeps them
        getFlashAppDatabaseAddress().addressDao().replaceAll(listOf(
            AddressTableItem("Malaysia", "MY", "Wilayah Persekutuan Kuala Lumpur", "MY14", "Kuala Lumpur", "MY1401",
                "Brickfields", "MY140105", "50470"),
            AddressTableItem("Malaysia", "MY", "Pulau Pinang", "MY07", "George Town", "MY0701", "Georgetown", "MY070101", "10200"),
        ))
    }

    /** The screen for a consumer whose last call was from [address]. */
    private fun open(mobile: String, address: FormattedAddressData): CallCourierActivity {
        val user = signInConsumer(mobile)
        UserDataServiceFileImpl(app).saveUser(user)
        // Kept so each test can pick out this user's ticket among tickets other tests left on the
        // same server.
        accountId = user.profile!!.id.toString()
        // The saved details are stored under the mobile number, which is what the form reads to
        // fill itself when it opens.
        AppProfileUtils.saveAnyObject(mobile, SaveInfo(address, "Aminah", "0123456789", "12A"))
        val intent = Intent(app, CallCourierActivity::class.java).putExtra("fragment_class_name", CallCourierFragment::class.java.canonicalName)
        return Robolectric.buildActivity(CallCourierActivity::class.java, intent).setup().get()
    }

    private var accountId = ""

    /** Lets the form's own checks of the address (its island prompt) answer before the user goes on. */
    private fun settle() {
        // Runs about one second of wall-clock time, idling every 20 ms, because the checks may
        // answer off the main thread and post back later; a single idle could run before they
        // arrive.
        val end = System.currentTimeMillis() + 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun call(screen: CallCourierActivity) {
        ShadowToast.reset()
        // Ticking comes first; the enabled check after settling then covers the form's state once
        // its address checks have answered.
        screen.findViewById<CheckBox>(R.id.agreementCheck).isChecked = true
        settle()
        assertTrue(screen.findViewById<View>(R.id.callCourier).isEnabled)
        screen.findViewById<View>(R.id.callCourier).performClick()
        // Stops at whichever comes first, the screen closing or any toast (a refusal shows as a
        // toast); the extra idle then runs whatever the screen posted right after.
        HomeTestSupport.waitFor { screen.isFinishing || ShadowToast.getTextOfLatestToast() != null }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theNearestServicePointTakesTheCall() {
        val screen = open("0177001111", FormattedAddressData(3.138, 101.687, "Jalan Tun Sambanthan", "50470", "MY", "Malaysia"))
        assertEquals("0123456789", screen.findViewById<EditText>(R.id.pickupPhone).text.toString())
        assertEquals("Jalan Tun Sambanthan", screen.findViewById<TextView>(R.id.searchLocation).text.toString())
        // The wheel counts from zero, so item 2 gives the ticket a pkg_num of "3".
        screen.findViewById<WheelView>(R.id.pickupNumberWheelView).currentItem = 2 // three parcels

        call(screen)

        assertTrue(screen.isFinishing)
        assertEquals(app.getString(R.string.callCourierSuccess), ShadowToast.getTextOfLatestToast())
        synchronized(TestServer.server.state) {
            val ticket = TestServer.server.state.table("pickup_tickets").single { it.get("account_id")?.asString == accountId }
            assertEquals("KL Central Point", ticket.get("pickup_store_name").asString)
            assertEquals("3", ticket.get("pkg_num").asString)
            // The stored detail address puts the saved unit from SaveInfo in brackets before the
            // street line.
            assertEquals("(12A),Jalan Tun Sambanthan", ticket.get("src_detail_address").asString)
        }
    }

    @Test
    fun whereNoPointCoversTheAddressTheUserChoosesOne() {
        // Georgetown: no point lies within reach, so the nearest ones are offered
        val screen = open("0177001313", FormattedAddressData(5.416, 100.333, "Lebuh Pantai", "10200", "MY", "Malaysia"))

        screen.findViewById<CheckBox>(R.id.agreementCheck).isChecked = true
        settle()
        screen.findViewById<View>(R.id.callCourier).performClick()
        // lateinit because the list exists only once the service-point fragment has a view; the
        // wait assigns it as part of its check.
        lateinit var points: RecyclerView
        HomeTestSupport.waitFor {
            // Requiring a non-null view skips a ServicePointFragment that was added but has not
            // yet created its view.
            screen.supportFragmentManager.fragments.lastOrNull { it is ServicePointFragment && it.view != null }
                ?.let { points = it.requireView().findViewById(R.id.servicePointsView) } != null
        }
        // The list is measured and laid out at a fixed size tall enough for every row, so
        // findViewHolderForAdapterPosition finds a bound holder for each position.
        points.measure(1080, 4000)
        points.layout(0, 0, 1080, 4000)
        val names = (0 until points.adapter!!.itemCount).map { (points.findViewHolderForAdapterPosition(it)!!.itemView as UserTabView).tvName.text.toString() }
        // Brickfields Point is third in the offered order, so clicking position 2 picks it.
        assertEquals(listOf("Klang Point", "KL Central Point", "Brickfields Point"), names)
        points.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The confirming button is looked up in the service-point fragment's own view, since it
        // shares its id with the form's call button.
        screen.supportFragmentManager.fragments.last { it is ServicePointFragment }.requireView().findViewById<View>(R.id.callCourier).performClick()
        HomeTestSupport.waitFor { screen.isFinishing }

        assertEquals(app.getString(R.string.callCourierSuccess), ShadowToast.getTextOfLatestToast())
        synchronized(TestServer.server.state) {
            val ticket = TestServer.server.state.table("pickup_tickets").single { it.get("account_id")?.asString == accountId }
            assertEquals("Brickfields Point", ticket.get("pickup_store_name").asString)
        }
    }

    @Test
    fun anAddressOutsideEveryZoneIsRefused() {
        val screen = open("0177001212", FormattedAddressData(1.29, 103.85, "Raffles Place", "048616", "MY", "Malaysia"))

        call(screen)

        assertEquals(app.getString(R.string.notInService), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }
}
