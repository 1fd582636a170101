/*
 * Shows a guide of two image pages in a pager whose swiping is turned off, so only the page
 * buttons move between pages. The adapter reports button taps back here through its listener.
 * Moving on from a middle page shows the next page. Tapping the last page's button, or the close
 * button on any page, saves completion with saveHighDone(true) and finishes the host activity.
 */
package com.velmebex.enterpriseuser.guide

import android.os.Bundle
import android.view.View
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.express.utils.SchemeFromUtil
import com.velmebex.widget.viewpager.NoScrollViewPager
import com.velmebex.express.my.R.id as ViewIds

/**
 * @Description: 引导页面
 */
class GuideFragment : BaseFragment() {

  /**
   * Page list given to the adapter; it is cleared and refilled on each onViewPrepared call.
   */
  private val mData = arrayListOf<Guide>()
  private lateinit var mAdapter: GuidePagerAdapter

  override fun getLayoutRes(): Int = R.layout.fragment_guide_layout
  override fun onDestroyView() {
    super.onDestroyView()

  }

  override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
    mAdapter = GuidePagerAdapter(_mActivity, object : GuidePagerAdapter.BehaviorListener {

      // last is true only for the final page's button; otherwise the pager index goes up by one,
      // e.g. from 0 to 1.
      override fun behavior(last: Boolean) {
        if (last) {
          SchemeFromUtil(ExpressApplication.instance()).saveHighDone(true)
        }
        if (last) _mActivity.finish() else this@GuideFragment.view!!.findViewById<NoScrollViewPager>(ViewIds._high_guide_vp).currentItem = this@GuideFragment.view!!.findViewById<NoScrollViewPager>(ViewIds._high_guide_vp).currentItem + 1
      }

      override fun close() {
        SchemeFromUtil(ExpressApplication.instance()).saveHighDone(true)
        _mActivity.finish()
      }

    })
    this.view!!.findViewById<NoScrollViewPager>(ViewIds._high_guide_vp).adapter = mAdapter
    mData.clear()
    mData.add(Guide(R.drawable.enterprise_guide_pic01))
    mData.add(Guide(R.drawable.enterprise_guide_pic02))
    mAdapter.updateData(mData)
    // Swiping is off, so behavior and close are the only ways to leave a page.
    this.view!!.findViewById<NoScrollViewPager>(ViewIds._high_guide_vp).setNoScroll(true)
  }

}
