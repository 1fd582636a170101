/*
 * Hilt module in the singleton component that supplies DefaultVisibilitySwitch wherever
 * ViewVisibilitySwitch is injected.
 */
package com.velmebex.split

import com.velmebex.express.main.api.ViewVisibilitySwitch
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn

@Module
@InstallIn(dagger.hilt.components.SingletonComponent::class)
abstract class VisibilitySwitchModule {

    @Binds
    abstract fun bindSwitchModule(
        myViewVisibilitySwitch: DefaultVisibilitySwitch
    ): ViewVisibilitySwitch
}
