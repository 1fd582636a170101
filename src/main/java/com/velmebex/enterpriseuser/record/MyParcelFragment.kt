/*
 * Provides the same sent/received switcher as KAParcelHomeFragment, built on the plain
 * BaseFragment. Both children come from overridable factories at construction time. They are
 * attached into contentLayout when the view is prepared, and the radio group switches between
 * them. The index2 methods show a child and move it to its second page, but they do not change the
 * radio group.
 */
package com.velmebex.enterpriseuser.record

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.express.my.R.id as ViewIds

/**
 * Switches between the sent and the received parcel lists.
 */
open class MyParcelFragment : BaseFragment() {
    /**
     * Built while the object is constructed, before any subclass properties are set, so overrides
     * of the factories must not read them.
     */
    private val mSendFragment = getSendFragment()
    private val mReceiveFragment = getReceiverFragment()

    open fun getSendFragment(): BaseFragment = MySendFragment()

    open fun getReceiverFragment(): BaseFragment = MyReceiveFragment()

    override fun getLayoutRes(): Int = R.layout.my_parcels_layout

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        initView()
    }

    /**
     * init view
     */
    override fun initView() {
        loadMultipleRootFragment(R.id.contentLayout, 0, mSendFragment, mReceiveFragment)
        requireView().findViewById<RadioGroup>(ViewIds.myParcelRecord)
            .setOnCheckedChangeListener { group, checkedId ->
                if (checkedId == R.id.mySend) {
                    showHideFragment(mSendFragment)
                } else {
                    showHideFragment(mReceiveFragment)
                }
            }
    }

    /**
     * The cast assumes the default factory; if getSendFragment is overridden to return another
     * type, this throws ClassCastException.
     */
    fun index2SentFragment() {
        showHideFragment(mSendFragment)
        (mSendFragment as MySendFragment).index2SecondFragment()
    }

    /**
     * The cast needs getReceiverFragment to return a MyReceiveFragment.
     */
    fun index2ReceivedFragment() {
        showHideFragment(mReceiveFragment)
        (mReceiveFragment as MyReceiveFragment).index2SecondFragment()
    }

}
