package config

import com.velmebex.express.session.ReLogin
import com.velmebex.scheme.VelmeBexUserSchemaInterceptor
import cookie.CookieInjector
import injector.DefaultWebInjector
import injector.WebInjector
import intercept.UrlInterceptor

/** The pages' set-up when the manifest names no other: the app's own links go to its interceptor. */
object DefaultWebConfig : WebConfig {

    override fun webSettingInjector(): WebInjector = DefaultWebInjector

    override fun cookieInjector(): CookieInjector? = null

    override fun schemaIntercepter(): UrlInterceptor = VelmeBexUserSchemaInterceptor(ReLogin())
}
