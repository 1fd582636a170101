package com.velmebex.enterpriseuser.fill

import dagger.hilt.android.AndroidEntryPoint

/** The enterprise parcel form; named by the app's DI component (HiltComponents / SingletonComponent), which injects it as a BaseFillFragment. */
@AndroidEntryPoint(BaseFillFragment::class)
class BFillFragment : Hilt_BFillFragment()
