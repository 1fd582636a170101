package com.velmebex.express.scheme

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

/** The scheme module listed in the app's singleton component, which builds these bindings itself. */
@Module
@DisableInstallInCheck
object SchemeModule
