package com.beldalio.express.launcher.api.impl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.launch.Launcher
import com.beldalio.express.launcher.index.AppIndexFragment
import com.beldalio.express.launcher.index.LoginActivity
import javax.inject.Inject

/**
 * Opens the login screen (LoginActivity with AppIndexFragment) as the root of a new task; [args]
 * reach the index page as its arguments.
 */
class LauncherApiImpl @Inject constructor() : Launcher {

    override fun start(context: Context, args: Bundle?) {
        val intent = Intent.makeRestartActivityTask(ComponentName(context, LoginActivity::class.java))
            .putExtra("fragment_class_name", AppIndexFragment::class.java.canonicalName)
        if (args != null) {
            intent.putExtra("params", args)
        }
        context.startActivity(intent)
    }
}
