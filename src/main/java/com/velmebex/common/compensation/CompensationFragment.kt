/*
 * Hosts the two claim lists as tabs. A ViewPager gets a CompensationPagerAdapter built on the
 * child fragment manager, so its pages are nested in this fragment. A TabLayout linked to the
 * ViewPager takes its tab labels from the adapter's page titles.
 */
package com.velmebex.common.compensation

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.widget.titlebar.TitleBar
import com.google.android.material.tabs.TabLayout
import dagger.hilt.android.AndroidEntryPoint
import com.velmebex.express.my.R as Res

/**
 * Hilt generates Hilt_CompensationFragment, which extends BaseFragment as named here.
 */
@AndroidEntryPoint(BaseFragment::class)
class CompensationFragment : Hilt_CompensationFragment() {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_compensation
    }

    override fun onViewPrepared(savedView: View?, savedInstanceState: Bundle?) {
        view!!.findViewById<ViewPager>(Res.id.packagesViewPager).adapter =
            CompensationPagerAdapter(_mActivity, childFragmentManager)
        view!!.findViewById<TabLayout>(Res.id.filterPackageType).setupWithViewPager(view!!.findViewById<ViewPager>(Res.id.packagesViewPager), false)
        view!!.findViewById<TitleBar>(Res.id.titleBar).back.setOnClickListener { _mActivity.onBackPressed() }
        
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
