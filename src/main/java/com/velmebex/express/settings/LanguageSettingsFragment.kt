/*
 * Shows a language picker with Thai, English, Simplified Chinese and Lao rows, and marks the row
 * whose locale matches the one LocaleHelper currently reports. When the view is ready,
 * onViewPrepared ticks the matching row and wires each row's click handler. Tapping a row passes
 * that row's locale to LocaleHelper.setLocal with the host activity. It then calls
 * reStartActivity, which relaunches UserMainActivity in a fresh task so the whole UI is rebuilt.
 */
package com.velmebex.express.settings

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.express.main.ui.UserMainActivity
import com.velmebex.express.my.R
import com.velmebex.widget.tabview.UserTabView
import com.velmebex.widget.titlebar.TitleBar
import locale.LocaleHelper
import com.velmebex.express.my.R as Res
import java.util.Locale

@Suppress("DEPRECATION", "DEPRECATION")
open class LanguageSettingsFragment : BaseFragment() {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_language_settings
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        // Each row is checked the same way: the current locale's toString() must equal the row
        // locale's toString() exactly. If nothing matches, no row shows a tick, and rows that
        // don't match keep the layout's default icon state.
        requireView(). findViewById<TitleBar>(Res.id.titleBar).back.setOnClickListener { v: View -> onBackClicked(v) }
        // Mark the currently selected language with a check icon
        var s = LocaleHelper.getLocal().toString()
        // Locale("th", "TH").toString() gives "th_TH", so only a locale with both that language
        // and that country ticks this row.
        var locale = Locale("th", "TH").toString()
        if (s.equals(locale)) {
            requireView(). findViewById<UserTabView>(Res.id.thai).ivRight.setImageResource(R.drawable.icon_check_blue)
            requireView(). findViewById<UserTabView>(Res.id.thai).ivRight.visibility = View.VISIBLE
        }
        requireView(). findViewById<UserTabView>(Res.id.thai).setOnClickListener { v: View -> onThaiClicked(v) }

        s = LocaleHelper.getLocal().toString()
        // Locale.ENGLISH has no country, so its string is "en". A current locale of "en_US" gives
        // "en_US", which does not equal "en", so this row stays unticked.
        locale = Locale.ENGLISH.toString()
        if (s.equals(locale)) {
            requireView(). findViewById<UserTabView>(Res.id.english).ivRight.setImageResource(R.drawable.icon_check_blue)
            requireView(). findViewById<UserTabView>(Res.id.english).ivRight.visibility = View.VISIBLE
        }
        requireView(). findViewById<UserTabView>(Res.id.english).setOnClickListener { v: View -> onEnglishClicked(v) }

        s = LocaleHelper.getLocal().toString()
        // Locale.SIMPLIFIED_CHINESE prints as "zh_CN", so this row is ticked only for that exact
        // language and country.
        locale = Locale.SIMPLIFIED_CHINESE.toString()
        if (s.equals(locale)) {
            requireView(). findViewById<UserTabView>(Res.id.chinese).ivRight.setImageResource(R.drawable.icon_check_blue)
            requireView(). findViewById<UserTabView>(Res.id.chinese).ivRight.visibility = View.VISIBLE
        }
        requireView(). findViewById<UserTabView>(Res.id.chinese).setOnClickListener { v: View -> onChineseClicked(v) }

        s = LocaleHelper.getLocal().toString()
        locale = Locale("lo", "LA").toString()
        if (s.equals(locale)) {
            requireView(). findViewById<UserTabView>(Res.id.la).ivRight.setImageResource(R.drawable.icon_check_blue)
            requireView(). findViewById<UserTabView>(Res.id.la).ivRight.visibility = View.VISIBLE
        }
        requireView(). findViewById<UserTabView>(Res.id.la).setOnClickListener { v: View -> onLaoClicked(v) }
    }

    private fun onBackClicked(view: View) {
        pop()
    }

    private fun onThaiClicked(view: View) {
        LocaleHelper.setLocal(_mActivity, Locale("th", "TH"))
        reStartActivity()
    }

    private fun onEnglishClicked(view: View) {
        @Suppress("DEPRECATION") LocaleHelper.setLocal(_mActivity, Locale.ENGLISH)
        reStartActivity()
    }

    private fun onChineseClicked(view: View) {
        @Suppress("DEPRECATION") LocaleHelper.setLocal(_mActivity, Locale.SIMPLIFIED_CHINESE)
        reStartActivity()
    }

    private fun onLaoClicked(view: View) {
        LocaleHelper.setLocal(_mActivity, Locale("lo", "LA"))
        reStartActivity()
    }

    /**
     * This is open so a subclass can change what happens after a language is picked. All four row
     * handlers call it right after setLocal.
     */
    open fun reStartActivity() {
        // makeRestartActivityTask adds FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK. The
        // existing back stack, including this fragment, is cleared, and UserMainActivity starts
        // fresh as the task root.
        val intent = Intent.makeRestartActivityTask(ComponentName(_mActivity, UserMainActivity::class.java))
        startActivity(intent)
    }
}
