package com.velmebex.common.banner.data

/** One banner: its image and the app link (scheme URI) a tap opens. */
data class BannerItem(
    val img_url: String,
    val img_href: String?
)

/**
 * The home banners: the pager's centre banners and the popup adverts (the home screen drops the ones
 * this user has already seen).
 */
data class BannerData(
    val center_banner: List<BannerItem>?,
    var popup_banner: ArrayList<BannerItem>?
)
