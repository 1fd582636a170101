package com.velmebex.configuration.api.data

/** A resource the app keeps locally (the address library ...): its version and where to download it. */
data class ResourceData(
    val resversion: Long,
    val download_url: String?
)
