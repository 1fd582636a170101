package com.velmebex.express.user.api.pub

/**
 * The newest app version the server offers.
 */
data class VersionInfo(
    var version: String? = null,
    var release_note: String = "",
    var download_url: String? = null,
    var compulsory: Boolean = false
)
