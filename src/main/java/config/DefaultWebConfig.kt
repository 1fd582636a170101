package config

import com.velmebex.core.app.ExpressApplication
import com.velmebex.web.WebModule
import dagger.hilt.android.EntryPointAccessors
import cookie.CookieInjector
import injector.DefaultWebInjector
import injector.WebInjector
import intercept.UrlInterceptor

/** The pages' set-up when the manifest names no other: the app's own links go to its interceptor. */
object DefaultWebConfig : WebConfig {

    override fun webSettingInjector(): WebInjector = DefaultWebInjector

    override fun cookieInjector(): CookieInjector? = null

    /** The app's component builds it, with a ReLogin whose credit and wallet APIs are set. */
    override fun schemaIntercepter(): UrlInterceptor = EntryPointAccessors.fromApplication(
        ExpressApplication.instance(), WebModule.WebEntryPoint::class.java
    ).getSchemaIntercepter()
}
