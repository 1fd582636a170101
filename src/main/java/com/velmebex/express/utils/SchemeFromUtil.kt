package com.velmebex.express.utils

import android.content.Context

/**
 * Flags the home screen keeps between starts: the guide seen (highDone), the month the monthly
 * popup was last shown (screen), a one-shot "skip the popup" flag (hideAdv) and the call centre
 * number (callCenterPh, null until stored).
 */
class SchemeFromUtil(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("scheme_from", Context.MODE_PRIVATE)

    var screen: String?
        get() = prefs.getString("screen", null)
        set(value) = prefs.edit().putString("screen", value).apply()

    val callCenterPh: String?
        get() = prefs.getString("call_center_ph", null)

    fun saveCallCenterPh(phone: String) = prefs.edit().putString("call_center_ph", phone).apply()

    fun highDone(): Boolean = prefs.getBoolean("high_done", false)

    fun saveHighDone(done: Boolean) = prefs.edit().putBoolean("high_done", done).apply()

    fun hideAdv(): Boolean = prefs.getBoolean("hide_adv", false)

    fun saveHideAdv(hide: Boolean) = prefs.edit().putBoolean("hide_adv", hide).apply()
}
