package com.velmebex.express.main

import com.velmebex.core.fragment.BaseFragment

/**
 * A page built from the layout its subclass names in getLayoutRes(), prepared in onViewPrepared
 * as BaseFragment prepares it.
 */
abstract class BaseLayoutFragment : BaseFragment()
