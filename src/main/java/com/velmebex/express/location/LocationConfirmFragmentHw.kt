/*
 * onViewPrepared reads the arguments, wires the buttons and the address observer, then mounts a
 * Huawei SupportMapFragment and waits for onMapReady. onMapReady centres and zooms on the stored
 * position and starts the coordinate lookup; its answer rewrites the address text and adds a
 * marker. apiCount is shared by the observer and finishWith and counts the lookup answers reported
 * back to the caller. Without a src_gps argument there is no camera move, no lookup and no
 * confirm.
 */
package com.velmebex.express.location

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.velmebex.common.FlashLocationViewModel
import com.velmebex.common.location.AddressGps
import com.velmebex.common.location.NewCoordinateData
import com.velmebex.common.location.NewCoordinateRequestBody
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.placeorder.GoogleMapsTotal
import com.velmebex.widget.titlebar.TitleBar
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.OnMapReadyCallback
import com.huawei.hms.maps.SupportMapFragment
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.MarkerOptions
import dagger.hilt.android.AndroidEntryPoint
import result.onSuccess

/**
 * The Huawei-map twin of LocationConfirmFragment, used when Google services are missing: shows the
 * sender's position (argument src_gps) on the map with its looked-up address (argument
 * DEFAULT_ADDRESS_NAME until the lookup answers). Confirm returns the position under USER_LOCATION
 * and the map usage under maps_size; back returns only the usage, flagged only_maps_size.
 */
@AndroidEntryPoint(BaseFragment::class)
class LocationConfirmFragmentHw : Hilt_LocationConfirmFragmentHw(), OnMapReadyCallback {
    companion object {
        const val USER_LOCATION = "user_location"
        const val SOURCE_GPS = "src_gps"
        const val DEFAULT_ADDRESS_NAME = "default_address"
        private const val ZOOM = 17f
    }

    private val flashLocationViewModel: FlashLocationViewModel by viewModels()

    private var huaweiMap: HuaweiMap? = null
    private var selectedLatLng: LatLng? = null
    /**
     * Counts successful lookup answers, including empty ones; finishWith reports it as api_total.
     */
    private var apiCount = 0
    /**
     * source and sourceType are the defaults sent with the lookup when the arguments carry neither
     * key.
     */
    private var source = "app_android_createOrder"
    private var sourceType = "3"

    override fun getLayoutRes(): Int = R.layout.fragment_location_confirm_hw

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        val addressView = requireView().findViewById<TextView>(R.id.location_address_hw)
        arguments?.let {
            source = it.getString("source", source)
            sourceType = it.getString("sourceType", sourceType)
            // Shown until the lookup answers. The text stays empty when the argument is absent.
            addressView.text = it.getString(DEFAULT_ADDRESS_NAME)
            (it.getSerializable(SOURCE_GPS) as? AddressGps)?.let { gps ->
                selectedLatLng = LatLng(gps.lat, gps.lng)
            }
        }
        requireView().findViewById<TitleBar>(R.id.title_location_hw).back.setOnClickListener {
            finishWith(null)
        }
        requireView().findViewById<TextView>(R.id.confirm_location_hw).apply {
            // Confirm is enabled only when a position came in the arguments. It never becomes
            // enabled later, because selectedLatLng is set nowhere else.
            isEnabled = selectedLatLng != null
            setOnClickListener { finishWith(selectedLatLng) }
        }
        flashLocationViewModel.newGetCoordinate.observe(this, ResultObserver<List<NewCoordinateData>> {
            it.onSuccess { found ->
                apiCount++
                val place = found.firstOrNull() ?: return@onSuccess
                addressView.text = place.detailAddress ?: place.countryName
                // huaweiMap is set in onMapReady before the lookup starts; the safe call covers a
                // null map being passed in.
                huaweiMap?.addMarker(
                    MarkerOptions().position(LatLng(place.lat, place.lng)).title(addressView.text.toString())
                )
            }
        })
        val mapFragment = SupportMapFragment()
        // commitNow attaches the map fragment at once, before getMapAsync registers the callback.
        childFragmentManager.beginTransaction().replace(R.id.map_container_hw, mapFragment).commitNow()
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(map: HuaweiMap?) {
        huaweiMap = map
        // Without a position, the map keeps its default camera and no lookup is sent.
        val latLng = selectedLatLng ?: return
        map?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        map?.moveCamera(CameraUpdateFactory.zoomTo(ZOOM))
        flashLocationViewModel.newGetCoordinate(
            NewCoordinateRequestBody(latLng.latitude, latLng.longitude, sourceType, source)
        )
    }

    /** Back goes through the title bar, so the usage is returned either way. */
    override fun onBackPressedSupport(): Boolean {
        finishWith(null)
        return true
    }

    private fun finishWith(location: LatLng?) {
        val mapsTotal = GoogleMapsTotal().apply { api_total = apiCount }
        _mActivity.setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("maps_size", mapsTotal)
            // Exactly one of USER_LOCATION and only_maps_size is set, so the caller can tell
            // confirm from back; maps_size is present in both cases.
            if (location != null) putExtra(USER_LOCATION, location) else putExtra("only_maps_size", true)
        })
        _mActivity.finish()
    }
}
