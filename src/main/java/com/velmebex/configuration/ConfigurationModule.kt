package com.velmebex.configuration

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

/** The configuration module listed in the app's singleton component, which builds these bindings itself. */
@Module
@DisableInstallInCheck
object ConfigurationModule
