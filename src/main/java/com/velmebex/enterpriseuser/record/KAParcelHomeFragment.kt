/*
 * Hosts two child list fragments, one for sent and one for received parcels, in a single
 * container, and switches between them from a radio group. Both children are created once, when
 * this fragment object is constructed, through overridable factory methods, so subclasses can
 * supply other lists. onViewPrepared attaches both children and makes the radio group show one or
 * the other. index2SentFragment and index2ReceivedFragment let outside code jump to a tab and its
 * second page, and onHiddenChanged restarts refreshing in the nested list fragments when this
 * screen is shown again.
 */
package com.velmebex.enterpriseuser.record

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.enterpriseuser.record.BaseSupportFragment
import com.velmebex.express.my.R.id as ViewIds
import javax.inject.Inject

/**
 * Switches between the sent and the received parcel lists.
 */
open class KAParcelHomeFragment @Inject constructor() : BaseSupportFragment() {
    /**
     * Created during construction, so an overriding getSendFragment runs before a subclass's own
     * properties are initialized and must not depend on them.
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
    private fun initView() {
        // Both children are attached here once the view exists; the listener below only switches
        // between these same two instances.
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

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Shown again as the main screen's records tab: its parcel lists load again, as the task
        // list does (RecordListFragment), so parcels placed or picked up meanwhile are listed.
        if (!hidden) listOf(mSendFragment, mReceiveFragment).filter { it.isAdded }
            .flatMap { it.childFragmentManager.fragments }
            .forEach { it.view?.findViewById<BGARefreshLayout>(R.id.rl_refresh)?.beginRefreshing() }
    }

    /**
     * performClick checks the sent button so the radio group matches the visible list. The cast
     * needs getSendFragment to return a MySendFragment; an override that returns another type
     * throws ClassCastException here.
     */
    override fun index2SentFragment() {
        requireView().findViewById<RadioButton>(ViewIds.mySend).performClick()
        showHideFragment(mSendFragment)
        (mSendFragment as MySendFragment).index2SecondFragment()
    }

    /**
     * Mirrors index2SentFragment; the cast likewise needs getReceiverFragment to return a
     * MyReceiveFragment.
     */
    override fun index2ReceivedFragment() {
        requireView().findViewById<RadioButton>(ViewIds.myReceive).performClick()
        showHideFragment(mReceiveFragment)
        (mReceiveFragment as MyReceiveFragment).index2SecondFragment()
    }

}
