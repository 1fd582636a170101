package com.velmebex.express.main

import com.velmebex.common.HomeFragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * The consumer's home tab: the shared home hub as it is, filled by the app's component through the
 * HomeFragment members (parcel query, user cache, switches, scheme service, material actions).
 */
@AndroidEntryPoint(HomeFragment::class)
class CHomeFragment : Hilt_CHomeFragment()
