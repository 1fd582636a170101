/*
 * Lets the user pick a pickup point on a Huawei map and returns the chosen address to the previous
 * screen. A fixed, animated pin sits over the map. Each time the camera settles, a debounced
 * lookup converts the screen point under the pin's tip to coordinates and asks
 * FlashLocationViewModel for the address. The observer stores the first result, drops a titled
 * marker at mLocation and restores the debounce listener. Tapping the marker's info window returns
 * the address together with usage counters. The address can also come from the device's last
 * location or from SearchAddressFragmentHw through onFragmentResult. The map calls need onMapReady
 * to run first, because mMap is set there.
 */
package com.velmebex.common.call

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.velmebex.common.FlashLocationViewModel
import com.velmebex.common.location.NewCoordinateData
import com.velmebex.common.location.NewCoordinateRequestBody
import com.velmebex.core.app.ExpressApplication
import com.velmebex.enterpriseuser.task.FormattedAddressData
import com.velmebex.express.base.ui.location.LocationPermissionHelper
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.placeorder.GoogleMapsTotal
import com.huawei.hms.location.LocationServices
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.OnMapReadyCallback
import com.huawei.hms.maps.SupportMapFragment
import com.huawei.hms.maps.model.BitmapDescriptorFactory
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.Marker
import com.huawei.hms.maps.model.MarkerOptions
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_confirm_pickup_location_hw.*
import org.jetbrains.anko.alert
import result.onSuccess
import toast.ToastUtils

/**
 * Hilt-injected fragment that also receives map callbacks; onMapReady fires after getMapAsync in
 * onViewPrepared.
 */
@AndroidEntryPoint(com.velmebex.express.base.ui.location.LocationBaseFragment::class)
class SearchLocationFragmentHw : Hilt_SearchLocationFragmentHw(), OnMapReadyCallback {

    /**
     * REQUEST_CODE_LOCATION links startForResult to the branch in onFragmentResult. DEFAULT_ZOOM
     * is only used as DEFAULT_ZOOM - 2, which is zoom 15.
     */
    companion object {
        const val SELECTED_ADDRESS = "selected_address"
        const val REQUEST_CODE_LOCATION = 0x111
        private const val DEFAULT_ZOOM = 17
    }

    /**
     * Assigned only in onMapReady; enableLocation and getDeviceLocation throw if they run before
     * that.
     */
    private lateinit var mMap: HuaweiMap
    private var mMapFragment: SupportMapFragment? = null
    /**
     * Coordinate of the latest lookup or search result; marker placement dereferences it with !!,
     * so it is written before any marker is added.
     */
    private var mLocation: LatLng? = null
    /**
     * At most one marker exists: it is removed before a new one is added and whenever the camera
     * starts moving.
     */
    private var mMarker: Marker? = null

    /**
     * Address handed back when the info window is tapped; replaced by every successful lookup and
     * by every search result that carries an address.
     */
    private var mFormattedAddressData: FormattedAddressData? = null

    //<editor-fold desc="google map size">
    private var mGoogleMapsTotal: GoogleMapsTotal? = null
    /**
     * Counters received from the search screen; copied into every outgoing result, with 0 used
     * when they are missing.
     */
    private var mSizeGoogleMapsTotal: GoogleMapsTotal? = null
    /**
     * Counts successful coordinate responses, including those with an empty list, and is sent back
     * as api_total.
     */
    private var mapsTotal: Int = 0
    //</editor-fold>

    private val delayMillis = 1250L

    /**
     * Posting on the main looper lets the delayed lookup touch the map and views.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Lazy so that the same Runnable instance is both posted and removed. Passing null makes
     * geoLocation read the pin position.
     */
    private val inputChecker by lazy {
        Runnable {
            geoLocation(null)
        }
    }

    protected val flashLocationViewModel by viewModels<FlashLocationViewModel>()

    override fun getLayoutRes(): Int =
        R.layout.fragment_confirm_pickup_location_hw

    protected var sourceType: String = "3"
    protected var source: String = "app_android_createOrder"

