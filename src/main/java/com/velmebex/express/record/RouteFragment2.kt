/*
 * Shows a parcel's route list in a RecyclerView through one CRouteAdapter, which lives as long as
 * the fragment and can take new data through getRouteData. When the view is prepared, it sets
 * Glide as the image picker's loader, attaches the adapter and sends taps on signature images to
 * ImageDisplayActivity. When the view is destroyed, it detaches the adapter.
 */
package com.velmebex.express.record

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.ImageDisplayActivity
import com.velmebex.express.image.GlideImageLoader
import com.velmebex.express.my.R
import com.velmebex.express.parcel.query.adapter.CRouteAdapter
import com.velmebex.express.parcel.query.api.RouteInfo
import com.velmebex.express.parcel.query.api.SignInfo
import com.lzy.imagepicker.bean.ImageItem
import dagger.hilt.android.AndroidEntryPoint
import com.lzy.imagepicker.ImagePicker
import com.velmebex.express.my.R as ResourceTable

class RouteFragment2 : BaseRouteFragment() {

    /**
     * Created with the fragment rather than with the view, so the same instance is reattached each
     * time a view is prepared.
     */
    private val routeAdapter = CRouteAdapter("MY", false)
    override fun getLayoutRes(): Int =
        R.layout.fragment_route

    private fun initImagePicker() {
        ImagePicker.getInstance().setImageLoader(GlideImageLoader())
    }

    val mAdapter: CRouteAdapter
        get() = this.routeAdapter

    fun getRouteData(arrayList: ArrayList<RouteInfo>, signInfo: SignInfo?) {
        this.routeAdapter.updateData(arrayList, signInfo)
    }

    override fun onDestroyView() {
        // Clearing the adapter before super drops the RecyclerView's link to an adapter that
        // outlives the view.
        view?.findViewById<RecyclerView>(ResourceTable.id.routeRecycler)?.adapter = null
        super.onDestroyView()
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        initImagePicker()
        requireView().findViewById<RecyclerView>(ResourceTable.id.routeRecycler).adapter = this.routeAdapter
        this.routeAdapter.setOnItemClickListener(object :
            CRouteAdapter.OnItemClickListener {

            override fun onItemClick(routeInfo: RouteInfo, view: View?) {
            }

            // The single URL is wrapped as a one-item ImageItem list under extra_image_items,
            // along with two boolean display flags.
            override fun onImageClick(signImageUrl: String) {
                val intent = Intent(_mActivity, ImageDisplayActivity::class.java)
                var selectedImages = ArrayList<ImageItem>()
                var image = ImageItem()
                image.path = signImageUrl
                selectedImages.add(image)
                intent.putExtra("extra_image_items", selectedImages)
                intent.putExtra("extra_from_items", true)
                intent.putExtra("isDisplay", true)
                startActivityForResult(intent, 1003)
            }

        })
    }
}
