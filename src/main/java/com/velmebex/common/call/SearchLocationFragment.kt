/*
 * Lets the user choose a pickup address on a Google map, either by panning the map under a fixed
 * centre pin or by picking a result from SearchAddressFragment, and returns the choice to the
 * calling screen as a fragment result. Once the map is ready and location permission is granted,
 * the first device location fix is reverse-geocoded through FlashLocationViewModel. After any
 * camera pan settles, a 1250 ms debounced task geocodes the coordinate under the pin's tip. Each
 * geocode reply stores the address, increments mapsTotal and installs a one-shot camera-idle
 * listener that draws a titled marker and then restores the debounce listener. Tapping the info
 * window returns the address plus usage counts; the back button returns only the counts.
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
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.velmebex.common.FlashLocationViewModel
import com.velmebex.common.location.NewCoordinateData
import com.velmebex.common.location.NewCoordinateRequestBody
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.enterpriseuser.task.FormattedAddressData
import com.velmebex.express.base.ui.location.LocationPermissionHelper
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.placeorder.GoogleMapsTotal
import com.velmebex.widget.titlebar.TitleBar
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import dagger.hilt.android.AndroidEntryPoint
import toast.ToastUtils
import result.ResultHandler
import org.jetbrains.anko.alert
import app.location.legacy.LocationUpdateCallback
import app.location.legacy.LocationUpdateService
import com.velmebex.express.my.R.id as ViewIds

/**
 * Implements OnMapReadyCallback so that the getMapAsync call in onViewPrepared hands the map to
 * onMapReady.
 */
@AndroidEntryPoint(com.velmebex.express.base.ui.location.LocationBaseFragment::class) class SearchLocationFragment : Hilt_SearchLocationFragment(), OnMapReadyCallback {

    protected val flashLocationViewModel: FlashLocationViewModel by viewModels()

    companion object {
        // Applied once in onMapReady through animateCamera.
        private const val DEFAULT_ZOOM = 17
        // Passed to startForResult when opening the search screen and matched in onFragmentResult.
        const val REQUEST_CODE_LOCATION = 0x111
        // Incoming results hold a NewCoordinateData under this key; outgoing results hold a
        // FormattedAddressData.
        const val SELECTED_ADDRESS = "selected_address"
        // Set to true only on the back-button exit, which marks a result that carries counts but
        // no address.
        const val ONLY_MAPS_SIZE = "only_maps_size"
        // Read from the search screen's result and written into both outgoing results.
        const val MAPS_SIZE = "maps_size"
    }

    private val mLocationService = LocationUpdateService()

    /**
     * At most one callback is registered at a time, because getDeviceLocation stops the previous
     * one before replacing it; onPause also stops it through this reference.
     */
    private var mLocationCallback: LocationUpdateCallback? = null

    /**
     * Bound to the main looper, so the debounced geocode runs on the UI thread where it can read
     * views and the map projection.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * The coordinate last sent for geocoding; camera-idle listeners place the marker here.
     */
    private var mLocation: LatLng? = null
    private val delayMillis = 1250L
    /**
     * A single lazy Runnable instance is needed because removeCallbacks only cancels a posting of
     * that same object.
     */
    private val inputChecker by lazy { Runnable {
        geoLocation(null) //地理编码
    }}

    //存储想要传递给运单界面的地图数据
    private var mSizeGoogleMapsTotal: GoogleMapsTotal? = null

    // 记录地理编码调用总数
    private var mapsTotal = 0

    //记录需要回调给运单界面的地图点击信息
    private var mGoogleMapsTotal: GoogleMapsTotal? = null

    private var mMapFragment: SupportMapFragment? = null

    /**
     * Latest resolved address, set by geocode replies and by search results; the info-window tap
     * returns this value.
     */
    private var formattedAddressData: FormattedAddressData? = null
    private var mMap: GoogleMap? = null
    private var mMarker: Marker? = null

    /**
     * Default values; they are overridden from arguments in onViewPrepared, sent with every
     * geocode request and forwarded to the search screen.
     */
    protected var sourceType = "3"
    protected var source = "app_android_createOrder"

