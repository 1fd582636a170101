/*
 * Lets the user confirm a point on a Google map and hands it back to the hosting activity as an
 * activity result. Once the map is ready, the start point comes either from an AddressGps in the
 * arguments or from a one-shot device fix. Each chosen point goes to FlashLocationViewModel for a
 * coordinate lookup, and the first hit becomes a titled marker. Dragging swaps that marker for a
 * fixed centre pin, and once the camera settles, a 1250 ms debounced check reads the coordinate
 * under the pin and looks it up again. Both exits report lookup counters in a GoogleMapsTotal, and
 * only the confirm button adds the selected LatLng.
 */
package com.velmebex.express.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.velmebex.common.FlashLocationViewModel
import com.velmebex.common.call.SearchAddressFragment
import com.velmebex.common.location.AddressGps
import com.velmebex.common.location.NewCoordinateData
import com.velmebex.common.location.NewCoordinateRequestBody
import com.velmebex.core.app.ExpressApplication
import com.velmebex.enterpriseuser.task.FormattedAddressData
import com.velmebex.express.base.ui.location.LocationPermissionHelper
import com.velmebex.express.base.ui.location.LocationBaseFragment as BaseMapFragment
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.placeorder.GoogleMapsTotal
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import dagger.hilt.android.AndroidEntryPoint
import toast.ToastUtils
import kotlinx.android.synthetic.main.fragment_location_with_map.*
import result.onSuccess
import app.location.legacy.LocationUpdateCallback
import app.location.legacy.LocationUpdateService

@AndroidEntryPoint(BaseMapFragment::class)
class LocationConfirmFragment : Hilt_LocationConfirmFragment(), OnMapReadyCallback, PlaceSelectionListener {
    /**
     * Keys for the returned location extra and the incoming default-address argument, plus the
     * request code that pairs openSearchAddress with onFragmentResult.
     */
    companion object {
        val USER_LOCATION = "user_location"
        const val SOURCE_GPS = "src_gps"
        val DEFAULT_ADDRESS_NAME = "default_address"
        val REQUEST_CODE_LOCATION = 0x1001
    }

    /**
     * Titled marker for the last resolved address; it is removed before each new one is added and
     * whenever the camera starts moving.
     */
    private var marker: Marker? = null
    private var addressGps: AddressGps? = null
    private var mapsTotal: GoogleMapsTotal? = null
    private var mapFragment: SupportMapFragment? = null
    private var googleMap: GoogleMap? = null
    /**
     * Point most recently chosen by any route; the marker code reads it and confirm returns it. A
     * failed or interrupted device fix clears it.
     */
    private var selectedLatLng: LatLng? = null
    /**
     * Counters received back from the search screen, carried into the result on either exit.
     */
    private var previousMapsTotal: GoogleMapsTotal? = null
    /**
     * Incremented on every successful lookup response, including an empty list, and reported as
     * api_total.
     */
    private var apiCount = 0
    /**
     * Used only by onPlaceSelected; onMapReady zooms to 17 instead.
     */
    private val zoomLevel = 15

    /**
     * The current device-location callback; getDeviceLocation replaces it on each call and onPause
     * stops it.
     */
    private var locationCallback: LocationUpdateCallback? = null
    private val locationUpdater = LocationUpdateService()

    /**
     * Turns on the my-location layer first, then chooses the starting point; both steps do nothing
     * until onMapReady has stored the map.
     */
    override fun requestLocation() {
        enableLocation()
        resolveLocation()
    }

