package com.velmebex.express.parcel.query.ui

import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.user.api.UserCacheService
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** The base of the parcel inquiry pages; the app's DI component gives it the user cache and the view switch. */
@AndroidEntryPoint(BaseFragment::class)
open class BaseInquireRouteFragment : Hilt_BaseInquireRouteFragment() {

    @Inject
    lateinit var userCacheService: UserCacheService

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch
}
