package com.velmebex.express.session

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

/** The session state module listed in the app's singleton component, which builds these bindings itself. */
@Module
@DisableInstallInCheck
object SessionStateModule