    private fun enableLocation() {
        if (googleMap != null) {
            val coarseLocation = ContextCompat.checkSelfPermission(ExpressApplication.instance(), Manifest.permission.ACCESS_COARSE_LOCATION)
            val fineLocation = ContextCompat.checkSelfPermission(ExpressApplication.instance(), Manifest.permission.ACCESS_FINE_LOCATION)
            // Either location permission is enough for the my-location layer.
            if (coarseLocation == PackageManager.PERMISSION_GRANTED || fineLocation == PackageManager.PERMISSION_GRANTED) {
                googleMap?.isMyLocationEnabled = true
                // The built-in my-location button is found by its tag inside the map fragment's
                // view; if the button or its RelativeLayout params are missing, nothing is moved.
                val locationButton = (mapFragment?.view as? ViewGroup)?.findViewWithTag<View>("GoogleMapMyLocationButton")

                val paramLayoutButton = locationButton?.layoutParams as? RelativeLayout.LayoutParams

                paramLayoutButton?.apply {
                    // Passing 0 clears the top alignment, so the button ends up centred
                    // vertically.
                    addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
            }
        }
    }

    protected val flashLocationViewModel: FlashLocationViewModel by viewModels()

    override fun getLayoutRes(): Int = R.layout.fragment_location_with_map

    /**
     * A default address from the arguments wins over the device position; a missing lat or lng
     * falls back to 0.0.
     */
    private fun resolveLocation() {
        if (googleMap == null) return
        if (addressGps == null) {
            getDeviceLocation()
        } else {
            geoLocation(LatLng(addressGps?.lat ?: 0.0, addressGps?.lng ?: 0.0))
        }
    }

    private fun geoLocation(latLng: LatLng?) {
        if (latLng == null) {
            // With no point given, reads the map coordinate under the centre pin's tip, the
            // bottom-centre of mapMarkerView: left 500, width 80 and bottom 900 give the screen
            // point (540, 900).
            val point = Point((mapMarkerView.left + mapMarkerView.measuredWidth / 2), mapMarkerView.bottom)
            selectedLatLng = googleMap?.projection?.fromScreenLocation(point)
            // If the projection yields nothing, no lookup is sent and confirm is left as it was.
            if (selectedLatLng == null) return
        } else {
            selectedLatLng = latLng
        }
        confirmBtn?.isEnabled = true
        // The answer arrives through the observer set up in onViewPrepared, which places the
        // marker.
        selectedLatLng?.let { latLng ->
            flashLocationViewModel.newGetCoordinate(
                NewCoordinateRequestBody(
                    latLng.latitude,
                    latLng.longitude,
                    sourceType,
                    source
                )
            )
        }
    }

    @SuppressLint("MissingPermission")
    private fun getDeviceLocation() {
        // Stops the earlier callback so it does not keep delivering alongside the new one.
        locationCallback?.let { callback ->
            locationUpdater.stopLocationUpdate(callback)
        }

        locationCallback =
            object : LocationUpdateCallback() {
                override fun onLocationFail() {
                    selectedLatLng = null
                    ToastUtils.userToast(this@LocationConfirmFragment, resources.getString(R.string.location_is_fail))
                    locationUpdater.stopLocationUpdate(this)
                }

                override fun onLocationInterrupted() {
                    selectedLatLng = null
                    locationUpdater.stopLocationUpdate(this)
                }

                // Only the first fix is used: updates stop at once, and a null or empty list
                // leaves the state unchanged.
                override fun onLocationResult(locationResult: LocationResult?) {
                    super.onLocationResult(locationResult)
                    locationUpdater.stopLocationUpdate(this)
                    locationResult?.apply {
                        locations?.takeIf { it.isNotEmpty() }?.let {
                            confirmBtn?.isEnabled = true
                            geoLocation(LatLng(it[0].latitude, it[0].longitude))
                        }
                    }
                }
            }

        locationUpdater.startLocationUpdate(_mActivity, locationCallback!!)
    }

    /**
     * Shows an address picked on the search screen as a titled marker at selectedLatLng and hides
     * the centre pin, so selectedLatLng must be set before the camera idles.
     */
    private fun showAddressMarker(addressData: FormattedAddressData) {
        marker?.remove()

        // 标签
        marker = googleMap?.addMarker(
            MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource((R.drawable.location_marker_small)))
                .position(selectedLatLng!!)
                .title(addressData.formattedAddress)
        )
        marker?.showInfoWindow()
        mapMarkerView?.visibility = View.INVISIBLE
        confirmBtn?.isEnabled = true
        // Swaps this one-shot idle handler back to the debounced centre check, so the next drag
        // leads to a fresh lookup.
        resetOnCameraIdleListener()
    }

    /**
     * Runs whenever the camera starts moving. The fixed marker is dropped and the centre pin is
     * shown, so the pin tracks the map centre while dragging. A user-driven move disables confirm
     * until the centre has been read again.
     */
    private fun showMapMarker(reason: Int) {
        marker?.remove()
        mapMarkerView?.visibility = View.VISIBLE
        // Moves made by the app's own camera calls keep confirm enabled and the pending check
        // alive; gestures and map-control moves cancel the check and disable confirm until a new
        // point is read.
        if (reason != GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            handler.removeCallbacks(selectionCheck)
            confirmBtn.isEnabled = false
        }
    }

    /**
     * Back exit: returns only the counters, flagged with only_maps_size, and no location.
     */
    private fun finishWithMapsTotal(view: View?) {
        mapsTotal = GoogleMapsTotal()
        mapsTotal!!.api_total = apiCount
        // Counters not tracked here are copied from the search screen's result, or set to 0 if
        // none came back.
        mapsTotal!!.session_total = previousMapsTotal?.session_total ?: 0
        mapsTotal!!.place_detail_total = previousMapsTotal?.place_detail_total ?: 0
        mapsTotal!!.search_session_token = previousMapsTotal?.search_session_token

        _mActivity.setResult(
            Activity.RESULT_OK,
            Intent().apply {
                putExtra("maps_size", mapsTotal)
                putExtra("only_maps_size", true)
            }

        )
        _mActivity.finish()
    }

