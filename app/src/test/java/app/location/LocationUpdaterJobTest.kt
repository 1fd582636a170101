/*
 * Checks the location updaters against the DevicePosition hook on the HMS path. The legacy service
 * delivers one fix to a callback that stops itself, stays silent for that stopped callback, and
 * answers a fresh request with the new position. The newer updater reports failure and no fix when
 * no position is set. The After hook clears the position so one test's fix never reaches the
 * other.
 */
package app.location

import android.app.Activity
import android.location.Location
import android.os.Looper
import app.location.legacy.LocationUpdateService
import com.google.android.gms.location.LocationResult
import com.huawei.hms.location.DevicePosition
import com.velmebex.core.app.ExpressApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job: the location the map screens confirm comes from the location updaters (the Huawei kit path). */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class LocationUpdaterJobTest {

    @After
    fun locationOff() = DevicePosition.clear()

    @Test
    fun mapScreensGetTheDevicePositionOnce() {
        DevicePosition.set(3.1478, 101.6953)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = LocationUpdateService()
        val fixes = ArrayList<Location>()
        val callback = object : app.location.legacy.LocationUpdateCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // As the map screens do: one fix, then stop.
                service.stopLocationUpdate(this)
                locationResult?.locations?.let { fixes.addAll(it) }
            }
        }

        service.startLocationUpdate(activity, callback)
        // Nothing reaches the fixes list until the main looper is idled, which runs the delivery
        // of the request's result.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, fixes.size)
        assertEquals(3.1478, fixes[0].latitude, 1e-9)
        assertEquals(101.6953, fixes[0].longitude, 1e-9)

        // The position moved; a stopped callback hears nothing more, a new request gets the new place.
        DevicePosition.set(5.4141, 100.3288)
        shadowOf(Looper.getMainLooper()).idle()
        // Still one fix: the callback removed itself, so the move is not delivered.
        assertEquals(1, fixes.size)
        // The same callback object is registered again after being stopped; its new fix lands at
        // index 1.
        service.startLocationUpdate(activity, callback)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5.4141, fixes[1].latitude, 1e-9)
    }

    @Test
    fun locationOffEndsTheRequestAsFailed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var failed = false
        var fix: Location? = null
        // This is the non-legacy LocationUpdateCallback, whose result type is the HMS
        // LocationResult rather than the Google one.
        val callback = object : LocationUpdateCallback() {
            override fun onLocationFail() {
                failed = true
            }

            override fun onLocationResult(locationResult: com.huawei.hms.location.LocationResult?) {
                fix = locationResult?.lastLocation
            }
        }

        // No position was set in this test, so the request ends in onLocationFail and the result
        // callback leaves fix null.
        LocationUpdater().startLocationUpdate(activity, callback)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(failed)
        assertNull(fix)
    }
}
