package com.velmebex.enterpriseuser.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.yokeyword.fragmentation.SupportFragment

/**
 * A parcel home page of the main screen: its view is the layout getLayoutRes() names, set up in
 * onViewPrepared once it exists; it shows the sent or the received parcel lists on request (each
 * at its second tab, the received parcels).
 */
abstract class BaseSupportFragment : SupportFragment() {
    protected abstract fun getLayoutRes(): Int

    protected abstract fun onViewPrepared(view: View?, savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewPrepared(view, savedInstanceState)
    }

    abstract fun index2SentFragment()

    abstract fun index2ReceivedFragment()
}
