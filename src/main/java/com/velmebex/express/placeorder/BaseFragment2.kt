package com.velmebex.express.placeorder

import android.os.Bundle
import android.view.View
import com.velmebex.core.fragment.BaseFragment

/**
 * A page that, once its view exists, runs initView, initListener and initObservers as
 * BaseFragment does, then initBiz for the page's first data.
 */
abstract class BaseFragment2 : BaseFragment() {

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        super.onViewPrepared(view, savedInstanceState)
        initBiz()
    }

    open fun initBiz() {}
}
