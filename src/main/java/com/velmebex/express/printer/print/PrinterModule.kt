package com.velmebex.express.printer.print

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

/** The printer module listed in the app's singleton component, which builds these bindings itself. */
@Module
@DisableInstallInCheck
object PrinterModule
