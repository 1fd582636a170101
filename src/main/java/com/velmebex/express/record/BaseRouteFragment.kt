package com.velmebex.express.record

import com.velmebex.core.fragment.BaseFragment

/**
 * The route page of a parcel: the route list its subclass lays out in getLayoutRes() and fills
 * when the parcel's route arrives.
 */
abstract class BaseRouteFragment : BaseFragment()
