/*
 * Builds a fixed two-page ViewPager2 adapter: a route page and a parcel info page preloaded with
 * the given parcel data, with titles kept in the same order in a parallel list. Pages are created
 * once and reused, and route data reaches the first page through updateViews.
 */
package com.velmebex.express.problematic.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.enterpriseuser.record.RouteFragment
import com.velmebex.express.my.R
import com.velmebex.express.parcel.query.api.RouteInfo
import com.velmebex.express.parcel.query.api.SignInfo
import com.velmebex.express.record.data.ParcelInfoData

class ProblematicRouteInfoAdapter(
    context: Context,
    owner: Fragment,
    pno: String,
    parcelInfoData: ParcelInfoData?
) :
    FragmentStateAdapter(owner) {
    var fragmentList = listOf<BaseFragment>()
    var fragmentTitle = listOf<String>()

    init {
        fragmentTitle += arrayListOf(
            context.getString(R.string.routeMessage),
            context.getString(R.string.parcelOrderInfo)
        )
        fragmentList += arrayListOf(
            RouteFragment(),
            ProblematicParcelInfoFragment().apply {
                mParcelDetailData = parcelInfoData
            }
        )
    }

    /**
     * Returns the stored instances, so each position maps to the fragment that updateViews and the
     * preloaded data target; indices outside 0..1 throw.
     */
    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getItemCount(): Int {
        return fragmentList.size
    }

    /**
     * Assumes index 0 is a RouteFragment. That page keeps data sent before its view exists and shows
     * it once attached.
     */
    fun updateViews(parcel_routes: ArrayList<RouteInfo>, info: SignInfo?) {
        (fragmentList[0] as RouteFragment).getRouteData(parcel_routes, info)
    }
}
