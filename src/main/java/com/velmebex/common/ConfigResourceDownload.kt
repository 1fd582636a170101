package com.velmebex.common

import androidx.fragment.app.Fragment
import com.velmebex.configuration.AppConfiguration
import com.velmebex.configuration.api.data.ResourceData
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.ResponseData
import java.io.File
import okhttp3.Request

/**
 * Downloads the configuration resource the sync answered with (its download_url) and keeps it as
 * the app's configuration file, which AppConfiguration reads its lists from. Runs off the main
 * thread, for the page that asked (fragment, none at start); a failed download leaves the file as it was.
 */
@Suppress("UNUSED_PARAMETER")
fun AppConfiguration.downloadConfigResource(response: ResponseData<ResourceData>, fragment: Fragment?) {
    val url = response.data?.download_url?.takeIf { it.isNotEmpty() } ?: return
    val text = HttpClientProvider.getClientInstance().newCall(Request.Builder().url(url).build()).execute().use {
        if (!it.isSuccessful) return
        it.body?.string()
    } ?: return
    File(ExpressApplication.instance().filesDir, AppConfiguration.CONFIG_FILE).writeText(text)
}
