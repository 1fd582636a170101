package com.velmebex.common.dev

import android.content.Context
import com.velmebex.core.app.ExpressApplication

/**
 * The developer options switch: the about page's title turns it on and off with each tap; the
 * state is kept across starts.
 */
object DevOptionManager {

    private const val PREFS = "dev_option"
    private const val KEY_ENABLED = "enabled"

    private val prefs
        get() = ExpressApplication.instance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun isDevOptionEnabled(): Boolean = prefs.getBoolean(KEY_ENABLED, false)

    fun switchDevOption() {
        prefs.edit().putBoolean(KEY_ENABLED, !isDevOptionEnabled()).apply()
    }
}
