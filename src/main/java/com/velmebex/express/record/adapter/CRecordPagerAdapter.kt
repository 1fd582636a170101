/*
 * Backs a ViewPager2 with two fixed pages, a route page and a parcel info page. Both are built
 * once in the constructor and returned as they are by position. The info page gets the pno and the
 * receive flag as arguments and reports ParcelInfoData through the info callback. Route data
 * reaches the route page later through updateViews.
 */
package com.velmebex.express.record.adapter

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.express.parcel.query.api.RouteInfo
import com.velmebex.express.parcel.query.api.SignInfo
import com.velmebex.express.record.CParcelInfoFragment
import com.velmebex.express.record.RouteFragment2
import com.velmebex.express.record.data.ParcelInfoData

class CRecordPagerAdapter(
    context: Context,
    owner: Fragment,
    pno: String,
    isReceiveParcel: Boolean?,
    private val info: (ParcelInfoData) -> Unit
) : FragmentStateAdapter(owner) {

    companion object {
        const val PNO_KEY = "pno"
    }

    private var titles: List<String>

    private var fragments: List<BaseFragment> = listOf()

    init {
        titles = listOf(context.getString(R.string.routeMessage), context.getString(R.string.parcelOrderInfo))
        val pager1 = RouteFragment2()
        val pager2 = CParcelInfoFragment{ info.invoke(it) }
        val bundle = Bundle().apply {
            putString(PNO_KEY, pno)
            // A null isReceiveParcel is stored as false.
            putBoolean("isReceiveParcel", isReceiveParcel ?: false)
        }
        pager2.arguments = bundle
        fragments = listOf(pager1, pager2)
    }

    override fun createFragment(position: Int): Fragment {
        // The same instance is returned on every call for a position, since the list is built only
        // once.
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return this.fragments.size
    }

    fun updateViews(parcel_routes: ArrayList<RouteInfo>, info: SignInfo?) {
        // Relies on the route page being at index 0 of fragments; the cast fails if that order
        // changes. The info parameter here is the sign info, not the constructor callback.
        val pager_1 = fragments[0] as RouteFragment2
        // The route page keeps data given before its view exists and shows it once attached.
        pager_1.getRouteData(parcel_routes, info)
    }
}
