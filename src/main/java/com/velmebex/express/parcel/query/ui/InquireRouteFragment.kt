package com.velmebex.express.parcel.query.ui

import dagger.hilt.android.AndroidEntryPoint

/** A parcel inquiry page; named by the app's DI component (HiltComponents / SingletonComponent), which injects it through its base. */
@AndroidEntryPoint(BaseInquireRouteFragment::class)
class InquireRouteFragment : Hilt_InquireRouteFragment()
