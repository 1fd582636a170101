package com.velmebex.common.adapter

import androidx.annotation.StringRes
import com.velmebex.core.app.ExpressApplication

/** The app's text for a string resource, for rows that have no context of their own at hand. */
fun getSting(@StringRes resId: Int): CharSequence = ExpressApplication.instance().getText(resId)
