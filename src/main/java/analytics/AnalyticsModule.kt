package analytics

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

/** The analytics module listed in the app's singleton component, which builds these bindings itself. */
@Module
@DisableInstallInCheck
object AnalyticsModule
