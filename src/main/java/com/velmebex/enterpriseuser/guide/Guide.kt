package com.velmebex.enterpriseuser.guide

import androidx.annotation.DrawableRes

/** One page of the enterprise guide: the picture it shows. */
data class Guide(@DrawableRes val source: Int)
