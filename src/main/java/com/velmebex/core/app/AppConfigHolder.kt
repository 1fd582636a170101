package com.velmebex.core.app

/**
 * Gives the app's config to code that has no Context of its own. The config is the running
 * ExpressApplication.
 */
object AppConfigHolder {

    val instance: AppConfigHolder
        get() = this

    fun appConfig(): AppConfig = ExpressApplication.instance()
}
