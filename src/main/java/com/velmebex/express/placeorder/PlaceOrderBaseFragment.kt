package com.velmebex.express.placeorder

import com.velmebex.core.fragment.BaseFragment

/**
 * Base of the place-order pages that are built from the layout named in getLayoutRes() and
 * prepared as BaseFragment prepares them (initView, initListener, initObservers).
 */
abstract class PlaceOrderBaseFragment : BaseFragment()
