package com.velmebex.express.email

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

/** The e-mail module listed in the app's singleton component, which builds these bindings itself. */
@Module
@DisableInstallInCheck
object EmailModule
