package com.velmebex.express.record

import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint

/** The consumer parcel route page; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
@AndroidEntryPoint(Fragment::class)
class CRouteFragment : Hilt_CRouteFragment()
