package com.velmebex.express.utils

import android.net.Uri
import android.os.Bundle

object BundleSerializer {

    /**
     * A URL query ("a=1&b=x%20y") as a Bundle of decoded strings; an empty or null query gives an
     * empty Bundle.
     */
    @JvmStatic
    fun serialBundle(encodedQuery: String?): Bundle {
        val bundle = Bundle()
        if (encodedQuery.isNullOrEmpty()) return bundle
        encodedQuery.split("&").filter { it.isNotEmpty() }.forEach { pair ->
            val index = pair.indexOf('=')
            val key = if (index >= 0) pair.substring(0, index) else pair
            val value = if (index >= 0) pair.substring(index + 1) else ""
            bundle.putString(Uri.decode(key), Uri.decode(value))
        }
        return bundle
    }
}
