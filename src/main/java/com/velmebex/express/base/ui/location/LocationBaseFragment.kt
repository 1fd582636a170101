package com.velmebex.express.base.ui.location

import android.content.pm.PackageManager
import com.velmebex.core.fragment.BaseFragment

/**
 * Base of the screens that use the device location (the home tab's branch finder, the pickup map
 * search). [requestLocation] runs once the location permission is held; asking through
 * [LocationPermissionHelper] first requests it when it is not. A refusal calls
 * [onAppLocationPermissionDenied], a refusal with "don't ask again" [onDeviceLocationPermissionDenied].
 */
abstract class LocationBaseFragment : BaseFragment() {

    /** Runs with the location permission held. */
    open fun requestLocation() {}

    /** The user refused the location permission this time. */
    open fun onAppLocationPermissionDenied() {}

    /** The user refused the location permission for good; only the system settings can grant it now. */
    open fun onDeviceLocationPermissionDenied() {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != LocationPermissionHelper.REQUEST_LOCATION) return
        when {
            grantResults.isNotEmpty() && grantResults.any { it == PackageManager.PERMISSION_GRANTED } -> requestLocation()
            permissions.none { shouldShowRequestPermissionRationale(it) } -> onDeviceLocationPermissionDenied()
            else -> onAppLocationPermissionDenied()
        }
    }
}
