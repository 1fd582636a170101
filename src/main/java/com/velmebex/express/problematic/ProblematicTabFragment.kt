/*
 * Reads a seller type and phone from the fragment arguments, hands them to a
 * ProblematicPagerAdapter built on the child fragment manager, and binds that pager to the tab
 * strip. The title bar's back button closes the whole host activity rather than popping this
 * fragment.
 */
package com.velmebex.express.problematic

import android.os.Bundle
import android.view.View
import com.velmebex.express.main.BaseLayoutFragment
import com.velmebex.express.my.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_problemmatic.*

@AndroidEntryPoint(BaseLayoutFragment::class)
class ProblematicTabFragment : Hilt_ProblematicTabFragment() {
    private var sellerType: Int = 0
    private var phone: String = ""
    override fun getLayoutRes() = R.layout.fragment_problemmatic

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // Without arguments, the defaults of 0 and an empty phone reach the adapter.
        arguments?.let {
            sellerType = it.getInt("Seller_Type", 0);
            phone = it.getString("phone","")
        }
        val prbBottomDialogPagerAdapter =
            ProblematicPagerAdapter(sellerType, _mActivity, childFragmentManager,phone)
        packagesViewPager.adapter = prbBottomDialogPagerAdapter
        filterPackageType.setupWithViewPager(packagesViewPager, false)

        _titleBar.back.setOnClickListener(this::onBackClicked)
    }

    private fun onBackClicked(v: View) {
        _mActivity.finish()
    }
}
