package com.velmebex.express.flp

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

/** The wallet (FLP) module listed in the app's singleton component, which builds these bindings itself. */
@Module
@DisableInstallInCheck
object FlpModule