    /**
     * Reuses the back button's click handler so that a system back also returns the counters
     * before popping.
     */
    override fun onBackPressedSupport(): Boolean {
        titleBar.back.performClick()
        return true
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        arguments?.let {
            source = it.getString("source", "app_android_createOrder")
            sourceType = it.getString("sourceType", "3")
        }
        // Only shows a prompt; the map still loads whether or not location is on.
        locationServiceOpen()
        mMapFragment =
            childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        mMapFragment?.getMapAsync(this)
        searchView.setOnClickListener {
            val searchAddressFragment =
                SearchAddressFragmentHw().apply {
                    this.title = this@SearchLocationFragmentHw._mActivity?.getString(R.string.pickupAddress) ?: ""
                    msource = source
                    msourceType = sourceType
                }
            // The selection comes back through onFragmentResult under REQUEST_CODE_LOCATION.
            startForResult(searchAddressFragment, REQUEST_CODE_LOCATION)
        }
        titleBar.back.setOnClickListener {
            val data = Bundle()
            // Builds a fresh counter object from mapsTotal and the search counters; only_maps_size
            // marks a result that carries no address.
            mGoogleMapsTotal = GoogleMapsTotal()
            mGoogleMapsTotal?.api_total = mapsTotal
            mGoogleMapsTotal?.session_total = mSizeGoogleMapsTotal?.session_total ?: 0
            mGoogleMapsTotal?.place_detail_total =
                mSizeGoogleMapsTotal?.place_detail_total ?: 0
            mGoogleMapsTotal?.search_session_token =
                mSizeGoogleMapsTotal?.search_session_token
            data.putSerializable("maps_size", mGoogleMapsTotal)
            data.putBoolean("only_maps_size", true)
            setFragmentResult(
                Activity.RESULT_OK, data
            )
            pop()
        }

        // Only the first item of a success is used. An empty list is still counted but changes
        // nothing else.
        flashLocationViewModel.newGetCoordinate.observe(this, ResultObserver {
            it.onSuccess { _, _, data ->
                mapsTotal++
                val coorData = data.firstOrNull() ?: return@onSuccess
                mFormattedAddressData = FormattedAddressData(
                    coorData.lat,
                    coorData.lng,
                    coorData.detailAddress,
                    coorData.postalCode,
                    coorData.countryCode,
                    coorData.countryName
                )
                val title: String = mFormattedAddressData?.formattedAddress ?: ""
                // A one-shot idle listener, installed before moveCamera so the idle that follows
                // places the marker. It then reinstalls the debounce listener; without that, later
                // drags would no longer trigger lookups.
                mMap.setOnCameraIdleListener {
                    mMarker?.remove()
                    mMarker = mMap.addMarker(
                        MarkerOptions()
                            .icon(
                                BitmapDescriptorFactory.fromResource(R.drawable.map_mark)
                            )
                            .title(title)
                            .position(
                                mLocation!!
                            )
                    )
                    mMarker?.showInfoWindow()
                    // Hides the animated pin while the static marker shows the same point.
                    mapMarkerView?.visibility =
                        View.INVISIBLE
                    resetOnCameraIdleListener()
                }
                mMap.moveCamera(
                    CameraUpdateFactory.newLatLng(
                        mLocation
                    )
                )
            }
        })
    }

    /**
     * Looks up the address under the map marker once the camera has been idle for [delayMillis].
     */
    private fun resetOnCameraIdleListener() {
        // Every idle cancels the pending lookup and restarts the 1250 ms timer. Two stops 500 ms
        // apart give one lookup, 1250 ms after the second stop.
        mMap.setOnCameraIdleListener {
            mHandler.removeCallbacks(inputChecker)
            mHandler.postDelayed(
                inputChecker,
                delayMillis
            )
        }
    }

    /**
     * Permission is assumed to have been checked by the caller.
     */
    @SuppressLint("MissingPermission")
    private fun getDeviceLocation() {
        // The map has to be ready before the device location is used
        if (!::mMap.isInitialized) {
            throw UninitializedPropertyAccessException("lateinit property mMap has not been initialized")
        }
        // The last known location is used, not a fresh fix. A null result does nothing, and a
        // non-null one starts a lookup whose observer moves the camera there.
        LocationServices.getFusedLocationProviderClient(
            ExpressApplication.instance()
        )
            .lastLocation.addOnSuccessListener {
                if (it == null) {
                    return@addOnSuccessListener
                }
                val currentLocation = LatLng(
                    it.latitude,
                    it.longitude
                )
                geoLocation(currentLocation)
            }
            .addOnFailureListener {
                // The synthetic view is null once the view is gone, so no toast is shown then.
                if (titleBar == null) {
                    return@addOnFailureListener
                }
                if (it != null) {
                    it.message?.let { msg ->
                        ToastUtils.userToast(
                            this,
                            msg
                        )
                    }
                }
            }
    }

