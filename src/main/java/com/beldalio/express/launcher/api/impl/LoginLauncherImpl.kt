/*
 * Opens the login screen as the root of a fresh task and asks it, through a string extra, to show
 * the app index fragment. It is reached only through the Launcher contract's start method and
 * keeps no state.
 */
package com.beldalio.express.launcher.api.impl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.launch.Launcher
import com.beldalio.express.launcher.index.AppIndexFragment
import com.beldalio.express.launcher.index.LoginActivity
import javax.inject.Inject

class LoginLauncherImpl @Inject constructor() : Launcher {

    override fun start(context: Context, extras: Bundle?) {
        // makeRestartActivityTask clears the existing task and makes LoginActivity its root, so
        // the earlier back stack is dropped.
        val restartActivityTask =
            Intent.makeRestartActivityTask(
                ComponentName(
                    context,
                    LoginActivity::class.java
                )
            )
        // The fragment is named by its canonical class name under this key; the extras bundle
        // given to start is not copied in.
        restartActivityTask.putExtra(
            "fragment_class_name",
            AppIndexFragment::class.java.canonicalName
        )
        context.startActivity(restartActivityTask)
    }
}
