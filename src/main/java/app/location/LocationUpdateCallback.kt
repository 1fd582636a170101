package app.location

import com.huawei.hms.location.LocationCallback

/**
 * The listener of LocationUpdater: the location kit's results, plus the two ends of a request that
 * brings none (it failed, or the user is asked to change the location settings).
 */
abstract class LocationUpdateCallback : LocationCallback() {
    open fun onLocationFail() {}

    open fun onLocationInterrupted() {}
}
