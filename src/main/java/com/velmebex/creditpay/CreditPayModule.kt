package com.velmebex.creditpay

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

/** The credit-pay module listed in the app's singleton component, which builds these bindings itself. */
@Module
@DisableInstallInCheck
object CreditPayModule
