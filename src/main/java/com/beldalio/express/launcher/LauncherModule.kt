/*
 * Makes the singleton component supply Launcher as LauncherApiImpl, which opens the login screen.
 */
package com.beldalio.express.launcher

import app.launch.Launcher
import com.beldalio.express.launcher.api.impl.LauncherApiImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class LauncherModule {

    @Binds
    abstract fun bindLauncher(launcher: LauncherApiImpl): Launcher
}