    /**
     * mMap is assigned before the view check, so a later requestLocation finds it initialized even
     * if setup stops early.
     */
    override fun onMapReady(googleMap: HuaweiMap?) {
        if (googleMap == null) return
        mMap = googleMap
        if (mapMarkerView == null) {
            return
        }
        searchView.visibility =
            View.VISIBLE
        // Returning false keeps the map's default my-location button behaviour.
        mMap.setOnMyLocationButtonClickListener { false }
        mMap.moveCamera(
            CameraUpdateFactory.zoomTo(
                DEFAULT_ZOOM.toFloat() - 2
            )
        )

        // getInfoWindow always returns a view, so the whole window is custom and getInfoContents
        // is not used.
        mMap.setInfoWindowAdapter(object : HuaweiMap.InfoWindowAdapter {
            override fun getInfoContents(marker: Marker?): Nothing? {
                return null
            }

            override fun getInfoWindow(marker: Marker?): View {
                @SuppressLint("InflateParams") val view =
                    LayoutInflater.from(_mActivity)
                        .inflate(
                            R.layout.view_map_marker,
                            null
                        )
                // Caps the title width at four fifths of the screen; a 1080 px wide display gives
                // 864 px.
                val maxWidth = view.resources.displayMetrics.widthPixels * 4 / 5
                val tv = view.findViewById<TextView>(android.R.id.text1)
                tv.maxWidth = maxWidth
                tv.text = marker?.title
                return view
            }
        })

        // The address is accepted only when its country code equals the R.string.country resource.
        // Otherwise, including when no address has been looked up yet, a not-in-service toast is
        // shown.
        mMap.setOnInfoWindowClickListener {
            if (mFormattedAddressData != null && mFormattedAddressData?.mCountryCode == getString(
                    R.string.country
                )
            ) {
                val data = Bundle()
                mGoogleMapsTotal = GoogleMapsTotal()
                mGoogleMapsTotal?.api_total = mapsTotal
                mGoogleMapsTotal?.session_total = mSizeGoogleMapsTotal?.session_total ?: 0
                mGoogleMapsTotal?.place_detail_total =
                    mSizeGoogleMapsTotal?.place_detail_total ?: 0
                mGoogleMapsTotal?.search_session_token =
                    mSizeGoogleMapsTotal?.search_session_token
                data.putSerializable("selected_address", mFormattedAddressData)
                data.putSerializable("maps_size", mGoogleMapsTotal)
                setFragmentResult(
                    Activity.RESULT_OK, data
                )
                pop()
            } else {
                ToastUtils.userToast(
                    this,
                    R.string.notInService
                )
            }

        }

        // Any camera movement clears the marker and shows the pin again, restarting its frame
        // animation. The drawable must be an AnimationDrawable or the cast throws.
        mMap.setOnCameraMoveStartedListener {
            mMarker?.remove()
            mapMarkerView?.visibility =
                View.VISIBLE
            (mapMarkerView
                .drawable as AnimationDrawable).start()
        }
        // Installs the debounce listener that drives lookups after each drag.
        resetOnCameraIdleListener()

        // Permission handling can end in requestLocation or in one of the denial callbacks below.
        LocationPermissionHelper.requestLocationWithPermissionCheck(this)
    }

    /**
     * enableLocation must run first because both methods require mMap.
     */
    override fun requestLocation() {
        enableLocation()
        getDeviceLocation()
    }

    /**
     * With null, the pin's bottom centre, where its tip sits, is projected to map coordinates. For
     * example, left 500, measuredWidth 40 and bottom 900 give Point(520, 900). A null projection
     * skips the request.
     */
    private fun geoLocation(latLng: LatLng?) {
        if (latLng == null) {
            val marker = mapMarkerView
            val relativePosition =
                Point(
                    marker.left + marker.measuredWidth / 2,
                    marker.bottom
                )
            mLocation =
                mMap.projection.fromScreenLocation(relativePosition)
            if (mLocation == null) {
                return
            }
        } else {
            mLocation = latLng
        }
        val locationData =
            NewCoordinateRequestBody(
                mLocation!!.latitude,
                mLocation!!.longitude,
                sourceType,
                source
            )
        // The answer arrives asynchronously in the newGetCoordinate observer set up in
        // onViewPrepared.
        flashLocationViewModel.newGetCoordinate(locationData)
    }

