package com.velmebex.enterpriseuser.set

import android.content.ComponentName
import android.content.Intent
import com.velmebex.express.main.ui.BMainActivity
import com.velmebex.express.settings.LanguageSettingsFragment

/** The language page of the enterprise settings: the new language restarts the enterprise main screen. */
class SupportActivityLanguageFragment : LanguageSettingsFragment() {

    override fun reStartActivity() {
        startActivity(Intent.makeRestartActivityTask(ComponentName(_mActivity, BMainActivity::class.java)))
    }
}
