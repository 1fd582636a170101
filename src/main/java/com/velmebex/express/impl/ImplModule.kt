package com.velmebex.express.impl

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

/** The API implementations module listed in the app's singleton component, which builds these bindings itself. */
@Module
@DisableInstallInCheck
object ImplModule
