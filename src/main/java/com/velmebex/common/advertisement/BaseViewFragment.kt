package com.velmebex.common.advertisement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.yokeyword.fragmentation.SupportFragment

/**
 * A page whose view is the layout its subclass names in layoutRes; onViewPrepared runs once that
 * view exists.
 */
abstract class BaseViewFragment : SupportFragment() {

    abstract val layoutRes: Int

    protected abstract fun onViewPrepared(view: View?, savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutRes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewPrepared(view, savedInstanceState)
    }
}
