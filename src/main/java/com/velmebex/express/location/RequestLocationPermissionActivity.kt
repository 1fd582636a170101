package com.velmebex.express.location

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.velmebex.core.activity.BaseActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * Shows the location page named by the extra fragment_class_name (the params Bundle as its
 * arguments) and, on first start, asks for the location permission when the app holds neither
 * fine nor coarse location. The page sets the activity's result.
 */
@AndroidEntryPoint(BaseActivity::class)
class RequestLocationPermissionActivity : Hilt_RequestLocationPermissionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null && LOCATION_PERMISSIONS.none {
                ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
            }) {
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION)
        }
    }

    companion object {
        private const val REQUEST_LOCATION_PERMISSION = 0x1002
        private val LOCATION_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }
}
