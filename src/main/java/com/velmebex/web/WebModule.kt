package com.velmebex.web

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck
import resource.ResourceService
import intercept.UrlInterceptor

/** The web pages' module, listed in the app's singleton component, which builds these bindings itself. */
@Module
@DisableInstallInCheck
object WebModule {

    /** What the web pages read from the component: resources and the scheme interceptor. */
    interface WebEntryPoint {
        fun getResource(): ResourceService
        fun getSchemaIntercepter(): UrlInterceptor
    }
}
