package intercept

/** How the web page is shown; the interceptor gets it with each link. */
data class WebMetadata(
    var titleVisible: Boolean,
    var withTitleBack: Boolean,
    var titleText: String,
    var overrideInNewPage: Boolean,
    var zoomable: Boolean
)
