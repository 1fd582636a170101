package com.velmebex.express.problematic

import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint

/** The problem-parcel list page; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
@AndroidEntryPoint(Fragment::class)
class ProblematicListFragment : Hilt_ProblematicListFragment()
