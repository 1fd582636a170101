package com.velmebex.express.problematic

import androidx.fragment.app.Fragment
import com.velmebex.express.utils.WebActivityLauncher

/** Opens the page at url in the app's web screen, from this page's activity. */
internal fun Fragment.startWebActivity(url: String?) = WebActivityLauncher.startWebActivity(requireActivity(), url)
