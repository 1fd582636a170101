/*
 * Starts HMS fused location updates only after the device's location settings pass a check against
 * a high-accuracy request. startLocationUpdate builds the request and hands it to the settings
 * client. On success, onSettingsChecked registers the caller's callback with the fused client. On
 * failure, onSettingsCheckFailed either opens the system resolution dialog or reports failure. The
 * fused client is created once per instance in init, and stopLocationUpdate removes updates for
 * whichever callback object it is given.
 */
package app.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import com.velmebex.core.app.ExpressApplication
import com.huawei.hms.common.ApiException
import com.huawei.hms.common.ResolvableApiException
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationServices
import com.huawei.hms.location.LocationSettingsRequest
import com.huawei.hms.location.LocationSettingsResponse
import com.huawei.hms.location.LocationSettingsStatusCodes

class LocationUpdater {
    companion object {
        /**
         * Request code for startResolutionForResult; the activity's onActivityResult receives it
         * once the user answers the location-settings dialog.
         */
        const val REQUEST_CODE_RESOLUTION: Int = 273
        /**
         * Request code used when opening this app's system details screen from
         * startAppSettingPage.
         */
        const val REQUEST_CODE_SETTINGS: Int = 274

        /**
         * 跳转到应用详情设置页
         */
        fun startAppSettingPage(activity: Activity) {
            // ActivityNotFoundException is only printed, so if no activity handles the action the
            // call returns silently.
            try {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // A package: URI built from the activity's own package name selects this app's
                // details screen rather than a generic settings page.
                val uri = Uri.fromParts("package", activity.packageName, null)
                intent.data = uri
                activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Set in init; every use goes through ?., so if it were null both start and stop would
     * silently do nothing.
     */
    private var fusedClient: FusedLocationProviderClient? = null

    /**
     * 创建定位请求类
     */
    private fun createLocationRequest(): LocationRequest {
        return LocationRequest().apply {
            // With 10000 ms here and 5000 ms as the fastest interval, fixes normally arrive about
            // every 10 s but may come as often as every 5 s.
            this.interval = 10000 // 定位请求的间隔时间
            this.fastestInterval = 5000 // 定位请求的最短间隔时间
            this.priority = LocationRequest.PRIORITY_HIGH_ACCURACY // 定位请求的优先级
        }
    }

    init {
        // Built from the application instance rather than an activity, so the client is not tied
        // to the activity passed to startLocationUpdate.
        fusedClient = LocationServices.getFusedLocationProviderClient(ExpressApplication.instance())
    }

    /**
     * Runs only after the settings check succeeds; the response argument is not read.
     */
    private fun onSettingsChecked(
        locationRequest: LocationRequest,
        locationCallback: LocationUpdateCallback,
        response: LocationSettingsResponse?
    ) {
        fusedClient?.apply {
            // Updates are delivered on the main looper, so the callback's methods run on the UI
            // thread.
            requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())?.run {
                addOnSuccessListener { void: Void? ->
                    onUpdatesStarted(
                        void
                    )
                }?.addOnFailureListener { exception: Exception ->
                    onUpdatesFailed(
                        locationCallback,
                        exception
                    )
                }
            }
        }
    }

    private fun onUpdatesStarted(void: Void?) {
        // 位置信息请求成功时，不会有任何事件发生
    }

    /**
     * The exception is dropped; the callback only learns that starting updates failed, not why.
     */
    private fun onUpdatesFailed(locationCallback: LocationUpdateCallback, exception: Exception) {
        locationCallback.onLocationFail()
    }

    private fun onSettingsCheckFailed(
        locationCallback: LocationUpdateCallback,
        activity: Activity,
        exception: Exception
    ) {
        // Branches on the HMS status code; codes other than the two handled below are ignored and
        // the callback hears nothing.
        when ((exception as ApiException).statusCode) {
            /**
             *  位置信息提交请求失败
             *  需要用户解决无法满足的定位请求设置
             */
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                // The callback is told of the interruption before the dialog opens; nothing here
                // restarts updates after the user answers, so startLocationUpdate has to be called
                // again.
                locationCallback.onLocationInterrupted()
                // A SendIntentException while launching the dialog is swallowed, leaving the
                // callback only with the interrupted notice.
                try {
                    val rae: ResolvableApiException = exception as ResolvableApiException
                    rae.startResolutionForResult(activity, REQUEST_CODE_RESOLUTION)
                } catch (sie: IntentSender.SendIntentException) {
                }
            }
            /**
             *  位置信息提交请求未设置
             *  无法制定解决措施
             */
            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> locationCallback.onLocationFail()
            else -> {
            }
        }
    }

    /**
     * The permission lint check is suppressed, so the caller must already hold location permission
     * before calling.
     */
    @SuppressLint("MissingPermission")
    fun startLocationUpdate(activity: Activity, locationCallback: LocationUpdateCallback) {
        // A finishing activity cannot host a resolution dialog, so nothing starts and the callback
        // is never called.
        if (activity.isFinishing) {
            return
        }
        val locationRequest: LocationRequest = this.createLocationRequest()
        val builder: LocationSettingsRequest.Builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        val settingsRequest: LocationSettingsRequest = builder.build()
        // The same locationRequest object is captured for the success listener, so the settings
        // check and the later subscription use identical parameters.
        LocationServices.getSettingsClient(activity)
            .checkLocationSettings(settingsRequest)
            .addOnSuccessListener { response: LocationSettingsResponse? ->
                onSettingsChecked(
                    locationRequest,
                    locationCallback,
                    response
                )
            }
            .addOnFailureListener { exception: Exception ->
                onSettingsCheckFailed(
                    locationCallback,
                    activity,
                    exception
                )
            }
    }

    /**
     * 停止任务
     */
    fun stopLocationUpdate(locationCallback: LocationUpdateCallback) {
        // Stops updates for the given callback object, so pass the same instance that was given to
        // startLocationUpdate.
        fusedClient?.removeLocationUpdates(locationCallback)
    }
}