    private fun enableLocation() {
        //地用户位置按钮
        if (mMap != null) {
            // The my-location layer is turned on only when fine or coarse permission is granted.
            if (ContextCompat.checkSelfPermission(
                ExpressApplication.instance(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(ExpressApplication.instance(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                mMap?.isMyLocationEnabled = true
                // Finds the map's built-in location button by its view tag; if the tag is absent,
                // the null-safe calls below do nothing.
                val locationBtn =
                    (mMapFragment?.view as? ViewGroup)?.findViewWithTag<View>("GoogleMapMyLocationButton")
                val rl = locationBtn?.layoutParams as? RelativeLayout.LayoutParams
                // Passing 0 removes the top-alignment rule so that CENTER_VERTICAL takes effect
                // and the button sits at mid-height.
                rl?.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
                rl?.addRule(RelativeLayout.CENTER_VERTICAL)
            }
        }
    }

    private fun geoLocation(lng: LatLng?) {
        // A null argument means "geocode whatever is under the pin"; a non-null one is a known
        // coordinate, such as a device fix.
        if(lng == null) {
            val mMarkerView: ImageView = requireView().findViewById(ViewIds.mapMarkerView)
            // Uses the pin image's horizontal centre and bottom edge, which is its tip; for
            // example, left 500 and width 80 give x = 540.
            mLocation = mMap?.projection?.fromScreenLocation(
                Point(
                    mMarkerView.left + mMarkerView.measuredWidth / 2, mMarkerView.bottom
                )
            )
            // The projection is null before the map exists, so no request is sent in that case.
            if (mLocation == null) return
        } else {
            mLocation = lng
        }

        val geoLocationRequestBodyNewCoordinate = NewCoordinateRequestBody(mLocation!!.latitude,mLocation!!.longitude,sourceType, source)
        // The reply arrives through the observer registered in onViewPrepared.
        flashLocationViewModel.newGetCoordinate(geoLocationRequestBodyNewCoordinate)
    }

    /**
     * Fetches a single fix: the callback unregisters itself on the first result, failure or
     * interruption.
     */
    @SuppressLint("MissingPermission") private fun getDeviceLocation() {
        if (mMap == null) {
            return
        }
        mLocationCallback?.let {
            mLocationService.stopLocationUpdate(it)
        }
        mLocationCallback = object : LocationUpdateCallback() {
            override fun onLocationFail() {
                // 定位失败，坐标丢失
                mLocation = null
                ToastUtils.userToast(this@SearchLocationFragment, resources.getString(R.string.location_is_fail))
                mLocationService.stopLocationUpdate(this)
            }

            override fun onLocationInterrupted() {
                // 定位中断，坐标丢失
                mLocation = null
                mLocationService.stopLocationUpdate(this)
            }

            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)
                // Stopping on the first callback is what keeps this to one fix instead of
                // continuous updates.
                mLocationService.stopLocationUpdate(this)


                locationResult?.locations?.let {
                    // Only the first location is used; an empty list leaves the confirm button and
                    // mLocation unchanged.
                    if (!it.isEmpty()) {
                        // we have location data
                        view?.findViewById<Button>(ViewIds.confirmBtn)?.isEnabled = true
                        geoLocation(LatLng(it[0].latitude, it[0].longitude))
                    }
                }

            }
        }
        mLocationService.startLocationUpdate(_mActivity, mLocationCallback!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Drops a pending debounced geocode so that it cannot run against a destroyed
            // fragment.
            mHandler.removeCallbacks(inputChecker)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroyView() { super.onDestroyView() }

    /**
     * Denial at either level closes the host activity.
     */
    override fun onAppLocationPermissionDenied() { _mActivity.finish() }

    override fun onDeviceLocationPermissionDenied() { _mActivity.finish() }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_confirm_pickup_location
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // -1 is Activity.RESULT_OK.
        if (requestCode == REQUEST_CODE_LOCATION && resultCode == -1) {
            val selected = data?.getSerializable(SELECTED_ADDRESS) as? NewCoordinateData
            // 获取谷歌地图调用数据大小
            mSizeGoogleMapsTotal = data?.getSerializable(MAPS_SIZE) as? GoogleMapsTotal
            selected?.let { place ->
                formattedAddressData = FormattedAddressData(
                    place.lat,
                    place.lng,
                    place.detailAddress,
                    place.postalCode,
                    place.countryCode,
                    place.countryName
                )
                // Installed before moveCamera so that the idle event after that move draws the
                // marker. Because the listener then restores the debounce listener, the searched
                // coordinate is not geocoded a second time.
                mMap?.setOnCameraIdleListener {
                    mMarker?.remove()
                    mMarker = mMap?.addMarker(
                        MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark))
                            .title(formattedAddressData?.formattedAddress?:formattedAddressData?.mCountryName?:"") //地址
                            .position(mLocation!!)
                    )?.also {
                        it.showInfoWindow()
                    }
                    val mMarkerImage = view?.findViewById<ImageView>(ViewIds.mapMarkerView)
                    // The pin is hidden while a real marker shows the spot.
                    mMarkerImage?.visibility = View.INVISIBLE
                    resetOnCameraIdleListener()
                }
                // Assigned before the move, because the idle listener reads mLocation for the
                // marker position.
                mLocation = LatLng(place.lat, place.lng)
                mMap?.moveCamera(CameraUpdateFactory.newLatLng(mLocation))
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Ties the my-location layer to visibility, but only when a location permission is held.
        if (ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ){

            //地用户位置按钮
            mMap?.isMyLocationEnabled = !hidden
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        if (googleMap == null) {
            return
        }
        mMap = googleMap

        // Without the pin view, the search box, listeners and permission request are all skipped.
        if(view?.findViewById<ImageView>(ViewIds.mapMarkerView) == null)return
        // 显示搜索框
        requireView().findViewById<AppCompatTextView>(ViewIds.searchView).visibility = View.VISIBLE

        // 点击当前定位按钮
        mMap?.setOnMyLocationButtonClickListener {
            // Return false so that we don't consume the event and the default behavior still occurs
            // (the camera animates to the user's current position).
            return@setOnMyLocationButtonClickListener false
        }

        mMap?.animateCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM.toFloat()))
        // getInfoWindow supplies the entire window, so getInfoContents returns null. Text is
        // capped at four fifths of the screen width; for example, 1080 px allows 864 px.
        googleMap.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker?): View {
                val v = LayoutInflater.from(_mActivity).inflate(R.layout.view_map_marker, null)
                v.findViewById<TextView>(android.R.id.text1).maxWidth = v.resources.displayMetrics.widthPixels * 4 / 5
                (v.findViewById(android.R.id.text1) as TextView).text = marker?.title
                // Returning the view containing InfoWindow contents
                return v
            }

            override fun getInfoContents(marker: Marker?): View? {
                return null
            }
        })
        /**
         * 仅允许 [R.string.country] 所指国家的地址
         * */
        googleMap.setOnInfoWindowClickListener {

            // Only an address whose country code equals R.string.country is returned; otherwise a
            // toast is shown and the screen stays open.
            if(formattedAddressData?.mCountryCode == getString(R.string.country) ){

                val data = Bundle()
                mGoogleMapsTotal = GoogleMapsTotal()
                // api_total counts this screen's successful geocodes; the other fields come from
                // the search screen and default to 0 or null when search was not used.
                mGoogleMapsTotal?.api_total = mapsTotal
                mGoogleMapsTotal?.session_total = mSizeGoogleMapsTotal?.session_total ?: 0
                mGoogleMapsTotal?.place_detail_total = mSizeGoogleMapsTotal?.place_detail_total ?: 0
                mGoogleMapsTotal?.search_session_token = mSizeGoogleMapsTotal?.search_session_token

                data.putSerializable(SELECTED_ADDRESS, formattedAddressData)
                data.putSerializable(MAPS_SIZE, mGoogleMapsTotal)
                setFragmentResult(Activity.RESULT_OK, data) //存储地理位置
                pop()
            }else{
                ToastUtils.userToast(this, R.string.notInService)
            }
        }