    /**
     * The search counters are replaced on every OK result, even one without an address. The
     * address comes straight from the search screen without a lookup, so mapsTotal is not
     * incremented.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        when (requestCode) {
            REQUEST_CODE_LOCATION -> if (resultCode == Activity.RESULT_OK) {
                val selectedAddress =
                    data?.getSerializable("selected_address") as? NewCoordinateData
                mSizeGoogleMapsTotal =
                    data?.getSerializable("maps_size") as? GoogleMapsTotal
                if (selectedAddress != null) {
                    mFormattedAddressData =
                        FormattedAddressData(
                            selectedAddress.lat,
                            selectedAddress.lng,
                            selectedAddress.detailAddress,
                            selectedAddress.postalCode,
                            selectedAddress.countryCode,
                            selectedAddress.countryName
                        )
                    // Same one-shot idle pattern as the observer. It reads mLocation when it
                    // fires, so assigning mLocation below still takes effect.
                    mMap.setOnCameraIdleListener {
                        mMarker?.remove()
                        mMarker = mMap.addMarker(
                            MarkerOptions()
                                .icon(
                                    BitmapDescriptorFactory.fromResource(R.drawable.map_mark)
                                )
                                .title(
                                    mFormattedAddressData?.formattedAddress ?: ""
                                )
                                .position(
                                    mLocation!!
                                )
                        )
                        mMarker?.showInfoWindow()
                        mapMarkerView?.visibility =
                            View.INVISIBLE
                        resetOnCameraIdleListener()
                    }
                    mLocation = LatLng(
                        selectedAddress.lat,
                        selectedAddress.lng
                    )
                    mMap.moveCamera(
                        CameraUpdateFactory.newLatLng(
                            mLocation
                        )
                    )
                }
            }
        }
    }

    /**
     * Either fine or coarse permission is enough to turn on the my-location layer.
     */
    private fun enableLocation() {
        // The map has to be ready before the location layer is enabled
        if (!::mMap.isInitialized) {
            throw UninitializedPropertyAccessException("lateinit property mMap has not been initialized")
        }
        if (ContextCompat.checkSelfPermission(
                ExpressApplication.instance(),
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                ExpressApplication.instance(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            mMap.isMyLocationEnabled = true
            // The button is found by its view tag; if it is not found, nothing is moved. Dropping
            // ALIGN_PARENT_TOP and adding CENTER_VERTICAL centres the button vertically.
            val locationButton =
                ((mMapFragment?.view as? ViewGroup)?.findViewWithTag<View>(
                    "GoogleMapMyLocationButton"
                )?.layoutParams as? RelativeLayout.LayoutParams)
            locationButton?.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
            locationButton?.addRule(RelativeLayout.CENTER_VERTICAL)
        }
    }

    private fun isLocationEnabled(): Boolean {
        val isAvailable = try {
            // Any mode other than LOCATION_MODE_OFF counts as enabled; a missing setting counts as
            // disabled.
            Settings.Secure.getInt(_mActivity.contentResolver, Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            false
        }
        return isAvailable
    }

    private fun locationServiceOpen() {
        // The positive button opens the system location settings; cancel only dismisses the
        // dialog.
        if (!isLocationEnabled()) requireActivity().alert(
            getString(R.string.hintOpenLocation)
        ) {
            positiveButton(
                R.string.openLocation
            ) {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            negativeButton(
                R.string.cancel
            ) {
            }
        }.show()
    }

    /**
     * Denying location in either way closes the whole hosting activity, not just this fragment.
     */
    override fun onDeviceLocationPermissionDenied() {
        _mActivity.finish()
    }

    override fun onAppLocationPermissionDenied() {
        _mActivity.finish()
    }

    /**
     * Removes a pending lookup so it does not run after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mHandler.removeCallbacks(inputChecker)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
