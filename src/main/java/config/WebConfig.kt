package config

import cookie.CookieInjector
import injector.WebInjector
import intercept.UrlInterceptor

/**
 * What the web pages are set up with. The app names its own class in the manifest meta-data
 * com.velmebex.webSettings.CONFIG; without one the pages use [DefaultWebConfig].
 */
interface WebConfig {

    fun webSettingInjector(): WebInjector

    fun cookieInjector(): CookieInjector?

    fun schemaIntercepter(): UrlInterceptor?
}