        // Any camera movement removes the marker and shows the animated pin again; the cast
        // expects the pin drawable to be an AnimationDrawable.
        mMap?.setOnCameraMoveStartedListener {
            mMarker?.remove()
            val mMarkerImageStart = requireView().findViewById<ImageView>(ViewIds.mapMarkerView)
            mMarkerImageStart?.visibility=View.VISIBLE
            (mMarkerImageStart.drawable as AnimationDrawable).start()
        }

        // Installs the debounce listener for ordinary pans.
        resetOnCameraIdleListener()

        //动态权限
        LocationPermissionHelper.requestLocationWithPermissionCheck(this)
    }

    override fun onPause() {
        super.onPause()
        // The layer is switched off only if the fragment is visible; updates are stopped
        // regardless of visibility.
        if (!isHidden) {
            if (ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ){

                //地用户位置按钮
                mMap?.isMyLocationEnabled = false
            }
        }

        mLocationCallback?.let {
            mLocationService.stopLocationUpdate(it)
        }
    }

    override fun onBackPressedSupport() :Boolean{
        // Routes the system back key through the title bar's handler, so it also returns the
        // counts; returning true consumes the event.
        requireView().findViewById<TitleBar>(ViewIds.titleBar).back.performClick()
        return true
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        arguments?.let {
            // Defaults apply when a key is absent.
            source = it.getString("source", "app_android_createOrder")
            sourceType= it.getString("sourceType", "3")
        }

        //定位手机服务开启
        locationServiceOpen()

        // get a handle to the fragment and register the callback.
        mMapFragment = childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        // Triggers onMapReady asynchronously.
        mMapFragment?.getMapAsync(this)

        // 添加onClick,打开搜索界面
        requireView().findViewById<AppCompatTextView>(ViewIds.searchView).setOnClickListener {
            // The search screen receives the same source values and reports back under
            // REQUEST_CODE_LOCATION.
            val fragment = SearchAddressFragment()
            fragment.title = _mActivity?.getString(R.string.pickupAddress) ?: ""
            fragment.msource = source;fragment.msourceType = sourceType
            startForResult(fragment, REQUEST_CODE_LOCATION)
        }
        // 返回键
        requireView().findViewById<TitleBar>(ViewIds.titleBar).back.setOnClickListener {
            // 数据回调给运单
            val data = Bundle()
            // 获取谷歌地图调用数据大小
            mGoogleMapsTotal = GoogleMapsTotal()
            mGoogleMapsTotal?.api_total = mapsTotal
            mGoogleMapsTotal?.session_total = mSizeGoogleMapsTotal?.session_total ?: 0
            mGoogleMapsTotal?.place_detail_total = mSizeGoogleMapsTotal?.place_detail_total ?: 0
            mGoogleMapsTotal?.search_session_token = mSizeGoogleMapsTotal?.search_session_token
            data.putSerializable(MAPS_SIZE, mGoogleMapsTotal)
            // Lets the caller tell this counts-only result apart from an address selection.
            data.putBoolean(ONLY_MAPS_SIZE, true)
            setFragmentResult(Activity.RESULT_OK, data) //存储地理位置
            pop()
        }

        // The observer is tied to this fragment's lifecycle. An empty result returns before
        // mapsTotal is incremented, so only replies containing at least one place are counted.
        flashLocationViewModel.newGetCoordinate.observe(this, ResultObserver{ it: SingleResult<List<NewCoordinateData>> ->
            ResultHandler.onSuccess(it) { i, msg, result ->

                val place = result.firstOrNull() ?: return@onSuccess
                // 记录地理编码调用总数
                mapsTotal += 1
                formattedAddressData = FormattedAddressData(
                    place.lat,
                    place.lng,
                    place.detailAddress,
                    place.postalCode,
                    place.countryCode,
                    place.countryName
                )
                // The title is computed once per reply and captured by the listener below.
                val title =  formattedAddressData?.formattedAddress?:formattedAddressData?.mCountryName?:""

                // The same one-shot idle pattern as onFragmentResult: the marker is drawn at
                // mLocation, the pin is hidden, and then debouncing resumes.
                mMap?.setOnCameraIdleListener {
                    mMarker?.remove()
                    mMarker = mMap?.addMarker(
                        MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark))
                            .title(title)
                            .position(mLocation!!)
                    )
                    mMarker?.showInfoWindow()
                    val mMarkerImage = this@SearchLocationFragment.view?.findViewById<ImageView>(ViewIds.mapMarkerView)
                    mMarkerImage?.visibility = View.INVISIBLE
                    resetOnCameraIdleListener()
                }
                // The idle event that follows this move runs the listener above.
                mMap?.moveCamera(CameraUpdateFactory.newLatLng(mLocation))
            }
        })
    }

    /**
     * 开启定位图层并获取设备位置
     */
    override fun requestLocation(){
        // The layer is enabled first, then a single device fix is requested.
        enableLocation()
        getDeviceLocation()
    }


    private fun isLocationEnabled(): Boolean {
        return try {
            // A LOCATION_MODE of 0 means location is off; a missing setting is also treated as
            // off.
            Settings.Secure.getInt(_mActivity.contentResolver, Settings.Secure.LOCATION_MODE) != 0
        } catch (exp: Settings.SettingNotFoundException) {
            exp.printStackTrace()
            false
        }
    }

    private fun locationServiceOpen(){
        // If location is off, offers a shortcut to system location settings; Cancel does nothing,
        // and nothing checks the setting again afterwards.
        if(!isLocationEnabled()){
            val str = getString(R.string.hintOpenLocation)
            requireActivity().alert(str, null) {
                positiveButton(R.string.openLocation) {
                    this@SearchLocationFragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                negativeButton(R.string.cancel) { }
            }.show()
        }
    }

    /**
     * 连续滑动
     * */
    private fun resetOnCameraIdleListener(){
        // Debounces pans: each idle event cancels the pending geocode and schedules a new one, so
        // a burst of pans yields one request 1250 ms after the last stop.
        mMap?.setOnCameraIdleListener {
            mHandler.removeCallbacks(inputChecker)
            mHandler.postDelayed(inputChecker, delayMillis)
        }
    }



}
