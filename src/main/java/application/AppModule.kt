package application

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

/** The application module listed in the app's singleton component, which builds these bindings itself. */
@Module
@DisableInstallInCheck
object AppModule
