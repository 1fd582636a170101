/*
 * Shows a full-screen pop-up of rotating banners whose content comes from a JSON profile value.
 * onViewPrepared starts the adapter with a local drawable, then adds the parsed banners or
 * finishes the activity when the value is empty. An AutoScrollTask posted on the pager moves one
 * page forward per run and is removed in onDestroyView. Tapping a banner passes its link to the
 * injected SchemeService and goes back, while the close button goes back and may open the guide
 * screen.
 */
package com.velmebex.common.advertisement

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import profile.AppProfileUtils
import com.velmebex.common.HomeLogReporter
import com.velmebex.common.adapter.BannerPagerAdapter
import com.velmebex.common.banner.data.BannerItem
import com.velmebex.core.app.ExpressApplication
import com.velmebex.enterpriseuser.guide.GuideActivity
import com.velmebex.enterpriseuser.guide.GuideFragment
import com.velmebex.express.my.R
import com.velmebex.express.scheme.api.SchemeService
import com.velmebex.express.utils.SchemeFromUtil
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_advertisement.*
import org.jetbrains.anko.startActivity
import javax.inject.Inject

@AndroidEntryPoint(BaseViewFragment::class)
class AdvertisementFragment : Hilt_AdvertisementFragment() {

    override val layoutRes: Int
        get() = R.layout.fragment_advertisement

    override fun onDestroyView() {
        // Removing the pending task here stops it from running after the pager's view is gone.
        viewPager?.removeCallbacks(autoScrollTask)
        super.onDestroyView()
    }

    private val autoScrollTask = AutoScrollTask()

    // Advances the banner to the next page and reschedules itself
    private inner class AutoScrollTask : Runnable {

        override fun run() {
            // Clearing first keeps only one pending run, even if the task had been posted more
            // than once.
            viewPager?.removeCallbacks(this@AutoScrollTask)
            viewPager?.run {
                // Wraps to the first page after the last one; with three pages, page 2 goes to (2
                // + 1) % 3 = 0.
                setCurrentItem((currentItem + 1) % adapter!!.count, true)
            }
            viewPager?.postDelayed(this@AutoScrollTask, 6000)
        }
    }

    @Inject
    lateinit var schemeService: SchemeService

    private fun onCloseClicked(view: View) {
        _mActivity.onBackPressed()
        if (!SchemeFromUtil(ExpressApplication.instance()).highDone()
        ) {
            requireActivity().startActivity<GuideActivity>("fragment_class_name" to GuideFragment::class.java.canonicalName)
        }
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        val margin_15 = resources.getDimension(R.dimen.view_margin_padding_15)
        val bannerAdapter = BannerPagerAdapter(_mActivity, 0.853f, true, margin_15)
        val default = R.drawable.free
        // The local drawable gives the pager one page before the JSON is read; banners added
        // afterwards take precedence over it in the adapter.
        bannerAdapter.updateData(default)
        viewPager.adapter = bannerAdapter

        val popup_banner = AppProfileUtils.getCustomAppProfile("popup_banner")
        if (!TextUtils.isEmpty(popup_banner)) {
            val listCopy = ArrayList<BannerItem>()
            // Each parsed BannerItem is copied into a list because the adapter's item update takes
            // a List.
            val point = Gson().fromJson(popup_banner, Array<BannerItem>::class.java)
            for (mutableListofBanner in point) {
                listCopy.add(mutableListofBanner)
            }
            (viewPager.adapter as? BannerPagerAdapter)?.run {
                updateData(listCopy)
            }
        } else {
            // With no banner configuration there is nothing to show, so the activity is closed.
            _mActivity.finish()
        }

        // The first advance comes after 8 seconds; later ones follow every 6 seconds as
        // AutoScrollTask reposts itself.
        viewPager.postDelayed(autoScrollTask, 8000L)

        bannerAdapter.setOnItemClickCallback { item: BannerItem ->
            HomeLogReporter.report(
                "A01062903_pop_up_ID",
                "pop_up_ID",
                item.img_url
            )
            val uri = Uri.parse(item.img_href)
            schemeService.process(uri)
            // Going back after dispatching the link closes the pop-up.
            _mActivity.onBackPressed()
        }

        closeAlert.setOnClickListener {
            onCloseClicked(it)
        }
    }
}
