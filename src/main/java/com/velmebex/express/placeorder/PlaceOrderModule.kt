package com.velmebex.express.placeorder

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

/** View-model modules that the app's component tree lists in pairs; the component builds the view models itself. */
object PlaceOrderModule {

    /** Listed in the view-model component. */
    @Module
    @DisableInstallInCheck
    interface BindsModule

    /** Listed in the retained component, beside BindsModule. */
    @Module
    @DisableInstallInCheck
    object KeyModule
}
