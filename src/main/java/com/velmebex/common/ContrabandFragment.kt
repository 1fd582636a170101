/*
 * Shows the contraband layout as a fragment with no extra view setup; onDestroyView only defers to
 * the base class.
 */
package com.velmebex.common

import android.os.Bundle
import android.view.View
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R

class ContrabandFragment : BaseFragment() {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_contraban
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) = Unit


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
