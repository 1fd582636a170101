package com.velmebex.express.person

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

/** The personal-centre module listed in the app's singleton component, which builds these bindings itself. */
@Module
@DisableInstallInCheck
object PersonModule
