package com.velmebex.core.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.yokeyword.fragmentation.SupportFragment
import me.yokeyword.fragmentation.SupportHelper
import org.jetbrains.anko.indeterminateProgressDialog

/**
 * Base of the app's pages. The page's view is getLayoutView(...) when a subclass builds one, else
 * the layout getLayoutRes() names; once it exists onViewPrepared runs, whose default runs
 * initView, initListener and initObservers in that order.
 */
abstract class BaseFragment : SupportFragment() {

    private var loadingDialog: ProgressDialog? = null

    protected open fun getLayoutRes(): Int = 0

    protected open fun getLayoutView(): View? = null

    protected open fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        getLayoutView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        getLayoutView(inflater, container, savedInstanceState) ?: inflater.inflate(getLayoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewPrepared(view, savedInstanceState)
    }

    protected open fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        initView()
        initListener()
        initObservers()
    }

    open fun initView() {}

    open fun initListener() {}

    open fun initObservers() {}

    /** The page's tab was tapped again while showing: pages that can refresh do so. */
    open fun onTabDoubleClick() {}

    /** A spinning loading dialog over the page, one at a time. */
    fun showLoading() {
        if (loadingDialog?.isShowing == true) return
        loadingDialog = requireActivity().indeterminateProgressDialog("")
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun hideLoading() = dismissLoading()

    /** Closes the soft keyboard that view typed into. */
    fun closeInputMethodPanel(view: View) = SupportHelper.hideSoftInput(view)
}
