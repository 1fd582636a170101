/*
 * Contract for opening a screen from a context, with optional arguments.
 */
package app.launch

import android.content.Context
import android.os.Bundle

/**
 *
 *
 * #### 页面跳转启动器
 *
 *
 */
interface Launcher {
    fun start(context: Context, args: Bundle? = null)

}
