package com.velmebex.express.placeorder

import com.velmebex.common.advertisement.BaseViewFragment
import com.velmebex.express.my.R
import toast.userToast

/**
 * Base of the order screens that gather a sender and several parcels (NewDeliveryFragment): a
 * page built from layoutRes, prepared in onViewPrepared.
 */
abstract class BaseDeliveryFragment : BaseViewFragment() {

    /** A request got no answer (no network): tells the user so. */
    protected fun showError() {
        userToast(R.string.network_is_unreachable)
    }
}
