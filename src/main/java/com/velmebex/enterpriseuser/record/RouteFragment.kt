/*
 * Shows route entries in a RecyclerView through a CRouteAdapter that is created with the fragment.
 * Because the adapter exists before any view, getRouteData can hand over the route list and the
 * optional sign info before or after the view is prepared. The adapter is attached to
 * routeRecycler in onViewPrepared. Tapping an image in a route opens ImageDisplayActivity in
 * display mode, showing only that image.
 */
package com.velmebex.enterpriseuser.record

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velmebex.common.ImageDisplayActivity
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.image.GlideImageLoader
import com.velmebex.express.my.R
import com.velmebex.express.parcel.query.adapter.CRouteAdapter
import com.velmebex.express.parcel.query.api.RouteInfo
import com.velmebex.express.parcel.query.api.SignInfo
import com.lzy.imagepicker.bean.ImageItem

import dagger.hilt.android.AndroidEntryPoint

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_route.*

import com.lzy.imagepicker.ImagePicker

@AndroidEntryPoint(BaseFragment::class)
class RouteFragment : Hilt_RouteFragment() {
    private fun initImagePicker() {
        // Sets the loader on the shared ImagePicker instance. This runs again on every
        // onViewPrepared.
        ImagePicker.getInstance().imageLoader = GlideImageLoader()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_route
    }
    private val mAdapter = CRouteAdapter("MY")

    /**
     * Forwards the route list and the sign info, which may be null, to the adapter unchanged.
     */
    fun getRouteData(routeInfoList:ArrayList<RouteInfo>,singInfo: SignInfo?){
       mAdapter.updateData(routeInfoList,singInfo)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // Runs before the list is bound, so the shared picker already has a Glide loader when
        // images are shown.
        initImagePicker()
        routeRecycler.run {
            layoutManager = LinearLayoutManager(this@RouteFragment.context,RecyclerView.VERTICAL,false)
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener(object :CRouteAdapter.OnItemClickListener{
            override fun onImageClick(imageUrl: String) {
                val intent = Intent(_mActivity, ImageDisplayActivity::class.java)
                val items = ArrayList<ImageItem>()
                // Wraps the tapped URL as a one-item list, since the display activity reads a list
                // of ImageItem under "extra_image_items".
                val item = ImageItem().also { it.path = imageUrl }
                items.add(item)
                intent.putExtra("extra_image_items",items)
                intent.putExtra("extra_from_items", true)
                intent.putExtra("isDisplay",true)
                startActivityForResult(intent, 1003)
            }
            override fun onItemClick(item: RouteInfo, view: View?) {
            }

        })
    }
}
