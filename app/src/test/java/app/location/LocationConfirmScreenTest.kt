/*
 * Drives the HMS map confirmation screen under Robolectric and checks both what it returns and
 * what a failed lookup leaves behind. Before each test, system properties and location grants
 * force the non-Google path; after each test, the properties are cleared again so they do not leak
 * into other classes run in the same JVM. The test opens the screen through open(), waits for the
 * looked-up address and confirms it. It then feeds the result intent into a freshly built order
 * form and checks the saved latitude and longitude. Finally it opens the screen at a point the
 * lookup cannot resolve and checks the toast and the unchanged default address.
 */
package app.location

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.huawei.hms.maps.model.LatLng
import com.velmebex.common.location.AddressGps
import com.velmebex.express.address.DefaultAddressSupplier
import com.velmebex.express.location.LocationConfirmFragmentHw
import com.velmebex.express.location.RequestLocationPermissionActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.idleUntil
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.placeorder.CUserDeliveryFragment
import com.velmebex.express.placeorder.FillOrderActivity
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.express.user.common.UserDataServiceFileImpl
import org.junit.After
import org.junit.Assert.assertEquals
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
 * Confirming the sender's position on the map screen the order page opens on a device
 * without Google services (LocationConfirmFragmentHw in RequestLocationPermissionActivity), under the
 * app's own DI component: its FlashLocationViewModel looks the point up (newGetCoordinate) on the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LocationConfirmScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun noGoogleServices() {
        // Read only for its side effect of initialising the shared test server, so it exists
        // before the screen's view model sends its lookup.
        TestServer.server
        // Turns the Google-services flag off and the HMS flag on, so the code under test takes the
        // non-Google path this test is about.
        System.setProperty("velmebex.gms.available", "false")
        System.setProperty("velmebex.hms.available", "true")
        // Both location permissions are granted up front, so the permission activity has no
        // request to wait on before it shows the fragment.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun servicesBack() {
        // The properties are cleared rather than set back, so a later test sees them unset, not
        // "false".
        System.clearProperty("velmebex.gms.available")
        System.clearProperty("velmebex.hms.available")
    }

    /** The screen as CUserDeliveryFragment.getOrderLocation opens it for a sender at [gps]. */
    private fun open(gps: AddressGps): Activity = Robolectric.buildActivity(RequestLocationPermissionActivity::class.java,
        Intent(app, RequestLocationPermissionActivity::class.java)
            .putExtra("fragment_class_name", LocationConfirmFragmentHw::class.java.canonicalName)
            .putExtra("params", Bundle().apply {
                // AddressGps goes in as a Serializable, so the fragment must read it back with
                // getSerializable under this same key.
                putSerializable("src_gps", gps)
                putString("source", "app_android_createOrder")
                putString("sourceType", "3")
                // This name is what the address view keeps when the lookup fails, which the second
                // half of the test relies on.
                putString(LocationConfirmFragmentHw.DEFAULT_ADDRESS_NAME, "12 Jalan Hang Kasturi Kuala Lumpur 50050")
            })).setup().get()

    @Test
    fun theSenderConfirmsTheLookedUpPosition() {
        val screen = open(AddressGps(3.1458, 101.6950))
        val address = screen.findViewById<TextView>(R.id.location_address_hw)
        // Waits until the view shows the looked-up name, or fails with the given message; a single
        // idle could run before the view model's network answer arrives.
        idleUntil("the screen did not get there") { address.text.startsWith("Central Market") }
        assertEquals("Central Market, 12 Jalan Hang Kasturi, Kuala Lumpur", address.text.toString())

        screen.findViewById<View>(R.id.confirm_location_hw).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The fragment returns the confirmed point as a LatLng parcelable under USER_LOCATION; the
        // !! makes a missing extra fail the test here.
        val confirmed = shadowOf(screen).resultIntent.getParcelableExtra<LatLng>(LocationConfirmFragmentHw.USER_LOCATION)!!
        assertEquals(listOf(3.1458, 101.6950), listOf(confirmed.latitude, confirmed.longitude))

        // The order form that asked for it (the deliver tab's CUserDeliveryFragment, request 10004) gets
        // the confirmed point and keeps it for the order it submits.
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0123200811"))
        // The form is given a signed-in user and a default deliver address before it is built, so
        // it opens as it would for a real consumer.
        DefaultAddressSupplier.setDefaultDeliverAddress(AddressData("Aina", "0123200811", "0123200811", "MY", "14", "1401", "140101",
            "Kuala Lumpur", "Kuala Lumpur", "Chow Kit", "12 Jalan Hang Kasturi", "50050", false, true))
        val form = Robolectric.buildActivity(FillOrderActivity::class.java, Intent(app, FillOrderActivity::class.java)
            .putExtra("fragment_class_name", CUserDeliveryFragment::class.java.canonicalName)).setup().get()
        // single() fails if the form holds no CUserDeliveryFragment or more than one, so the
        // result reaches exactly one fragment.
        form.supportFragmentManager.fragments.filterIsInstance<CUserDeliveryFragment>().single()
            .onActivityResult(10004, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        // The profile stores text: 101.6950 comes back as "101.695" because the double's string
        // form drops the trailing zero, while 3.1458 is unchanged.
        assertEquals(listOf("3.1458", "101.695"), listOf("order_lat", "order_lng").map(AppProfileUtils::getCustomAppProfile))

        // A point the lookup knows nothing about: the server's refusal is shown, the given address stays.
        val far = open(AddressGps(3.8077, 103.3260))
        // A failed lookup shows up only as a toast, so the wait watches the latest toast text
        // rather than the address view.
        idleUntil("the screen did not get there") { ShadowToast.getTextOfLatestToast() == "No address was found at this point" }
        assertEquals("12 Jalan Hang Kasturi Kuala Lumpur 50050", far.findViewById<TextView>(R.id.location_address_hw).text.toString())
    }
}
