package com.velmebex.express.base.ui.location

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Asks for the location permission on behalf of a [LocationBaseFragment]: with fine or coarse
 * location already granted the fragment's requestLocation() runs at once, otherwise the system asks
 * and the fragment's onRequestPermissionsResult answers under [REQUEST_LOCATION].
 */
object LocationPermissionHelper {
    const val REQUEST_LOCATION = 0x4C43

    private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    fun requestLocationWithPermissionCheck(fragment: LocationBaseFragment) {
        val context = fragment.requireContext()
        if (PERMISSIONS.any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            fragment.requestLocation()
        } else {
            fragment.requestPermissions(PERMISSIONS, REQUEST_LOCATION)
        }
    }
}

/** Runs requestLocation() once the location permission is held (see [LocationPermissionHelper]). */
fun LocationBaseFragment.requestLocationWithPermissionCheck() = LocationPermissionHelper.requestLocationWithPermissionCheck(this)
