package app.location.legacy

import com.google.android.gms.location.LocationResult
import com.huawei.hms.location.LocationCallback

/**
 * The listener of the legacy updater, used by the Google map screens: the location kit's results are
 * handed on as the maps' LocationResult, plus the two ends of a request that brings none.
 */
abstract class LocationUpdateCallback : LocationCallback() {
    open fun onLocationFail() {}

    open fun onLocationInterrupted() {}

    override fun onLocationResult(locationResult: com.huawei.hms.location.LocationResult?) {
        onLocationResult(locationResult?.let { LocationResult.create(it.locations) })
    }

    open fun onLocationResult(locationResult: LocationResult?) {}
}
