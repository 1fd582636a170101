/*
 * Shows the sent parcels as tabs over a ViewPager. onViewPrepared fills the pager from
 * getViewPagerAdapter, ties the tab strip to it and makes the search link open
 * PackageSearchFragment in UserShellActivity. index2SecondFragment works only once the view
 * exists.
 */
package com.velmebex.enterpriseuser.record

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.enterpriseuser.record.adapter.MyParcelPagerAdapter
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.my.R
import dagger.hilt.android.AndroidEntryPoint
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 我的包裹-寄出的包裹: the sent parcels in three tabs (on their way, received, other) and the link
 * to search them.
 */
@AndroidEntryPoint(BaseFragment::class)
open class MySendFragment : Hilt_MySendFragment() {
    override fun getLayoutRes(): Int = R.layout.fragment_my_package_sent

    open fun getViewPagerAdapter(): MyParcelPagerAdapter = MyParcelPagerAdapter(_mActivity, childFragmentManager)

    /** Shows the second tab, the received parcels. */
    fun index2SecondFragment() {
        requireView().findViewById<ViewPager>(R.id.packagesViewPager).currentItem = 1
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        val pager = requireView().findViewById<ViewPager>(R.id.packagesViewPager)
        pager.adapter = getViewPagerAdapter()
        // The adapter is set before setupWithViewPager so the tabs are built from its page titles.
        // Passing false means the tabs are not rebuilt when the adapter later reports a data
        // change.
        requireView().findViewById<TabLayout>(R.id.filterPackageType).setupWithViewPager(pager, false)
        requireView().findViewById<TextView>(R.id.toSearchMyPackage).setOnClickListener { toSearchParcelPage() }
        // Keeps up to three pages on each side alive, so switching tabs does not recreate a list.
        pager.offscreenPageLimit = 3
    }

    open fun toSearchParcelPage() {
        AnkoInternals.internalStartActivity(requireActivity(), UserShellActivity::class.java,
            arrayOf("fragment_class_name" to PackageSearchFragment::class.java.canonicalName))
    }
}
