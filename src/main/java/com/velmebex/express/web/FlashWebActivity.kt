/*
 * Shows a WebViewFragment as this activity's root screen and sets it up entirely from intent
 * extras, whose keys live in the companion object. setRootFragment reads the URL, the title
 * options, the new-page override, the zoom option and a right-side title text and link. Missing
 * strings become empty and missing booleans take per-key defaults. On API 23 and above, onCreate
 * switches the status bar to light mode.
 */
package com.velmebex.express.web

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import com.velmebex.core.activity.BaseActivity
import com.velmebex.core.fragment.BaseFragment

open class FlashWebActivity : BaseActivity() {

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun setRootFragment(): BaseFragment {
        return WebViewFragment().apply {
            // A missing URL becomes an empty string rather than null.
            url = intent.getStringExtra(WEB_PARAM_URL) ?: ""
            titleVisible = intent.getBooleanExtra(WEB_PARAM_TITLEVISIBLE, true)
            withTitleBack = intent.getBooleanExtra(WEB_PARAM_WITHTITLEBACK, true)
            titleText = intent.getStringExtra(WEB_PARAM_TITLETEXT) ?: ""
            overrideInNewPage = intent.getBooleanExtra(WEB_PARAM_OVERRIDEINNEWPAGE, false)
            zoomable = intent.getBooleanExtra(WEB_PARAM_ZOOMABLE, false)
            // Both extras are passed as read and may be null when absent.
            rightTextInterface(intent.getStringExtra(TITLE_RIGHT_TEXT), intent.getStringExtra(TITLE_RIGHT_TEXT_URL))
        }
    }

    /**
     * The keys are vars, so reassigning one changes it for senders and for setRootFragment alike.
     */
    companion object PARAMS {
        var WEB_PARAM_URL = "web_param_url"//String
        var WEB_PARAM_TITLEVISIBLE = "web_param_titleVisible" //Boolean
        var WEB_PARAM_WITHTITLEBACK = "web_param_withTitleBack"//Boolean
        var WEB_PARAM_TITLETEXT = "web_param_titleText" //String
        var WEB_PARAM_OVERRIDEINNEWPAGE = "web_param_overrideInNewPage"//Boolean
        var WEB_PARAM_ZOOMABLE = "web_param_zoomable"//Boolean
        var TITLE_RIGHT_TEXT = "web_param_right_text"
        var TITLE_RIGHT_TEXT_URL = "web_param_right_url"
        var RIGHT_TEXT_ONCLICK_CUSTOM = "right_text_onclick_custom"
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Plain assignment replaces any other visibility flags already set on the decor view.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
