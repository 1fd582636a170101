package com.velmebex.express.placeorder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.yokeyword.fragmentation.SupportFragment

/**
 * A page whose view is the layout its subclass names in getLayoutRes(); onViewPrepared runs once
 * that view exists. It leaves the rest of the preparing (listeners, observers) to the subclass.
 */
abstract class BaseViewFragment : SupportFragment() {

    protected abstract fun getLayoutRes(): Int

    protected abstract fun onViewPrepared(view: View?, savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewPrepared(view, savedInstanceState)
    }
}
