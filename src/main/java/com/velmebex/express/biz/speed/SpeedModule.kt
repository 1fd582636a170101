package com.velmebex.express.biz.speed

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

/** The delivery speed module listed in the app's singleton component, which builds these bindings itself. */
@Module
@DisableInstallInCheck
object SpeedModule
