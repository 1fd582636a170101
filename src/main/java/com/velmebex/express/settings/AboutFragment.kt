/*
 * Shows an about screen that fills a version label and wires two title-bar taps: the back arrow
 * pops this fragment, and tapping the title text switches developer options through
 * DevOptionManager. Every view lookup goes through v, which reads requireView, so it only works
 * once the view exists, as it does in onViewPrepared.
 */
package com.velmebex.express.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.velmebex.common.dev.DevOptionManager
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.my.R
import com.velmebex.widget.titlebar.TitleBar
import appinfo.AppVersionUtils
import com.velmebex.express.my.R.id as ViewIds

class AboutFragment : BaseFragment() {

    override fun getLayoutRes(): Int = R.layout.fragment_about

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onBackClick(view: View?) {
        pop()
    }

    private fun onDevOptionClick(view: View?) {
        DevOptionManager.switchDevOption()
    }

    override fun onViewPrepared(root: View?, bundle: Bundle?) {
        v<TitleBar>(ViewIds.titleBar).back.setOnClickListener { onBackClick(it) }
        // The flash_version resource is a format pattern, and the current app version is
        // substituted into it by String.format.
        v<TextView>(ViewIds.flashVersion).text = String.format(resources.getString(R.string.flash_version), AppVersionUtils.getVersion())

        v<TitleBar>(ViewIds.titleBar).tvTitle.setOnClickListener {
            onDevOptionClick(it)
        }
    }

    // Looks up a child of the fragment's root view
    private fun <T : View> v(id: Int): T = requireView().findViewById(id)
}
