package com.velmebex.enterpriseuser.main

import com.velmebex.common.HomeFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The home tab of the enterprise (KA) main screen (BMainActivity): the home hub, which tells KA
 * users from common ones through the cached user.
 */
@AndroidEntryPoint(HomeFragment::class)
class BHomeFragment @Inject constructor() : Hilt_BHomeFragment()
