package com.velmebex.express.web.image

/** The pictures a page asks the app to show (browseImg): their urls and the one shown first. */
data class WebImageData(
    val imageArr: List<String>?,
    val index: Int
)
