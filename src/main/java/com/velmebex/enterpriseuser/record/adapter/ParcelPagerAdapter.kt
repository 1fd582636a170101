package com.velmebex.enterpriseuser.record.adapter

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.enterpriseuser.record.RouteFragment
import com.velmebex.express.parcel.query.api.RouteInfo
import com.velmebex.express.parcel.query.api.SignInfo
import com.velmebex.express.record.CParcelInfoFragment
import com.velmebex.express.record.data.ParcelInfoData

/**
 * The two pages of the enterprise parcel detail: index 0 the route, index 1 the parcel information
 * of [pno] (sent or, with [isReceiveParcel], received), which hands each loaded detail to [info].
 */
class ParcelPagerAdapter(
    context: Context,
    owner: Fragment,
    pno: String,
    isReceiveParcel: Boolean?,
    info: (ParcelInfoData) -> Unit
) : FragmentStateAdapter(owner) {

    private val fragmentList = listOf<BaseFragment>(
        RouteFragment(),
        CParcelInfoFragment(info).apply {
            arguments = Bundle().apply {
                putString("pno", pno)
                putBoolean("isReceiveParcel", isReceiveParcel ?: false)
            }
        }
    )

    override fun createFragment(position: Int): Fragment = fragmentList[position]

    override fun getItemCount(): Int = fragmentList.size

    /** Hands the routes to the route page, which keeps them until its view shows them. */
    fun updateViews(parcelRoutes: ArrayList<RouteInfo>, info: SignInfo?) {
        (fragmentList[0] as RouteFragment).getRouteData(parcelRoutes, info)
    }
}
