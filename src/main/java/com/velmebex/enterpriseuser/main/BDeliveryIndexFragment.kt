package com.velmebex.enterpriseuser.main

import com.velmebex.express.main.DeliveryIndexFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The place-order tab of the enterprise (KA) main screen (BMainActivity): the delivery index, which
 * tells KA users from common ones through the cached user.
 */
@AndroidEntryPoint(DeliveryIndexFragment::class)
class BDeliveryIndexFragment @Inject constructor() : Hilt_BDeliveryIndexFragment()
