package com.velmebex.common

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hms.location.DevicePosition
import com.huawei.hms.maps.MapPick
import com.velmebex.common.activity.delivery.CallCourierActivity
import com.velmebex.common.call.CallCourierFragment
import com.velmebex.common.call.SearchAddressFragmentHw
import com.velmebex.common.call.SearchLocationFragment
import com.velmebex.common.call.SearchLocationFragmentHw
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.postToServer
import com.velmebex.express.network.signInConsumer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The pickup address on the map (SearchLocationFragmentHw, as the call-courier screen opens it on this
 * host, which has no Google services): a typed search lists the matching places (SearchAddressFragmentHw)
 * and the chosen one is marked on the map with its address; a point the map is dragged to is marked
 * with the address found there and confirmed as the pickup location; a place outside the country is
 * refused with the screen's message.
 */
@RunWith(RobolectricTestRunner::class)
class HomeMapSearchScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun huaweiDevice() {
        TestServer.server
        DevicePosition.set(3.1390, 101.6869) // the phone is near KL Sentral
    }

    @After
    fun restore() {
        System.clearProperty("velmebex.gms.available")
        DevicePosition.clear()
    }

    private inline fun <reified F : Fragment> CallCourierActivity.top(): F {
        lateinit var found: F
        HomeTestSupport.waitFor { supportFragmentManager.fragments.lastOrNull { it is F && it.view != null }?.let { found = it as F } != null }
        return found
    }

    /** The call-courier screen with its pickup location tapped. */
    private fun pickupLocation(): CallCourierActivity {
        signInConsumer("0177001515")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val intent = Intent(app, CallCourierActivity::class.java).putExtra("fragment_class_name", CallCourierFragment::class.java.canonicalName)
        return Robolectric.buildActivity(CallCourierActivity::class.java, intent).setup().get()
            .also { it.findViewById<View>(R.id.searchLocation).performClick() }
    }

    /** The call-courier screen with its map page open and ready. */
    private fun openMap(): Pair<CallCourierActivity, SearchLocationFragmentHw> {
        val screen = pickupLocation()
        val map = screen.top<SearchLocationFragmentHw>()
        HomeTestSupport.waitFor { map.requireView().findViewById<View>(R.id.searchView).visibility == View.VISIBLE } // the map is ready
        return screen to map
    }

    /** Waits until the map shows the info window of a marker titled with [address]. */
    private fun awaitMarker(address: String) = HomeTestSupport.waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        MapPick.current()?.infoWindowMarker?.title?.startsWith(address) == true
    }

    @Test
    fun aSearchedPlaceAndADraggedPointAreMarkedWithTheirAddress() {
        val (screen, map) = openMap()
        awaitMarker("Central Station") // where the phone is

        map.requireView().findViewById<View>(R.id.searchView).performClick()
        val search = screen.top<SearchAddressFragmentHw>()
        search.requireView().findViewById<EditText>(R.id.searchView).apply {
            setText("central")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        val rows = search.requireView().findViewById<RecyclerView>(R.id.v_fragment_confirm_pickup_location_rv)
        HomeTestSupport.waitFor { (rows.adapter?.itemCount ?: 0) == 2 }
        rows.measure(1080, 2000)
        rows.layout(0, 0, 1080, 2000)
        val names = (0 until 2).map { rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(android.R.id.text1).text.toString() }
        assertEquals(listOf("Central Market", "Central Station"), names)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        awaitMarker("Central Market, 12 Jalan Hang Kasturi, Kuala Lumpur")

        // dragging the map to another point marks the address found there; its info window confirms it
        MapPick.dragTo(3.0, 101.39)
        awaitMarker("Harbour Mall, 1 Jalan Pelabuhan, Port Klang")
        MapPick.tapInfoWindow()
        HomeTestSupport.waitFor { screen.findViewById<TextView>(R.id.searchLocation).text.startsWith("Harbour Mall, 1 Jalan Pelabuhan") }
    }

    /** A device with Google services (the setting) opens Google's search page, whose map reads the manifest's services version. */
    @Test
    fun theGooglePathOpensItsSearchPage() {
        System.setProperty("velmebex.gms.available", "true")
        pickupLocation().top<SearchLocationFragment>()
    }

    @Test
    fun aPlaceOutsideTheCountryIsRefused() {
        postToServer("oms/customer/admin/map/place", """{"name":"Marina Bay","address":"10 Bayfront Ave, Singapore","lat":1.2834,
            "lng":103.8607,"postal_code":"018956","country_code":"SG","country_name":"Singapore"}""")
        val (screen, map) = openMap()
        awaitMarker("Central Station")

        MapPick.dragTo(1.2834, 103.8607)
        awaitMarker("Marina Bay, 10 Bayfront Ave, Singapore")
        ShadowToast.reset()
        MapPick.tapInfoWindow()

        assertEquals(app.getString(R.string.notInService), ShadowToast.getTextOfLatestToast())
        assertEquals(map, screen.top<SearchLocationFragmentHw>())
    }
}