    /**
     * trigger when hitting the confirmation button
     * @param view
     */
    private fun finishWithLocation(view: View?) {
        mapsTotal = GoogleMapsTotal()
        mapsTotal!!.api_total = apiCount
        mapsTotal!!.session_total = previousMapsTotal?.session_total ?: 0
        mapsTotal!!.place_detail_total = previousMapsTotal?.place_detail_total ?: 0
        mapsTotal!!.search_session_token = previousMapsTotal?.search_session_token

        _mActivity.setResult(Activity.RESULT_OK, Intent().apply {
            // Confirm exit: besides the counters, returns selectedLatLng, which may be null after
            // a failed or interrupted device fix.
            putExtra(USER_LOCATION, selectedLatLng)
            putExtra("maps_size", mapsTotal)
        })
        _mActivity.finish()
    }

    private val handler = Handler(Looper.getMainLooper())
    private val inputDelayMillis = 1250L // 延迟时间

    private fun openSearchAddress(view: View?) {
        val fragment = SearchAddressFragment()
        // Title, source and sourceType go to the search screen; its answer returns in
        // onFragmentResult under REQUEST_CODE_LOCATION.
        fragment.title = _mActivity?.getString(R.string.confirm_location_short).orEmpty()
        fragment.msource = source
        fragment.msourceType = sourceType
        startForResult(
            fragment,
            REQUEST_CODE_LOCATION
        )
    }

    /**
     * One shared instance, so removeCallbacks in scheduleSelectionCheck, showMapMarker and
     * onDestroy cancels exactly what was posted.
     */
    private val selectionCheck: Runnable by lazy {
        Runnable {
            geoLocation(null)
        }
    }

    /**
     * Each idle restarts the timer, so a map that settles several times in quick succession causes
     * one lookup, 1250 ms after the last idle.
     */
    private fun scheduleSelectionCheck() {
        // Remove any existing handler callbacks to cancel the previous timer
        handler.removeCallbacks(selectionCheck)

        // Post a new delayed execution of the selectionCheck runnable
        handler.postDelayed(selectionCheck, inputDelayMillis)
    }

    /**
     * Set only after a marker has been placed, so idles before the first resolved address start no
     * centre check.
     */
    private fun resetOnCameraIdleListener() {
            googleMap?.setOnCameraIdleListener {
                scheduleSelectionCheck()
            }
    }

    /**
     * Drops a pending check so geoLocation cannot run after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            handler.removeCallbacks(selectionCheck)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onError(p0: Status) {
        ToastUtils.userToast(this, "Place selection failed" + p0)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (resultCode == RESULT_OK) {
                // Both extras are read with safe casts; a missing or wrong-typed address leaves
                // the map untouched, while previousMapsTotal is still replaced.
                val selectedAddress = data?.getSerializable("selected_address") as? NewCoordinateData
                previousMapsTotal = data?.getSerializable("maps_size") as? GoogleMapsTotal
                selectedAddress?.also {
                    // Uses the country name as the title when the address has no detail text.
                    val result = FormattedAddressData(
                        it.lat,
                        it.lng,
                        it.detailAddress ?: it.countryName,
                        it.postalCode,
                        it.countryCode,
                        it.countryName
                    )
                    // The handler is set before the camera moves, so the idle caused by this move
                    // shows the marker.
                    googleMap?.setOnCameraIdleListener {
                        showAddressMarker(result)
                    }
                    selectedLatLng = LatLng(it.lat, it.lng)

                    googleMap?.moveCamera(CameraUpdateFactory.newLatLng(selectedLatLng))
                }
            }
        }
    }

    /**
     * Defaults sent with each lookup and to the search screen; onViewPrepared overrides them from
     * the arguments.
     */
    protected var sourceType = "3"
    protected var source = "app_android_createOrder"

    override fun onDeviceLocationPermissionDenied() {
        _mActivity.finish()
    }

    override fun onAppLocationPermissionDenied() {
        _mActivity.finish()
    }

    /**
     * Routes system back through the title bar so it takes the same counters-only exit; returning
     * true consumes the event.
     */
    override fun onBackPressedSupport(): Boolean {
        titleBar.back.performClick()
        return true
    }

