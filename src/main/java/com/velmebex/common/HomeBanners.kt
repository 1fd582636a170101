package com.velmebex.common

import android.net.Uri
import com.velmebex.common.adapter.BannerPagerAdapter
import com.velmebex.common.banner.data.BannerItem

/** The home pager's placeholder pages: local drawables, until the banners arrive. */
fun BannerPagerAdapter.updateData(resData: IntArray) = updateData(*resData)

/** A tap on a home banner opens its app link through the scheme service. */
fun bannerItemClickCallback(fragment: HomeFragment): (BannerItem) -> Unit = { item ->
    HomeLogReporter.report("A0104_banner", "banner_url", item.img_url)
    item.img_href?.takeIf { it.isNotEmpty() }?.let { fragment.schemeService.process(Uri.parse(it)) }
}
