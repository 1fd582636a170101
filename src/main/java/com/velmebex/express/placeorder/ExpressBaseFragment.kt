package com.velmebex.express.placeorder

/**
 * The base the parcel form (BasePlaceOrderFragment) names: the same page as BaseViewFragment, its
 * view from getLayoutRes(), onViewPrepared once the view exists, the rest left to the form.
 */
typealias ExpressBaseFragment = BaseViewFragment
