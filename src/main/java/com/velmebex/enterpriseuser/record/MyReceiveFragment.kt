/*
 * Shows the received-parcels screen. It has a ViewPager of parcel lists fed by an overridable
 * adapter, a TabLayout bound to that pager, and a search entry that starts UserShellActivity.
 * onViewPrepared wires these together once the view exists, and index2SecondFragment can then
 * select the second page.
 */
package com.velmebex.enterpriseuser.record

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.enterpriseuser.record.adapter.MyParcelPagerAdapter
import com.velmebex.enterpriseuser.record.adapter.MyReceiverParcelAdapter
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import com.google.android.material.tabs.TabLayout
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.internals.AnkoInternals
import com.velmebex.express.my.R.id as ViewIds

/**
 * 我的包裹-收到的包裹
 */
@AndroidEntryPoint(BaseFragment::class)
open class MyReceiveFragment : Hilt_MyReceiveFragment() {
    override fun getLayoutRes(): Int = R.layout.fragment_my_package_received

    /**
     * Uses childFragmentManager, so the page fragments are children of this fragment.
     * KAParcelHomeFragment.onHiddenChanged reaches them through that manager.
     */
    open fun getViewPagerAdapter(): MyParcelPagerAdapter =
        MyReceiverParcelAdapter(_mActivity, childFragmentManager)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun index2SecondFragment() {
        // Needs onViewPrepared to have set the adapter. ViewPager lowers an index past the last
        // page to the last page, so with one page this stays on index 0.
        requireView().findViewById<ViewPager>(ViewIds.packagesViewPager).currentItem = 1
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<ViewPager>(ViewIds.packagesViewPager).adapter = getViewPagerAdapter()
        // The tabs take their titles from the pager adapter. Passing false means the tabs are not
        // rebuilt on their own when the adapter's data set changes.
        requireView().findViewById<TabLayout>(ViewIds.filterPackageType)
            .setupWithViewPager(requireView().findViewById<ViewPager>(ViewIds.packagesViewPager), false)
        requireView().findViewById<TextView>(ViewIds.toSearchMyPackage)
            .setOnClickListener { toSearchParcelPage() }
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate those lists.
        requireView().findViewById<ViewPager>(ViewIds.packagesViewPager).offscreenPageLimit = 3
    }

    open fun toSearchParcelPage() {
        // Passes this search fragment's canonical class name under the fragment_class_name extra.
        AnkoInternals.internalStartActivity(requireActivity(), UserShellActivity::class.java,
            arrayOf("fragment_class_name" to ReceivePackageSearchFragment::class.java.canonicalName))
    }

}