    /**
     * The my-location layer follows visibility, off while hidden and on when shown, and is touched
     * only if a location permission is held.
     */
    @Suppress("DEPRECATION")
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (ContextCompat.checkSelfPermission(
                _mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                _mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) googleMap?.isMyLocationEnabled = !hidden
    }

    override fun onMapReady(map: GoogleMap) {
        // resolveLocation and enableLocation return early until this is set.
        googleMap = map ?: return

        searchView.visibility = View.VISIBLE

        googleMap?.animateCamera(CameraUpdateFactory.zoomTo(17f))
        // Every camera move start swaps the marker for the centre pin.
        googleMap?.setOnCameraMoveStartedListener {
            showMapMarker(it)
        }

        googleMap?.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker?): View {
                val view =
                    LayoutInflater.from(_mActivity).inflate(R.layout.view_map_marker, null)
                with(view) {
                    // The info window text may take at most four fifths of the screen width, for
                    // example 864 px on a 1080 px display; the choose-address view is hidden.
                    view.findViewById<TextView>(android.R.id.text1).maxWidth =
                        resources.displayMetrics.widthPixels * 4 / 5
                    view.findViewById<TextView>(android.R.id.text1).text = marker?.title
                    view.findViewById<TextView>(R.id.chooseAddress).visibility = View.GONE
                }
                return view
            }

            override fun getInfoContents(marker: Marker?): Nothing? = null
        })

        // Placed after the map is stored, since requestLocation's steps return early while
        // googleMap is null.
        LocationPermissionHelper.requestLocationWithPermissionCheck(this)
    }

    /**
     * Besides switching off the my-location layer, pausing stops device updates so no fix is
     * handled while paused.
     */
    @Suppress("DEPRECATION")
    override fun onPause() {
        super.onPause()
        if (ContextCompat.checkSelfPermission(
                _mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                _mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) googleMap?.isMyLocationEnabled = false
        // 更新停止
        locationCallback?.let { callback ->
            locationUpdater.stopLocationUpdate(callback)
        }
    }


    /**
     * Jumps to the picked place at zoom 15 without a lookup of its own.
     */
    override fun onPlaceSelected(place: Place) {
        val map = googleMap ?: return
        val update = CameraUpdateFactory.newLatLngZoom(place.latLng, zoomLevel.toFloat())
        map.moveCamera(update)
    }

    /**
     * Re-enables the layer that onPause switched off, but not while the fragment is hidden.
     */
    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        if (!isHidden && (ContextCompat.checkSelfPermission(
                _mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                _mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
        ) googleMap?.isMyLocationEnabled = true
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        arguments?.let {
            // Arguments may supply a default address and override source and sourceType.
            addressGps = it.getSerializable(DEFAULT_ADDRESS_NAME) as? AddressGps
            source = it.getString("source", "app_android_createOrder")
            sourceType = it.getString("sourceType", "3")
        }

        titleBar.apply {
            back.setOnClickListener {
                finishWithMapsTotal(it)
            }
        }

        confirmBtn.setOnClickListener {
            finishWithLocation(it)
        }

        mapFragment =
            childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        mapFragment?.getMapAsync(this)

        searchView
            .setOnClickListener { openSearchAddress(it) }

        flashLocationViewModel.newGetCoordinate.observe(this, ResultObserver<List<NewCoordinateData>> {
            it.onSuccess { code, msg, addressData ->
                apiCount++
                val addressData = addressData.takeIf { it.isNotEmpty() }?.let {
                    // Only the first coordinate in the list is used.
                    FormattedAddressData(
                        it.first().lat,
                        it.first().lng,
                        it.first().detailAddress,
                        it.first().postalCode,
                        it.first().countryCode,
                        it.first().countryName
                    )
                }
                // An empty list ends here with no marker, after apiCount has already counted the
                // response.
                addressData ?: return@onSuccess
                val addressName = addressData.let {
                    // The title falls back from the formatted address to the country name, then to
                    // an empty string.
                    it.formattedAddress ?: it.mCountryName
                } ?: ""

                // One-shot idle handler: once the move below settles, it places the titled marker
                // at selectedLatLng and restores the debounced handler.
                googleMap?.setOnCameraIdleListener {
                    marker?.remove()
                    marker = googleMap?.addMarker(
                        MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker_small))
                            .position(selectedLatLng!!)
                            .title(addressName)
                    )
                    marker?.showInfoWindow()
                    mapMarkerView?.visibility = View.INVISIBLE
                    resetOnCameraIdleListener()
                }
                // A move made by the app itself, so showMapMarker keeps confirm enabled.
                googleMap?.moveCamera(CameraUpdateFactory.newLatLng(selectedLatLng))
            }
        })
    }
}
